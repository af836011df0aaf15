/*
 * Drives SDK start-up around a logo dialog. initSdk records the activity, callback and debug flag
 * and prepares the platform; unless InitInterceptor takes over, it starts a background task and
 * runs initSdkInternal. That method retries after 2 s while the platform reports the activity not
 * ready, reads logo settings from the cache, shows the dialog when the type is not 1 and the
 * setting is 0, initialises the controller and platform, and schedules the logo finish. The finish
 * message goes through timerHandler to LogoTimerHandler, which shares logoFinished, logoDialog and
 * callback with this class; most public methods delegate to the platform object.
 */
package com.bridetra.platform.single.init;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridetra.platform.single.DKPlatformSettings;
import com.bridetra.platform.single.DKPlatformSettings.SdkMode;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.controller.ContainerController;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKCMYBKData;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.item.LogoConfig;
import com.bridetra.platform.single.suspend.SuspendWindowManager;
import com.bridetra.platform.single.util.InitInterceptor;
import com.bridetra.platform.single.util.KeyUtil;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.MTAReportUtil;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.view.DKLogoView;

public class SdkInitManager {

    static Logger log = Logger.getLogger(SdkInitManager.class.getSimpleName());

    /**
     * Created lazily by the synchronized getInstance, the only path to the private constructor.
     */
    private static SdkInitManager instance;

    Activity activity;
    IDKSDKCallBack callback;
    DKPlatformSettings.SdkMode sdkMode;

    private long startTime;
    boolean debugMode;
    Activity currentActivity = null;
    SdkPlatform sdkImpl;
    private ContainerController containerController;

    /**
     * MSG_BIND_ACTIVITY is handled by ActivityHandler and MSG_FINISH_LOGO by LogoTimerHandler.
     */
    static final int MSG_BIND_ACTIVITY = 100;
    static final int MSG_FINISH_LOGO = 1100;
    private long minLogoTime = 1500;

    /**
     * Serves MSG_BIND_ACTIVITY; the logo timer uses timerHandler instead.
     */
    Handler logoHandler = new ActivityHandler(this);

    /**
     * Defaults used when no logo config is cached: 3000 ms, type 1 and setting 1, which together
     * skip the logo dialog.
     */
    private long logoTime = 3000;
    private int logoType = 1;
    private int logoSetting = 1;

    private DKLogoView logoView;

    Dialog logoDialog;
    /**
     * Set by LogoTimerHandler on finish; dismissLogoDialog reads it so that only one finish
     * message is sent.
     */
    boolean logoFinished=false;
    private boolean flag = false;
    private LogoConfig logoConfig;


	public static synchronized SdkInitManager getInstance() {
        if (instance == null) {
            instance = new SdkInitManager();
        }
        return instance;
    }

    private SdkInitManager(){
        // The platform object is fixed at construction and backs every delegating method below.
        sdkImpl = SdkEnvironment.getPlatform();
        containerController = new ContainerController();
    }

    void initSdkInternal(final Activity activity, final boolean debug, final SdkMode mode, final IDKSDKCallBack callback) {
        this.activity = activity;
        this.sdkMode = mode;
        this.callback = callback;

        // When the activity is not ready, a RetryInitRunnable is posted 2000 ms later on the
        // calling thread's looper, and this call returns before any logo or timer work.
        if (!sdkImpl.isActivityReady(activity)) {
            Handler handler = new Handler();
            Runnable r = new RetryInitRunnable(this, activity);
            handler.postDelayed(r, 2000);
            return;
        }
        logoConfig = (LogoConfig) KeyUtil.readCache(KeyUtil.CACHE_FILE, KeyUtil.LOGO_CONFIG_KEY);

        if (logoConfig != null) {
            String timestr = logoConfig.getLogoTime();
            if (timestr != null && !timestr.equals("")){
                // The cached time is in seconds and may be fractional: "2.5" becomes 2500 ms; null
                // or an empty string keeps the current value.
                logoTime = Math.round(Double.parseDouble(timestr)*1000);
            }
            logoType =logoConfig.getLogoType();
            logoSetting =logoConfig.getLogoSetting();
            log.debug("logo_time:" + timestr +"   logo_type:"+ logoType);
        }
        if (activity != null&&logoType != 1&&logoSetting==0 ) {
            logoView = new DKLogoView(activity);
            logoDialog = new Dialog(activity, ResourceUtil.getStyleId(activity, "DK.Theme.NoBackGround"));

            logoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            logoDialog.setContentView(logoView);
            // These two package fields are assigned only here, so they stay null whenever no logo
            // dialog is built.
            logoLayout = (RelativeLayout) logoDialog.findViewById(ResourceUtil.getViewId(activity, "logo_layout"));
            logoText = (TextView) logoDialog.findViewById(ResourceUtil.getViewId(activity, "logo_loading"));
            logoLayout.setVisibility(View.INVISIBLE);

            logoLayout.setOnClickListener(new LogoClickListener(this));
            logoDialog.show();

        }
        // Taken before controller and platform init, so the time those take counts against
        // logoTime.
        startTime = System.currentTimeMillis();

        containerController.init(activity);
        sdkImpl.init(activity, debug, mode, new PlatformInitCallback(this));

        MTAReportUtil.getInstance(activity).reportKVEvent("init");
        scheduleLogoFinish(startTime, callback);
    }

