/*
 * Lets the user rate a doctor for a consultation task and sends that rating to the server. The
 * task passed in the fragment arguments fills the doctor card. Tapping one of three face images
 * sets the satisfaction text, the score and the tag choices shown in the tag cloud. takeAssess
 * turns that choice, the typed comment and the checked tags into a JSON POST. On a success reply
 * the callback reloads the task from the local database, marks it assessed and builds a chat text
 * message summing up the rating. It hands both back to the calling activity as its result and
 * finishes that activity.
 */
package com.pelsatra.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DensityUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelsatra.app.R;
import com.pelsatra.app.activity.ChatActivity;
import com.pelsatra.app.activity.MainActivity;
import com.pelsatra.app.entity.Task;
import com.pelsatra.app.entity.Url;
import com.pelsatra.app.util.Constan;
import com.pelsatra.app.util.SharedPreferencesUtil;
import com.pelsatra.app.util.Utils;
import com.pelsatra.app.view.TagCloudView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 给医生打评价
 */
public class AssessFragment extends BaseFragment implements TagCloudView.OnTagClickListener {

    @ViewInject(R.id.layout_doctor_img)
    private ImageView mDoctorHead;
    @ViewInject(R.id.layout_doctor_name)
    private TextView mDoctorName;
    @ViewInject(R.id.layout_doctor_hospital)
    private TextView mDoctorHospital;
    @ViewInject(R.id.layout_doctor_tag_container)
    private LinearLayout mDoctorTags;
    @ViewInject(R.id.layout_doctor_comment)
    private ImageView mLayoutComment;
    @ViewInject(R.id.card_doctor_comment_split)
    private View mLayoutCommentSplit;
    @ViewInject(R.id.fragment_assess_userassess)
    private EditText mMyAssess;
    @ViewInject(R.id.satis_img)
    private ImageView satis_img;
    @ViewInject(R.id.satis_msg)
    private TextView satis_msg;
    @ViewInject(R.id.block_imgs)
    private ImageView block_imgs;
    @ViewInject(R.id.block_msgs)
    private TextView block_msgs;
    @ViewInject(R.id.block_img)
    private ImageView block_img;
    @ViewInject(R.id.block_msg)
    private TextView block_msg;

    /**
     * Starts as the task from the arguments. After a successful submit it is replaced by the
     * matching row read from the local database.
     */
    private Task mChatTask;
    /**
     * Taken from the task. takeAssess splits it on "_" and sends only the second part.
     */
    private String mChatDoctorId;

    /**
     * Stays null until a face is tapped, and takeAssess refuses to submit while it is empty. It
     * also forms the "评价：…" summary sent back to the chat.
     */
    private String mAssessSatisfaction;
    /**
     * Written by toggleSelected as 100, 85 or 50. Because takeAssess needs a face to be picked
     * first, this default of 85 is never sent on its own.
     */
    private int mAssessScore = 85;

    /**
     * Rebuilt on every face tap, so it only holds the phrases for the face chosen last.
     */
    private List<String> tags;
    /**
     * Captured in takeAssess so the success callback can add it to the chat summary in brackets.
     */
    private String userAssess;

    @ViewInject(R.id.fragment_assess_tags)
	private TagCloudView mAssessTags;
    @ViewInject(R.id.fragment_assess_tags_line)
    private ImageView mTagLine;
    @ViewInject(R.id.fragment_assess_tags_padding_bottom)
    private View mTagBtPadding;
    @ViewInject(R.id.fragment_assess_tags_padding)
    private View mTagPadding;

    /**
     * Sets up the shared header for the base fragment: a back icon, a title, both right icons
     * hidden, and a visible "提交" commit button. The bottom bar is hidden.
     */
    public AssessFragment() {
        super();
        leftVisibility = View.VISIBLE;
        leftImg = R.drawable.back;
        title = "我要评价";
        right1Visibility = View.INVISIBLE;
        right1Img = R.drawable.set;
        right2Visibility = View.INVISIBLE;
        msgNum = "1";//消息的数量
        commitVisibility = View.VISIBLE;
        commitTV = "提交";
        commitbtncolor = R.color.fuchsia;
        bottomVisibility = View.GONE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        layoutId = R.layout.fragment_assess;
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ViewUtils.inject(this, view);
        initView();
        initData();
        return view;
    }

