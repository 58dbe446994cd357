/*
 * Base activity for app screens that sets up a right-hand sliding menu holding the message-center
 * fragment and registers receivers for chat new-message, command and ack broadcasts. It also
 * offers helpers for fragment switching, toasts, keyboard hiding, login checks, notifications and
 * HTTP requests. Incoming messages are stored in the shared `message` field, then pass through
 * afterNewMsgReceive or afterCmdReceive and msgcentersql. That path turns each message into a
 * MsgCenterBean, saves it through MsgDao and refreshes the fragment in left_frame. Command
 * messages with push_msg_state 2 or 3 also rewrite the matching Task row in a local database.
 * Subclasses plug in by overriding the empty hooks such as netHXLoginSuccess, afterAckReceive,
 * jsonParse and afterFailure.
 */
package com.pelsatra.app.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.pelsatra.app.R;
import com.pelsatra.app.entity.MsgCenterBean;
import com.pelsatra.app.entity.Pet;
import com.pelsatra.app.entity.Task;
import com.pelsatra.app.fragment.HospitalFragment;
import com.pelsatra.app.fragment.LoginNewFragment;
import com.pelsatra.app.fragment.MsgCenterFragment;
import com.pelsatra.app.fragment.MyAccountFragment;
import com.pelsatra.app.fragment.UchongFragment;
import com.pelsatra.app.i.IBaseActFrag;
import com.pelsatra.app.sharef.MySharef;
import com.pelsatra.app.util.Constan;
import com.pelsatra.app.util.DataChatHelper;
import com.pelsatra.app.util.SharedPreferencesUtil;
import com.pelsatra.app.util.Utils;
import com.pelsatra.chatuidemo.db.MsgDao;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BaseActivity extends SlidingFragmentActivity implements
        IBaseActFrag, View.OnClickListener {
    /**
     * Created and registered in onCreate, then unregistered and nulled in onDestroy.
     */
    private NewMessageBroadcastReceiver msgReceiver;
    /**
     * Index into mFragments of the tab now shown; it starts at 0, so initBaseFragments first shows
     * mFragments[0].
     */
    private int mCurrentIndex;
    /**
     * Filled only by initBaseFragments, so transFragments must not run before that call.
     */
    private Fragment[] mFragments;

    /**
     * Static, so it holds the last fragment passed to replaceFragment from any BaseActivity
     * instance, not just this one.
     */
    public static Fragment newFragment;
    private FragmentTransaction fragmentTransaction;
    /**
     * True only during the one-second window after the first back press in exitBy2Click.
     */
    private boolean isExit;
    public NotificationManager mNotificationManager;
    /**
     * showNofity and clearNotify use this one id, so each new notice replaces the previous one
     * instead of stacking.
     */
    int notifyId = 1001;
    NotificationCompat.Builder mBuilder;
    protected boolean progressShow;
    /**
     * Last message handed over by the new-message or command receiver; afterNewMsgReceive,
     * afterCmdReceive and msgcentersql read it right after it is set.
     */
    public EMMessage message;
    /**
     * Task row last found by afterCmdReceive, or null when no row matched.
     */
    public Task task;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tells the chat SDK the app has initialised, before any broadcast receivers are set up
        // below.
        EMChat.getInstance().setAppInited();
        // Binds this activity's annotated views and fields through the xUtils view injector.
        ViewUtils.inject(this);
        // 初始話监听数据
        msgReceiver = new NewMessageBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
                .getNewMessageBroadcastAction());
        // Priority only affects ordered broadcasts: new messages and acks use 3, commands use 100.
        intentFilter.setPriority(3);
        registerReceiver(msgReceiver, intentFilter);

        IntentFilter cmdIntentFilter = new IntentFilter(EMChatManager
                .getInstance().getCmdMessageBroadcastAction());
        cmdIntentFilter.setPriority(100);
        registerReceiver(cmdMessageReceiver, cmdIntentFilter);

        // Requires read acks, which the ack receiver registered next depends on to get its
        // broadcasts.
        EMChatManager.getInstance().getChatOptions().setRequireAck(true);
        IntentFilter ackMessageIntentFilter = new IntentFilter(
                EMChatManager.getInstance().getAckMessageBroadcastAction());
        ackMessageIntentFilter.setPriority(3);
        registerReceiver(ackMessageReceiver, ackMessageIntentFilter);

        EMChatManager.getInstance().getChatOptions().setRequireDeliveryAck(true);

        // Fetched once here; clearNotify checks it for null because it is only set at this point.
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Done last, after the receivers; it adds the MsgCenterFragment to left_frame, which
        // msgcentersql and onMsgCenterRefresh later look up.
        initSlidingMenu();
    }

    @Override
    protected void onDestroy() {
        // Each unregister has its own try, so an exception from one, for example after
        // unregistReceiver already removed the command receiver, does not skip the others or
        // super.onDestroy.
        try {
            unregisterReceiver(msgReceiver);
            msgReceiver = null;
        } catch (Exception e) {
        }
        try {
            unregisterReceiver(cmdMessageReceiver);
            cmdMessageReceiver = null;
        } catch (Exception e) {
        }
        try {
            unregisterReceiver(ackMessageReceiver);
            ackMessageReceiver = null;
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Stops command broadcasts before the activity is destroyed; onDestroy's second attempt on the
     * same receiver is caught there.
     */
    public void unregistReceiver() {
        try {
            unregisterReceiver(cmdMessageReceiver);
            cmdMessageReceiver = null;
        } catch (Exception e) {
        }
    }

    protected void initView() {
    }

    protected void initData() {
    }

    public void replaceFragment(Fragment newFragment) {
        replaceFragment(newFragment, -1);
    }

    /**
     * A transAnim of -1 means no transition; any other value is passed to setTransition unchanged.
     */
    public void replaceFragment(Fragment newFragment, int transAnim) {
        Utils.log("当前：" + newFragment.getClass().getSimpleName());
        // Matched by simple class name, so any fragment class named LoginFragment is replaced by a
        // fresh LoginNewFragment and the caller's instance is dropped.
        if (newFragment.getClass().getSimpleName().equals("LoginFragment")) {
            newFragment = new LoginNewFragment();
        }

        BaseActivity.newFragment = newFragment;
        try {
            fragmentTransaction = getFragmentManager().beginTransaction();
            if (-1 != transAnim)
                fragmentTransaction.setTransition(transAnim);
            fragmentTransaction.replace(R.id.main_frame, newFragment);
            // Adding to the back stack lets a back press restore the fragment that was in
            // main_frame before.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } catch (Exception e) {
            Utils.log("replace exception:" + e.toString());
        }
    }

    /**
     * Builds fresh tab instances on every call but adds only the current tab to main_frame, tagged
     * with its simple class name; the other tabs are added later by transFragments.
     */
    public void initBaseFragments() {
        mFragments = new Fragment[3];
        mFragments[0] = new UchongFragment();
        mFragments[1] = new HospitalFragment(0, 1, null);
        mFragments[2] = new MyAccountFragment();
        getFragmentManager()
                .beginTransaction()
                .add(R.id.main_frame, mFragments[mCurrentIndex],
                        mFragments[mCurrentIndex].getClass().getSimpleName())
                .show(mFragments[mCurrentIndex]).commit();
    }

    /**
     * Switches tabs by hiding and showing, so each fragment keeps its state. For example, going
     * from 0 to 2 hides UchongFragment, adds MyAccountFragment if not yet added, shows it and sets
     * mCurrentIndex to 2. transIndex must be 0 to 2, and the same index does nothing.
     */
    public void transFragments(int transIndex) {
        if (transIndex != mCurrentIndex) {
            FragmentTransaction transaction = getFragmentManager()
                    .beginTransaction();
            transaction.hide(mFragments[mCurrentIndex]);
            if (!mFragments[transIndex].isAdded()) {
                transaction.add(R.id.main_frame, mFragments[transIndex],
                        mFragments[transIndex].getClass().getSimpleName());
            }
            transaction.show(mFragments[transIndex]).commit();
            mCurrentIndex = transIndex;
        }
    }

    /**
     * The first press sets isExit and shows a prompt, and a Timer clears the flag 1000 ms later on
     * its own thread. A second press inside that window sends the task to the background without
     * finishing the activity and sets Constan.to to "Uchong".
     */
    public void exitBy2Click() {
        if (!isExit) {
            isExit = true;
            showToast("再按一次退出程序");
            Timer exitTimer = new Timer();
            exitTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;

                }
            }, 1000);
        } else {
            moveTaskToBack(true);
            Constan.to = "Uchong";
        }
    }

    @Override
    public void showToast(String message) {
        // Null or empty messages show nothing.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void log(String message) {
    }

    /**
     * This Intent overload is empty; only the Class-based overloads actually start an activity.
     */
    @Override
    public void qStartActivity(Intent intent) {
    }

    @Override
    public void qStartActivity(Class<? extends Activity> clazz) {
        qStartActivity(clazz, null);
    }

    @Override
    public void qStartActivity(Class<? extends Activity> clazz, Bundle bundle) {
        // Extras are copied only when a bundle is given; the target is set with setClass against
        // this activity.
        Intent intent = new Intent();
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        intent.setClass(this, clazz);
        startActivity(intent);
    }

    @Override
    public BaseActivity getContext_2() {
        return this;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {
        return false;
    }

    public void hideKeyboard() {
        // Does nothing when the window's soft input mode is SOFT_INPUT_STATE_HIDDEN or no view has
        // focus, since the focused view provides the window token.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null) {
                IBinder token = getCurrentFocus().getWindowToken();
                InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(token,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public void hideKeyboard(View view) {
        // The caller's view supplies the window token, so it must be non-null; flags 0 hide the
        // keyboard without conditions.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public boolean islogin() {
        // Logged in only when the stored phonNum is exactly 11 characters and isLogin parses as
        // true. The toString-then-parseBoolean step accepts both a stored Boolean and the string
        // "true". For example, a 10-character phonNum gives false whatever isLogin holds.
        return SharedPreferencesUtil.getData(getContext_2(), "phonNum", "") != null
                && ((String) SharedPreferencesUtil.getData(this,
                "phonNum", "")).length() == 11
                && Boolean.parseBoolean(SharedPreferencesUtil.getData(this,
                "isLogin", false).toString());
    }

    public void chatlogin(String userName, String password) {
        // Start time kept so loginFailure2Umeng can report how long a failed login took.
        final long start = System.currentTimeMillis();
        EMChatManager.getInstance().login(userName, password, new EMCallBack() {

            @Override
            public void onSuccess() {
                // The hook runs directly in the callback, not on the UI thread, and before the
                // posted conversation load runs.
                netHXLoginSuccess();
                runOnUiThread(new Runnable() {
                    public void run() {
                        // ** manually load all local conversations
                        EMChatManager.getInstance().loadAllConversations();
                    }
                });

            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, final String message) {
                // Failures are first reported to the analytics agent, then shown as a toast on the
                // UI thread.
                loginFailure2Umeng(start, code, message);

                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(
                                getApplicationContext(),
                                getString(R.string.Login_failed) + message,
                                Toast.LENGTH_SHORT).show();

                    }
                });
            }
        });
    }

    protected void netHXLoginSuccess() {
    }

    private void loginFailure2Umeng(final long start, final int code,
                                    final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                // The duration is measured when the runnable runs on the UI thread, so it includes
                // the posting delay; a start of 1000 and a run at 1750 gives 750 ms. The same
                // value goes out as the "login1" event value and its duration.
                long costTime = System.currentTimeMillis() - start;
                Map<String, String> map = new HashMap<String, String>();
                map.put("status", "failure");
                map.put("error_code", code + "");
                map.put("error_description", message);
                MobclickAgent.onEventValue(BaseActivity.this, "login1", map,
                        (int) costTime);
                MobclickAgent.onEventDuration(BaseActivity.this, "login1",
                        (int) costTime);
            }
        });
    }

    private class NewMessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast carries only the sender and message id; the full message is fetched by
            // id from the chat manager and stored in the shared field before the hook runs.
            String from = intent.getStringExtra("from");
            String msgId = intent.getStringExtra("msgid");
            message = EMChatManager.getInstance().getMessage(msgId);
            afterNewMsgReceive();
            if (ChatActivity.activityInstance != null) {
                if (from.equals(ChatActivity.activityInstance
                        .getToChatUsername())) {
                }
            }
        }
    }

    protected void afterNewMsgReceive() {
        // The notification shows unless the stored isNotify is exactly "false", so a missing
        // setting counts as enabled; the message is then stored as type 1.
        if (!"false".equals(MySharef.getInstance(this).getData("isNotify")))
            showNofity();
        msgcentersql(message, 1);

    }

    /**
     * 消息中心
     */
    protected void msgcentersql(EMMessage msgCenter, int type) {
        // Type 1 is a chat message. If it has an orderId, it becomes a consultation reply whose
        // text depends on the body type; otherwise its type, title, code, id and content
        // attributes are copied. Type 2 is a command, handled only for push_msg_state 2 or 3. Any
        // other type or state stores nothing, and every exception is printed and swallowed.
        try {
            if (msgCenter != null) {
                MsgCenterBean bean = null;
                if (type == 1) {
                    // The -1 default marks a message without an orderId, which sends it down the
                    // attribute-copy branch.
                    int orderId = msgCenter.getIntAttribute("orderId", -1);
                    if (orderId != -1) {
                        EMMessage.Type chatType = msgCenter.getType();
                        String content = null;
                        if (EMMessage.Type.TXT == chatType) {
                            TextMessageBody txtBody = (TextMessageBody) msgCenter
                                    .getBody();
                            // The sender is compared with "user_" plus the stored phone number, so
                            // a number 13800000000 matches sender "user_13800000000", and the
                            // user's own text gets a prefix.
                            if (msgCenter.getFrom()
                                    .equals("user_"
                                            + SharedPreferencesUtil
                                            .getData(BaseActivity.this,
                                                    "phonNum", "")))
                                content = "我：" + txtBody.getMessage();
                            else
                                content = txtBody.getMessage();
                        } else if (EMMessage.Type.IMAGE == chatType) {
                            content = getResources().getString(R.string.picture);
                        } else if (EMMessage.Type.VOICE == chatType) {
                            content = getResources().getString(R.string.voice);
                        } else if (EMMessage.Type.LOCATION == chatType) {
                            content = getResources().getString(
                                    R.string.location_prefix);

                        } else if (EMMessage.Type.FILE == chatType) {
                            content = getResources().getString(R.string.file);
                        } else if (EMMessage.Type.VIDEO == chatType) {
                            content = getResources().getString(R.string.video);
                        }
                        // content stays null for body types not listed above, so those messages
                        // produce no record.
                        if (!TextUtils.isEmpty(content))
                            bean = assistUp2Notify(
                                    "问诊消息",
                                    "医生回复",
                                    "2",
                                    msgCenter.getIntAttribute("orderId")
                                            + "", content);

                    } else {
                        // These attribute reads take no default, so any exception they raise lands
                        // in the outer catch and nothing is saved.
                        bean = assistUp2Notify(
                                msgCenter.getStringAttribute("type"),
                                msgCenter.getStringAttribute("title"),
                                msgCenter.getStringAttribute("code"),
                                msgCenter.getIntAttribute("id") + "",
                                msgCenter.getStringAttribute("content"));
                    }
                } else if (type == 2) {
                    int pushState = msgCenter.getIntAttribute("push_msg_state", 0);
                    switch (pushState) {
                        case 2:// "医生抢单，正在为您解答"
                            // State 2 is keyed by the question_id attribute; state 3 below uses
                            // the id attribute instead.
                            bean = assistUp2Notify(
                                    "问诊消息",
                                    "医生抢单",
                                    "2",
                                    msgCenter.getIntAttribute("question_id")
                                            + "", "正在为您解答");
                            // The sender name is set only when the doctor_name attribute is
                            // non-empty.
                            if (!TextUtils.isEmpty(msgCenter.getStringAttribute("doctor_name")))
                                bean.setFromName(msgCenter.getStringAttribute("doctor_name"));
                            break;
                        case 3://小结报告
                            bean = assistUp2Notify(
                                    "问诊消息",
                                    "医生小结",
                                    "2",
                                    msgCenter.getIntAttribute("id")
                                            + "", "已针对您的问题给出报告，希望能为您提供帮助");
                            Utils.log("向消息中心导入小结数据");
                            // Summary details pulled from the message by DataChatHelper are
                            // attached to the record.
                            bean.setOverTakInfo(DataChatHelper.getOverTaskInfo(msgCenter));
                            break;
                        default:
                            break;
                    }
                }
                if (bean != null) {
                    // Shared fields for both types: creation time from the message time, read flag
                    // "1", and the message's to and from.
                    bean.setCreateTime(msgCenter.getMsgTime() + "");
                    bean.setIsread("1");
                    bean.setTo(msgCenter.getTo());
                    bean.setFrom(msgCenter.getFrom());
                    MsgDao dao = new MsgDao(getContext_2());
                    // Saved by message id, then the menu fragment reloads its list, and the record
                    // is read back by msgid and passed to onMsgCenterRefresh.
                    dao.saveMessageListByID(bean);

                    // left_frame holds the MsgCenterFragment added in initSlidingMenu; the lookup
                    // gives null if it is not attached.
                    MsgCenterFragment msgfragment = (MsgCenterFragment) getFragmentManager()
                            .findFragmentById(R.id.left_frame);
                    if (msgfragment != null)
                        msgfragment.initv();

                    onMsgCenterRefresh(new MsgDao(this).queryMessage(bean.getMsgid(), -1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onMsgCenterRefresh(MsgCenterBean itemMsg) {
        // Does nothing when no message-center fragment is attached; subclasses may override it to
        // react to the new item.
        MsgCenterFragment msgfragment = (MsgCenterFragment) getFragmentManager()
                .findFragmentById(R.id.left_frame);
        if (msgfragment != null)
            msgfragment.refresh(itemMsg);
    }

    protected void importMsgCenter(String type, String title, String code,
                                   String msgid, String content, String isRead, String createTime,
                                   String msgTo, String msgFrom, String fromName) {
        // Lets callers store a record built from plain strings; it saves with saveMessageList, not
        // the saveMessageListByID used by msgcentersql. assistUp2Notify always returns a new bean,
        // so the null check always passes.
        MsgCenterBean msgItem = assistUp2Notify(type, title, code, msgid,
                content);
        if (msgItem != null) {
            msgItem.setCreateTime(createTime);
            msgItem.setIsread(isRead);
            msgItem.setTo(msgTo);
            msgItem.setFrom(msgFrom);
            msgItem.setFromName(fromName);
            MsgDao dao = new MsgDao(getContext_2());
            dao.saveMessageList(msgItem);
        }
    }

    private MsgCenterBean assistUp2Notify(String type, String title,
                                          String code, String msgid, String content) {
        // Fills only the five given fields with no checks; callers set time, read state and
        // parties afterwards.
        MsgCenterBean bean = new MsgCenterBean();
        bean.setType(type);
        bean.setTitle(title);
        bean.setCode(code);
        bean.setMsgid(msgid);
        bean.setContent(content);
        return bean;
    }

    /**
     * cmd动作
     */
    private BroadcastReceiver cmdMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The command message comes as a parcelable "message" extra. afterCmdReceive runs
            // before msgcentersql, so the Task row is updated before the message-center record is
            // stored.
            message = intent.getParcelableExtra("message");
            afterCmdReceive();
            msgcentersql(message, 2);
        }
    };

    protected void afterCmdReceive() {
        // The two try blocks are independent: the first shows a notification for states 2 and 3
        // under the same isNotify rule, and the second rewrites the Task row.
        try {
            if (message.getIntAttribute("push_msg_state") == 2 || message.getIntAttribute("push_msg_state") == 3) {
                if (!"false".equals(MySharef.getInstance(this).getData("isNotify")))
                    showNofity();
            }
        } catch (EaseMobException e1) {
            e1.printStackTrace();
        }
        try {
            if (message.getIntAttribute("push_msg_state") == 2) {
                // The database uchong.db under files/uchong/ is opened fresh on each command.
                DbUtils db = DbUtils.create(BaseActivity.this, getFilesDir()
                        + "/uchong/", "uchong.db");
                db.configAllowTransaction(true);
                db.configDebug(true);

                // For state 2 the question_id attribute is matched against task_id.
                task = db.findFirst(Selector
                        .from(Task.class)
                        .where("task_id", "=",
                                message.getIntAttribute("question_id")));
                if (task != null) {
                    // Copies the doctor's details from the command attributes onto the task and
                    // marks it received.
                    task.setDoctor_tags(message
                            .getStringAttribute("goodname"));
                    task.setDoctor_name(message
                            .getStringAttribute("doctor_name"));
                    task.setDoctor_id(message
                            .getStringAttribute("doctor_id"));

                    task.setImg_name(message
                            .getStringAttribute("doctor_img"));
                    task.setDoctor_name(message
                            .getStringAttribute("doctor_name"));
                    task.setDoctor_hospital(message
                            .getStringAttribute("hospital_name"));
                    task.setDoctor_tags(message
                            .getStringAttribute("goodname"));

                    task.setReceive(true);
                    StringBuilder askInfo = new StringBuilder();
                    if (task != null) {
                        askInfo.append(task.getQuestion_content());
                    }
                    askInfo.append("\n");
                    Pet pet = task.getPet();

                    if (pet != null) {
                        askInfo.append("(");
                        if (!TextUtils.isEmpty(pet.getName()))
                            askInfo.append(pet.getName() + ", ");
                        if (!TextUtils.isEmpty(pet.getType()))
                            askInfo.append(pet.getType() + ", ");
                        if (!TextUtils.isEmpty(pet.getSex()))
                            askInfo.append(pet.getSex() + ", ");
                        if (!TextUtils.isEmpty(pet.getAge()))
                            askInfo.append(pet.getAge() + ", ");
                        if (askInfo.lastIndexOf(", ") >= 0)
                            askInfo.deleteCharAt(askInfo.lastIndexOf(", "));
                        askInfo.append(")");
                    }
                    // Delete then save replaces the stored row with the updated task.
                    db.delete(task);
                    db.save(task);
                }
            } else if (message.getIntAttribute("push_msg_state") == 3) {
                DbUtils db = DbUtils.create(BaseActivity.this, getFilesDir()
                        + "/uchong/", "uchong.db");
                db.configAllowTransaction(true);
                db.configDebug(true);

                // For state 3 the task is looked up by the id attribute.
                task = db.findFirst(Selector.from(Task.class).where(
                        "task_id", "=",
                        message.getIntAttribute("id")));
                if (task != null) {
                    hideKeyboard();
                    // Flag "1" becomes "4" and is marked assessed, flag "2" or "0" becomes "0",
                    // and other values stay as they are. A non-numeric flag throws
                    // NumberFormatException into the catch below, so nothing is saved.
                    if (Integer.parseInt(task.getFlag()) == 1) {
                        task.setFlag("4");
                        task.setAssess(true);
                    } else if (Integer.parseInt(task.getFlag()) == 2
                            || Integer.parseInt(task.getFlag()) == 0) {
                        task.setFlag("0");

                    }

                    task.setReceive(true);
                    db.delete(task);
                    db.save(task);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Utils.log("update  task failed ex:" + e.toString());
        }
    }

    /**
     * ack回执
     */
    private BroadcastReceiver ackMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The ack names the message id and the sender, whose conversation is looked up; an
            // empty id is ignored.
            String msgid = intent.getStringExtra("msgid");
            String from = intent.getStringExtra("from");

            EMConversation conversation = EMChatManager.getInstance()
                    .getConversation(from);
            if (conversation != null) {
                // 把message标记为对方已接收
                try {
                    if (!TextUtils.isEmpty(msgid)) {
                        EMMessage msg = conversation.getMessage(msgid);

                        // afterAckReceive runs only when the message is found in that
                        // conversation.
                        if (msg != null) {
                            msg.setAcked(true);
                            afterAckReceive();
                        }
                    }
                } catch (Exception e) {
                    Utils.log("base chat ackmsg exception:" + e.toString());
                }

            }
        }

    };

    /**
     * Empty hook for subclasses, called after a sent message is marked acked.
     */
    protected void afterAckReceive() {
    }

    protected void showNofity() {
        // The previous notice with the same id is cancelled first, then a custom layout is filled
        // with title, content and the current time.
        clearNotify(notifyId);
        RemoteViews customView = new RemoteViews(getPackageName(),
                R.layout.view_custom);
        customView.setImageViewResource(R.id.custom_icon,
                R.drawable.ic_launcher);
        customView.setTextViewText(R.id.tv_custom_title, "优宠医生提示您：");
        customView.setTextViewText(R.id.tv_custom_content, "您收到新的回复，请及时查看");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        customView.setTextViewText(R.id.tv_custom_time,
                format.format(System.currentTimeMillis()));
        mBuilder = new NotificationCompat.Builder(this);
        // The content intent set here is overwritten below by the launcher intent.
        mBuilder.setContent(customView).setContentIntent(getDefalutIntent(16))
                .setWhen(System.currentTimeMillis()).setTicker("优宠医生提示您：收到新的回复，请及时查看")
                .setOngoing(false).setSmallIcon(R.drawable.ic_launcher);
        Notification notify = mBuilder.getNotification();
        Intent appIntent = new Intent("android.intent.action.MAIN");
        appIntent.addCategory("android.intent.category.LAUNCHER");
        appIntent
                .setComponent(new ComponentName(getPackageName(), getPackageName()
                        + ".activity.MainActivity"));
        // NEW_TASK with RESET_TASK_IF_NEEDED opens the app like a launcher tap, bringing its task
        // to the front.
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                appIntent, 0);
        notify.contentIntent = contentIntent;
        // Setting contentIntent and contentView directly on the built Notification sets the
        // launcher intent and the custom layout on the notification that is posted.
        notify.contentView = customView;
        mNotificationManager.notify(notifyId, notify);
    }

    RequestCallBack<String> netCallBack = new RequestCallBack<String>() {

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            // The response text is parsed into jsonObj, then jsonParse is called for subclasses to
            // read it; parse errors are only printed.
            JSONTokener jsonParser = new JSONTokener(responseInfo.result);
            try {
                BaseActivity.this.jsonObj = (JSONObject) jsonParser.nextValue();
                jsonParse();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {

            // HTTP failures go only to the afterFailure hook; the error and message are not passed
            // on.
            afterFailure();
        }
    };
    private JSONObject jsonObj;

    /**
     * Sends obj as a UTF-8 body without waiting for the reply. The return value is jsonObj as it
     * stands when send returns; this request's response reaches subclasses through jsonParse.
     */
    public JSONObject net(JSONObject obj, HttpRequest.HttpMethod method, String url) {
        RequestParams requestParams = new RequestParams();
        HttpUtils httpUtils = new HttpUtils();
        try {
            requestParams.setBodyEntity(new StringEntity(obj.toString(),
                    "utf-8"));
            httpUtils.send(method, url, requestParams, netCallBack);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return jsonObj;
    }

    public void afterFailure() {

    }

    public void jsonParse() {

    }

    /**
     * 清楚通知
     *
     * @param notifyId
     */
    public void clearNotify(int notifyId) {
        // Null check because the manager is only set in onCreate.
        if (mNotificationManager != null)
            mNotificationManager.cancel(notifyId);
    }

    public PendingIntent getDefalutIntent(int flags) {
        // An empty Intent with request code 1 and the caller's flags.
        return PendingIntent.getActivity(this, 1,
                new Intent(), flags);
    }

    public void initSlidingMenu() {

        // A right-side menu three quarters of the screen wide, with a shadow 1/40 of the width;
        // for Constan.mScreenWidth 1080 that gives 810 and 27. Constan.mScreenWidth must be set
        // before onCreate, or both come out 0.
        SlidingMenu slidingMenu = getSlidingMenu();
        slidingMenu.setMode(SlidingMenu.RIGHT);
        slidingMenu
                .setBehindWidth((int) (Constan.mScreenWidth * 3.0f / 4.0f));// 设置菜单宽度
        slidingMenu
                .setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        setBehindContentView(R.layout.menu_contain_frame);
        // Added after setBehindContentView, so the menu layout is in place; this is the fragment
        // later found through left_frame.
        getFragmentManager().beginTransaction()
                .add(R.id.left_frame, new MsgCenterFragment()).commit();

        slidingMenu
                .setShadowDrawable(R.drawable.left_shadow);
        slidingMenu
                .setSecondaryShadowDrawable(R.drawable.left_shadow);
        slidingMenu.setShadowWidth(Constan.mScreenWidth / 40);
    }

}
