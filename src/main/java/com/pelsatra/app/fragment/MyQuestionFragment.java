/*
 * Shows the user's question history in a pull-to-refresh list with swipe-to-delete, and opens a
 * chat screen for a tapped row. onCreateView shows a loading dialog and injects the views;
 * initView then wires the list listeners, and initData installs a fresh adapter and requests page
 * 1. getMyTasksNetCallback adds each returned page and advances mCurrentPage, while onRefresh
 * resets the page to 1 so the next response replaces the rows. A tap turns the Question into a
 * Task through questToTask, which also updates the local SQLite copy, and questionToChat then
 * starts ChatActivity. A delete records the swiped row in mDelPosition and posts to the server; on
 * success that row is removed from both the list and the database.
 */
package com.pelsatra.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelsatra.app.R;
import com.pelsatra.app.activity.BaseActivity;
import com.pelsatra.app.activity.ChatActivity;
import com.pelsatra.app.adapter.QuestionLVAdapter;
import com.pelsatra.app.entity.Pet;
import com.pelsatra.app.entity.Question;
import com.pelsatra.app.entity.Task;
import com.pelsatra.app.entity.Url;
import com.pelsatra.app.i.NetCallbackI;
import com.pelsatra.app.lib.swipemenu.PullToRefreshSwipeMenuListView;
import com.pelsatra.app.lib.swipemenu.SwipeMenu;
import com.pelsatra.app.lib.swipemenu.SwipeMenuCreator;
import com.pelsatra.app.lib.swipemenu.SwipeMenuItem;
import com.pelsatra.app.lib.swipemenu.refresh.RefreshTime;
import com.pelsatra.app.util.Constan;
import com.pelsatra.app.util.DialogUtil;
import com.pelsatra.app.util.SharedPreferencesUtil;
import com.pelsatra.app.util.StringUtils;
import com.pelsatra.app.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * My question fragment.
 * Question history
 */
public class MyQuestionFragment extends BaseFragment implements PullToRefreshSwipeMenuListView.IXListViewListener{ 

	/**
	 * Filled by ViewUtils.inject in onCreateView, so it stays null until then; initView and
	 * initData must run after the injection.
	 */
	@ViewInject(R.id.myquestion_lv)
	private PullToRefreshSwipeMenuListView mListView;
	/**
	 * Created in initData, and created again in the fetch callback if it is still null.
	 */
	private QuestionLVAdapter questionLVAdapter;
	protected boolean isRefreshing;
	
	/**
	 * Created once and reused on later onCreateView calls; both fetch callbacks dismiss it.
	 */
	private Dialog mLoadingDialog;
	/**Current page count .*/
	private int mCurrentPage =1;
	/**Delete position*/
	private int mDelPosition;
	protected static final String Question = null;
	private AlertDialog mDialog;

	/**
	 * Only arg1 == 0 does anything (a connection-failure toast); every other value is ignored.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
				case 0:
					showToast("连接失败");
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Sets only inherited BaseFragment fields. The back image is the only top-bar item made
	 * visible, the bottom bar is gone, and the account tab colours are marked as selected.
	 */
	public MyQuestionFragment(){
		//TopBar
		leftVisibility = View.VISIBLE;//show left ui,back img.
		leftCityNameVisiable = View.GONE;
		leftCityImgVisiable = View.GONE;
		leftImg = R.drawable.back;
		title = "提问历史";
		right1Visibility = View.INVISIBLE;
		right1Img = R.drawable.set;
		right2Visibility = View.INVISIBLE;
		msgNum = "1";
		commitVisibility = View.INVISIBLE;
		//BottomBar
		bottomVisibility = View.GONE;
		uchongivImg = R.drawable.uchongunselect;
		timerImg = R.drawable.timer_unselect;
		hospitalImg = R.drawable.hospital_unselect;
		myImg = R.drawable.myaccount_select;
		uchongtvcolor = R.color.black;
		timertvcolor = R.color.black;
		hospitaltvcolor = R.color.black;
		mytvcolor = R.color.blue;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Assigned before super.onCreateView, which returns the root view v used for injection
		// below.
		layoutId = R.layout.fragment_myquestion;
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Must precede initView and initData, which both dereference mListView.
		ViewUtils.inject(this, v);
		//init loading data.
		if(mLoadingDialog==null){
			mLoadingDialog = DialogUtil.createLoadingDialog(getActivity(), StringUtils.getResInfo(R.string.loading_tips));
			mLoadingDialog.show();
		}else{
			mLoadingDialog.show();
		}
		initView();
		initData();
		return v;
	}
	
