/*
 * Binds a list of Comment entities to list rows, each showing a phone, contents, star rating, a
 * labelled question and a TagCloudView of message contents. setDatas swaps the backing list and
 * triggers a refresh. getView inflates item_user_assess_doctor only when no recycled row is given,
 * and caches the child views in a Holder stored as the row's tag. A null or empty list gives a
 * count of zero.
 */
package com.pelsatra.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsatra.app.R;
import com.pelsatra.app.entity.Comment;
import com.pelsatra.app.view.TagCloudView;

import java.util.ArrayList;
import java.util.List;

public class UserAccessDoctorAdapter extends BaseAdapter {

    private List<Comment> mDatas;
    private Context mContext;
    private LayoutInflater mInflater;


    /**
     * With a null context neither field is set; getView later tries again to build the inflater
     * from mContext.
     */
    public UserAccessDoctorAdapter(Context context) {
        if (context != null) {
            this.mContext = context;
            if (mInflater == null) {
                mInflater = LayoutInflater.from(mContext);
            }
        }
    }

    /**
     * The caller's list is kept by reference, so changes made to it later show after the next
     * notifyDataSetChanged.
     */
    public void setDatas(List<Comment> datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    public List<Comment> getDatas() {
        return mDatas;
    }

    @Override
    public int getCount() {
        // Null and empty both collapse to 0; a list of 3 comments gives 3.
        return mDatas != null && mDatas.size() > 0 ? mDatas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when there is no data; otherwise the position must be inside the list.
        return mDatas != null && mDatas.size() > 0 ? mDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id.
        return mDatas != null && mDatas.size() > 0 ? position : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;

        // Only a new row inflates and looks up views; a recycled row reuses its Holder, so every
        // row's tag must be a Holder.
        if (convertView == null) {
            holder = new Holder();
            if (mInflater == null) {
                mInflater = LayoutInflater.from(mContext);
            }
            convertView = mInflater.inflate(R.layout.item_user_assess_doctor, parent, false);
            holder.mAccessName = (TextView) convertView.findViewById(R.id.item_useraccess_name);
            holder.mAccessInfo = (TextView) convertView.findViewById(R.id.item_useraccess_desc);
            holder.mAccessEvaluate = (TextView) convertView.findViewById(R.id.item_useraccess_evaluate);
            holder.mAccessQuestion = (TextView) convertView.findViewById(R.id.item_useraccess_question);
            holder.mAccessTags = (TagCloudView) convertView.findViewById(R.id.item_useraccess_tags);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        if (mDatas != null) {
            Comment mAccess;

            mAccess = mDatas.get(position);

            // A null entry leaves the row's views as they were.
            if (mAccess != null) {
                holder.mAccessName.setText(mAccess.getPhone());
                holder.mAccessInfo.setText(mAccess.getContents());
                holder.mAccessEvaluate.setText(mAccess.getAll_star());
                holder.mAccessQuestion.setText("问题：" + mAccess.getQuestion_content());
                List<Comment.Commessage> mComments = mAccess.getCommessage();
                // The tag cloud is shown for a comment with tags and hidden otherwise, so a recycled
                // row does not keep the previous comment's tags.
                if (mComments != null && mComments.size() > 0) {
                    holder.mAccessTags.setVisibility(View.VISIBLE);
                    List<String> tags = new ArrayList<String>();
                    // Null messages are left out, so 3 messages with one null give 2 tags.
                    for (Comment.Commessage commessage : mComments) {
                        if (commessage != null) {
                            tags.add(commessage.getContent());
                        }
                    }
                    holder.mAccessTags.setTags(tags);
                } else {
                    holder.mAccessTags.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

    /**
     * Caches the five child views that are looked up once per inflated row.
     */
    class Holder {
        private TextView mAccessName, mAccessInfo, mAccessEvaluate, mAccessQuestion;
        private TagCloudView mAccessTags;
    }
}