    /**
     * Keeps the logo up for the rest of logoTime after init, e.g. 3000 ms configured and 400 ms
     * elapsed gives a 2600 ms delay; an overrun gives 100 ms.
     */
    private void scheduleLogoFinish(long startTime, IDKSDKCallBack callback) {
        log.debug("logo_time:"+logoTime);
        long updateTotalTime = logoTime;
        // the logo stays up for the rest of the configured time
        long elapsedTime = System.currentTimeMillis()-startTime;
        // A negative elapsed time, as after a clock change, also falls back to 100 ms.
        if(elapsedTime>=0&&elapsedTime<updateTotalTime)
            updateTotalTime = updateTotalTime - elapsedTime;
        else
            updateTotalTime =100;

        log.debug("finishLoadLogo  time = " + updateTotalTime);
        Message m = new Message();
        // LogoTimerHandler casts obj back to IDKSDKCallBack to answer it.
        m.obj = callback;
        m.what = MSG_FINISH_LOGO;
        timerHandler.sendMessageDelayed(m, updateTotalTime);
        log.debug("initSDK  end time = " + System.currentTimeMillis());
    }

    /**
     * Acts only while the dialog is showing: it dismisses the dialog, drops every pending timer
     * message and, if the logo has not finished, sends a finish message at once, so an early
     * dismissal answers the callback right away instead of waiting for the timer.
     */
    final void dismissLogoDialog() {
        if (logoDialog != null) {
            log.info("DKPlatformInternal disMisDialog" + logoDialog.isShowing());
            if (logoDialog.isShowing()) {
                logoDialog.dismiss();
                timerHandler.removeCallbacksAndMessages(null);
                if(!logoFinished) {
                    Message m = new Message();
                    m.obj = callback;
                    m.what = MSG_FINISH_LOGO;
                    timerHandler.sendMessage(m);
                }
            }
        }
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void showSuspendView(Activity activity) {
        SuspendWindowManager.getInstance().show(activity);
    }

    public void bindActivityCallback(Activity activity, IDKSDKCallBack callback) {
        sdkImpl.bindActivityCallback(activity, callback);
    }

    public void submitGameProps(
            Activity activity,
            GamePropsInfo gamePropsItem,
            DKCMMdoData mdoItem,
            DKCMYBKData ybkItem,
            IDKSDKCallBack callback) {
        sdkImpl.submitGameProps(activity, gamePropsItem, mdoItem, ybkItem, callback);
    }

    public void submitGamePropsWithExtra(
            Activity activity,
            GamePropsInfo gamePropsItem,
            DKCMMdoData mdoItem,
            DKCMYBKData ybkItem,
            IDKSDKCallBack callback,
            String extraInfo) {
        sdkImpl.submitGamePropsWithExtra(activity, gamePropsItem, mdoItem, ybkItem, callback, extraInfo);
    }

    public void initSdk(Activity activity, boolean debug, SdkMode sdkMode, IDKSDKCallBack callback) {
        log.debug("initSDK  time = " + System.currentTimeMillis());
        currentActivity = activity;
        this.callback = callback;
        debugMode = debug;
        // The platform is prepared with the application context before InitInterceptor decides, so
        // it is ready on both paths.
        SdkEnvironment.getPlatform().prepare(activity.getApplicationContext());
        boolean intercepted = InitInterceptor.intercept(activity, new InitInterceptCallback(this, sdkMode));
        // When intercepted, InitInterceptCallback receives the mode and neither the background
        // task nor initSdkInternal runs here.
        if (!intercepted) {
            // The background task runs on its own thread while initSdkInternal continues on the
            // caller's thread.
            new Thread(new InitBackgroundTask(this, activity)).start();
            initSdkInternal(activity, debug, sdkMode, callback);
        }
    }

    public void setApplication(Application application) {
        sdkImpl.setApplication(application);
    }

    public void attachContext(Context context) {
        sdkImpl.attachContext(context);
    }

    public void bindContextCallback(Context context, IDKSDKCallBack callback) {
        sdkImpl.bindContextCallback(context, callback);
    }

    public void setExtraInfo(Context context, String extraInfo, int status, IDKSDKCallBack callback) {
        sdkImpl.setExtraInfo(context, extraInfo, status, callback);
    }

    public void registerCallback(IDKSDKCallBack callback) {
        sdkImpl.registerCallback(callback);
    }

    public void setActivityCallback(Activity activity, IDKSDKCallBack callback) {
        sdkImpl.setActivityCallback(activity, callback);
    }

    public void setContext(Context context) {
        sdkImpl.setContext(context);
    }

    public void setContextCallback(Context context, IDKSDKCallBack callback) {
        sdkImpl.setContextCallback(context, callback);
    }

    public void queryActivity(Activity activity, IDKSDKCallBack callback)
    {
        sdkImpl.queryActivity(activity, callback);
    }

    public void queryContext(Context context, IDKSDKCallBack callback) {
        sdkImpl.queryContext(context, callback);
    }

    public boolean isSdkReady() {
        return sdkImpl.isSdkReady();
    }

    public ContainerController getStatsManager() {
        // The same controller that initSdkInternal initialises with the activity.
        return containerController;
    }

    public void startSdkFlow(Context context, IDKSDKCallBack callback) {
        sdkImpl.startSdkFlow(context, callback);
    }

    public void exitSdk(Context context, IDKSDKCallBack callback) {
        sdkImpl.exitSdk(context, callback);
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void destroySdk(Context context, IDKSDKCallBack callback) {
        sdkImpl.destroySdk(context, callback);
    }

    RelativeLayout logoLayout = null;
    TextView logoText = null;

    /**
     * Receives the finish messages from scheduleLogoFinish and dismissLogoDialog; built with no
     * looper argument, it binds to the looper of the thread that creates the instance.
     */
    private Handler timerHandler = new LogoTimerHandler(this);
}
