/*
 * Hosts every screen in one frame. replaceFragment swaps the screens, and resetData reconfigures
 * the shared head and bottom bars from the current fragment's fields. Layout click handlers and
 * back navigation decide what to do from the view id, the current fragment's class name, the
 * header title text and the static routing strings Constan.from, Constan.to and
 * Constan.fromToChat. Network work (login, pets, profile, version, favourites) posts JSON bodies
 * through xUtils HttpUtils and finishes in callback fields. Results that must reach the UI thread
 * go through a Handler keyed by the int codes declared below. The class also sets up Easemob chat
 * notifications, the unread badge, the app update download, sharing and photo results.
 */
package com.pelsatra.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.NetUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.pelsatra.app.AppManager;
import com.pelsatra.app.R;
import com.pelsatra.app.application.ManagerApplication;
import com.pelsatra.app.entity.MsgCenterBean;
import com.pelsatra.app.entity.Pet;
import com.pelsatra.app.entity.Task;
import com.pelsatra.app.entity.Update;
import com.pelsatra.app.entity.UpdownInf;
import com.pelsatra.app.entity.Url;
import com.pelsatra.app.fragment.AboutFragment;
import com.pelsatra.app.fragment.AddPetFragment;
import com.pelsatra.app.fragment.AddWarnFragment;
import com.pelsatra.app.fragment.AdviceFragment;
import com.pelsatra.app.fragment.AskFragment;
import com.pelsatra.app.fragment.AssessFragment;
import com.pelsatra.app.fragment.AssessHospitalFragment;
import com.pelsatra.app.fragment.BackHandledFragment;
import com.pelsatra.app.fragment.BaseFragment;
import com.pelsatra.app.fragment.CollectedHospitalFragment;
import com.pelsatra.app.fragment.CooperativeFragment;
import com.pelsatra.app.fragment.DelareFragment;
import com.pelsatra.app.fragment.DoctorMsgFragment;
import com.pelsatra.app.fragment.DoctorsFragment;
import com.pelsatra.app.fragment.HelpFragment;
import com.pelsatra.app.fragment.HospitalActiveDescFragment;
import com.pelsatra.app.fragment.HospitalFragment;
import com.pelsatra.app.fragment.HospitalMsgFragment;
import com.pelsatra.app.fragment.LoginFragment;
import com.pelsatra.app.fragment.LoginNewFragment;
import com.pelsatra.app.fragment.MsgCenterFragment;
import com.pelsatra.app.fragment.MyAccountFragment;
import com.pelsatra.app.fragment.MyLocalFragment;
import com.pelsatra.app.fragment.MyPetFragment;
import com.pelsatra.app.fragment.MyQuestionFragment;
import com.pelsatra.app.fragment.MydiscountFragment;
import com.pelsatra.app.fragment.OrderPayFragment;
import com.pelsatra.app.fragment.PassResetFragment;
import com.pelsatra.app.fragment.PassSetFragment;
import com.pelsatra.app.fragment.PetShowFragment;
import com.pelsatra.app.fragment.QuickAddPetFragment;
import com.pelsatra.app.fragment.RegisterFragment;
import com.pelsatra.app.fragment.ReservationFragment;
import com.pelsatra.app.fragment.ReservationHistoryFragment;
import com.pelsatra.app.fragment.ReservationServiceFragment;
import com.pelsatra.app.fragment.SetFragment;
import com.pelsatra.app.fragment.TimerFragment;
import com.pelsatra.app.fragment.UactiveFragment;
import com.pelsatra.app.fragment.UchongFragment;
import com.pelsatra.app.i.BackHandledInterface;
import com.pelsatra.app.i.MsgCenterBack;
import com.pelsatra.app.i.OnSelectCallBack;
import com.pelsatra.app.i.OnStipLogin;
import com.pelsatra.app.i.OnUnfavoriteCallBack;
import com.pelsatra.app.listener.OnAddPetListener;
import com.pelsatra.app.sharef.MySharef;
import com.pelsatra.app.util.CameraUtil;
import com.pelsatra.app.util.Constan;
import com.pelsatra.app.util.DialogUtil;
import com.pelsatra.app.util.DownloadManager;
import com.pelsatra.app.util.FormatUtil;
import com.pelsatra.app.util.SharedPreferencesUtil;
import com.pelsatra.app.util.StringUtils;
import com.pelsatra.app.util.UpdataInfoParser;
import com.pelsatra.app.util.Utils;
import com.pelsatra.app.util.ViewUtil;
import com.pelsatra.chatuidemo.db.MsgDao;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity implements BackHandledInterface,
        OnAddPetListener, OnStipLogin, MsgCenterBack {
    /**
     * Prefix for the lifecycle log lines written through Utils.log.
     */
    public static final String TAG = MainActivity.class.getSimpleName();
    /**
     * The four guide methods pass these constants as preference file names. All four hold the same
     * value, so the guides share one preference file and stay apart only through their different
     * keys (FIRSTGO, FIRSTS, FIRSTSS, FIRSTSSS).
     */
    private static final String HOME_GUIDE_PREFS = null;
    private static final String ACCOUNT_GUIDE_PREFS = null;
    private static final String HOSPITAL_GUIDE_PREFS = null;
    private static final String ADD_PET_GUIDE_PREFS = null;
    /**
     * Static, so every MainActivity instance shares it. takeCollet synchronizes on it while
     * building and sending a request. The responses arrive later in the callbacks, outside the
     * lock, so the lock orders only the sending side.
     */
    private static final Object lock = new Object();

    /**
     * Toggles the sliding menu and installs a closed listener, so the clicked message-centre item
     * is acted on only after the menu has finished closing. Each call replaces the previous
     * listener, and position and datas are captured from this call.
     */
    @Override
    public void onSelect(final String tag, final int position,
                         final List<MsgCenterBean> datas) {
        msgClickTag = tag;
        SlidingMenu slidingMenu = getSlidingMenu();
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
        } else {
            slidingMenu.showMenu();
        }
        slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

            @Override
            public void onClosed() {
                // Only the "msgcenter" tag leads to an action. Any other tag just closes the menu.
                if (!TextUtils.isEmpty(msgClickTag) && "msgcenter".equals(msgClickTag)) {
                    onMsgItemClick(msgClickTag, position, datas);
                }

                // Clearing the tag stops a later close of the menu, for example through the header
                // icon, from replaying the same item.
                msgClickTag = "";
            }
        });
    }

    /**
     * Dispatches on the item's code string. "1" opens the coupon list, "2" opens the chat screen
     * for that message, and "3" opens the follow-up question form. Any other code does nothing.
     */
    private void onMsgItemClick(String tag, int position, List<MsgCenterBean> datas) {
        String code = datas.get(position).getCode();
        if (code.equals("1")) {
            MydiscountFragment fragment = new MydiscountFragment();
            replaceFragment(fragment);
        } else if (code.equals("2")) {
            if (datas != null && datas.size() > position) {
                MsgCenterBean msgItem = datas.get(position);
                if (msgItem != null) {
                    // The three static routing strings are all set to "MyQuestion" before the chat
                    // opens. initData reads Constan.to == "MyQuestion" and opens
                    // MyQuestionFragment when this activity is created again.
                    Constan.from = "MyQuestion";
                    Constan.fromToChat = "MyQuestion";
                    Constan.to = "MyQuestion";
                    Intent intent = new Intent(MainActivity.this,
                            ChatActivity.class);
                    Bundle msgCenterBundle = new Bundle();
                    String msgFrom = msgItem.getFrom();
                    // The doctor id is passed only when the sender differs from the logged-in chat
                    // name stored under "easemob_name". When the user sent the message, the bundle
                    // carries no doctor_id.
                    if (!TextUtils.isEmpty(msgFrom)
                            && !msgFrom.equals(SharedPreferencesUtil
                            .getData(MainActivity.this, "easemob_name", ""))) {
                        msgCenterBundle.putString("doctor_id", msgFrom);
                    }
                    if (!TextUtils.isEmpty(msgItem.getOverTakInfo())) {
                        msgCenterBundle.putString("question",
                                msgItem.getOverTakInfo());
                    }
                    // task_id is the message id, which the chat screen receives inside the
                    // "msgCenter" bundle extra.
                    msgCenterBundle.putString("task_id", msgItem.getMsgid());
                    intent.putExtra("msgCenter", msgCenterBundle);
                    startActivity(intent);
                }
            }
        } else if (code.equals("3")) {// 进行追问操作
            if (datas != null && datas.size() > position) {
                MsgCenterBean msgItem = datas.get(position);
                if (msgItem != null) {
                    AskFragment askFragment = new AskFragment(msgItem.getFromName());
                    Bundle bundle = new Bundle();
                    bundle.putString("easemobId", msgItem.getFrom());
                    bundle.putInt("payId", msgItem.getId());
                    // The item's title decides the question kind. A title equal to
                    // R.string.subsequent gives "re_question"; any other title gives
                    // "ask_question".
                    if (msgItem.getTitle().equals(getResources().getString(R.string.subsequent))) {
                        bundle.putString("questionCate", "re_question");
                    } else {
                        bundle.putString("questionCate", "ask_question");
                    }
                    askFragment.setArguments(bundle);
                    replaceFragment(askFragment);
                }
            }
        }
    }

    /**
     * Only delegates to the base class. The override is the hook for this screen.
     */
    @Override
    public void onMsgCenterRefresh(MsgCenterBean itemMsg) {
        super.onMsgCenterRefresh(itemMsg);
    }

    /**
     * These injected bar views are rewritten by resetData each time a fragment becomes current, so
     * setting them elsewhere lasts only until the next screen change.
     */
    @ViewInject(R.id.main_bottom_bar)
    public View bottom_bar;
    @ViewInject(R.id.main_head_bar)
    public View head_bar;
    @ViewInject(R.id.id_menu)
    public LinearLayout id_menu;
    @ViewInject(R.id.message_rl)
    private RelativeLayout msgViewContainer;
    @ViewInject(R.id.main_frame)
    public FrameLayout mMainFrame;
    @ViewInject(R.id.head_left_city)
    public TextView mHeadCityName;
    @ViewInject(R.id.head_left_city_opimg)
    public ImageView mHeadCityImg;

    // 底部栏
    @ViewInject(R.id.bottom_bar_uchong_iv)
    private ImageView bottom_bar_uchong_iv;
    @ViewInject(R.id.bottom_bar_timer_iv)
    private ImageView bottom_bar_timer_iv;
    @ViewInject(R.id.bottom_bar_hospital_iv)
    private ImageView bottom_bar_hospital_iv;
    @ViewInject(R.id.bottom_bar_myaccount_iv)
    private ImageView bottom_bar_myaccount_iv;

    @ViewInject(R.id.bottom_bar_uchong_tv)
    private TextView bottom_bar_uchong_tv;
    @ViewInject(R.id.bottom_bar_timer_tv)
    private TextView bottom_bar_timer_tv;
    @ViewInject(R.id.bottom_bar_hospital)
    private LinearLayout bottom_bar_hospital;
    @ViewInject(R.id.bottom_bar_hospital_tv)
    private TextView bottom_bar_hospital_tv;
    @ViewInject(R.id.bottom_bar_myaccount_tv)
    private TextView bottom_bar_myaccount_tv;

    // 头部栏

    @ViewInject(R.id.head_left_iv)
    public ImageView head_left_iv;
    @ViewInject(R.id.head_right2)
    private View head_right2;
    @ViewInject(R.id.head_right2_tv)
    private TextView head_right2_tv;
    @ViewInject(R.id.head_right1_iv)
    private ImageView head_right1_iv;
    @ViewInject(R.id.head_msgcenter_iv)
    private ImageView head_msgcenter_iv;
    @ViewInject(R.id.head_title_tv)
    private TextView head_title_tv;
    @ViewInject(R.id.head_commit_tv)
    public TextView head_commit_tv;
    @ViewInject(R.id.head_left_spitslot)
    private TextView head_left_spitslot;
    @ViewInject(R.id.head_active_link)
    private ImageView mActiveShare;

    /**
     * A coupon-type switch shown in the header. resetData resets it to the cash option and hides
     * it whenever the fragment has a non-empty title.
     */
    @ViewInject(R.id.head_coupon_select)
    private RadioGroup mCouponSelector;
    @ViewInject(R.id.head_coupon_cash)
    private RadioButton mHeadCouponCash;

    /**
     * A switch between favourite hospitals and doctors. click_head maps the hospital button to
     * value 0 and the doctor button to value 1, and switchCollection selects a child by that same
     * value.
     */
    @ViewInject(R.id.head_collection_select)
    private RadioGroup mCollectionSelector;
    @ViewInject(R.id.head_collection_hospital)
    private RadioButton mHeadCollectHospital;
    AlertDialog mShareDialog;
    /**
     * Filled by CheckVersionTask from the server's version document. Its version is then compared
     * with mLocalVersion.
     */
    public UpdownInf mInfo;
    /**
     * The loading dialog shared by newlogin and takeCollet. It is created on first use and later
     * only shown again, so it keeps the message text given when it was created. Several callbacks
     * dismiss it: the login error paths, UPDATE_UNREADMSG in the handler, and the favourite
     * callbacks.
     */
    Dialog mdialog;

    /**
     * Set by onSelect and consumed once in the menu's closed listener.
     */
    private String msgClickTag;// 记录msgcenter消息点击的tag
    /**
     * Bound by the annotation, then overwritten in onCreate with the list found under
     * R.id.msgcenter_lv.
     */
    @ViewInject(R.id.head_coupon_select)
    private ListView msgcenter_lv;// 消息中心右侧listView
    public Bundle mFragmentBackBundle;
    public String doctor_id;
    private ImageView ucshow;
    private String password;
    private String phonNum;

    /**
     * Parsed by updateVersionCallBack. downLoadApk reads its apk url, so it must be set before the
     * update dialog's button is pressed.
     */
    protected Update update = null;
    /**
     * The what codes read by handler. Network callbacks and the download thread post these codes
     * instead of touching views directly.
     */
    final private int UPDATA_NONEED = 0;
    final private int UPDATA_CLIENT = 1;
    final private int GET_UNDATAINFO_ERROR = 2;
    final private int SDCARD_NOMOUNTED = 3;
    final private int DOWN_ERROR = 4;
    final private int UPDATE_UNREADMSG = 5;
    final private int CLEAR_UNREADMSG = 6;

    /**
     * Set from the package's versionName in updateVersionNet. It stays null if that lookup fails.
     */
    private String mLocalVersion;
    /**
     * Set through onChangeStatus. While it is true, the next back from a sub-page goes to
     * MyAccountFragment and clears the flag.
     */
    private boolean toGetCollection = false;
    /**
     * Checked before an add-pet submit. onGetCommiteResult and the DoctorMsgFragment branch of
     * popToBack set it back to true.
     */
    private boolean canAddVet = true;

    protected long threadEndTime;

    /**
     * The Handler is created while the activity is constructed on the main thread, so it is bound
     * to the main looper. Messages sent from HTTP callbacks, chat callbacks or the download thread
     * are therefore handled on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case UPDATA_NONEED:
                    // 提示不用更新版本
                    break;
                case UPDATA_CLIENT:
                    // 对话框提示用户，并更新下载
                    showUpdataDialog();
                    break;
                case GET_UNDATAINFO_ERROR:
                    break;
                case SDCARD_NOMOUNTED:
                    showToast("SD卡不可用");
                    break;
                case DOWN_ERROR:
                    showToast("下载新版本失败");
                    break;
                // Posted by netHXLoginSuccess once chat login succeeds. It closes the login dialog
                // left open by netLoginCallBack, returns to the screen recorded in Constan.from,
                // reloads the pet list and refreshes the unread badge.
                case UPDATE_UNREADMSG:
                    if (mdialog != null && mdialog.isShowing()) {
                        mdialog.dismiss();
                    }
                    showToast("欢迎使用优宠医生");
                    popToBack();
                    myPetNet();
                    settext();
                    break;
                // Posted after a successful logout. It finds the message-centre fragment in the
                // left menu frame and empties its cache.
                case CLEAR_UNREADMSG:
                    MsgCenterFragment msgfragment = (MsgCenterFragment) getFragmentManager()
                            .findFragmentById(R.id.left_frame);
                    msgfragment.clearCache();
                    break;
            }
        }
    };

    /**
     * Order matters here. The restart checks and the guide overlay come first. Chat notification
     * options are set next, then the conflict dialog is shown if needed. initView, initData (which
     * places the first fragment) and initMsgNotify run last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.log(TAG + ":: onCreate");
        // "isRestart" equal to "true" triggers a version check and a city comparison. It is then
        // written back as "false", so this block runs only once per restart flag.
        String isRestart = MySharef.getInstance(this).getData("isRestart");
        if (!TextUtils.isEmpty(isRestart) && "true".equals(isRestart)) {
            updateVersionNet();
            String localSelected = MySharef.getInstance(this).getData(
                    "mLocalSelected");
            String currentLocal = Constan.mCurrentCity;
            if (!TextUtils.isEmpty(Constan.mCurrentCity)) {
                // The city suffix "市" is stripped before the comparison. For example, "上海市" splits
                // to {"上海"}, and the alert is shown only when the saved "mLocalSelected" is
                // non-empty and differs from "上海".
                if (Constan.mCurrentCity.contains("市")) {
                    String[] citySplits = Constan.mCurrentCity.split("市");
                    currentLocal = citySplits[0];
                }
                if (!TextUtils.isEmpty(localSelected)
                        && !localSelected.equals(currentLocal)) {
                    showAlert();
                }
            }
            MySharef.getInstance(this).putDatas("isRestart", "false");
        }
        // The overlay is hidden when "reRoot" is "false". Otherwise the flag is set to "false".
        // showHomeGuide below sets the overlay's visibility again, so the result depends on its
        // own first-run flag.
        String reRoot = MySharef.getInstance(this).getData("reRoot");
        ucshow = (ImageView) findViewById(R.id.ucshow);
        if ("false".equals(reRoot)) {
            ucshow.setVisibility(View.GONE);
        } else {
            MySharef.getInstance(this).putDatas("reRoot", "false");
        }
        // A tap anywhere on the visible guide overlay dismisses it.
        ucshow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (ucshow.getVisibility() == View.VISIBLE) {
                    ucshow.setVisibility(View.GONE);
                }
            }
        });
        // Runs before initData, so the home guide image is chosen before the first fragment is
        // shown.
        showHomeGuide();
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION);
        msgcenter_lv = (ListView) findViewById(R.id.msgcenter_lv);// 得到消息中心列表的listview

        //Get IMEI
        TelephonyManager tm = (TelephonyManager) this
                .getSystemService(TELEPHONY_SERVICE);
        // Stores the device id in Constan.imei for other code to read.
        // TelephonyManager.getDeviceId throws SecurityException when the phone-state permission is
        // not granted.
        Constan.imei = tm.getDeviceId();
        // 将Activity放入Manager中
        AppManager.getAppManager().addActivity(this);

        // These notification options apply to the chat SDK as a whole, not only to this activity.
        // Each incoming message is announced with fixed text, and the summary text embeds
        // messageNum, for example 3 gives "…发来了3条消息".
        EMChatOptions options = EMChatManager.getInstance()
                .getChatOptions();
        // 设置提示信息
        options.setNotifyText(new OnMessageNotifyListener() {
            // 该函数返回的消息会作为通知栏提示
            @Override
            public String onNewMessageNotify(EMMessage message) {
                return "优宠医生发来了一条消息";
            }

            // 返回在设备桌面未收起通知条时接到消息的通知栏提示
            @Override
            public String onLatestMessageNotify(EMMessage message,
                                                int fromUsersNum, int messageNum) {
                return "优宠医生发来了" + messageNum + "条消息";
            }

            // 设置通知标题，这里使用默认
            @Override
            public String onSetNotificationTitle(EMMessage message) {
                return null;
            }

            // 设置小图标
            @Override
            public int onSetSmallIcon(EMMessage message) {
                return 0;
            }
        });

        // 单聊点击操作
        options.setOnNotificationClickListener(new OnNotificationClickListener() {

            @Override
            public Intent onNotificationClick(EMMessage message) {
                return null;
            }
        });

        // Fetches Umeng's online parameters. onResume and onPause below report the session to the
        // same library.
        MobclickAgent.updateOnlineConfig(this);

        // The conflict dialog is shown when the launching intent carries conflict=true.
        // isConflictDialogShow keeps it from appearing twice.
        if (getIntent().getBooleanExtra("conflict", false)
                && !isConflictDialogShow)
            showConflictDialog();

        initView();
        initData();
        initMsgNotify();
    }

    private void initMsgNotify() {
        EMChatOptions chatOptions = EMChatManager.getInstance()
                .getChatOptions();

        // Vibration and sound are on unless the stored value is exactly "false", so a missing
        // preference turns both on.
        MySharef mySharef = MySharef.getInstance(this);

        // 设置震动
        if (!"false".equals(mySharef.getData("isVibrate"))) {
            chatOptions.setNoticedByVibrate(true);
        } else {
            chatOptions.setNoticedByVibrate(false);
        }
        // 设置声音
        if (!"false".equals(mySharef.getData("isVoice"))) {
            chatOptions.setNoticeBySound(true);
        } else {
            chatOptions.setNoticeBySound(false);
        }
    }

    /**
     * The header city starts at Constan.myLocation. resetData replaces it with the saved
     * "mLocalSelected" city whenever a fragment shows the city name.
     */
    @Override
    protected void initView() {
        super.initView();
        mHeadCityName.setText(Constan.myLocation);
    }

    /**
     * Posts the local version with fixed app and client type fields. When getVersionName fails,
     * mLocalVersion stays null and JSONObject.put with a null value drops the key, so the body has
     * no currentVersion.
     */
    public void updateVersionNet() {
        try {
            mLocalVersion = getVersionName();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        RequestParams requestParams = new RequestParams();
        HttpUtils httpUtils = new HttpUtils();

        JSONObject obj = new JSONObject();
        try {
            obj.put("currentVersion", mLocalVersion);
            obj.put("appType", "android");
            obj.put("clientType", "user");
            requestParams.setBodyEntity(new StringEntity(obj
                    .toString(), "utf-8"));
            httpUtils.send(HttpRequest.HttpMethod.POST, Url.getBaseUrl()
                            + "PetMedical/collection/updateVersion.do",
                    requestParams, updateVersionCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * A failure is ignored. On success the "data" string is parsed into Update with fastjson.
     * isNew equal to 1 shows the mandatory update dialog; any other number counts as up to date.
     */
    RequestCallBack<String> updateVersionCallBack = new RequestCallBack<String>() {

        @Override
        public void onFailure(HttpException error, String msg) {
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            // nextValue returns whatever JSON value leads the body. The cast assumes an object and
            // fails for an array or a bare value.
            JSONTokener jsonParser = new JSONTokener(responseInfo.result);

            try {
                JSONObject jsonObj = (JSONObject) jsonParser
                        .nextValue();
                String data = jsonObj.getString("data");
                update = JSON.parseObject(data, Update.class);
                if (update != null) {
                    if (Integer.parseInt(update.getIsNew()) == 1) {
                        // 需要升级
                        Message msg = new Message();
                        msg.what = UPDATA_CLIENT;
                        handler.sendMessage(msg);
                        showToast("需要升级");
                    } else {
                        // 不需要升级
                        Message msg = new Message();
                        msg.what = UPDATA_NONEED;
                        handler.sendMessage(msg);
                        // The "up to date" toast is shown only when the check was made while
                        // SetFragment is current, so the startup check stays silent.
                        if (newFragment.getClass().getSimpleName().equals("SetFragment")) {
                            showToast("不需要升级");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * notifyId and clearNotify come from the base class and dismiss this app's chat notification.
     * settext refreshes the badge and the message list for messages that arrived while paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        clearNotify(notifyId);
        settext();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utils.log(TAG + ":: onPause");
        MobclickAgent.onPause(this);
    }

    /**
     * Drops the conflict builder so its click listener no longer holds this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.log(TAG + ":: onDestroy");
        if (conflictBuilder != null) {
            conflictBuilder.create().dismiss();
            conflictBuilder = null;
        }

    }

    /**
     * Created lazily by showConflictDialog and set back to null by its OK button and onDestroy.
     */
    private AlertDialog.Builder conflictBuilder;
    private boolean isConflictDialogShow;

    /**
     * The system back key and the header back icon (through click_head) both end up in allBack.
     */
    @Override
    public void onBackPressed() {
        allBack();
    }

    /**
     * head_left_iv's tag holds the current fragment's leftImg, set in resetData. Only
     * R.drawable.back marks a sub-page. The branches below are tested in order and the first match
     * wins, so the toGetCollection check takes priority over everything else.
     */
    private void allBack() {
        switch (Integer.parseInt(head_left_iv.getTag().toString())) {
            case R.drawable.back:
                Utils.log("当前fragment:--->"
                        + newFragment.getClass().getSimpleName());
                if (toGetCollection) {
                    replaceFragment(new MyAccountFragment());
                    toGetCollection = false;
                } else if (newFragment.getClass().getSimpleName()
                        .equals("AssessFragment")) {
                    // AssessFragment leaves by popping when Constan.to is empty. Otherwise the
                    // whole activity is finished, for when it was opened from another screen.
                    Utils.log("Main is com finishing1");
                    if (TextUtils.isEmpty(Constan.to)) {
                        getFragmentManager().popBackStack();
                    } else {
                        finish();
                    }
                } else if ("HospitalFragment".equals(newFragment.getClass()
                        .getSimpleName())) {
                    // HospitalFragment pops only while its back arrow is visible. As a top-level
                    // tab it gives the selected BackHandledFragment a chance first, then falls
                    // back to exit-by-double-tap.
                    if (head_left_iv.getVisibility() == View.VISIBLE) {
                        getFragmentManager().popBackStack();
                    } else {
                        if (mBackHandledFragment == null
                                || !mBackHandledFragment.onBackPressed()) {
                            exitBy2Click();
                        }
                    }
                } else if (head_title_tv.getText().toString().equals("我要评价")) {
                    // On the "我要评价" title, the hospital review pops. Any other review restores
                    // Constan.to from fromToChat, finishes this activity and reopens ChatActivity
                    // with the "task" extra from this activity's intent.
                    if ("AssessHospitalFragment".equals(newFragment.getClass()
                            .getSimpleName())) {
                        getFragmentManager().popBackStack();
                    } else {
                        Constan.to = Constan.fromToChat;
                        finish();
                        task = (Task) getIntent().getSerializableExtra("task");
                        Intent intent = new Intent(MainActivity.this,
                                ChatActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("task", task);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                } else if ("MyQuestionFragment".equals(newFragment.getClass()
                        .getSimpleName())) {
                    replaceFragment(new MyAccountFragment());
                } else if (head_title_tv.getText().toString().equals("附近医院")) {
                    if ("HospitalFragment".equals(newFragment.getClass()
                            .getSimpleName())) {
                        boolean handled = ((HospitalFragment) newFragment).back();
                        if (!handled) {
                            exitBy2Click();
                        }
                    }
                } else if (head_title_tv.getText().toString().equals("我要提问")) {
                    // Asking reached from the home tile (Constan.from == "Ask") returns by pop.
                    // Otherwise it jumps to the home fragment.
                    if ("Ask".equals(Constan.from)) {
                        getFragmentManager().popBackStack();
                    } else {
                        replaceFragment(new UchongFragment());
                    }
                } else if (head_title_tv.getText().toString().equals("宠物信息")) {
                    replaceFragment(new MyPetFragment());
                } else if (head_title_tv.getText().toString().equals("我的宠物")) {
                    getFragmentManager().popBackStack();
                } else if (head_title_tv.getText().toString().equals("设置")) {
                    replaceFragment(new MyAccountFragment());
                } else if (head_title_tv.getText().toString().equals("我的预约")) {
                    replaceFragment(new MyAccountFragment());
                } else if (head_title_tv.getText().toString().equals("医生信息")) {
                    // The doctor-detail page returns according to where it was opened. Most
                    // origins pop and clear Constan.from. Coming from favourites pops but keeps
                    // from. The follow-up flow goes home, and "fromChat" finishes the activity.
                    // Any other origin asks DoctorMsgFragment.back(), which needs the current
                    // fragment to be that class.
                    if ("DoctorsFragment".equals(Constan.from)) {
                        getFragmentManager().popBackStack();
                        Constan.from = "";
                    } else if ("UchongFragment".equals(Constan.from)) {
                        getFragmentManager().popBackStack();
                        Constan.from = "";
                    } else if ("CollectedHospitalFragment".equals(Constan.from)) {
                        getFragmentManager().popBackStack();
                    } else if ("askRepeat".equals(Constan.fromToChat)) { // 来源于追问页面，返回到主界面
                        replaceFragment(new UchongFragment());
                        Constan.fromToChat = "";
                    } else if ("DoctorMsgFragment".equals(Constan.from)) {
                        Constan.from = "";
                        getFragmentManager().popBackStack();
                    } else if ("HospitalMsgFragment".equals(Constan.from)) {
                        getFragmentManager().popBackStack();
                        Constan.from = "";
                    } else if ("fromChat".equals(Constan.from)) {
                        Constan.from = "";
                        finish();
                    } else {
                        ((DoctorMsgFragment) newFragment).back();
                    }

                } else if (head_title_tv.getText().toString().equals("登录")) {
                    // A login opened from the password reset flow leads back to the account page
                    // instead of popping to the reset screen.
                    if ("resetPass".equals(Constan.to)) {
                        replaceFragment(new MyAccountFragment());
                    } else {
                        getFragmentManager().popBackStack();
                    }
                } else if (head_title_tv.getText().toString().equals("附近医院")) {
                    ((HospitalFragment) newFragment).back();
                } else if (newFragment.getClass().getSimpleName()
                        .equals("DoctorsFragment")) {
                    // DoctorsFragment.back() returns true when it consumed the back itself. Only
                    // false pops the stack.
                    boolean handled = ((DoctorsFragment) newFragment).back();
                    if (!handled) {
                        getFragmentManager().popBackStack();
                    }
                } else if (newFragment.getClass().getSimpleName()
                        .equals("AddPetFragment")) {
                    // closeTimerPicker returns true when a date picker was open and has been
                    // closed. Only false leaves the page.
                    if (!((AddPetFragment) newFragment).closeTimerPicker()) {
                        getFragmentManager().popBackStack();
                    }
                } else if (newFragment.getClass().getSimpleName()
                        .equals("OrderPayFragment")) {
                    // In the follow-up flow the payment page runs its own orderBack. Otherwise it
                    // pops.
                    if ("askRepeat".equals(Constan.fromToChat)) {
                        ((OrderPayFragment) newFragment).orderBack();
                    } else {
                        getFragmentManager().popBackStack();
                    }

                } else if (newFragment.getClass().getSimpleName()
                        .equals("PassSetFragment")) {
                    replaceFragment(new MyAccountFragment());
                } else if (head_title_tv.getText().toString().equals("预约成功")) {
                    // After a booking succeeds, back goes to the home fragment instead of the
                    // booking form.
                    replaceFragment(new UchongFragment());
                } else {
                    // Any sub-page not matched above simply pops the fragment back stack.
                    getFragmentManager().popBackStack();
                }
                break;

            default:
                // Top-level pages offer the back press to the fragment registered through
                // setSelectedFragment. If none is registered, or it returns false, exitBy2Click
                // runs.
                if (mBackHandledFragment == null
                        || !mBackHandledFragment.onBackPressed()) {
                    exitBy2Click();
                }
                break;
        }
    }

    /**
     * The fragment last registered via BackHandledInterface. It is consulted only when the back
     * icon's tag is not R.drawable.back.
     */
    private BackHandledFragment mBackHandledFragment;

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.mBackHandledFragment = selectedFragment;
    }

    @Override
    protected void initData() {

        // The pet list and the profile image are reloaded only when the cached pet list is null or
        // empty.
        if (Constan.petList == null || Constan.petList.size() == 0) {
            myPetNet();
            myInfosNet();
        }

        // Chooses the first fragment. A "setPass" extra opens PassSetFragment and returns early,
        // skipping the chat login and the Constan.to routing below. The follow-up flow with an
        // easemobId opens the payment page and also returns.
        Intent intent = getIntent();
        if (intent != null) {
            boolean ifSetPass = intent.getBooleanExtra("setPass", false);
            if (ifSetPass) {
                replaceFragment(new PassSetFragment());
                return;
            }

            if ("askRepeat".equals(Constan.fromToChat)) {
                Bundle askBundle = intent.getBundleExtra("askRepeat");
                if (askBundle != null) {
                    String easemobId = askBundle.getString("easemobId", "");
                    String doctor_name = askBundle.getString("doctor_name", "");
                    String doctor_hospital = askBundle.getString("doctor_hospital", "");
                    String doctor_img = askBundle.getString("doctor_img", "");
                    String doctor_goods = askBundle.getString("doctor_goods", "");
                    // Missing questionCate defaults to "re_question", the follow-up kind.
                    String questionCate = askBundle.getString("questionCate", "re_question");//取出追问标记
                    if (!TextUtils.isEmpty(easemobId)) {
                        OrderPayFragment payFragment = new OrderPayFragment();
                        Bundle bundle = new Bundle();
                        String doctor_id = easemobId;
                        // Takes the part after the first underscore as the doctor's phone. For
                        // example, "abc_13800000000" gives "13800000000", and "a_b_c" gives "b".
                        // An id without "_" is used whole.
                        if (!TextUtils.isEmpty(easemobId) && easemobId.contains("_")) {
                            doctor_id = easemobId.split("_")[1];
                        }
                        bundle.putString("phone", doctor_id);
                        bundle.putString("doctor_name", doctor_name);
                        bundle.putString("doctor_img", doctor_img);
                        bundle.putString("doctor_hospital", doctor_hospital);
                        bundle.putString("questionCate", questionCate);// 问诊类型
                        bundle.putString("doctor_goods", doctor_goods);
                        payFragment.setArguments(bundle);
                        replaceFragment(payFragment);
                        return;
                    }
                } else {
                    // Reached when the follow-up flow has no "askRepeat" bundle. If the bundle
                    // exists but its easemobId is empty, no fragment is placed above, and only the
                    // Constan.to checks below can place one.
                    replaceFragment(new UchongFragment());
                }
            } else {
                replaceFragment(new UchongFragment());
            }
        } else {
            replaceFragment(new UchongFragment());
        }


        // Both values default to "" when absent. Automatic chat login needs both to be non-empty.
        phonNum = (String) SharedPreferencesUtil.getData(this, "phonNum",
                "");
        password = (String) SharedPreferencesUtil.getData(this, "easemob_pw", "");
        // The two checks are separate, so a session that is neither logged in nor connected calls
        // chatlogin twice. The chat name is Constan.COMMEN followed by the stored phone number.
        if (!EMChat.getInstance().isLoggedIn()) {// 判断当前是否已经登录
            if (phonNum.length() != 0 && password.length() != 0) {// 判断本地是否存在用户帐号信息
                chatlogin(Constan.COMMEN + phonNum, password);
            }
        }

        if (!EMChatManager.getInstance().isConnected()) {
            if (phonNum.length() != 0 && password.length() != 0) {
                chatlogin(Constan.COMMEN + phonNum, password);
            }
        }
        // Constan.to can override the fragment chosen above. "Asses" passes the whole intent
        // extras to AssessFragment as its arguments; a null intent gives null arguments.
        if (Constan.to.equals("Asses")) {
            Bundle bundle = null;
            if (intent != null) {
                bundle = intent.getExtras();
            }
            AssessFragment assessFragment = new AssessFragment();
            assessFragment.setArguments(bundle);
            replaceFragment(assessFragment);
        } else if (Constan.to.equals("MyQuestion")) {
            replaceFragment(new MyQuestionFragment());
        } else if (Constan.to.equals("Ask")) {
            replaceFragment(new AskFragment());
        } else if (Constan.to.equals("DoctorMsg")) {
            replaceFragment(new DoctorMsgFragment());

        }

    }

    public void click_head(View v) {
        // Header taps are routed by view id. Several cases then cast newFragment to the class
        // implied by the title or id, so each case expects a matching current fragment.
        switch (v.getId()) {
            case R.id.head_left_iv:
                // The back icon acts only while its tag is R.drawable.back. On top-level pages it
                // is decorative.
                if (R.drawable.back == Integer.parseInt(head_left_iv.getTag()
                        .toString())) {
                    allBack();
                }
                break;
            case R.id.head_linea1:
                // The city picker opens only when both the city name and its arrow are visible,
                // which resetData sets from the fragment.
                if (mHeadCityName.getVisibility() == View.VISIBLE
                        && mHeadCityImg.getVisibility() == View.VISIBLE) {
                    replaceFragment(new MyLocalFragment());
                }
                break;
            case R.id.head_right1_iv:
                // The same right icon means different things per page. On "健康时光机" it adds a
                // reminder, on "我的" it opens settings, and on other titles it does nothing.
                if (head_title_tv.getText().toString().equals("健康时光机")) {
                    replaceFragment(new AddWarnFragment());
                } else if (head_title_tv.getText().toString().equals("我的")) {
                    replaceFragment(new SetFragment());
                }
                break;
            case R.id.head_msgcenter_iv:
                if (head_title_tv != null) {
                    // The message-centre icon's tag is the fragment's right2Img. The
                    // message-centre image toggles the sliding menu, the settings image opens
                    // SetFragment, and any other tag (including -1) does nothing.
                    switch (Integer.parseInt(head_msgcenter_iv.getTag()
                            .toString())) {
                        case R.drawable.msgcenter:
                            SlidingMenu slidingMenu = getSlidingMenu();
                            if (slidingMenu.isMenuShowing()) {
                                slidingMenu.showContent();
                            } else {
                                slidingMenu.showMenu();
                            }
                            break;
                        case R.drawable.set:
                            replaceFragment(new SetFragment());
                            break;

                        default:
                            break;
                    }
                }
                break;
            case R.id.head_active_link:
                // The share/add icon depends on the page. It shares on the activity pages and
                // moves on from pet-type selection. Otherwise, when its tag is
                // R.drawable.add_white, it adds a pet.
                if (newFragment.getClass().getSimpleName()
                        .equals("UactiveFragment")) {

                    ((UactiveFragment) newFragment).activeShare();

                } else if (newFragment.getClass().getSimpleName()
                        .equals("HospitalActiveDescFragment")) {
                    openShare();
                } else if (newFragment.getClass().getSimpleName()
                        .equals("PetTypeSelectFragement")) {// 物种选择界面的跳转
                    replaceFragment(new PetShowFragment());
                } else if (R.drawable.add_white == Integer.parseInt(mActiveShare
                        .getTag().toString())) {
                    String title = head_title_tv.getText().toString();
                    if ("我的宠物".equals(title)) {
                        // On "我的宠物" the limit uses MyPetFragment.mPetList: 5 or more pets shows
                        // the limit toast, and 4 opens AddPetFragment after the first-run guide.
                        if (MyPetFragment.mPetList.size() >= 5) {
                            showToast("您的宠物添加已达到上限");
                        } else {
                            showAddPetGuide();
                            replaceFragment(new AddPetFragment());
                        }
                    } else {
                        // Elsewhere the cached Constan.petList is checked. Exactly 5 blocks the
                        // add, and a null list lets the quick-add page open.
                        if (Constan.petList != null && Constan.petList.size() == 5) {
                            showToast("您最多只能添加5个宠物！");
                        } else {
                            replaceFragment(new QuickAddPetFragment());
                        }
                    }
                }

                break;
            case R.id.head_commit_tv:
                // "提交" submits according to the title. On "添加宠物" the current fragment must be
                // AddPetFragment or QuickAddPetFragment, because anything that isn't
                // AddPetFragment is cast to QuickAddPetFragment.
                if (head_commit_tv.getText().toString().equals("提交")) {
                    if (head_title_tv != null) {
                        String title = head_title_tv.getText().toString();
                        if (!TextUtils.isEmpty(title)) {
                            if ("添加宠物".equals(title)) {
                                if (canAddVet) {
                                    if (newFragment.getClass().getSimpleName()
                                            .equals("AddPetFragment")) {
                                        ((AddPetFragment) newFragment)
                                                .onAddUvet();
                                    } else {
                                        ((QuickAddPetFragment) newFragment)
                                                .onAddUvet();
                                    }
                                } else {
                                    Toast.makeText(this, "信息正在提交，请稍后", Toast.LENGTH_LONG).show();
                                }
                            } else if ("我要吐槽".equals(title)) {
                                ((AdviceFragment) newFragment).commiteAdvice();
                            } else if ("我要评价".equals(title)) {
                                // Both review casts are tried in separate try blocks. The one that
                                // does not match the current fragment throws ClassCastException,
                                // which is swallowed, so only the matching fragment's takeAssess
                                // runs.
                                try {
                                    ((AssessFragment) newFragment).takeAssess();
                                } catch (Exception e) {
                                }
                                try {
                                    ((AssessHospitalFragment) newFragment).takeAssess();
                                } catch (Exception e) {
                                }

                            } else if ("AskFragment".equals(newFragment
                                    .getClass().getSimpleName())) {
                                ((AskFragment) newFragment).commit();
                            } else {
                                if ("修改宠物".equals(title) && newFragment.getClass().getSimpleName().equals("AddPetFragment")) {
                                    ((AddPetFragment) newFragment).onAddUvet();
                                }
                            }
                        }
                    }
                } else if (head_commit_tv.getText().toString().equals("评价")) {
                    // "评价" records AssessHospital in both routing strings when login is needed.
                    // After login, popToBack sees from == "AssessHospital", pops the login page
                    // and calls assess.
                    Constan.from = "AssessHospital";
                    if (islogin()) {
                        ((HospitalMsgFragment) newFragment).assess();
                    } else {
                        replaceFragment(new LoginFragment());
                        Constan.to = "AssessHospital";
                    }
                }
                break;
            // The coupon radios map cash to setType(false) and the other option to setType(true).
            // Both need MydiscountFragment to be current.
            case R.id.head_coupon_cash:
                ((MydiscountFragment) newFragment).setType(false);
                break;
            case R.id.head_coupon_arrive:
                ((MydiscountFragment) newFragment).setType(true);
                break;
            // Favourites radios: hospital is value 0 and doctor is value 1. They are applied only
            // when CollectedHospitalFragment is current.
            case R.id.head_collection_hospital:
                if (newFragment.getClass().getSimpleName()
                        .equals("CollectedHospitalFragment")) {
                    ((CollectedHospitalFragment) newFragment)
                            .setValue(0);
                }
                break;
            case R.id.head_collection_doctor:
                if (newFragment.getClass().getSimpleName()
                        .equals("CollectedHospitalFragment")) {
                    ((CollectedHospitalFragment) newFragment)
                            .setValue(1);
                }
                break;
            case R.id.head_left_spitslot:
                replaceFragment(new AdviceFragment());
                break;
            default:
                break;
        }
    }

    public void click_bottom(View v) {
        Utils.log("底部选项被点击");
        // Bottom tabs are debounced by ViewUtil.isFastDoubleClick. Home and hospital are replaced
        // only when the header title shows a different page, so tapping the current tab does not
        // rebuild it.
        switch (v.getId()) {
            case R.id.bottom_bar_uchong:
                Utils.log("首页");

                if (!ViewUtil.isFastDoubleClick()) {
                    if (head_title_tv == null || head_title_tv.getText().toString() == null
                            || "".equals(head_title_tv.getText().toString())
                            || !"优宠医生".equals(head_title_tv.getText().toString()))
                        replaceFragment(new UchongFragment());
                }
                break;
            case R.id.bottom_bar_timer:
                // The timer tab has no same-page check and is rebuilt on every tap that passes the
                // debounce.
                if (!ViewUtil.isFastDoubleClick()) {
                    replaceFragment(new TimerFragment());
                }
                break;
            case R.id.bottom_bar_hospital:
                Utils.log("医院");

                if (!ViewUtil.isFastDoubleClick()) {
                    if (head_title_tv == null
                            || TextUtils.isEmpty(head_title_tv.getText()
                            .toString())
                            || !"附近医院".equals(head_title_tv.getText().toString())) {
                        showHospitalGuide();
                        replaceFragment(new HospitalFragment(0, 1, null));
                    }

                }
                break;
            case R.id.bottom_bar_myaccount:
                if (!ViewUtil.isFastDoubleClick()) {
                    // The account tab is replaced whenever the title is non-empty, including while
                    // already on the account page, and it may show its first-run guide each time.
                    if (head_title_tv == null
                            || !TextUtils.isEmpty(head_title_tv.getText().toString())) {
                        showAccountGuide();
                        replaceFragment(new MyAccountFragment());
                    }
                }
                break;
        }

    }

    public void click_uchong(View v) {
        // The home tiles for consultation and history set Constan.from before the login check. If
        // the login page is shown, popToBack returns to the intended page after login succeeds.
        switch (v.getId()) {
            case R.id.uchong_main_consult:
            case R.id.uchong_main_consult_tv:
                Constan.from = "Ask";
                if (islogin()) {
                    replaceFragment(new AskFragment());
                } else {
                    replaceFragment(new LoginFragment());
                }
                break;
            case R.id.uchong_main_appoint:
            case R.id.uchong_main_appoint_tv:
                // Booking and doctor search need no login, so they leave Constan.from unchanged.
                replaceFragment(new ReservationFragment(null, 0));
                break;
            case R.id.uchong_main_search:
            case R.id.uchong_main_search_tv:
                replaceFragment(new DoctorsFragment());
                break;
            case R.id.uchong_main_history:
            case R.id.uchong_main_history_tv:
                Constan.from = "MyQuestionFragment";
                if (islogin()) {
                    replaceFragment(new MyQuestionFragment());
                } else {
                    replaceFragment(new LoginFragment());
                }
                break;

            default:
                break;
        }
    }

    /**
     * Forwards the layout click to AskFragment, which must be the current fragment.
     */
    public void click_ask(View v) {
        ((AskFragment) newFragment).click_ask(v);
    }

    /**
     * Forwards the layout click to TimerFragment, which must be the current fragment.
     */
    public void click_timer(View v) {
        ((TimerFragment) newFragment).click_timer(v);
    }

    public void click_myaccount(View v) {
        // Each account item records its own Constan.from for popToBack. Orders and coupons both
        // record "myorders" and use LoginNewFragment, so after logging in from the coupon item
        // popToBack opens the booking history.
        switch (v.getId()) {
            case R.id.myaccount_myquestion_v: // 問題
                Constan.from = "MyQuestionFragment";
                if (islogin()) {
                    replaceFragment(new MyQuestionFragment());
                } else {
                    replaceFragment(new LoginFragment());
                }
                break;
            case R.id.myaccount_mypet_v:// 寵物
                Constan.from = "MyAccount";
                if (islogin()) {
                    replaceFragment(new MyPetFragment());
                } else {
                    replaceFragment(new LoginFragment());

                }
                break;
            case R.id.myaccount_myorders_v: // 预约
                if (islogin()) {
                    replaceFragment(new ReservationHistoryFragment());
                } else {
                    Constan.from = "myorders";
                    replaceFragment(new LoginNewFragment());
                }
                break;
            case R.id.myaccount_collet_v:// 收藏
                Constan.from = "CollectedHospitalFragment";
                if (islogin()) {
                    replaceFragment(new CollectedHospitalFragment());
                } else {
                    replaceFragment(new LoginFragment());
                }
                break;
            case R.id.myaccount_coupon_v:// 我的优惠券
                if (islogin()) {
                    replaceFragment(new MydiscountFragment());
                } else {
                    Constan.from = "myorders";
                    replaceFragment(new LoginNewFragment());
                }
                break;
            case R.id.myaccount_advice_v:// 吐槽
                replaceFragment(new AdviceFragment());
                break;
            case R.id.myaccount_set_v:
                replaceFragment(new SetFragment());
                break;
            default:
                break;
        }
    }

    public void click_set(View v) {
        switch (v.getId()) {
            // The update item only shows the "已是最新版本" toast and makes no network request.
            case R.id.set_update:
                showToast("已是最新版本");
                break;
            case R.id.set_reset_pass:
                Constan.from = "passset";
                if (islogin()) {
                    replaceFragment(new PassResetFragment());
                } else {
                    replaceFragment(new LoginFragment());
                }
                break;
            case R.id.set_help:
                replaceFragment(new HelpFragment());
                break;
            case R.id.set_declare:
                replaceFragment(new DelareFragment());
                break;
            case R.id.set_about:
                replaceFragment(new AboutFragment());
                break;

            case R.id.set_cooperative:
                replaceFragment(new CooperativeFragment());
                break;
            case R.id.set_logoff:
                // Logout first asks for confirmation in a custom dialog held in mDialog. The OK
                // button closes the dialog before logout replaces the fragment.
                if (!islogin()) {
                    showToast("您还未登录");
                } else {
                    View alertView = LayoutInflater.from(this).inflate(
                            R.layout.alert_assess, null);
                    TextView tip = (TextView) alertView
                            .findViewById(R.id.tip);
                    tip.setText("是否确定注销登录？");
                    TextView tipOk = (TextView) alertView
                            .findViewById(R.id.tip_ok);
                    tipOk.setText("注销");
                    tipOk.setTextColor(Color.parseColor("#aaaaaa"));
                    ((TextView) alertView.findViewById(R.id.tip_cancel))
                            .setText("继续使用");

                    alertView.findViewById(R.id.tip_ok).setOnClickListener(
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    closeDialog();
                                    logout();

                                }
                            });
                    alertView.findViewById(R.id.tip_cancel)
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    closeDialog();
                                }
                            });
                    mDialog = new AlertDialog.Builder(this)
                            .setCancelable(true).create();
                    mDialog.setCanceledOnTouchOutside(false);
                    mDialog.show();
                    // The custom layout is set after show(), once the AlertDialog has built its
                    // own content. Set before show(), it would be replaced by the default dialog
                    // layout.
                    Window window = mDialog.getWindow();
                    window.setContentView(alertView);
                }
                break;
        }
    }

    private void closeDialog() {
        // Acts on whichever dialog was last stored in mDialog, whether logout, share or city
        // alert.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.cancel();
            mDialog.dismiss();
        }
    }

    public void logout() {
        // The login flag and phone are cleared at once. The chat logout finishes asynchronously,
        // and only on success is CLEAR_UNREADMSG posted to empty the message-centre cache on the
        // UI thread.
        SharedPreferencesUtil.saveData(this, "isLogin", false);
        SharedPreferencesUtil.saveData(this, "phonNum", "");
        ManagerApplication.getInstance().logout(
                new EMCallBack() {

                    @Override
                    public void onSuccess() {
                        // 退出成功后清理缓存
                        Message msg = handler.obtainMessage();
                        msg.what = CLEAR_UNREADMSG;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }

                    @Override
                    public void onError(int code, String message) {

                    }
                });
        // The account page is shown immediately, without waiting for the chat logout callback.
        Constan.petName = null;
        replaceFragment(new MyAccountFragment());
    }

    public void resetData(BaseFragment fragment) {
        // newFragment is updated first because every routing method reads its class name. Each
        // header and bottom-bar view then takes the value the fragment declares.
        newFragment = fragment;
        head_left_iv.setVisibility(fragment.leftVisibility);

        mHeadCityName.setVisibility(fragment.leftCityNameVisiable);
        mHeadCityImg.setVisibility(fragment.leftCityImgVisiable);
        if (mHeadCityName.getVisibility() == View.VISIBLE) {
            String localSelected = MySharef.getInstance(this).getData(
                    "mLocalSelected");
            if (!TextUtils.isEmpty(localSelected)) {
                mHeadCityName.setText(localSelected);
            } else {
                mHeadCityName.setText(Constan.myLocation);
            }
        }

        // A leftImg of -1 keeps the current image, but the tag is still set to -1, so allBack
        // treats that page as top-level.
        if (fragment.leftImg != -1) {
            head_left_iv.setImageResource(fragment.leftImg);
        }
        head_left_iv.setTag(fragment.leftImg);

        // 标题文字
        head_title_tv.setText(fragment.title);

        // 右侧头部
        head_right1_iv.setVisibility(fragment.right1Visibility);
        head_right1_iv.setImageResource(fragment.right1Img);
        head_right2.setVisibility(fragment.right2Visibility);
        head_msgcenter_iv.setVisibility(fragment.msgCenterVisibility);
        head_msgcenter_iv.setImageResource(fragment.right2Img);

        // The badge is only hidden here, never shown. refreshUnreadNum makes it visible when the
        // count is not "0".
        if (fragment.msgNumVisible == View.GONE) {
            head_right2_tv.setVisibility(fragment.msgNumVisible);
        }
        if (fragment.right2Img != -1) {
            head_msgcenter_iv.setImageResource(fragment.right2Img);
        }
        head_msgcenter_iv.setTag(fragment.right2Img);
        // 右侧提交
        head_commit_tv.setVisibility(fragment.commitVisibility);
        head_commit_tv.setText(fragment.commitTV);
        head_commit_tv.setBackgroundColor(getResources().getColor(
                fragment.commitbtncolor));

        // 头部栏
        head_bar.setVisibility(fragment.headVisibility);
        // 底部栏
        bottom_bar.setVisibility(fragment.bottomVisibility);
        // 底部栏-首页
        bottom_bar_uchong_iv.setImageResource(fragment.uchongivImg);
        bottom_bar_uchong_tv.setTextColor(getResources().getColor(
                fragment.uchongtvcolor));

        bottom_bar_timer_iv.setImageResource(fragment.timerImg);
        bottom_bar_timer_tv.setTextColor(getResources().getColor(
                fragment.timertvcolor));

        // 底部栏-医院
        bottom_bar_hospital_iv.setImageResource(fragment.hospitalImg);
        bottom_bar_myaccount_iv.setImageResource(fragment.myImg);
        bottom_bar_hospital_tv.setTextColor(getResources().getColor(
                fragment.hospitaltvcolor));
        bottom_bar_myaccount_tv.setTextColor(getResources().getColor(
                fragment.mytvcolor));

        // 活动分享
        mActiveShare.setVisibility(fragment.mActiveLinkVisiable);
        mActiveShare.setImageResource(fragment.mActiveLinkCollect);
        mActiveShare.setTag(fragment.mActiveLinkCollect);

        // 优惠券、收藏选择
        mCouponSelector.setVisibility(fragment.mCouponSelectorVisiable);
        // Every fragment change resets both selectors to their first option, so a fragment showing
        // them starts from cash or hospitals.
        mHeadCouponCash.setChecked(true);
        // Selectors stay visible only for fragments with an empty title, where they take the
        // title's place.
        if (!TextUtils.isEmpty(fragment.title)) {
            mCouponSelector.setVisibility(View.GONE);
        }
        mCollectionSelector
                .setVisibility(fragment.mCollectionSelectorVisiable);
        mHeadCollectHospital.setChecked(true);
        if (!TextUtils.isEmpty(fragment.title)) {
            mCollectionSelector.setVisibility(View.GONE);
        }

        // mMessageShow decides whether the message container is visible for the new fragment.
        msgViewContainer.setVisibility(fragment.mMessageShow);
    }

    public void settext() {

        // Works while the user is logged in or the chat connection is up. It refreshes the badge
        // and, when present in the left frame, re-initialises the message-centre list.
        if (islogin() || EMChatManager.getInstance().isConnected()) {

            refreshUnreadNum();

            MsgCenterFragment msgfragment = (MsgCenterFragment) getFragmentManager()
                    .findFragmentById(R.id.left_frame);
            if (msgfragment != null) {
                msgfragment.initv();
            }

        }
    }

    private void refreshUnreadNum() {
        // Counts stored messages for the current chat name through MsgDao and keeps the count as a
        // string. For example, 3 shows "3" on the badge and 0 hides it.
        if (islogin() || EMChatManager.getInstance().isConnected()) {
            MsgDao dao = new MsgDao(getContext_2());
            unreadCount = dao.getMessageSize((String) SharedPreferencesUtil
                    .getData(MainActivity.this, "easemob_name", ""))
                    + "";
            Utils.log("查看消息数量：" + unreadCount);
            if (unreadCount.equals("0")) {
                head_right2_tv.setVisibility(View.GONE);
            } else {
                head_right2_tv.setVisibility(View.VISIBLE);
                head_right2_tv.setText(unreadCount);
            }

        }
    }

    public void myPetNet() {
        // Requests the first page of up to 20 pets, sending the stored phone number and
        // authorization token.
        RequestParams requestParams = new RequestParams();
        HttpUtils httpUtils = new HttpUtils();

        JSONObject obj = new JSONObject();
        try {
            obj.put("user_id", SharedPreferencesUtil.getData(this,
                    "phonNum", ""));
            obj.put("authorization",
                    SharedPreferencesUtil.getData(this, "authorization", ""));
            obj.put("page_size", 20);
            obj.put("current_page", 1);
            requestParams.setBodyEntity(new StringEntity(obj
                    .toString(), "utf-8"));
            httpUtils.send(HttpRequest.HttpMethod.POST, Url.getBaseUrl()
                            + "uvet/mine/mine_getMyBabys.action", requestParams,
                    myPetCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    RequestCallBack<String> myPetCallBack = new RequestCallBack<String>() {

        // A failed request is ignored, so the cached pet list keeps its previous contents.
        @Override
        public void onFailure(HttpException error, String msg) {
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            JSONTokener jsonParser = new JSONTokener(responseInfo.result);
            try {
                JSONObject jsonObj = (JSONObject) jsonParser
                        .nextValue();
                // result 1 rebuilds the cached lists, and 0, 2 and 3 leave them as they are. Any
                // other code is shown raw in a toast.
                int result = jsonObj.getInt("result");
                switch (result) {
                    case 0:
                    case 2:
                    case 3:

                        break;

                    case 1:

                        // Only baby_nameList is tested because both lists are created together
                        // here. When they already exist, both are cleared and the selected petName
                        // is reset.
                        if (Constan.baby_nameList == null) {
                            Constan.petList = new ArrayList<Pet>();
                            Constan.baby_nameList = new ArrayList<String>();
                        } else {
                            Constan.petList.clear();
                            Constan.baby_nameList.clear();
                            Constan.petName = null;
                        }
                        JSONArray myBabys = jsonObj
                                .getJSONArray("myBabys");
                        for (int i = 0; i < myBabys.length(); i++) {
                            JSONObject myBaby = (JSONObject) myBabys.get(i);
                            // Constan.pet is reassigned for each entry, so after the loop it holds
                            // the last pet. An empty array leaves it unchanged.
                            Constan.pet = new Pet();
                            Constan.pet.setPetid(myBaby.getInt("id"));
                            Constan.pet.setImg(myBaby.getString("baby_headimg"));
                            Constan.pet.setName(myBaby.getString("baby_name"));
                            Constan.pet.setVarieties(myBaby.getString("varieties"));
                            Constan.pet.setType(myBaby.getString("name"));
                            // The birthday is a numeric millisecond string, rounded to a long and
                            // turned into years and months. Ages over 20 years are shown as "20+年"
                            // with the month count. An empty birthday leaves the age unset.
                            if (!TextUtils.isEmpty(myBaby.getString("baby_birthday"))) {
                                Double babyBirthday = Double.valueOf(myBaby.getString("baby_birthday"));
                                long birthTime = Math.round(babyBirthday);
                                // 利用时间戳计算年月龄
                                long[] ym = getresultTime(birthTime);
                                if (ym[0] > 20) {
                                    Constan.pet.setAge("20+年"
                                            + ym[1] + "月");
                                } else {
                                    Constan.pet.setAge(ym[0] + "年"
                                            + ym[1] + "月");
                                }
                            }
                            Constan.pet.setSex(myBaby.getString("baby_gender"));
                            Constan.petList.add(Constan.pet);
                            Constan.baby_nameList.add(Constan.pet
                                    .getName());
                        }

                        // The condition comes down to the current fragment being AskFragment. Its
                        // handler is told with arg1 = 1 that the pet list has been reloaded.
                        if (!newFragment.getClass().getSimpleName()
                                .equals("MyPetFragment")
                                && newFragment.getClass().getSimpleName()
                                .equals("AskFragment")) {
                            Message msg = ((AskFragment) newFragment).handler.obtainMessage();
                            msg.arg1 = 1;
                            ((AskFragment) newFragment).handler.sendMessage(msg);
                        }
                        break;
                    default:
                        Toast.makeText(MainActivity.this, String.valueOf(result),
                                Toast.LENGTH_LONG).show();
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    public void myInfosNet() {
        // Fetches the profile with the same identity fields as myPetNet. Only the head image is
        // used from the reply.
        RequestParams requestParams = new RequestParams();
        HttpUtils httpUtils = new HttpUtils();

        JSONObject obj = new JSONObject();
        try {
            obj.put("user_id", SharedPreferencesUtil.getData(this,
                    "phonNum", ""));
            obj.put("authorization",
                    SharedPreferencesUtil.getData(this, "authorization", ""));
            requestParams.setBodyEntity(new StringEntity(obj
                    .toString(), "utf-8"));
            httpUtils.send(HttpRequest.HttpMethod.POST, Url.getBaseUrl()
                            + "uvet/mine/mine_getAllMyInfos.action",
                    requestParams,
                    myInfosCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    RequestCallBack<String> myInfosCallBack = new RequestCallBack<String>() {

        @Override
        public void onFailure(HttpException error, String msg) {
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            JSONTokener jsonParser = new JSONTokener(responseInfo.result);
            try {
                JSONObject jsonObj = (JSONObject) jsonParser
                        .nextValue();
                int result = jsonObj.getInt("result");
                switch (result) {
                    case 0:

                        break;

                    case 1:

                        // The stored "mylogo" value is base URL + "upload/" + headImg. Other
                        // result codes and failures leave it unchanged.
                        String headImg = jsonObj.getString("headImg");
                        SharedPreferencesUtil.saveData(MainActivity.this, "mylogo", Url
                                .getBaseUrl()
                                + "upload/" + headImg);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    public long[] getresultTime(long birthTime) {
        // Whole years and months between birthTime and now, based only on the year and month from
        // FormatUtil.getDate. The day of the month is ignored.
        long years = 0;
        long months = 0;
        long currentTime = System.currentTimeMillis();
        String[] currentYM = FormatUtil.getDate(currentTime);
        long currentYear = Long.parseLong(currentYM[0]);
        long currentMonth = Long.parseLong(currentYM[1]);
        String[] birthYM = FormatUtil.getDate(birthTime);
        long birthYear = Long.parseLong(birthYM[0]);
        long birthMonth = Long.parseLong(birthYM[1]);
        years = currentYear - birthYear;

        months = currentMonth - birthMonth;

        // Borrows a year when the birth month is later in the year. For example, born in month 11
        // and now month 2 of the following year gives years 1 and months -9, which becomes 0 years
        // and 3 months.
        if (months < 0) {
            months = 12 + months;
            years = years - 1;
        }

        return new long[] {years, months};
    }

    @Override
    public void onGetCommiteResult(boolean status) {
        // Re-enables the commit button and the add-pet guard on both outcomes. A success then taps
        // the back icon, which goes through click_head and allBack when its tag is the back
        // drawable.
        head_commit_tv.setClickable(true);
        canAddVet = true;
        if (status) {
            Toast.makeText(MainActivity.this, "提交成功！", Toast.LENGTH_SHORT).show();
            head_left_iv.performClick();// 得到返回键的实例，进行Click操作
        } else {
            Toast.makeText(MainActivity.this, "提交信息失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called with true before favourites are opened from another page, so the next back returns to
     * the account page.
     */
    @Override
    public void onChangeStatus(boolean status) {
        toGetCollection = status;
    }

    public List<EMMessage> shaijilu(String toChatUsername, int task_id) {
        // Marks the conversation as read before filtering, so the SDK's unread count for this user
        // is reset even when the caller only wants to count.
        EMConversation conversation = EMChatManager
                .getInstance().getConversation(toChatUsername);
        conversation.resetUnreadMsgCount();// 消息标记为已读

        List<EMMessage> messages = conversation.getAllMessages();

        List<EMMessage> msgs = new ArrayList<EMMessage>();
        Iterator<EMMessage> iter = messages.iterator();
        while (iter.hasNext()) {
            EMMessage emmsg = iter.next();
            try {
                // orderId is read before id. A message lacking the orderId attribute throws
                // EaseMobException, the whole test is skipped, and that message is left out even
                // if its id matches.
                if (task_id == emmsg.getIntAttribute("orderId") ||
                        task_id == emmsg.getIntAttribute("id"))
                    msgs.add(emmsg);
            } catch (EaseMobException e) {
                e.printStackTrace();
            }
        }
        return msgs;
    }

    // 给任务计数
    public int getUnreadCount() {
        // Sums, over every stored Task row, the unread messages of that task's conversation
        // addressed to Constan.COMMEN plus the stored phone. An exception in one task is logged
        // and that task is skipped.
        int unreadnum = 0;
        try {
            // The database lives at files/uchong/uchong.db under the app's private directory.
            DbUtils db = DbUtils.create(getContext_2(),
                    getFilesDir() + "/uchong/", "uchong.db");
            db.configAllowTransaction(true);
            db.configDebug(true);
            List<Task> tasks = db.findAll(Selector.from(Task.class));
            if (tasks != null) {
                for (int j = 0; j < tasks.size(); j++) {
                    try {
                        Task itemTask = tasks.get(j);
                        if (itemTask != null && itemTask.getDoctor_id() != null) {
                            List<EMMessage> msgs = shaijilu(
                                    itemTask.getDoctor_id(),
                                    itemTask.getTask_id());
                            for (int i = 0; i < msgs.size(); i++) {
                                if (msgs.get(i) != null && msgs.get(i).isUnread()) {
                                    if (msgs.get(i).getTo()
                                            .equals(Constan.COMMEN
                                                    + SharedPreferencesUtil
                                                    .getData(
                                                            getContext_2(),
                                                            "phonNum",
                                                            ""))) {
                                        unreadnum = unreadnum + 1;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Utils.log("MainActivity  getUnreadCount  null");
                    }
                }
            }
        } catch (DbException e1) {
            e1.printStackTrace();
            Utils.log("MainActivity  getUnreadCount  null");
        }
        return unreadnum;
    }

    @Override
    protected void msgcentersql(EMMessage msgCenter, int type) {
        super.msgcentersql(msgCenter, type);
        // The unread badge is refreshed after the base class has stored the message-centre row, so
        // the new message is counted.
        refreshUnreadNum();
    }

    @Override
    protected void netHXLoginSuccess() {
        super.netHXLoginSuccess();
        // Posting through the handler puts the dialog, navigation and reload work on the main
        // thread, whichever thread called this.
        Message msg = handler.obtainMessage();
        msg.what = UPDATE_UNREADMSG;
        handler.sendMessage(msg);
    }

    @Override
    public void afterNewMsgReceive() {
        // A notification is raised unless "isNotify" is exactly "false". The current page is then
        // told with arg1 = 1 when it is one of the three pages that list messages.
        if (!"false".equals(MySharef.getInstance(this).getData("isNotify")))
            showNofity();
        super.afterNewMsgReceive();
        if (newFragment.getClass().getSimpleName().equals("MyQuestionFragment")) {
            Message msg = ((MyQuestionFragment) newFragment).handler
                    .obtainMessage();
            msg.arg1 = 1;
            ((MyQuestionFragment) newFragment).handler.sendMessage(msg);
        } else if (newFragment.getClass().getSimpleName()
                .equals("UchongFragment")) {
            Message msg = ((UchongFragment) newFragment).handler
                    .obtainMessage();
            msg.arg1 = 1;
            ((UchongFragment) newFragment).handler.sendMessage(msg);
        } else if (newFragment.getClass().getSimpleName()
                .equals("MyAccountFragment")) {
            Message msg = ((MyAccountFragment) newFragment).handler
                    .obtainMessage();
            msg.arg1 = 1;
            ((MyAccountFragment) newFragment).handler.sendMessage(msg);
        }
    }

    @Override
    protected void afterCmdReceive() {
        super.afterCmdReceive();
    }

    @Override
    protected void afterAckReceive() {
        super.afterAckReceive();
    }

    /**
     * 帐号在别处登录
     */
    private void showConflictDialog() {
        // Marks the dialog as shown and logs out of both the app session and the chat SDK before
        // any dialog appears. The dialog only finishes the cleanup.
        isConflictDialogShow = true;
        ManagerApplication.getInstance().logout(null);
        EMChatManager.getInstance().logout();
        String title = getResources().getString(R.string.Logoff_notification);
        if (!isFinishing()) {
            try {
                // The builder is reused when it already exists, and its title, message and button
                // are set again. An exception while building or showing is swallowed, leaving no
                // dialog.
                if (conflictBuilder == null)
                    conflictBuilder = new AlertDialog.Builder(this);
                conflictBuilder.setTitle(title);
                conflictBuilder.setMessage(R.string.connect_conflict);
                conflictBuilder.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                conflictBuilder = null;

                                replaceFragment(new LoginFragment());
                                SharedPreferencesUtil.saveData(
                                        getContext_2(), "isLogin",
                                        false);
                                SharedPreferencesUtil.saveData(
                                        getContext_2(), "phonNum",
                                        "");
                                SharedPreferencesUtil.saveData(
                                        getContext_2(), "password",
                                        "");
                                SharedPreferencesUtil.saveData(
                                        getContext_2(),
                                        "currentPassword", "");
                                SharedPreferencesUtil.saveData(
                                        getContext_2(),
                                        "authorization", "");
                                SharedPreferencesUtil.saveData(
                                        getContext_2(),
                                        "easemob_name", "");
                                SharedPreferencesUtil.saveData(
                                        getContext_2(),
                                        "easemob_pw", "");
                                SharedPreferencesUtil.saveData(
                                        getContext_2(),
                                        "result_code", "");

                            }
                        });
                // Not cancelable, so the user must press OK. OK opens the login page and blanks
                // the stored credentials: login flag, phone, passwords, authorization token, chat
                // name and password, and result_code.
                conflictBuilder.setCancelable(false);
                conflictBuilder.create().show();
            } catch (Exception e) {
            }

        }

    }

    /*
     * 版本升级
     */
    protected void showUpdataDialog() {
        // Offers only a confirm button. The dialog keeps AlertDialog's default cancelable setting,
        // so back dismisses it without downloading.
        AlertDialog.Builder builer = new AlertDialog.Builder(this);
        builer.setTitle("版本升级");
        builer.setMessage("需升级才能正常使用");
        // 当点确定按钮时从服务器上下载 新的apk 然后安装
        builer.setPositiveButton("确认升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downLoadApk();
            }
        });

        AlertDialog dialog = builer.create();
        dialog.show();

    }

    /**
     * Without mounted external storage it reports SDCARD_NOMOUNTED. Otherwise the apk is fetched
     * on a new thread, with the progress dialog updated by DownloadManager.
     */
    protected void downLoadApk() {

        final ProgressDialog pd;
        pd = new ProgressDialog(this);
        // 设置进度条属性
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            Message msg = new Message();
            msg.what = SDCARD_NOMOUNTED;
            handler.sendMessage(msg);

        } else {
            pd.show();
            new Thread() {
                @Override
                public void run() {

                    try {

                        final File file = DownloadManager.getFileFromServer(
                                update.getApkurl(), pd);
                        // Waits one second after the download before the signature check and
                        // install.
                        sleep(1000);
                        // The apk is installed only if its package name and signatures match this
                        // app. Otherwise the file is deleted and DOWN_ERROR shows a toast. Any
                        // exception also ends in DOWN_ERROR.
                        if (hasSameSignature(file)) {
                            installApk(file);
                        } else {
                            file.delete();
                            Message msg = new Message();
                            msg.what = DOWN_ERROR;
                            handler.sendMessage(msg);
                        }
                        pd.dismiss(); // 结束掉进度条对话框

                    } catch (Exception e) {

                        Message msg = new Message();
                        msg.what = DOWN_ERROR;
                        handler.sendMessage(msg);

                        e.printStackTrace();

                    }
                }
            }.start();
        }

    }

    /**
     * Returns false for a null file, an archive Android cannot parse, or one without signatures.
     * Arrays.equals compares the two signature arrays element by element, so order and count must
     * match.
     */
    private boolean hasSameSignature(File file) {
        if (file == null) {
            return false;
        }
        PackageManager pm = getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(
                file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null
                || archiveInfo.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo selfInfo = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            return getPackageName().equals(archiveInfo.packageName)
                    && Arrays.equals(selfInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    protected void installApk(File file) {

        // ACTION_VIEW with the package-archive MIME type hands the downloaded file to the system
        // installer through a file Uri.
        Intent intent = new Intent();
        // 执行动作
        intent.setAction(Intent.ACTION_VIEW);
        // 执行的数据类型
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /*
     * 获取当前程序的版本名
     */
    private String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
                0);
        // The manifest's versionName. updateVersionNet sends it to the server, and
        // CheckVersionTask compares the server's version with it.
        return packInfo.versionName;

    }

    /**
     * Shows the share-platform dialog as mDialog, replacing any previous reference. takeShare
     * later dismisses this same dialog.
     */
    public void openShare() {
        View shareView = LayoutInflater.from(this).inflate(
                R.layout.dialog_share, null);
        mDialog = new AlertDialog.Builder(this).setCancelable(true)
                .create();
        mDialog.show();
        Window window = mDialog.getWindow();
        window.setContentView(shareView);
    }

    /**
     * Maps the tapped button id to a ShareSDK platform name. An unknown id leaves platform null
     * and nothing is shared. The share itself is carried out by HospitalActiveDescFragment.
     */
    public void takeShare(View view) {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog.cancel();
        }
        String platform = null;
        switch (view.getId()) {
            case R.id.share_SINA:
                platform = SinaWeibo.NAME;
                break;
            case R.id.share_QQ:
                platform = QQ.NAME;
                break;
            case R.id.share_WX:
                platform = Wechat.NAME;
                break;
            case R.id.share_WX_moment:
                platform = WechatMoments.NAME;
                break;
            case R.id.share_QZ:
                platform = QZone.NAME;
                break;
            case R.id.share_WX_favorite:
                platform = WechatFavorite.NAME;
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(platform)) {
            ((HospitalActiveDescFragment) newFragment).takeShare(platform);
        }
    }

    public void openShare(String title, String titleUrl, String text,
                          String imageUrl, String url, String comment,
                          String site, String siteUrl, String platform, String time, String activityId) {
        // ShareSDK is initialised on each call before the OnekeyShare builder is filled.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(title);
        oks.setTitleUrl(titleUrl);
        oks.setText(text);
        oks.setImageUrl(imageUrl);
        oks.setUrl(url);
        oks.setComment(comment);
        oks.setSite(site);
        oks.setSiteUrl(siteUrl);
        // With an empty platform no platform is set, so OnekeyShare keeps its default behaviour of
        // offering the available platforms.
        if (!TextUtils.isEmpty(platform)) {
            oks.setPlatform(platform);
        }
        // 活动链接分享完成后刷新活动页面
        if (url.contains("http://pets.example/event/bonus/index.html")) {
            oks.setCallback(new PlatformActionListener() {

                @Override
                public void onError(Platform platform, int action, Throwable t) {

                }

                @Override
                public void onComplete(Platform platform, int action,
                                       HashMap<String, Object> data) {
                    if ("UactiveFragment".equals(newFragment.getClass()
                            .getSimpleName())) {
                        ((UactiveFragment) newFragment).CheckUserNet();
                    }
                }

                @Override
                public void onCancel(Platform platform, int action) {

                }
            });
        }
        oks.show(this);
    }

    /**
     * Marks a step button as enabled (light blue, clickable) or disabled (grey, not clickable). A
     * null view is ignored.
     */
    public void nextChange(View view, boolean status) {
        if (view != null) {
            if (status) {
                view.setBackgroundColor(Color.parseColor("#83D8F5"));
            } else {
                view.setBackgroundColor(Color.parseColor("#dddddd"));
            }
            view.setClickable(status);
        }
    }

    /**
     * The message shown is passed through StringUtils.changeErrorInfo. Focus moves to the field
     * only when getFocus is true.
     */
    public void onError(EditText edit, String info, boolean getFocus) {
        if (edit != null) {
            edit.setError(StringUtils.changeErrorInfo(info));
            if (getFocus) {
                edit.requestFocus();
            }
        }
    }

    public void onStatusDisplay(EditText edit, String info, boolean errorFlag,
                                boolean getFocus) {
        if (edit != null) {
            if (errorFlag) {
                Drawable errorIcon = getResources().getDrawable(
                        R.drawable.error_right);
                // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set
                // to its intrinsic size first. Without them the icon would not appear.
                errorIcon.setBounds(new Rect(0, 0,
                        errorIcon.getIntrinsicWidth(), errorIcon
                        .getIntrinsicHeight()));
                edit.setCompoundDrawables(null, null, errorIcon, null);
            } else {
                // A false errorFlag removes the icon and then shows info as an EditText error, if
                // info is non-empty.
                edit.setCompoundDrawables(null, null, null, null);
                if (!TextUtils.isEmpty(info)) {
                    onError(edit, info, getFocus);
                }
            }
        }
    }

    /**
     * Copies obj[key] into preferences under the same key. A missing key throws JSONException,
     * which is logged, and the stored value is left unchanged.
     */
    public void saveData(String key, JSONObject obj) {
        try {
            SharedPreferencesUtil.saveData(getContext_2(), key, obj
                    .getString(key));

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void newlogin(String username, String password) {
        //判断是否有网络环境
        if (!NetUtils.hasNetwork(this)) {
            showToast("网络环境异常，请检查网络设置");
        } else {
            // The loading dialog is shown before the request and stays open through a successful
            // login until UPDATE_UNREADMSG closes it.
            if (mdialog == null) {
                mdialog = DialogUtil.createLoadingDialog(getContext_2(), "正在登录。。。");
                mdialog.show();
            } else {
                mdialog.show();
            }


            // The login button is disabled until either callback re-enables it, so a second tap
            // cannot send a duplicate request.
            View view = this.findViewById(R.id.login_confirmt_btn);
            if (view != null) {
                view.setClickable(false);
            }


            RequestParams requestParams = new RequestParams();
            HttpUtils httpUtils = new HttpUtils();
            JSONObject obj = new JSONObject();
            try {
                obj.put("mobileNum", username);
                obj.put("password", password);
                // The phone and both password keys are written before the server answers, so they
                // keep the typed values even when the login fails.
                SharedPreferencesUtil.saveData(this,
                        "password", password);
                SharedPreferencesUtil.saveData(this,
                        "currentPassword", password);
                SharedPreferencesUtil
                        .saveData(this, "phonNum", username);
                requestParams.setBodyEntity(new StringEntity(obj
                        .toString(), "utf-8"));
                httpUtils
                        .send(HttpRequest.HttpMethod.POST, Url
                                        .getBaseUrl()
                                        + "PetMedical/user/login.do",
                                requestParams, netLoginCallBack);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    RequestCallBack<String> netLoginCallBack = new RequestCallBack<String>() {
        @Override
        public void onFailure(HttpException error, String msg) {
            if (mdialog != null && mdialog.isShowing()) {
                mdialog.dismiss();
            }
            showToast("登录失败");

            View view = MainActivity.this.findViewById(R.id.login_confirmt_btn);
            if (view != null) {
                view.setClickable(true);
            }
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            // The button is re-enabled on every reply. Further handling depends on the "success"
            // flag and the "data" object.
            View view = MainActivity.this.findViewById(R.id.login_confirmt_btn);
            if (view != null) {
                view.setClickable(true);
            }
            try {
                JSONObject obj = new JSONObject(responseInfo.result.toString());
                if (obj != null) {
                    boolean success = obj.optBoolean("success", false);
                    if (success) {
                        // 登录成功
                        JSONObject dataObj = obj.optJSONObject("data");
                        if (dataObj != null) {
                            ReservationServiceFragment.typePd = 0;
                            saveData("authorization", dataObj);
                            saveData("easemob_name", dataObj);
                            saveData("easemob_pw", dataObj);
                            SharedPreferencesUtil.saveData(MainActivity.this, "isLogin", true);
                            // Logs into chat with the credentials just saved from "data".
                            // Returning here leaves the loading dialog open for netHXLoginSuccess
                            // to close.
                            chatlogin(
                                    (String) SharedPreferencesUtil.getData(
                                            MainActivity.this, "easemob_name",
                                            ""),
                                    (String) SharedPreferencesUtil.getData(
                                            MainActivity.this, "easemob_pw",
                                            ""));
                            hideKeyboard();
                            return;
                        }
                    } else {
                        if (mdialog != null && mdialog.isShowing()) {
                            mdialog.dismiss();
                        }
                        // 登录失败
                        showToast(obj.optString("message", "登录失败"));
                    }

                }

                // Reached when success is true but "data" is missing, or after the failure toast.
                // In both cases the dialog is closed.
                if (mdialog != null && mdialog.isShowing()) {
                    mdialog.dismiss();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    public void popToBack() {

        // Decides the page after a successful login from Constan.from. A null value becomes ""
        // without navigating. Any value not listed below, including "", opens the account page.
        if (Constan.from == null)
            Constan.from = "";
        else if (Constan.from.equals("Ask")) {
            replaceFragment(new AskFragment());
        } else if (Constan.from.equals("HospitalMsg")) {
            replaceFragment(new HospitalMsgFragment());
        } else if (Constan.from.equals("passset")) {
            replaceFragment(new PassResetFragment());
        } else if (Constan.from.equals("MyAccount")) {
            replaceFragment(new MyPetFragment());
        } else if (Constan.from.equals("AssessHospital")) {
            // popBackStackImmediate completes the pop synchronously, unlike popBackStack, so the
            // login page is removed before assess is called on the fragment held in newFragment.
            getFragmentManager().popBackStackImmediate();
            ((HospitalMsgFragment) newFragment).assess();
        } else if (Constan.from.equals("MyQuestionFragment")) {
            replaceFragment(new MyQuestionFragment());
        } else if (Constan.from.equals("CollectedHospitalFragment")) {
            replaceFragment(new CollectedHospitalFragment());
        } else if (Constan.from.equals("MyAccountFragment")) {
            replaceFragment(new MyAccountFragment());
        } else if (Constan.from.equals("resetPass")) {
            replaceFragment(new MyAccountFragment());
        } else if (Constan.from.equals("myorders")) {
            replaceFragment(new ReservationHistoryFragment());
        } else if (Constan.from.equals("DoctorMsgFragment")) {
            // Coming from the doctor page re-enables adding, pops back to it and hides the
            // keyboard.
            canAddVet = true;
            getFragmentManager().popBackStack();
            hideKeyboard();
        } else if (!Constan.from.equals("myorders")) {
            replaceFragment(new MyAccountFragment());
        }
    }

    public void checkOldUser(String mobileNum) {
        // Stores the number under "mobileNum" before sending, so the dialog's button can read it
        // back after the reply arrives.
        RequestParams requestParams = new RequestParams();
        HttpUtils httpUtils = new HttpUtils();

        JSONObject obj = new JSONObject();
        try {
            obj.put("mobileNum", mobileNum);
            SharedPreferencesUtil
                    .saveData(this, "mobileNum", mobileNum);
            requestParams.setBodyEntity(new StringEntity(obj
                    .toString(), "utf-8"));
            httpUtils
                    .send(HttpRequest.HttpMethod.POST, Url
                                    .getBaseUrl()
                                    + "PetMedical/user/getIsPass.do",
                            requestParams, checkNetCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    RequestCallBack<String> checkNetCallback = new RequestCallBack<String>() {

        @Override
        public void onFailure(HttpException error, String msg) {

        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            String result = responseInfo.result.toString();
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject obj = new JSONObject(result);
                    boolean success = obj.optBoolean("success", false);
                    if (success) {
                        String message = obj.optString("message", "");
                        // Only success with the message "ok" prompts for a password. Any other
                        // reply, and any failure, is silent.
                        if ("ok".equals(message)) {
                            Utils.showDialog(MainActivity.this,
                                    "由于版本升级，您需要设置密码",
                                    "立即前往", "#72C5F2",
                                    "",
                                    "", new OnSelectCallBack() {

                                        @Override
                                        public void onSelected(boolean selected) {
                                            // Accepting clears "passReseted", empties the login
                                            // form if LoginNewFragment is current, and opens the
                                            // set-password form with the stored number as its
                                            // argument.
                                            if (selected) {
                                                SharedPreferencesUtil
                                                        .saveData(MainActivity.this,
                                                                "passReseted",
                                                                false);
                                                String mobileNum = (String) SharedPreferencesUtil
                                                        .getData(MainActivity.this,
                                                                "mobileNum",
                                                                "");
                                                if ("LoginNewFragment".equals(newFragment.getClass()
                                                        .getSimpleName())) {
                                                    ((LoginNewFragment) newFragment)
                                                            .clear();
                                                }
                                                RegisterFragment registerFragment = new RegisterFragment(
                                                        "设置密码");
                                                Bundle bundle = new Bundle();
                                                bundle.putString("mobileNum",
                                                        mobileNum);
                                                registerFragment
                                                        .setArguments(bundle);
                                                replaceFragment(registerFragment);
                                            }
                                        }
                                    });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * The last unread count as text, set by refreshUnreadNum. "0" means no badge.
     */
    private String unreadCount = "0";

    /**
     * Same as the three-argument form without a result callback.
     */
    public void takeCollet(String id, int type) {
        takeCollet(id, type, null);
    }

    public void takeCollet(String id, int type, OnUnfavoriteCallBack unfavoriteCallBack) {
        synchronized (lock) {
            // Without login it shows LoginFragment and sends nothing. type 0 or 1 adds a doctor or
            // hospital favourite; type 2 or 3 removes one.
            if (!islogin()) {
                LoginFragment fragment = new LoginFragment();
                replaceFragment(fragment);
            } else {
                // 0、1 为收藏医生、医院，2、3 为取消收藏
                if (type == 0 || type == 1) {
                    // The loading dialog is shown only when adding. Removal runs without it, but
                    // the callbacks still dismiss it if it is showing.
                    if (mdialog == null) {
                        mdialog = DialogUtil.createLoadingDialog(
                                getContext_2(), "正在收藏，请稍后...");
                        mdialog.show();
                    } else {
                        mdialog.show();
                    }
                }
                // The two add callbacks pass 0 to collectCheck and the two remove callbacks pass
                // 1, which decides between the add and remove toasts. Every failure also reports
                // false to unfavoriteCallBack.
                RequestCallBack<String> collectDoctorListener = new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (unfavoriteCallBack != null) {
                            unfavoriteCallBack.onNetCallBack(false);
                        }
                        if (mdialog != null && mdialog.isShowing()) {
                            mdialog.dismiss();
                        }
                        showToast("添加收藏失败");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (mdialog != null && mdialog.isShowing()) {
                            mdialog.dismiss();
                        }
                        String collectResult = responseInfo.result.toString();
                        collectCheck(collectResult, 0, unfavoriteCallBack);
                    }
                };

                RequestCallBack<String> collectHospitalListener = new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (unfavoriteCallBack != null) {
                            unfavoriteCallBack.onNetCallBack(false);
                        }
                        if (mdialog != null && mdialog.isShowing()) {
                            mdialog.dismiss();
                        }
                        showToast("添加收藏失败");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (mdialog != null && mdialog.isShowing()) {
                            mdialog.dismiss();
                        }
                        String collectResult = responseInfo.result.toString();
                        collectCheck(collectResult, 0, unfavoriteCallBack);
                    }
                };

                RequestCallBack<String> cancelCollectDoctorListener = new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (unfavoriteCallBack != null) {
                            unfavoriteCallBack.onNetCallBack(false);
                        }
                        if (mdialog != null && mdialog.isShowing()) {
                            mdialog.dismiss();
                        }
                        showToast("取消收藏失败");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (mdialog != null && mdialog.isShowing()) {
                            mdialog.dismiss();
                        }
                        String collectResult = responseInfo.result.toString();
                        collectCheck(collectResult, 1, unfavoriteCallBack);
                    }
                };

                RequestCallBack<String> cancelCollectHospitalListener = new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (unfavoriteCallBack != null) {
                            unfavoriteCallBack.onNetCallBack(false);
                        }
                        if (mdialog != null && mdialog.isShowing()) {
                            mdialog.dismiss();
                        }
                        showToast("取消收藏失败");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (mdialog != null && mdialog.isShowing()) {
                            mdialog.dismiss();
                        }
                        String collectResult = responseInfo.result.toString();
                        collectCheck(collectResult, 1, unfavoriteCallBack);
                    }
                };

                RequestParams requestParams = new RequestParams();
                HttpUtils httpUtils = new HttpUtils();
                JSONObject obj = new JSONObject();
                try {
                    String paramKey;
                    // Doctor requests (types 0 and 2) send the stored phone under "userId".
                    // Hospital requests (1 and 3) send it under "phone".
                    if (type == 0 || type == 2) {// 医生收藏参数为userId
                        paramKey = "userId";
                    } else {
                        paramKey = "phone";
                    }
                    obj.put(paramKey, SharedPreferencesUtil.getData(
                            this, "phonNum", ""));

                    String url = null;
                    RequestCallBack<String> netRequestBack = null;
                    // Each type selects its id field, endpoint path and callback. The endpoint
                    // path is appended to Url.getBaseUrl().
                    switch (type) {
                        case 0:
                            obj.put("doctorId", id);
                            url = "PetMedical/collection/collectionDoctor.do";
                            netRequestBack = collectDoctorListener;
                            break;
                        case 1:
                            obj.put("hospitalId", id);
                            url = "PetMedical/collection/collectionHospital.do";
                            netRequestBack = collectHospitalListener;
                            break;
                        case 2:
                            obj.put("doctorId", id);
                            url = "PetMedical/collection/cancelCollectionDoctor.do";
                            netRequestBack = cancelCollectDoctorListener;
                            break;
                        case 3:
                            obj.put("hospitalId", id);
                            url = "PetMedical/collection/cancelCollectionHospital.do";
                            netRequestBack = cancelCollectHospitalListener;
                            break;
                    }
                    requestParams.setBodyEntity(new StringEntity(obj
                            .toString(), "utf-8"));
                    httpUtils.send(HttpRequest.HttpMethod.POST, Url
                                    .getBaseUrl() + url, requestParams,
                            netRequestBack);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void collectCheck(String result, int type, OnUnfavoriteCallBack unfavoriteCallBack) {
        // Success needs success == true and message equal to "ok" in any case. In that case the
        // callback receives true and the add or remove toast is shown. A server message is shown
        // when present; otherwise the generic failure toast follows.
        if (!TextUtils.isEmpty(result)) {
            if (mdialog != null && mdialog.isShowing()) {
                mdialog.dismiss();
            }
            try {
                JSONObject obj = new JSONObject(result);
                if (obj != null) {
                    boolean success = obj.optBoolean("success", false);
                    String message = obj.optString("message", "");
                    if (success && "ok".equals(message.toLowerCase())) {
                        if (unfavoriteCallBack != null) {
                            unfavoriteCallBack.onNetCallBack(true);
                        }
                        if (type == 0) {
                            showToast("添加收藏成功");
                        } else {
                            showToast("取消收藏成功");
                        }
                        return;
                    }
                    if (unfavoriteCallBack != null) {
                        unfavoriteCallBack.onNetCallBack(false);
                    }
                    if (!TextUtils.isEmpty(message)) {
                        showToast(message);
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Reached for an empty reply, unparseable JSON, or a failure without a message. The
        // callback receives false and the generic toast matches the type.
        if (unfavoriteCallBack != null) {
            unfavoriteCallBack.onNetCallBack(false);
        }
        if (type == 0) {
            showToast("添加收藏失败");
        } else {
            showToast("取消收藏失败");
        }
    }

    /**
     * The camera's output file. It is set on camera and crop results and deleted on a background
     * thread once cropping is done.
     */
    File mTempFile;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled picker, camera or crop returns before data is read. All other result codes
        // go on to the switch.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        // Request codes: 0 and 3 are gallery picks, 1 is the camera and 2 is the crop result.
        // AskFragment takes images directly with a 100x100 thumbnail; other pages send them to
        // cropping first.
        switch (requestCode) {
            case 0:
                // 相册：直接获得图像URI，跳转到剪切Activity
                if (newFragment.getClass().getSimpleName().equals("AskFragment")) {
                    ((AskFragment) newFragment).setPhoto(data.getData(),
                            CameraUtil.getImageThumbnail(getContext_2(),
                                    data.getData(), 100, 100));
                } else {
                    CameraUtil.startPhotoZoom(this, data.getData());
                }

                break;
            case 1:
                // 获取相机
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    // The camera is expected to have written to external storage/temp_user_photo,
                    // which is why mounted storage is required here.
                    mTempFile = new File(Environment
                            .getExternalStorageDirectory()
                            + "/" + "temp_user_photo");
                    if (newFragment.getClass().getSimpleName()
                            .equals("AskFragment")) {
                        ((AskFragment) newFragment).setPhoto(Uri
                                        .fromFile(mTempFile),
                                CameraUtil.getImageThumbnail(getContext_2(),
                                        Uri.fromFile(mTempFile), 100, 100));
                    } else {
                        CameraUtil.startPhotoZoom(this,
                                Uri.fromFile(mTempFile));
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "图片生成失败",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                // The crop result first removes the camera's temporary file on a separate thread,
                // so the UI thread does no file work.
                mTempFile = new File(Environment
                        .getExternalStorageDirectory()
                        + "/" + "temp_user_photo");
                if (mTempFile.exists()) {
                    new Thread() {
                        @Override
                        public void run() {
                            mTempFile.delete();
                        }
                    }.start();

                }
                File imgfile = null;

                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // The cropped bitmap comes from the "data" extra. It is compressed into a
                        // byte buffer and written to a new file under user_photo.
                        Bitmap clipBitmap = extras.getParcelable("data");
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        clipBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                                baos);// 质量压缩方法，把压缩后的数据存放到baos中 (100表示不压缩，0表示压缩到最小)
                        String saveDir = Environment
                                .getExternalStorageDirectory()
                                + "/" + "user_photo";
                        try {
                            File dir = new File(saveDir);
                            if (!dir.exists()) {
                                dir.mkdir();
                            }

                            // The file name is the current time in milliseconds, such as
                            // <millis>.jpg, so each crop gets a new file.
                            String imgName = System.currentTimeMillis() + ".jpg";
                            imgfile = new File(saveDir, imgName);
                            imgfile.delete();
                            if (!imgfile.exists()) {
                                imgfile.createNewFile();
                            }
                            FileOutputStream fos = new FileOutputStream(imgfile);
                            clipBitmap.compress(Bitmap.CompressFormat.PNG,
                                    100, fos);
                            byte[] byteArray = baos.toByteArray();
                            BufferedOutputStream bos = new BufferedOutputStream(
                                    fos);
                            bos.write(byteArray);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }

                        // File and bitmap go to the current page if it is the account, ask or
                        // add-pet page. On other pages the saved file is not used.
                        if (newFragment.getClass().getSimpleName()
                                .equals("MyAccountFragment")) {
                            ((MyAccountFragment) newFragment).setPhoto(imgfile,
                                    clipBitmap);
                        } else if (newFragment.getClass().getSimpleName()
                                .equals("AskFragment")) {
                            ((AskFragment) newFragment).setPhoto(imgfile,
                                    clipBitmap);
                        } else if (newFragment.getClass().getSimpleName()
                                .equals("AddPetFragment")) {
                            ((AddPetFragment) newFragment).setPhoto(imgfile,
                                    clipBitmap);
                        }

                    }
                }
                // Cancels whichever custom dialog is held in mDialog once the crop result is
                // handled.
                if (mDialog != null) {
                    mDialog.cancel();
                }

                break;

            case 3:
                if (newFragment.getClass().getSimpleName().equals("AskFragment")) {
                    ((AskFragment) newFragment).setPhoto(data.getData(),
                            CameraUtil.getImageThumbnail(getContext_2(),
                                    data.getData(), 100, 100));
                } else {
                    CameraUtil.startPhotoZoom(this, data.getData());
                }
                break;
        }
    }

    /**
     * The one custom-layout dialog reference shared by logout, share and the city alert. A new
     * dialog replaces the reference to the old one.
     */
    private AlertDialog mDialog;

    public void showAlert() {
        // Asks whether to switch to the located city. "OK" opens the city picker; "no" accepts
        // Constan.mCurrentCity as Constan.myLocation.
        View alertView = LayoutInflater.from(getContext_2()).inflate(
                R.layout.alert_uchong, null);
        TextView myTip = (TextView) alertView.findViewById(R.id.tip);
        myTip.setText("定位到您所在城市是" + Constan.mCurrentCity
                + "\n是否需要进行切换");

        alertView.findViewById(R.id.tip_ok).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getContext_2()
                                .replaceFragment(new MyLocalFragment());
                        closeDialog();

                    }

                });
        alertView.findViewById(R.id.tip_no).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Constan.myLocation = Constan.mCurrentCity;
                        closeDialog();

                    }
                });
        mDialog = new AlertDialog.Builder(getContext_2()).setCancelable(true)
                .create();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        Window window = mDialog.getWindow();
        window.setContentView(alertView);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog is sized to 80% of Constan.mScreenWidth. For example, 1080 gives 864, and the
        // fraction is truncated by the int cast.
        lp.width = (int) (Constan.mScreenWidth * 0.8);
        window.setAttributes(lp);
    }

    public void showHomeGuide() {
        // The first call shows the home guide image and records FIRSTGO = false; later calls hide
        // the overlay. commit() writes synchronously, so the flag is stored before the method
        // returns.
        SharedPreferences setting = getSharedPreferences(HOME_GUIDE_PREFS, MODE_PRIVATE);
        Boolean firstShow = setting.getBoolean("FIRSTGO", true);
        if (firstShow) {// 第一次
            ucshow.setImageResource(R.drawable.head);
            ucshow.setVisibility(View.VISIBLE);
            setting.edit().putBoolean("FIRSTGO", false).commit();
        } else {
            ucshow.setVisibility(View.GONE);

        }
    }

    /**
     * Same first-run pattern under key FIRSTS with the account guide image. Called from the
     * account tab.
     */
    public void showAccountGuide() {
        SharedPreferences setting = getSharedPreferences(ACCOUNT_GUIDE_PREFS, MODE_PRIVATE);
        Boolean firstShow = setting.getBoolean("FIRSTS", true);
        if (firstShow) {
            setting.edit().putBoolean("FIRSTS", false).commit();
            ucshow.setImageResource(R.drawable.myzh);
            ucshow.setVisibility(View.VISIBLE);
        } else {
            ucshow.setVisibility(View.GONE);

        }
    }

    /**
     * Same first-run pattern under key FIRSTSS with the hospital guide image. Called from the
     * hospital tab.
     */
    public void showHospitalGuide() {
        SharedPreferences setting = getSharedPreferences(HOSPITAL_GUIDE_PREFS, MODE_PRIVATE);
        Boolean firstShow = setting.getBoolean("FIRSTSS", true);
        if (firstShow) {
            setting.edit().putBoolean("FIRSTSS", false).commit();
            ucshow.setVisibility(View.VISIBLE);
            ucshow.setImageResource(R.drawable.fjyy);
        } else {
            ucshow.setVisibility(View.GONE);

        }
    }

    /**
     * Same first-run pattern under key FIRSTSSS with the add-pet guide image. Called before
     * AddPetFragment opens.
     */
    public void showAddPetGuide() {
        SharedPreferences setting = getSharedPreferences(ADD_PET_GUIDE_PREFS, MODE_PRIVATE);
        Boolean firstShow = setting.getBoolean("FIRSTSSS", true);
        if (firstShow) {
            setting.edit().putBoolean("FIRSTSSS", false).commit();
            ucshow.setImageResource(R.drawable.addpet);
            ucshow.setVisibility(View.VISIBLE);
        } else {
            ucshow.setVisibility(View.GONE);

        }
    }

    /**
     * Syncs the header radio with the favourites page's own value by child index: value 0 checks
     * the first child and 1 the second. This matches the 0 and 1 that click_head passes for
     * hospital and doctor.
     */
    public void switchCollection() {
        if ("CollectedHospitalFragment".equals(newFragment.getClass()
                .getSimpleName())) {
            int showType = ((CollectedHospitalFragment) newFragment).getValue();
            ((RadioButton) mCollectionSelector.getChildAt(showType))
                    .setChecked(true);
        }
    }

    @Override
    public void importMsgCenter(String type, String title, String code,
                                String id, String content, String isRead, String createTime,
                                String msgTo, String msgFrom, String fromName) {
        // After the base class imports the message-centre entry, settext refreshes the badge and
        // the menu list.
        super.importMsgCenter(type, title, code, id, content, isRead,
                createTime, msgTo, msgFrom, fromName);
        settext();
    }

    /**
     * Starts the given intent as is.
     */
    public void takeIntent(Class<? extends Activity> cls, Intent intent) {
        startActivity(intent);
    }

    /**
     * Both static HospitalFragment caches are cleared and then set to null. Clearing first also
     * empties the lists for any code still holding the same references.
     */
    public void clearHospitalCache() {
        if (HospitalFragment.cachedHospitals != null) {
            HospitalFragment.cachedHospitals.clear();
            HospitalFragment.cachedHospitals = null;
        }
        if (HospitalFragment.cachedMenus != null) {
            HospitalFragment.cachedMenus.clear();
            HospitalFragment.cachedMenus = null;
        }
    }

    /**
     * Performs blocking network I/O, so it must run off the main thread. The connect timeout is
     * one second. A version equal to mLocalVersion posts UPDATA_NONEED, a different version posts
     * UPDATA_CLIENT, and any exception posts GET_UNDATAINFO_ERROR, which the handler ignores.
     */
    public class CheckVersionTask implements Runnable {
        @Override
        public void run() {
            try {
                // 从资源文件获取服务器地址
                String path = Url.getBaseUrl() + getResources().getString(R.string.url_server);
                // 包装成url的对象
                URL url = new URL(path);
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                conn.setConnectTimeout(1000);
                InputStream is = conn.getInputStream();
                mInfo = UpdataInfoParser.getUpdataInfo(is);
                if (mInfo.getVersion().equals(mLocalVersion)) {

                    Message msg = new Message();
                    msg.what = UPDATA_NONEED;
                    handler.sendMessage(msg);

                } else {
                    Message msg = new Message();
                    msg.what = UPDATA_CLIENT;
                    handler.sendMessage(msg);
                }

            } catch (Exception e) {
                Message msg = new Message();
                msg.what = GET_UNDATAINFO_ERROR;
                handler.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }

}
