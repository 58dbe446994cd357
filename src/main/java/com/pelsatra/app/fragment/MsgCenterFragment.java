/*
 * Message-center list of local messages for the current chat user. On every resume, initv reloads
 * them from MsgDao when the chat SDK is connected or logged in. A swipe removes the item from the
 * adapter and its row from the database. A tap marks the message read and reports it to the host
 * activity through MsgCenterBack. refresh swaps one item in place by id, and clearCache empties
 * the list once chat is both disconnected and logged out.
 */
package com.pelsatra.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelsatra.app.R;
import com.pelsatra.app.adapter.MsgCenterLVAdapter;
import com.pelsatra.app.entity.MsgCenterBean;
import com.pelsatra.app.i.MsgCenterBack;
import com.pelsatra.app.util.SharedPreferencesUtil;
import com.pelsatra.app.util.Utils;
import com.pelsatra.app.view.SwipeDismissListView;
import com.pelsatra.chatuidemo.db.MsgDao;

import java.util.List;

public class MsgCenterFragment extends BaseFragment {
	
	@ViewInject(R.id.msgcenter_lv)
	private SwipeDismissListView mList;
	private MsgCenterLVAdapter mAdapter;
	private List<MsgCenterBean> datas;
	/**
	 * Null when the host activity does not implement MsgCenterBack; item clicks are then not
	 * reported.
	 */
	private MsgCenterBack msgback;
	
	
	public MsgCenterFragment(){
		leftVisibility = View.VISIBLE;
		title = "消息中心";
		right1Visibility = View.INVISIBLE;
		right1Img = R.drawable.add_white;
		right2Visibility = View.INVISIBLE;
		msgNum = "1";
		commitVisibility = View.INVISIBLE;
		bottomVisibility = View.INVISIBLE;
		
		uchongivImg = R.drawable.uchongselect;
		timerImg = R.drawable.timer_unselect;
		hospitalImg = R.drawable.hospital_unselect;
		myImg = R.drawable.myaccount_unselect;

		uchongtvcolor = R.color.blue;
		timertvcolor = R.color.black;
		hospitaltvcolor = R.color.black;
		mytvcolor = R.color.black;
		bottomVisibility = View.GONE;
	}

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is swallowed, leaving msgback null rather than crashing.
            msgback = (MsgCenterBack) activity;
        } catch (Exception e) {
            
        }
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutId = R.layout.fragment_msgcenter;
		View mView = super.onCreateView(inflater, container, savedInstanceState);
		ViewUtils.inject(this, mView);

		initView();
		initData();
		return mView;
	}

	@Override
	public void initData() {
		 // Creates the adapter with no data; initv fills it later and only builds a new one if
		 // this is still null.
		 mAdapter = new MsgCenterLVAdapter(getActivity());//得到适配器
		 mList.setAdapter(mAdapter);//设置适配器
		 mList.setOnDismissCallback(new SwipeDismissListView.OnDismissCallback() {//滑动删除的监听
				
				@Override
				public void onDismiss(int dismissPosition) {
					if (mAdapter != null) {
						List<MsgCenterBean> mBeans = mAdapter.getDatas();
						// Guards against a dismissed position that is past the end of the
						// adapter's current list.
						if (mBeans != null && mBeans.size() > dismissPosition) {
							MsgCenterBean mBean = mBeans.get(dismissPosition);
							if (mBean != null) {
								// The row leaves the list first, then its database record is
								// deleted by getMsgid().
								mAdapter.remove(dismissPosition);
								//删除数据库
								MsgDao mdao = new MsgDao(getActivity());
								mdao.delete(mBean.getMsgid());
							}
						}
					}
				}
			});
			mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {//设置点击每个item中内容

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (mAdapter != null) {
						//得到datas数据
						datas = mAdapter.getDatas();
						if (datas != null && datas.size() > position) {
							//隐藏未读数据
							MsgDao msgDao = new MsgDao(getActivity());
							// Stores the tapped message as read by its getId() before the host is
							// notified.
							msgDao.refreshMsgUnread(//更新未读数据全部读完
									0,datas.get(position).getId());
							Utils.log("当前选中数据为："+datas.get(position).toString());
							
							if (msgback != null) {
								// Passes the "msgcenter" tag, the tapped position and the whole
								// list to the host activity.
								msgback.onSelect("msgcenter", position, datas);
							}
						}
					}
				}
			});
	}
	
	@Override
	public void onResume() {
		super.onResume();
	    // Reloading on every resume makes messages stored while the screen was hidden appear.
	    initv();
	}
	 
	public void initv(){
	    // Either a live connection or a logged-in state is enough to read the local list.
	    if(EMChatManager.getInstance().isConnected()||EMChat.getInstance().isLoggedIn()){
	    	//拿到本地的消息列表
	    	MsgDao mdao = new MsgDao(getActivity());
	    	// Messages are queried for the user name stored under "easemob_name", defaulting to an
	    	// empty string.
	    	datas = mdao.queryMessageList((String)SharedPreferencesUtil.getData(getActivity(), "easemob_name", ""));
	    	// An empty or null result leaves whatever the adapter already showed.
	    	if(datas != null && datas.size() > 0){
	    		 if (mAdapter == null) {
	    			 mAdapter = new MsgCenterLVAdapter(getActivity());
	    			 mList.setAdapter(mAdapter);
	    		 }
	    		 mAdapter.setDatas(datas);
	    	}
	    	
	    }
	}
	
	/**
	 * Replaces the entry whose getId() equals itemMsg's at the same index, so the order is kept;
	 * nothing changes if no id matches.
	 */
	public void refresh(MsgCenterBean itemMsg) {
        if (itemMsg == null || mAdapter == null) {
            return;
        }
        
        List<MsgCenterBean> mMsgInfos = mAdapter.getDatas();
        if (mMsgInfos == null || mMsgInfos.size() <= 0) {
            return;
        }
        
        for (int i = 0; i < mMsgInfos.size(); i++) {
            MsgCenterBean msgBeanItem = mMsgInfos.get(i);
            if (msgBeanItem != null && msgBeanItem.getId() == itemMsg.getId()) {
                mMsgInfos.remove(i);
                mMsgInfos.add(i, itemMsg);
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
	}

	
	
	public void clearCache() {
	    // Runs only when chat is both disconnected and not logged in.
	    if(!EMChatManager.getInstance().isConnected()&&!EMChat.getInstance().isLoggedIn()){
	   if(mAdapter != null){
	    	datas = mAdapter.getDatas();
	       if(datas != null && datas.size() > 0){
	    	   // Clears the list returned by getDatas before the adapter is told to redraw.
	    	   datas.clear();
	    	   datas = null;
	    	   
	       }
	       mAdapter.notifyDataSetChanged();
	   }
	    }
		
	}

	
}