    @Override
    public void initView() {
        super.initView();
        //set list parameters.
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);

        // create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity().getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(getResources()
						.getColor(R.color.btn_pink)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        mListView.setMenuCreator(creator);

        // listen for menu item clicks
        mListView.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
            	// Kept in a field because the delete result arrives later, asynchronously;
            	// deleteQuestionNetCallback uses it unshifted as an index into the adapter data.
            	mDelPosition = position;
				if (questionLVAdapter != null){
                    List<Question> mQuestions = questionLVAdapter
                            .getDatas();
                    if (mQuestions != null && mQuestions.size() > 0) {
                        if(mQuestions.size() > position){
                            Question question = mQuestions.get(position);
                            // A flag of 1 blocks deletion. parseInt throws NumberFormatException
                            // for a non-numeric or null flag.
                            if(Integer.parseInt(question.getFlag()) != 1){
                            	deleteQuestion(question.getTask_id());
                            }else{
                            	showToast("问题未解决:不能删除");
                            }
                        }
                    }
                }

            }
        });

        // item click opens the chat page
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	// Held across clicks; each click overwrites it.
        	Task task;
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (questionLVAdapter != null) {
					List<Question> mDatas = questionLVAdapter.getDatas();
					// list positions are shifted by one for the refresh header
					if (mDatas == null || position < 1 || mDatas.size() <= position-1) {
						return;
					}
				}
				
				// Opens uchong.db under the files/uchong/ directory; this handle is not closed in
				// the listener.
				DbUtils db = DbUtils.create(getContext_2(), getActivity().getFilesDir() + "/uchong/", "uchong.db");
				db.configAllowTransaction(true);
				db.configDebug(true);
				
				try {
					Question mCurrentQuestion = questionLVAdapter.getDatas().get(position-1);
					if(mCurrentQuestion != null){
						//select local database task table.
						task = db.findFirst(Selector.from(Task.class).where("task_id", "=", mCurrentQuestion.getTask_id()));
						// Both branches build the Task from the server Question, not from the
						// stored row. When a stored row exists, synchronizeDBTask also runs twice,
						// once inside questToTask and once on the next line.
						if(task!=null){//if local contain the task,task!=null
							task = questToTask(mCurrentQuestion);//need refresh task's question info.
							synchronizeDBTask(mCurrentQuestion);//refresh local task table.
							//jump to next chat page
							questionToChat(task,mCurrentQuestion);
						}else{
							//local not contain the task,task==null.
							Task mCurrentTask = questToTask(mCurrentQuestion);//change question object to task object.
							//jump to next chat page.must questToTask first.
							questionToChat(mCurrentTask,mCurrentQuestion);
						}
					}
				} catch (DbException e) {
					// On a database error the click only logs and no chat screen opens.
					Utils.log("questions to chat exception");
				}

				
			}
        });
    }

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    @Override
    public void initData() {
    	super.initData();
    	// Resetting to 1 makes the first response clear the adapter's rows before adding.
    	mCurrentPage = 1;
    	questionLVAdapter = new QuestionLVAdapter(getActivity());
    	mListView.setAdapter(questionLVAdapter);
    	getMyTasksNet();//load the first page of questions.
    }
    
    /**
     * Acts only when mDialog exists and is showing.
     */
    public void closeDialog(){
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.cancel();
            mDialog.dismiss();
        }
    }
    
	private void deleteQuestion(int taskId){
		JSONObject obj = new JSONObject();
		try {
			// A JSONException here is only printed, and the request is still sent.
			obj.put("questionId", String.valueOf(taskId));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		NetCallbackI netCallbackI = new deleteQuestionNetCallback();
		net(obj, HttpRequest.HttpMethod.POST,Url.getBaseUrl()+ "PetMedical/question/deleteQuestion.do", netCallbackI);
	}
    
	/**
	 * Reads mDelPosition when the response arrives, so the row removed is whichever was swiped
	 * last.
	 */
	class deleteQuestionNetCallback implements NetCallbackI{
		@Override
		public void jsonParse(JSONObject jsonObj) {
			try {
				if(jsonObj.getBoolean("success")) {
					showToast("删除成功");
                    if (questionLVAdapter != null) {
                        List<Question> mDatas = questionLVAdapter
                                .getDatas();
                        if (mDatas != null){
                        	
                        	DbUtils db = DbUtils.create(getContext_2(), getActivity().getFilesDir() + "/uchong/", "uchong.db");
            				db.configAllowTransaction(true);
            				db.configDebug(true);
                        	// The database row goes first because its id is read from the list
                        	// entry that is removed next.
                        	db.deleteById(Task.class, mDatas.get(mDelPosition).getTask_id());
                            mDatas.remove(mDelPosition);
                            questionLVAdapter.notifyDataSetChanged();
                        }
                    }
				} else {
					showToast("删除失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		/**
		 * A failed delete shows nothing and leaves the row in place.
		 */
		@Override
		public void afterFailure() {
		}
	}
	
	/**
	 * The net request for get my question task list.
	 */
	private void getMyTasksNet(){
		JSONObject obj = new JSONObject();
		try {
			// Missing preferences fall back to empty strings, which are still sent.
			obj.put("user_id", SharedPreferencesUtil.getData(getActivity(), "phonNum", ""));
			obj.put("authorization", SharedPreferencesUtil.getData(getActivity(), "authorization", ""));
			obj.put("page_size", 10);//page size.
			obj.put("current_page", mCurrentPage);
			// A copy without the authorization token, so the token is kept out of the log.
			JSONObject logObj = new JSONObject(obj.toString());
			logObj.remove("authorization");
			Utils.log("查看请求数据："+logObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		NetCallbackI netCallbackI = new getMyTasksNetCallback();
		net(obj, HttpRequest.HttpMethod.POST, Url.getBaseUrl()+ "uvet/mine/mine_getMyTasks.action", netCallbackI);
	}
	
	class getMyTasksNetCallback implements NetCallbackI{
		@Override
		public void jsonParse(JSONObject jsonObj) {
			// Stops both list indicators whatever the result.
			onLoad();//refresh list.
			
			if(mLoadingDialog!=null){
				if(mLoadingDialog.isShowing()){
					mLoadingDialog.dismiss();
				}
			}
			
			try {
				// result 1 carries data and 2 means no questions yet; any other value is ignored
				// silently.
				int result = jsonObj.getInt("result");
				if(result == 1){//request success,show result data.
					String myTasks = jsonObj.getString("myTasks");
					if(myTasks != null){
						List<Question> questions = JSON.parseArray(myTasks, Question.class);
						if(questions != null && questions.size() > 0){
							if(questionLVAdapter == null){
								questionLVAdapter = new QuestionLVAdapter(getActivity());
								mListView.setAdapter(questionLVAdapter);
							}
							// Page 1 replaces the rows and later pages append. mCurrentPage
							// advances only after a non-empty page, so after pages 1 and 2 it is
							// 3. An empty page leaves it unchanged, and the next load-more asks
							// for the same page again.
							if (mCurrentPage == 1) questionLVAdapter.getDatas().clear();//page 1 replaces the rows.
							questionLVAdapter.addData(questions);
							mCurrentPage++;
						}
					}
				}else if(result == 2){
					showToast("您还没有提问");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void afterFailure() {
			// A failure only stops the indicators and dismisses the dialog; the current rows stay.
			onLoad();//refresh list.
			if(mLoadingDialog!=null){
				if(mLoadingDialog.isShowing()){
					mLoadingDialog.dismiss();
				}
			}
		}
	}
	
	/**
	 * question jump to chat
	 */
	private void questionToChat(Task task,Question question){
		Intent intent = new Intent(getActivity(), ChatActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("task", task);
		// The Question rides along only for flags 4 and 0; any other flag sends just the Task.
		if(4 == Integer.parseInt(question.getFlag()) || Integer.parseInt(question.getFlag()) == 0){
			bundle.putSerializable("question", question);
		}
		intent.putExtras(bundle);
		//Because here can jump in many page, we must set fromto state.
		Constan.from = "MyQuestion";
		Constan.fromToChat = Constan.from;
		Constan.to = "MyQuestion";
		//unregist last fragment's BroadCast to made new fragment message.
		//这里取消注册上次Fragment的广播，使收到的消息不会被上次fragment缓存.
		((BaseActivity)getActivity()).unregistReceiver();
		getActivity().startActivity(intent);
	}
	
	/**
	 * synchronize database task table: if local
	 * database contains this task, update its doctor info.
	 */
	private void synchronizeDBTask(Question question){
		// Unlike the other handles in this class, this one is closed in the finally block.
		DbUtils db = DbUtils.create(getActivity(), getActivity().getFilesDir() + "/uchong/", "uchong.db");
		db.configAllowTransaction(true);
		db.configDebug(true);
		try {
			Task localTask = db.findFirst(Selector.from(Task.class).where("task_id", "=", question.getTask_id()));
			// Changes only an existing row, and only when phone_num is non-empty; it never
			// inserts.
			if(localTask != null){//local database have task's backup.
				String doctorId = question.getPhone_num();
				if(!TextUtils.isEmpty(doctorId)){//modify backup's doctor_info.
					localTask.setTask_id(question.getTask_id());
					localTask.setDoctor_name(question.getDoctor_name());
					if(!TextUtils.isEmpty(question.getImg_name())){
						localTask.setHead_img(question.getImg_name());
					}
					
					localTask.setReceive(true);
					// Flags 0 and 2 set assess to true and all other flags set it to false, the
					// same rule questToTask uses.
					if(Integer.valueOf(question.getFlag()) == 0 || Integer.valueOf(question.getFlag()) == 2){
						localTask.setAssess(true);
					}else{
						localTask.setAssess(false);
					}
					localTask.setFlag(question.getFlag());
				
					if(localTask != null && db !=null){//re-save task object in db.
						try{
							db.update(localTask);//update backup info in db.
						}catch(Exception ex){
							Utils.log("pelsatra qstion up task ex:"+ ex.toString());
						}
						
					}
				}
			}
			
		} catch (DbException e) {
			e.printStackTrace();
		}finally{
			db.close();
		}
	}
	
	/**
	 * Change question object to task object.
	 * @param mQuestion
	 */
	private Task questToTask(Question mQuestion){
		// Side effect: every conversion first updates the stored copy of this task.
		synchronizeDBTask(mQuestion);//refresh local task table.
		Task task = new Task();
		{//set baby info.
			Pet pet = new Pet();
			pet.setPetid(mQuestion.getBaby_id());
			pet.setName(mQuestion.getBaby_name());
			pet.setImg(mQuestion.getBaby_headimg());
		}
		{//set task info.
			task.setDoctor_name(mQuestion.getDoctor_name());
			task.setTask_id(mQuestion.getTask_id());
			task.setQuestion_content(mQuestion.getQuestion_content());
			task.setCreate_time(mQuestion.getCreate_time());
			task.setImg_name(mQuestion.getImg_name());
			if(Integer.valueOf(mQuestion.getFlag()) == 0 || Integer.valueOf(mQuestion.getFlag()) == 2){
				task.setAssess(true);
			}else{
				task.setAssess(false);
			}
			task.setFlag(mQuestion.getFlag());
			// The doctor id depends on whether a doctor number is present: phone_num "5550100"
			// gives "doctor_5550100", while an empty one with task id 42 gives "temp_42".
			if(!TextUtils.isEmpty(mQuestion.getPhone_num())){
				task.setReceive(true);
				task.setDoctor_id("doctor_" + mQuestion.getPhone_num());
			}else{
				task.setReceive(false);
				task.setDoctor_id("temp_" + mQuestion.getTask_id());
				//have toDoctor_id, but value of temp_taskId.
			}
		}
		return task;
	}

	@Override
	public void onRefresh() {

		// Stores the time, e.g. "03-07 14:05", which onLoadMore later shows.
		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
		RefreshTime.setRefreshTime(getActivity(), df.format(new Date()));
		
		// Page 1 so that the response replaces the list instead of appending to it.
		mCurrentPage = 1;
		getMyTasksNet();//need refresh-list, take this.
	}

	@Override
	public void onLoadMore() {
		// Requests mCurrentPage unchanged, since the fetch callback has already advanced it past
		// the last loaded page.
		mListView.setRefreshTime(RefreshTime
				.getRefreshTime(getActivity()));
		getMyTasksNet();

	}
	
    /**
     * Called from both fetch callbacks so the pull indicators never stay spinning.
     */
    private void onLoad() {
    	mListView.stopRefresh();
    	mListView.stopLoadMore();
    }

}