    @Override
    public void initView() {
        super.initView();
        // The comment icon and its divider in the doctor card are not used on this screen.
        mLayoutComment.setVisibility(View.GONE);
        mLayoutCommentSplit.setVisibility(View.GONE);

        // All three faces share one listener, which tells them apart by view id.
        block_img.setOnClickListener(assessFaceListener);
        satis_img.setOnClickListener(assessFaceListener);
        block_imgs.setOnClickListener(assessFaceListener);

        mAssessTags.setOnTagClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        ((MainActivity) getActivity()).head_commit_tv.setClickable(true);
        Bundle mBundle = getArguments();
        if (null != mBundle) {
            mChatTask = (Task) mBundle.getSerializable("task");
            if (null != mChatTask) {
                mChatDoctorId = mChatTask.getDoctor_id();
                String mDoctorImg = mChatTask.getHead_img();
                if (!TextUtils.isEmpty(mDoctorImg)) {
                    ImageLoader.getInstance().displayImage(mDoctorImg, mDoctorHead, Constan.mLoadOptions);
                }
                mDoctorName.setText(mChatTask.getDoctor_name());
                mDoctorHospital.setText(mChatTask.getDoctor_hospital());
                String tagsInfo = mChatTask.getDoctor_tags();
                String[] doctorTags = null;
                // Tags appear only when the string contains a comma. For example, "a,b" gives two
                // chips, while a single tag with no comma shows nothing.
                if (!TextUtils.isEmpty(tagsInfo) && tagsInfo.contains(",")) {
                    doctorTags = tagsInfo.split(",");
                }
                if (null != doctorTags && doctorTags.length > 0) {
                    dynamicAddViews(mDoctorTags, doctorTags);
                }
            }
        }
    }

    /**
     * Clears the container and then adds one single-line chip per tag. Each chip has white text,
     * 7dp by 3dp padding and a 5dp right margin, with sizes turned into pixels for the device
     * density.
     */
    private void dynamicAddViews(LinearLayout mTagsGroup, String... tag) {
        mTagsGroup.removeAllViews();
        for (String info : tag) {
            TextView mTagView = new TextView(getActivity());
            mTagView.setText(info);
            mTagView.setBackgroundResource(R.drawable.layout_doctor_text_bg);
            mTagView.setPadding(DensityUtil.dip2px(getActivity(), 7), DensityUtil.dip2px(getActivity(), 3),
                    DensityUtil.dip2px(getActivity(), 7), DensityUtil.dip2px(getActivity(), 3));
            mTagView.setTextColor(getResources().getColor(android.R.color.white));
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mParams.rightMargin = DensityUtil.dip2px(getActivity(), 5);
            mTagView.setLayoutParams(mParams);
            mTagView.setSingleLine(true);
            mTagsGroup.addView(mTagView);
        }
    }

