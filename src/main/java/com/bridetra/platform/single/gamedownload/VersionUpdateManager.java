/*
 * Keeps local and server lists of white-listed game packages in step with the server, through one
 * shared instance. start clears both lists and sends the white-list request, tagged 299. onResult
 * for 299 stores the returned packages with their MD5s in localPackages and, if there are any,
 * uploads them with tag 300. onResult for 300 takes the reply as serverPackages and removes
 * downloads in state 5. setState records progress in the static mState, calls Callback.onDone and
 * posts onChange to every listener on the main thread. addNewlyInstalledPackage and removePackage
 * update both lists after an install or removal.
 */
package com.bridetra.platform.single.gamedownload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.arialyy.aria.core.download.DownloadEntity;
import com.bridetra.platform.single.download.DownloadManager;
import com.bridetra.platform.single.gameplus.db.DownloadDao;
import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.gameplus.util.ApkChecker;
import com.bridetra.platform.single.init.SdkEnvironment;
import com.bridetra.platform.single.network.PayCallback;
import com.bridetra.platform.single.network.RequestManager;
import com.bridetra.platform.single.network.response.BaseResponse;
import com.bridetra.platform.single.network.response.PackageListResponse;
import com.bridetra.platform.single.request.RequestBuilder;
import com.bridetra.platform.single.util.KeyUtil;
import com.bridetra.platform.single.util.Logger;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VersionUpdateManager implements PayCallback,DownloadObserver {
	private Logger log=Logger.getLogger(VersionUpdateManager.class.getSimpleName());	
	public JSONArray whiteList;
	public PackageListResponse localPackages = new PackageListResponse();
	public PackageListResponse serverPackages = new PackageListResponse();
	private static VersionUpdateManager instance;
	Context context = null;
	public static final int STATE_NONE = -1;
	public static final int STATE_REQUESTING_WHITELIST = 0;
	public static final int STATE_WHITELIST_RECEIVED = 1;
	public static final int STATE_WHITELIST_ERROR = 2;
	public static final int STATE_UPLOADING_VERSIONS = 3;
	public static final int STATE_COMPLETE = 4;
	public static final int STATE_UPDATE_ERROR = 5;
	public static final int STATE_UPDATED = 6;
	/**
	 * In the code shown, only setState writes it. isInWhiteList and getPackageCount answer only
	 * once it is STATE_COMPLETE or STATE_UPDATED.
	 */
	public static int mState = STATE_NONE;
	private Callback mCallback = null;
	/**
	 * setState notifies these on the main thread.
	 */
	List<Listener> listeners = new ArrayList<Listener>();

	public static interface Callback {
		public void onDone();
	}

	public static interface Listener {
		public void onChange();
	}

	private VersionUpdateManager() {
		init();
	}

	public static VersionUpdateManager getInstance() {
		if (instance == null) {
			instance = new VersionUpdateManager();
		}
		return instance;
	}

	public void clearCallback() {
		this.mCallback = null;
	}

	private void uploadVersions(PayCallback callback) {
		setState(STATE_UPLOADING_VERSIONS);
		JSONArray jsonList = new JSONArray();
		try {			
			// Each local package becomes a JSON object with pkgname, version, versionint and
			// apkMd5 entries.
			for (PackageListResponse.PackageItem item :VersionUpdateManager.this.localPackages.packages) {
				JSONObject jsonItem = new JSONObject();
				jsonItem.put("pkgname", item.packageName);
				jsonItem.put("version", item.version);
				jsonItem.put("versionint", item.versionCode);
				jsonItem.put("apkMd5", item.apkMd5);
				jsonList.put(jsonItem);
			}
		} catch (Exception e) {
			// The error state is set, but the request below is still sent with the items added
			// before the exception.
			setState(STATE_UPDATE_ERROR);
			e.printStackTrace();
		}
		String requestJson = RequestBuilder.getInstance().buildPackageUploadRequest(jsonList);
		// Tag 300 comes back as the type in onResult or onError, which routes the reply.
		RequestManager.getInstance().sendRequest("http://gamesdk.example/standalone/gameVersionUpdate", 300, requestJson, callback);
	}

	private void requestWhiteList(JSONArray whiteList, PayCallback callback) {
		setState(STATE_REQUESTING_WHITELIST);
		String requestJson = RequestBuilder.getInstance().buildPackageSyncRequest(whiteList);
		RequestManager.getInstance().sendRequest("http://gamesdk.example/standalone/gameWhiteList", 299, requestJson, callback);
	}

	private void init() {
		DownloadManager.init(new DownloadInitCallback(this));
	}

	/**
	 * Sends a request again by its tag: 299 repeats the white-list request and 300 repeats the
	 * upload; any other value does nothing.
	 */
	public void handleMessage(int what) {		
		switch (what) {
		case 299:
			JSONArray tempPkg;
		    if(SdkEnvironment.getInstance().whiteListJson==null){
		    	tempPkg = new JSONArray();
		    }else{
		    	tempPkg = SdkEnvironment.getInstance().whiteListJson;
		    }
			requestWhiteList(tempPkg, this);
			break;
		case 300:
			uploadVersions(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onError(int type, int what, int arg1, String url) {
		// Maps each request tag to its own error state; other tags leave the state unchanged.
		if (type == 299) {
			setState(STATE_WHITELIST_ERROR);
		} else if (type == 300) {
			setState(STATE_UPDATE_ERROR);
		}

	}

	@Override
	public void onResult(int type, BaseResponse result, int e) {
		if (type == 299) {
		 PackageListResponse pkgs = (PackageListResponse) result; 			            
			if (pkgs != null) {
				try {
					 for (int i = 0; i < pkgs.packages.size(); i++) {
						PackageListResponse.PackageItem item = pkgs.packages.get(i);
					  DownloadEntity entity = DownloadManager.getDownloadEntity(item.downloadUrl);
					  // The MD5 comes from the download entity for the item's URL; with no entity
					  // it is null and is sent that way in the upload.
					  if(entity != null)
						  item.apkMd5 = entity.getMd5Code();
					  else
						  item.apkMd5 = null;
						// Items are appended, and only start clears the list, so a second 299
						// reply without start adds to the first.
						localPackages.packages.add(item);
					}
					// With no packages there is nothing to upload, so the sync ends as complete.
					if (localPackages.packages.size() > 0) {
						log.debug("tag 299 send to 300");
						uploadVersions(this);
					} else {
						setState(STATE_COMPLETE);
					}
				} catch (Exception e2) {
					setState(STATE_WHITELIST_ERROR);
					e2.printStackTrace();
				}
			} else {
				setState(STATE_WHITELIST_ERROR);
			}
		} else if (type == 300) {
			PackageListResponse pkgsTemp = (PackageListResponse) result;			
			if (pkgsTemp != null) {
				try {
					// The server reply replaces the previous list as a whole.
					serverPackages = pkgsTemp;
					for(int i = serverPackages.packages.size() -1 ;i >=0;i--){
						PackageListResponse.PackageItem item = serverPackages.packages.get(i);
						Bundle out = new Bundle();
						// queryState writes the download state into out; downloads in state 5 are
						// removed, and all other states are kept.
						if(DownloadManager.queryState("", item.downloadUrl, out)){
							int state = out.getInt("state");
							if(state != 1){
								if(state == 5){
									DownloadManager.removeDownload(item.downloadUrl);
								}
							}
						}				
					}
					setState(STATE_COMPLETE);
				} catch (Exception e2) {
					e2.printStackTrace();
					setState(STATE_UPDATE_ERROR);
				}
			} else {
				setState(STATE_UPDATE_ERROR);
			}
		}	
	}

	@Override
	public void onProgress(long readLength, long countLength, int type) {
	}

	@Override
	public void onContextReady(Context context) {
	}

	//将新安装的应用加入本地列表
	public void addNewlyInstalledPackage(Context context,String pkgname) {
		// Adds or refreshes a package after it is installed, reading its label and version from
		// PackageManager and its MD5 from the saved download record. If the package cannot be
		// read, the exception is caught and neither list nor the state changes.
		log.debug("addNewlyInstalledPackage:"+pkgname);
		PackageListResponse response=new PackageListResponse();
		PackageListResponse.PackageItem item = response.new PackageItem();
		item.packageName = pkgname;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packInfo = pm.getPackageInfo(pkgname, 0);
			ApplicationInfo ai = pm.getApplicationInfo(item.packageName, 0);
			item.appName = pm.getApplicationLabel(ai);
			item.versionName = packInfo.versionName;
			item.versionCode = String.valueOf(packInfo.versionCode);
			item.channelId = null;
			GPDownloadItemInput dbInfo=DownloadDao.getInstance().findByPackageName(context, item.packageName);
			if (dbInfo != null) {
				item.apkMd5 = dbInfo.getMd5();
			} else {
				item.apkMd5 = null;
			}
			// Stops after the first match, because removing inside a for-each and then going on
			// would throw ConcurrentModificationException.
			for(PackageListResponse.PackageItem tem:serverPackages.packages){
				  if(pkgname.equals(tem.packageName)){
					  serverPackages.packages.remove(tem);
					  break;
				  }
			}
			  // An existing entry is replaced by a fresh one at the end of the list, and the
			  // method returns at once so the loop does not go on after the change.
			  for(PackageListResponse.PackageItem tem:localPackages.packages){
				  if(pkgname.equals(tem.packageName)){
					    localPackages.packages.remove(tem);
					    localPackages.packages.add(item);
					    setState(STATE_UPDATED);
						return;
				  }
			  }
			  localPackages.packages.add(item);
			  setState(STATE_UPDATED);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	@Override
	public void onStateChanged(PayCallback.CallbackItem callbackItem, int type) {
	}
	
	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public boolean isInWhiteList(String packageName) {
		// Before the sync reaches COMPLETE or UPDATED it answers false for every package.
		if (mState == STATE_COMPLETE || mState == STATE_UPDATED) {
			for (PackageListResponse.PackageItem item : serverPackages.packages) {
				if (packageName.equals(item.packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	@SuppressLint("NewApi")
	public boolean queryDownloadState(String saveDir,String channelId,Bundle out) {
	   
		 // Looks for external storage/saveDir/channelId.apk together with the download record for
		 // channelId. If both exist it writes the state and percent into out and returns true;
		 // otherwise it returns false and leaves out as it was.
		 int state = 0;
         String r_dir;
         String filePath;
         File destFile;
         File localPath;
            r_dir=Environment.getExternalStorageDirectory().getAbsolutePath();			
				 localPath=new File(r_dir+File.separator+saveDir);
				 if(localPath.isDirectory()){
				    	filePath=localPath.getAbsolutePath()+File.separator+channelId+".apk";
		                destFile=new File(filePath);		                
		            	if(destFile.isFile()){
	        		       GPDownloadItemInput tempData=DownloadDao.getInstance().findByGameId(channelId);
		                    if(tempData !=null){
		                        // The length is a long, so the product is computed in long before
		                        // the cast. For example, 512000 bytes of 1024000 gives 50.
		                        int downloadPercent = (int) (destFile.length() * 100
			          					/ tempData.getTotalSize());
		                       state=tempData.getState();
		                       // A file that has reached 100 percent is reported as state 1,
		                       // whatever the record holds.
		                       state=downloadPercent==100?1:state;
		                       out.putInt("state", state);  
         		              out.putInt("percent", downloadPercent);   
         		               return true;
		                    }
	        	        }	        	        
	                 }	               
		return false;
	}

	public int getPackageCount() {
		if(mState==STATE_COMPLETE||mState==STATE_UPDATED){
			return serverPackages.packages.size();
		}
		// -1 means the sync has not reached COMPLETE or UPDATED.
		return -1;
	}

	public void setState(int state) {
		log.debug("setState state = "+state+" mState = "+mState);
		// With a callback set, STATE_UPDATED calls onDone without storing the state, so mState
		// keeps its earlier value. Without a callback, the else branch below stores it.
		if (state == STATE_UPDATED&&null!=mCallback) {
					mCallback.onDone();
		} else if (state != mState) {
			mState = state;
			if (mState == STATE_UPDATE_ERROR || mState == STATE_COMPLETE
					|| mState == STATE_WHITELIST_ERROR) {
				if(null!=mCallback){
					mCallback.onDone();
				}				
			}
		}
		// Listeners are notified on every call, even when the state did not change, and always on
		// the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listeners.size() > 0) {
					for (final Listener listener : listeners) {
						listener.onChange();
					}
				}

			}
		});

	}
	
	public void start(Context context) {
		this.context = context;
		// Clearing both lists first lets each sync start from scratch.
		localPackages.packages.clear();
		serverPackages.packages.clear();
		JSONArray tempPkg;
	    if(SdkEnvironment.getInstance().whiteListJson==null){
	    	tempPkg = new JSONArray();
	    }else{
	    	tempPkg = SdkEnvironment.getInstance().whiteListJson;
	    }
	    whiteList = tempPkg;
		// The white-list request is sent with SdkEnvironment's whiteListJson, or with an empty
		// array when that is null.
		getInstance().requestWhiteList(whiteList, this);
	}

	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	@SuppressLint("NewApi")
	public void removePackage(final String packageName) {
		if(!serverPackages.packages.isEmpty()){
			 int si= serverPackages.packages.size();
			 // Only the first matching server entry is removed.
			 for(int i = si -1 ;i >=0;i--){
				 PackageListResponse.PackageItem temp = serverPackages.packages.get(i);
				  if(packageName.equals(temp.packageName)){
					  serverPackages.packages.remove(temp);
					  break;
				  }
			 }
		}
		if(!localPackages.packages.isEmpty()){
			// Walking from the end lets every matching local entry be removed by index without
			// skipping any.
			for(int i = localPackages.packages.size() - 1 ;i >=0;i--){
				PackageListResponse.PackageItem temp = localPackages.packages.get(i);
				  if(packageName.equals(temp.packageName)){
					  localPackages.packages.remove(i);
				  }
			  }
		}		
		setState(STATE_UPDATED);
	}
	
	
	public List<String> getDownloadedApks(){
		String saveDir=KeyUtil.DOWNLOAD_DIR;
		String r_dir;
		File localPath;
		List<String> list = new ArrayList<String>();
        
		r_dir=Environment.getExternalStorageDirectory().getAbsolutePath();
		localPath=new File(r_dir+File.separator+saveDir);
        list.clear();
		if(localPath.isDirectory()){
			
			
			// The filter is used only to fill the list; the array it returns is ignored. The APK
			// check uses the context saved by start.
			localPath.listFiles(new FileFilter(){

				@Override
				public boolean accept(File file) {
					if(!file.isDirectory()){
						if(ApkChecker.isValidApk(file.getAbsolutePath(), VersionUpdateManager.this.context)){
							// replace removes every ".apk" in the name, so "game.apk" gives
							// "game"; an empty name is skipped.
							String name=file.getName().replace(".apk", "");
							if(name!=null&&!"".equals(name))
							list.add(name);
							return true;
						}
					}
					return false;
				}
		
			});			
		}
		
		return list;
	}
}
