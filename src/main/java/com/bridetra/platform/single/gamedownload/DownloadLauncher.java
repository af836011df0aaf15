/*
 * Starts game downloads through one shared instance that holds the current target game. Callers
 * set the game with setGameData or setGameDataWithFlag. checkDownLoad records the download type
 * and returns true when it has already dealt with the request by showing a toast, installing a
 * finished APK or resuming a saved download. startDownload either opens DKStartDownloadActivity or
 * starts the download directly, and downloadGame starts it and reports statistics. Both read
 * gameData, and the statistics use the type saved by the last checkDownLoad call, so those setters
 * and checkDownLoad must come first.
 */
package com.bridetra.platform.single.gamedownload;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import com.bridetra.platform.single.download.DownloadManager;
import com.bridetra.platform.single.download.DownloadPathManager;
import com.bridetra.platform.single.download.DownloadUtils;
import com.bridetra.platform.single.gameplus.db.DownloadDao;
import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.gameplus.util.ApkChecker;
import com.bridetra.platform.single.init.SdkEnvironment;
import com.bridetra.platform.single.item.DownloadGameData;
import com.bridetra.platform.single.item.GameData;
import com.bridetra.platform.single.network.ConnectManager;
import com.bridetra.platform.single.network.NetworkUtil;
import com.bridetra.platform.single.statistics.StatisticsAgent;
import com.bridetra.platform.single.suspend.DownloadDialog;
import com.bridetra.platform.single.ui.DKStartDownloadActivity;
import com.bridetra.platform.single.util.KeyUtil;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.OperatorInfo;
import com.bridetra.platform.single.util.ResourceUtil;

import java.io.File;

public class DownloadLauncher {
	private Logger log=Logger.getLogger(DownloadLauncher.class.getSimpleName());
	private int downloadType ;
	private DownloadGameData gameData;
	private static DownloadLauncher instance;
	/**
	 * Static, so one flag is shared by every caller; it is passed to DKStartDownloadActivity.
	 */
	private static int dialogFlag = 1; 
	private GameData currentGame;
	private boolean isDialog;
	private DownloadDialog callback;
	
	public static synchronized DownloadLauncher getInstance() {
		if (instance == null) {
			instance = new DownloadLauncher();
		}
		// Every call resets the flag to 1, so a flag from setGameDataWithFlag lasts only until the
		// next getInstance call.
		dialogFlag = 1;
		return instance;
	}
	
