/*
 * Adapts the user's questions to rows with pet avatar, pet name, state label, question text,
 * doctor and time. Pages are appended with addData into a list that starts empty, and getState
 * turns the numeric flag into the label. Rows are recycled through a Holder kept in the view tag.
 */
package com.pelsatra.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelsatra.app.R;
import com.pelsatra.app.entity.Question;
import com.pelsatra.app.util.Constan;
import com.pelsatra.app.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我的提问列表适配器：宠物头像、宠物名、问题、时间、医生及问题状态
 */
public class QuestionLVAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Starts empty rather than null, so getCount needs no null check; getDatas hands out this live
	 * list.
	 */
	private List<Question> mDatas = new ArrayList<Question>();

	public QuestionLVAdapter(Context c) {
		mInflater = LayoutInflater.from(c);
	}

	public List<Question> getDatas() {
		return mDatas;
	}

	/**
	 * Appends rather than replaces, so loading another page keeps earlier rows; a null argument
	 * throws in addAll.
	 */
	public void addData(List<Question> datas) {
		mDatas.addAll(datas);
		notifyDataSetChanged();
	}

	/**
	 * flag 1：提问后未解决；4：医生已小结，待评价；2：已评价，待小结；0：已小结并已评价
	 */
	private String getState(String flag) {
		if ("1".equals(flag)) {
			return "未解决";
		} else if ("4".equals(flag)) {
			return "待评价";
		} else if ("2".equals(flag)) {
			return "已评价";
		}
		// Any other flag, including "0" and null, is shown as 已解决.
		return "已解决";
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.item_question, parent, false);
			holder.mPetImg = (ImageView) convertView.findViewById(R.id.item_question_petimg);
			holder.mPetName = (TextView) convertView.findViewById(R.id.item_question_petname);
			holder.mState = (TextView) convertView.findViewById(R.id.item_question_state);
			holder.mContent = (TextView) convertView.findViewById(R.id.item_question_content);
			holder.mDoctor = (TextView) convertView.findViewById(R.id.item_question_doctor);
			holder.mTime = (TextView) convertView.findViewById(R.id.item_question_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Question mQuestion = mDatas.get(position);
		ImageLoader.getInstance().displayImage(mQuestion.getBaby_headimg(), holder.mPetImg, Constan.mLoadOptions);
		holder.mPetName.setText(mQuestion.getBaby_name());
		holder.mState.setText(getState(mQuestion.getFlag()));
		holder.mContent.setText(mQuestion.getQuestion_content());
		holder.mDoctor.setText(mQuestion.getDoctor_name());
		// create_time is parsed as milliseconds and formatted by StringUtils.getTime in its "time"
		// mode; a non-numeric value throws.
		holder.mTime.setText(StringUtils.getTime(new Date(Long.parseLong(mQuestion.getCreate_time())), "time"));
		return convertView;
	}

	private class Holder {
		ImageView mPetImg;
		TextView mPetName, mState, mContent, mDoctor, mTime;
	}
}
