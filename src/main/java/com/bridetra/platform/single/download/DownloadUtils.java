/*
 * Static helpers for downloads: checking that external storage, free space and an item's required
 * fields allow a download, converting server DownloadItemResponse objects into GPDownloadItemInput
 * items, and resolving download files and apk names. Conversion and file lookup both take the
 * directory from DownloadPathManager. The saved file is named by apkFileName from the package
 * name, so an item for package p is saved as downloadDir/p.apk.
 */
package com.bridetra.platform.single.download;

import android.content.Context;
import android.os.Environment;

import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.gameplus.net.download.DownloadRequest;
import com.bridetra.platform.single.gameplus.response.DownloadItemResponse;
import com.bridetra.platform.single.gameplus.storage.StorageUtil;
import com.bridetra.platform.single.init.SdkEnvironment;
import com.bridetra.platform.single.util.DKStringUtil;
import com.bridetra.platform.single.util.KeyUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadUtils 
{
	/**
	 * 检查下载先决条件：sdcard、剩余空间、关键字段
	 * @param downloadItem
	 * @return 错误码，条件满足时返回 -1
	 */
	public static int checkDownloadPrecondition(GPDownloadItemInput downloadItem)
	{
	        File rootPath;
	        File appDirPath;
	        long availableSpace;
	        long fileSize;
	        // Checks run in a fixed order and the first failure decides the code, so storage that
	        // is not mounted gives 1003 before any field is looked at.
	        if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
	        {//无sdcard
	            return 1003;
	        }
	        
	        rootPath = Environment.getExternalStorageDirectory();

	        appDirPath = new File(rootPath.getAbsolutePath() + "/" + KeyUtil.ROOT_DIR);
	        if(!appDirPath.exists())
	        {//创建应用目录
	            // The app directory is created as a side effect of the check; the mkdirs result is
	            // ignored, so a failed creation does not change the returned code.
	            appDirPath.mkdirs();
	        }

	        availableSpace = StorageUtil.getAvailableSpace();
	        fileSize = downloadItem.getApkSize();
	        // A size of zero or less skips the space test, so an item of unknown size passes it;
	        // with 500 bytes free, a 500-byte apk fails with 1002 because equal space counts as
	        // too little.
	        if(fileSize > 0L && availableSpace <= fileSize)
	        {//空间不足        	
	            return 1002;
	        }
	        if(DKStringUtil.isEmpty(downloadItem.getDownloadUrl()))
	        {//下载url错误        	
	            return 2000;
	        }
	        if(DKStringUtil.isEmpty(downloadItem.getPackageName()))
	        {//包名        	
	            return 2002;
	        }
	        if(DKStringUtil.isEmpty(downloadItem.getGameId()))
	        {//gameId        	
	            return 2001;
	        }
	        // File info must be non-empty and the file version positive, so version 0 fails with
	        // 2003.
	        if(DKStringUtil.isEmpty(downloadItem.getFileInfo()) || downloadItem.getFileVersion() <= 0)
	        {//文件信息错误        	
	        	return 2003;
	        }
	        
	        return -1;
	}

    /**
     * 开始下载链接
     */
    public static void startDownload(Context context, String token, String downloadURL, boolean isDebug){
        if (DKStringUtil.isEmpty(token)) {
            return ;
        }
        if(DKStringUtil.isEmpty(downloadURL)){
            return ;
        }
        // Both token and URL must be non-empty, otherwise the method returns without sending
        // anything; the reply is handled by StartDownloadCallback.
        new DownloadRequest().prepare(token, downloadURL, true, new StartDownloadCallback()).execute();
    }
    
    public static boolean isDownloadBlocked(Context context, String token, String pcode, String channelNo){
        return false;
    }
    
    public static List<GPDownloadItemInput> toDownloadItems(
            List<DownloadItemResponse> downloadItemResponses) {
        List<GPDownloadItemInput> downloadItems = new ArrayList<GPDownloadItemInput>();
        for (int i = 0; i < downloadItemResponses.size(); i++) {
            downloadItems.add(DownloadUtils.toDownloadItem(downloadItemResponses.get(i)));
        }
        return downloadItems;
    }
    
    public static GPDownloadItemInput toDownloadItem(DownloadItemResponse source){
        if(source == null)
            return null;
        GPDownloadItemInput target = new GPDownloadItemInput();
    	   
        target.setGameId(source.getGameId());		  
        target.setGameName(source.getGameName());
        target.setPackageName(source.getPackageName()); 
        
        target.setIconUrl(source.getIconUrl());
            
        // The directory comes from the SDK environment's context rather than from the caller.
        target.setSavePath(DownloadPathManager.getInstance(SdkEnvironment.getInstance().
                getContext()).getDownloadDir() +
                "/" + apkFileName(source.getPackageName()));
           
        target.setDownloadUrl(source.getDownloadUrl());       
        target.setFileName(apkFileName(source.getPackageName()));
        
        // An empty total size stores 0 and empty text; otherwise "2048" gives size 2048 and text
        // "2048", and a non-numeric or out-of-int-range string throws NumberFormatException from
        // Integer.parseInt.
        String totalSize = "";
        if(DKStringUtil.isEmpty(source.getTotalSize()))
            target.setTotalSize(0L);
        else{
            target.setTotalSize(Integer.parseInt(source.getTotalSize()));
            totalSize = source.getTotalSize();
        }
            
        target.setTotalSizeText(totalSize);
        target.setVersionName(source.getVersionName());
       
        // A missing update time becomes 0; a present one is parsed as an int under the same rules
        // as the size.
        int updateTime = 0;
        if(!DKStringUtil.isEmpty(source.getUpdateTime()))
            updateTime = Integer.parseInt(source.getUpdateTime());
        target.setUpdateTime(updateTime);       

        target.setVersionCode(source.getVersionCode());    
        target.setGameType(source.getGameType());
        target.setChannelType(source.getChannelType());
        target.setPcode(source.getPcode());
        target.setCategory(source.getCategory());
        target.setDescription(source.getDescription());
        target.setExtra(source.getExtra());
        return target;
    }
    
    public static File getDownloadFile(Context context, String filename)
    {
        String downloadDir = DownloadPathManager.getInstance(context).getDownloadDir();
        File downloadDirFile = new File(downloadDir);
        // Creates the download directory if it is absent; the returned file itself is not created.
        if(!downloadDirFile.exists())
            downloadDirFile.mkdirs();
        
        return new File(downloadDirFile, filename);
    }
    
    public static String apkFileName(String gamePackageName) {
		// An empty package name yields an empty name, not ".apk"; "com.example.game" gives
		// "com.example.game.apk".
		if(DKStringUtil.isEmpty(gamePackageName)){
			return "";
		}else{
			return gamePackageName + ".apk";
		}
    }
}