    private View.OnClickListener assessFaceListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Maps the faces to positions: very satisfied is 0, satisfied is 1, dissatisfied is 2.
            switch (v.getId()) {
                case R.id.block_img:
                    toggleSelected(0);
                    break;
                case R.id.satis_img:
                    toggleSelected(1);
                    break;
                case R.id.block_imgs:
                    toggleSelected(2);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Shows the tag area, resets all three faces to their plain image and text colour, then
     * highlights the chosen one. It also sets the satisfaction text, the score and the tag phrases
     * that takeAssess will send. A position outside 0 to 2 leaves the faces reset with an empty
     * tag list.
     */
    private void toggleSelected(final int position) {
        //设置下划线初始化
        mTagLine.setVisibility(View.VISIBLE);
        mTagPadding.setVisibility(View.VISIBLE);
        mTagBtPadding.setVisibility(View.VISIBLE);
        mAssessTags.setVisibility(View.VISIBLE);
        // Clears the list from the previous tap before a new list replaces it.
        if (null != tags) {
            tags.clear();
        }
        tags = new ArrayList<String>();

        //恢复图片为原样
        block_img.setImageResource(R.drawable.verymy);
        block_msg.setTextColor(getActivity().getResources().getColor(R.color.text));
        satis_img.setImageResource(R.drawable.satisfied);
        satis_msg.setTextColor(getActivity().getResources().getColor(R.color.text));
        block_imgs.setImageResource(R.drawable.dissatisfied);
        block_msgs.setTextColor(getActivity().getResources().getColor(R.color.text));

        if (position == 0) {
            // The underline image points left, middle or right to sit under the chosen face.
            mTagLine.setImageResource(R.drawable.access_doctor_bline_left);
            mAssessSatisfaction = "非常满意";
            mAssessScore = 100;
            tags.add("回复很及时");
            tags.add("态度非常好");
            tags.add("非常专业认真");
            tags.add("非常清楚");
            tags.add("非常敬业");
            tags.add("意见很有帮助");
            block_img.setImageResource(R.drawable.verymy1);
            block_msg.setTextColor(getActivity().getResources().getColor(R.color.blue));
        } else if (1 == position) {
            mTagLine.setImageResource(R.drawable.access_doctor_bline_middle);
            mAssessSatisfaction = "满意";
            mAssessScore = 85;
            tags.add("希望更热情");
            tags.add("希望回复更快");
            tags.add("希望讲得更透彻");
            tags.add("希望讲得更透彻");
            satis_img.setImageResource(R.drawable.satisfied1);
            satis_msg.setTextColor(getActivity().getResources().getColor(R.color.blue));
        } else if (2 == position) {
            mTagLine.setImageResource(R.drawable.access_doctor_bline_right);
            mAssessSatisfaction = "不满意";
            mAssessScore = 50;
            tags.add("完全听不懂");
            tags.add("不细致");
            tags.add("没有帮助");
            tags.add("感觉不专业");
            tags.add("不友好");
            tags.add("等好久没回复");
            block_imgs.setImageResource(R.drawable.dissatisfied1);
            block_msgs.setTextColor(getActivity().getResources().getColor(R.color.blue));
        }

        // Gives the tag cloud the phrases for the chosen face. takeAssess later reads which of its
        // CheckBox children are checked.
        mAssessTags.setTags(tags);
    }

    public void takeAssess() {
        // Blocks the submit until a face has been tapped, since the score and satisfaction text
        // come from that tap.
        if (TextUtils.isEmpty(mAssessSatisfaction)) {
            showToast("请对医生满意度进行打分");
        } else {
            userAssess = mMyAssess.getText().toString();

            RequestParams requestParams = new RequestParams();
            HttpUtils httpUtils = new HttpUtils();

            JSONObject obj = new JSONObject();
            try {
                String mDocPhone = null;
                if (!TextUtils.isEmpty(mChatDoctorId)) {
                    // Sends only the part after the first "_". For example, "abc_123" gives "123".
                    mDocPhone = mChatDoctorId.split("_")[1];
                }
                obj.put("doctor_id", mDocPhone);
                obj.put("user_id",
                        SharedPreferencesUtil.getData(getActivity(), "phonNum",
                                ""));
                obj.put("contents", userAssess);//评价内容
                obj.put("all_star", mAssessScore);//评分
                obj.put("task_id", mChatTask.getTask_id());//任务Id
                StringBuilder sb = null;
                // Every child of the tag cloud is cast to CheckBox. Each checked label is followed
                // by a comma, so picking two tags gives "不细致,没有帮助,".
                if (null != mAssessTags && mAssessTags.getChildCount() > 0) {
                    sb = new StringBuilder();
                    for (int i = 0; i < mAssessTags.getChildCount(); i++) {
                        CheckBox mCurrentBox = (CheckBox) mAssessTags.getChildAt(i);
                        if (mCurrentBox.isChecked()) {
                            sb.append(mCurrentBox.getText().toString());
                            sb.append(",");
                        }
                    }
                }
                obj.put("docmessage", sb.toString());
                // The JSON is sent as a UTF-8 string body, not as form fields.
                requestParams.setBodyEntity(new StringEntity(obj.toString(), "utf-8"));
                httpUtils.send(HttpRequest.HttpMethod.POST,
                        Url.getBaseUrl() + "PetMedical/pet/saveDocComment.do",
                        requestParams,
                        assessNetCallBack);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    RequestCallBack<String> assessNetCallBack = new RequestCallBack<String>() {

        @Override
        public void onFailure(HttpException error, String msg) {
            // A network failure shows a toast and leaves the screen open, so the user can submit
            // again.
            Toast.makeText(getActivity(), "评价失败！", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(ResponseInfo<String> response) {
            String netResult = response.result.toString();
            if (TextUtils.isEmpty(netResult)) {
                Toast.makeText(getActivity(), "评价失败！", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject obj = new JSONObject(netResult);
                    if (null != obj) {
                        String message = obj.optString("message", "");
                        // A reply counts as accepted only when "success" is true. Otherwise the
                        // server's "message" is shown, if there is one.
                        if (obj.optBoolean("success", false)) {
                            showToast("评价成功");
                            ((MainActivity) getActivity()).hideKeyboard();
                            // Opens the uchong.db database under the app's files directory, in its
                            // uchong subfolder.
                            DbUtils db = DbUtils.create(getContext(), getActivity().getFilesDir() + "/uchong/", "uchong.db");
                            db.configAllowTransaction(true);
                            db.configDebug(true);
                            try {
                                // Looks up the task by the id of the "task" extra in the host
                                // activity's intent, not the fragment argument. It then works on
                                // the stored copy.
                                mChatTask = db.findFirst(Selector.from(Task.class).where("task_id", "=", ((Task) getActivity().getIntent().getSerializableExtra("task")).getTask_id()));
                                Bundle bundle = new Bundle();
                                if (null != mChatTask) {
                                    StringBuilder sb = new StringBuilder();
                                    sb.append("评价：");
                                    sb.append(mAssessSatisfaction);
                                    if (!TextUtils.isEmpty(userAssess)) {
                                        sb.append("(");
                                        sb.append(userAssess);
                                        sb.append(")");
                                    }
                                    bundle.putString("assessContent", sb.toString());
                                    EMMessage emMessage = createTextMessage(sb.toString());
                                    bundle.putParcelable("assessMessage", emMessage);
                                    mChatTask.setAssess(true);
                                    // Flags "1" and "2" become "2", and every other flag becomes
                                    // "0".
                                    if ("1".equals(mChatTask.getFlag()) || "2".equals(mChatTask.getFlag())) {
                                        mChatTask.setFlag("2");
                                    } else {
                                        mChatTask.setFlag("0");
                                    }
                                }
                                // If no row matched, the result carries a null task and neither
                                // the summary nor the message.
                                bundle.putSerializable("task", mChatTask);
                                Intent intent = new Intent(getActivity(), ChatActivity.class);
                                intent.putExtras(bundle);
                                // Sets static routing fields in Constan, which the code that next
                                // handles the chat screen can read.
                                Constan.from = "MyQuestion";
                                Constan.fromToChat = "Assess";
                                Constan.to = "MyQuestion";
                                // Returns the bundle to the activity that started this one with
                                // RESULT_OK, then closes it.
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (!TextUtils.isEmpty(message)) {
                                showToast(message);
                            }
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    };

    /**
     * Builds an outgoing single-chat text message addressed to the task's doctor id. It is sent
     * from the name stored under "easemob_name" and tagged with the attribute orderId set to the
     * task id. It returns null when the content is empty or the doctor id is null. From the
     * success path the content always starts with "评价：", so it is never empty there.
     */
    private EMMessage createTextMessage(String content) {
        Utils.log("查看任务信息：" + mChatTask.toString());
        EMMessage message = null;
        if (!TextUtils.isEmpty(content)) {
            // 创建一个文本消息
            message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            TextMessageBody txtBody = new TextMessageBody(content);
            // 设置消息body
            if (null != message) {
                message.addBody(txtBody);
                // 设置要发给谁,用户username或者群聊groupid
                if (null != message && null != mChatTask.getDoctor_id()) {
                    message.setReceipt(mChatTask.getDoctor_id());
                    message.setTo(mChatTask.getDoctor_id());
                    message.setFrom((String) SharedPreferencesUtil.getData(getActivity(),
                            "easemob_name", ""));
                    message.setMsgTime(System.currentTimeMillis());
                    message.setChatType(EMMessage.ChatType.Chat);
                    message.setAttribute("orderId", mChatTask.getTask_id());
                    return message;
                }

            }
        }
        return null;
    }

    /**
     * Recolours the tapped tag from the box's current checked state: white when checked, grey when
     * not.
     */
    @Override
    public void onTagClick(int position) {
        int mTagChilds = mAssessTags.getChildCount();
        if (position <= mTagChilds) {
            CheckBox mSelectTag = (CheckBox) mAssessTags.getChildAt(position);
            if (mSelectTag.isChecked()) {
                mSelectTag.setTextColor(Color.parseColor("#ffffff"));
            } else {
                mSelectTag.setTextColor(getActivity().getResources().getColor(R.color.text_gray));
            }
        }
    }
}
