/*
 * Shows banner ads from a game's banner data, either at once or after a delay, through one shared
 * instance. startBanner saves the activity, game data and flags, and takes the delay from the
 * first banner item's interval. If isApi is true it arms a one-shot Timer; otherwise it shows a
 * banner at once. When the timer fires it posts TIMER_MSG_SHOW to BannerHandler, which calls
 * showFromGameData on the handler's thread. showAd gives the chosen item to SuspendWindowManager
 * and cancels any pending timer. startBanner must run first, because showAd reads the saved
 * activity.
 */
package com.bridetra.platform.single.gamedownload;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.bridetra.platform.single.item.BannerItem;
import com.bridetra.platform.single.item.GameData;
import com.bridetra.platform.single.suspend.SuspendWindowManager;
import com.bridetra.platform.single.util.Logger;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BannerAdManager {
	
	Activity activity ;
	//根据Timer和TimerTask处理两次广告间隔一段时间的任务
	private Timer timer;
	private BannerTask timerTask;
	boolean isShown;
	boolean showImmediately;
	private boolean isFullScreen;
	private int delayMillis = 0;	
	private Logger log=Logger.getLogger(BannerAdManager.class.getSimpleName());
	GameData gameData;
	/**
	 * The no-argument Handler constructor binds to the looper of the thread that builds the first
	 * instance, so getInstance has to be called first on a thread that has a looper.
	 */
	private Handler handler = new BannerHandler(this);
	private static BannerAdManager instance;
	 
    /**单例*/ 
    public static synchronized BannerAdManager getInstance() 
    { 
        if (instance == null) 
        { 
            instance = new BannerAdManager(); 
        } 
        return instance; 
    } 
	
	private BannerAdManager() {		
	}
	
	/**
	 * Reads preferences through the activity saved by startBanner, not the one passed in. It shows
	 * the item with the full-screen flag saved there, then drops any pending timer so the same
	 * banner is not shown again on the timer.
	 */
	public void showAd(Activity activity,BannerItem dkAdsBannerGameDataItem,boolean isFull){
		SharedPreferences spShow = this.activity.getSharedPreferences("isShow", Context.MODE_PRIVATE);
		this.isShown = spShow.getBoolean("isView", false);
		isShown = false;
		if(!isShown){
			SuspendWindowManager.getInstance().showAd(activity,dkAdsBannerGameDataItem,this.isFullScreen);
			cancelTimer();
		}
	}
	
	/**
	 * Marks every item with display flag 1 and shows the item at index 1 if there is one, else the
	 * item at index 0. With three items the second one is shown, with one item the first, and with
	 * an empty list nothing is shown.
	 */
	public void showFromGameData(Activity context,
			GameData dkGameData,boolean isApi) {
		List<BannerItem> bannerDataArray = dkGameData.getBannerData().getItems();
		BannerItem newItem = null;
		BannerItem leastItem = null;
		int size = bannerDataArray.size();
		for (int i = 0; i < size; i++) {	
			bannerDataArray.get(i).setDisplayFlag(1);	
			if(i == 0){
				leastItem = dkGameData.getBannerData().getItems().get(i);
			}else if(i == 1) {
				newItem = dkGameData.getBannerData().getItems().get(i);
			}
		}
		if (newItem != null) {
			showAd(context,newItem,isApi);
		} else if(leastItem != null){
			showAd(context,leastItem,isApi);
		}
	}
	public void startBanner(Activity activity,GameData dkGameData,boolean isApi,boolean isFull) {
		this.activity = activity;		
		this.gameData = dkGameData;
		this.showImmediately = isApi ;
		this.isFullScreen = isFull;
		List<BannerItem> dkAdsBannerGameData = dkGameData.getBannerData().getItems();
		if(null!=dkAdsBannerGameData &&dkAdsBannerGameData.size()>0){
			log.debug("dkAdsBannerGameData:"+dkAdsBannerGameData.toString());
			// The first item's interval is in seconds and Timer takes milliseconds, so an interval
			// of 30 gives 30000.
			delayMillis = (dkAdsBannerGameData.get(0).getIntervalSeconds())*1000;
			if(isApi){
				scheduleTimer();
			}else{
				showFromGameData(activity,this.gameData,this.showImmediately);
			}
		}else{
			log.debug("dkAdsBannerGameData:"+"数据为空");
		}	

	}
	
	static final int TIMER_MSG_SHOW = 1;
	
	/**
	 * Cancels first so at most one delayed show is pending. It builds a new Timer each time
	 * because a cancelled java.util.Timer cannot accept new tasks.
	 */
	public void scheduleTimer(){
		cancelTimer();
		timer = new Timer();
		timerTask = new BannerTask();
		timer.schedule(timerTask,delayMillis);
	}

	public void cancelTimer(){
		if(timerTask != null)
		{
			timerTask.cancel();
			timerTask = null;
		}
		if(timer != null)
		{
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	//定时任务，向Handler发送消息以显示广告
	private class BannerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer's background thread, so it only posts a message and the banner is
			// shown on the handler's thread.
			BannerAdManager.this.handler.sendEmptyMessage(TIMER_MSG_SHOW);
		}
	}

}