	/** The game's apk size in bytes, or 0 when its data gives no number. */
	public static long apkSize(DownloadGameData game) {
		try {
			// parseLong throws NumberFormatException for null, empty or non-integer text, so
			// "1048576" gives 1048576 while "" or "12.5" gives 0.
			return Long.parseLong(game.getApkSize());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	
	/**
	 * Picks the event name and report code for the download type saved by checkDownLoad; a type
	 * that matches none of the branches reports nothing.
	 */
	private void reportStatistic(Context context, String gameId ) {
		
		log.debug("statisticDownLoad  gameid = "+gameId+" mType = " + downloadType);
		if(downloadType == OperatorInfo.TYPE_ADS_PRIMARY ){
			StatisticsAgent.getInstance().onEvent("ads_download", gameId, "", 2);
			StatisticsAgent.getInstance().report(context, "10007", gameId);
	     }else if(downloadType == OperatorInfo.TYPE_ADS_SECONDARY ){
	    	StatisticsAgent.getInstance().onEvent("ads_download", gameId, "", 1);
	    	StatisticsAgent.getInstance().report(context, "10007", gameId);
		}else if(downloadType == OperatorInfo.TYPE_INNER_ADS ){
			StatisticsAgent.getInstance().onEvent("inads_download", gameId, "", 1);
			StatisticsAgent.getInstance().report(context, "10008", gameId);
		}else if(downloadType == OperatorInfo.TYPE_NOTICE ){
			StatisticsAgent.getInstance().onEvent("notice_download", gameId, "", 1);
			StatisticsAgent.getInstance().report(context, "10009", gameId);
		}else if(downloadType == OperatorInfo.TYPE_GAME_CENTER ){
			StatisticsAgent.getInstance().onEvent("", gameId, "", 1);
			StatisticsAgent.getInstance().report(context, "10004", gameId);
		}else if(downloadType == OperatorInfo.TYPE_SINGLE_GAME ){
			StatisticsAgent.getInstance().onEvent("statistics_single_game_download", gameId, "", 2);
			StatisticsAgent.getInstance().report(context, "10004", gameId);
		}else if(downloadType == OperatorInfo.TYPE_PUSH) {			
			StatisticsAgent.getInstance().onEvent("", gameId, "", 1);
			StatisticsAgent.getInstance().report(context, "10004", gameId);
		}else if(downloadType == OperatorInfo.TYPE_EXIT){
			StatisticsAgent.getInstance().onEvent("", gameId, "", 1);
			StatisticsAgent.getInstance().report(context, "10004", gameId);
		}
	}
	
	
	private void startDownloadActivity(Context context) {
		Intent intent = new Intent();
		// FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context, DKStartDownloadActivity.class);
		intent.putExtra("intent_data_dk_down_load_game_data",gameData);
		intent.putExtra("intent_data_dk_down_load_game_type", downloadType);
		intent.putExtra("intent_data_dk_down_load_game_flag", dialogFlag);
		context.startActivity(intent);
		// Closes the dialog that requested the download once the download screen has been
		// launched.
		if(callback != null){
			callback.dismiss();
		}
	}
	
	
	public void startDownload(Context context) {
		//获取到的游戏还在下载或者已经下载完成
		if (DownloadManager.handleExistingDownload(context, 
				DownloadManager.getDownloadEntity(gameData.getDownloadUrl())))
		{	
			return ;
		}
		
		currentGame = SdkEnvironment.getInstance().getGameData();
		// The direct path needs the current game's download mode to be 0 and a Wi-Fi connection;
		// in every other case, including no current game, the download screen handles it.
		if(currentGame == null || currentGame.getDownloadMode() != 0 || !ConnectManager.isWifiConnected(context)){
			startDownloadActivity(context);
			return ;
		}
		String url  = gameData.getDownloadUrl();
		String packageName  = gameData.getPackageName();
		long size = apkSize(gameData);
			// All three checks must pass: a size of "0" or an unparsable size fails here and only
			// shows an error toast. The raw size string from the game data is passed on below, not
			// the parsed number.
			if(url != null&&packageName !=null&&size >0){
				DownloadManager.startDownload(context, gameData.getPackageName(),gameData.getGameName(),gameData.getGameId(),gameData.getApkSize(),gameData.getDownloadUrl(),gameData.getIconUrl());
			}else {
				Toast.makeText(context, "下载参数不正确", Toast.LENGTH_LONG).show();
			}
	}
	
	/**
	 * Replaces the target game and the dialog to dismiss but leaves dialogFlag as it is.
	 */
	public void setGameData(DownloadDialog  callback,DownloadGameData dkGameData,boolean isDialog){
		this.gameData = dkGameData;
		this.callback = callback;
		this.isDialog = isDialog;
		log.debug("setGameData mDLData = " + gameData+" mIsDialog = "+this.isDialog);
	}
	
	
	/**
	 * Also sets the static dialogFlag; the next getInstance call resets it to 1.
	 */
	public void setGameDataWithFlag(DownloadDialog  callback,DownloadGameData dkGameData,boolean isDialog,int flag){
		this.gameData = dkGameData;
		this.callback = callback;
		this.isDialog = isDialog;
		dialogFlag = flag; 
		log.debug("setGameData mDLData = " + gameData+" mIsDialog = "+this.isDialog);
	}
	
	
	/**
	 * Returns true when the request has been dealt with here, and false when the caller should go
	 * on to a fresh download. The download type is recorded only after the gameId and installed
	 * checks pass.
	 */
	public boolean checkDownLoad(Context context, String gameId, String apkName,
			String size, String packageName,int versionCode,int type) {
		//判断作为的空值是否为null，避免空指针
		if (gameId == null || "".equals(gameId)) {
			Toast.makeText(context, ResourceUtil.getString(context, "dk_game_data_get_fail"), Toast.LENGTH_SHORT).show();			
		    return true;
		}
		
		// Stops when this package is already installed at the given versionCode.
		if(KeyUtil.isInstalled(context, packageName, versionCode)){
			Toast.makeText(context, ResourceUtil.getString(context, "dk_txt_game_installed"), Toast.LENGTH_SHORT).show();	
			return true;
		}
		
		// Saved for reportStatistic, which downloadGame calls later.
		downloadType = type;
		log.debug("checkDownLoad mType = " + downloadType);
		if(downloadType == OperatorInfo.TYPE_ADS_PRIMARY ){
			StatisticsAgent.getInstance().onEvent("", gameId, "", 2);
			StatisticsAgent.getInstance().report(context, "", gameId);
	     }else if(downloadType == OperatorInfo.TYPE_ADS_SECONDARY ){
	    	StatisticsAgent.getInstance().onEvent("", gameId, "", 1);
	    	StatisticsAgent.getInstance().report(context, "", gameId);
		}else if(downloadType == OperatorInfo.TYPE_INNER_ADS ){
			StatisticsAgent.getInstance().onEvent("", gameId, "", 1);
			StatisticsAgent.getInstance().report(context, "", gameId);
		}else if(downloadType == OperatorInfo.TYPE_NOTICE ){
			StatisticsAgent.getInstance().onEvent("notice_pv", gameId, "", 1);
			StatisticsAgent.getInstance().report(context, "", gameId);
		}else if(downloadType == OperatorInfo.TYPE_GAME_CENTER ){
			StatisticsAgent.getInstance().onEvent("", gameId, "", 1);
			StatisticsAgent.getInstance().report(context, "", gameId);
		}else if(downloadType == OperatorInfo.TYPE_SINGLE_GAME) {
			StatisticsAgent.getInstance().onEvent("agame_pv", gameId, "", 2);
			StatisticsAgent.getInstance().report(context, "", gameId);
		}else if(downloadType == OperatorInfo.TYPE_PUSH){
			StatisticsAgent.getInstance().onEvent("", gameId, "", 1);
			StatisticsAgent.getInstance().report(context, "", gameId);
		}else if(downloadType == OperatorInfo.TYPE_EXIT){
			StatisticsAgent.getInstance().onEvent("", gameId, "", 1);
			StatisticsAgent.getInstance().report(context, "", gameId);
		}
		
		File storageRoot = Environment.getExternalStorageDirectory();
		String apkPath =  DownloadPathManager.getInstance(SdkEnvironment.getInstance().getContext()).getDownloadDir() +"/"+DownloadUtils.apkFileName(gameId);
		File file = new File(apkPath);
		log.debug("checkDownLoad file_path = "+storageRoot+" file_apk = " + file+"apksize = " + size);
		// The size text is parsed only when the file exists; the file must match its byte count
		// exactly. For example, "2048" and a 2048-byte file go on to the APK check, while a file
		// of any other length is kept and the method goes on.
		if(file.exists()&&file.length() == Long.valueOf(size)){
			if(ApkChecker.isValidApk(apkPath, context)){
				KeyUtil.installApk(context, file);
				return true;
			}else{
				// A file of the right size that is not a valid APK is deleted, so the next call
				// does not try it again.
				file.delete();
			}
		}
			
		// With no network it shows a toast and returns true, so the caller does not start a
		// download.
		if(NetworkUtil.isNetworkAvailable()){
			//查询数据库中的下载记录，状态为2时直接开始下载
			 GPDownloadItemInput record = DownloadDao.getInstance().findByGameId(gameId);
	         if(record != null&&record.getState() == 2) {
	        	 String iconUrl = record.getIconUrl();
	        	 String gameName = record.getGameName();
	        	 String downloadUrl = record.getDownloadUrl();
	        	 String recordPackageName = record.getPackageName();
	        	 long apkSize = record.getApkSize();
	        	 String version = record.getVersion();
	        	 long current = record.getCurrentSize();
	        	// Resumes with the saved record's values rather than the arguments; the record's
	        	// size is passed as text.
	        	DownloadManager.startDownload(context, recordPackageName,
	        			gameName, gameId, apkSize + "",
	                downloadUrl, iconUrl); 
	            log.verbose("startDownload  dbInfo2:"+ record  + 
	        			"\niconUrl:" + iconUrl + " gameid:"+gameId+" apkname:" + apkName + " gamename2:" + gameName +
	        			  " downloadUrl2:" + downloadUrl + " packageName:" + recordPackageName + " apkSize:" + apkSize + " version:" + version + " current:" + current);
	        	return true;
			 }
		}else{
			Toast.makeText(context, ResourceUtil.getString(context, "dk_payment_error_2003"), Toast.LENGTH_SHORT).show();		
			return true;
		}
		// Reached when a network is present and there is no saved record in state 2.
		return false;		
	}
	
	/**
	 * Does nothing if apkName, gameId or downloadUrl is null. An unparsable size goes to
	 * DownloadManager as "0".
	 */
	public void downloadGame(Context context) {
		String smallIconUrl = gameData.getIconUrl();
		String apkName = gameData.getApkName();
		String gameId = gameData.getGameId();
		String gameName = gameData.getGameName();		
		String downloadUrl = gameData.getDownloadUrl();		
		String packageName = gameData.getPackageName();		
		long size = apkSize(gameData);
		if(apkName != null&&gameId != null&&downloadUrl != null){
			if(NetworkUtil.isNetworkAvailable()){
				GPDownloadItemInput dbInfo = DownloadDao.getInstance().findByGameId(gameId);
		        // A saved record in state 2 only shows a "download running" toast, so a second
		        // download is not started.
		        if(dbInfo != null&&dbInfo.getState() == 2) {
		        	Toast.makeText(context, ResourceUtil.getString(context, "dk_txt_download_running"), Toast.LENGTH_SHORT).show();
		        	return ;
		        }
		        DownloadManager.startDownload(context,packageName,gameName,gameId,size+"",downloadUrl,smallIconUrl);	
		        // Reported only after the download call, using the type saved by the last
		        // checkDownLoad call.
		        reportStatistic(context, gameId);
			}else{
				Toast.makeText(context, ResourceUtil.getString(context, "dk_payment_error_2003"), Toast.LENGTH_SHORT).show();			    	
			}			
		}
	}

}
