package com.bridetra.platform.single.download;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.bridetra.platform.single.gameplus.app.GamePlusServiceHolder;
import com.bridetra.platform.single.gameplus.db.DownloadDao;
import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.gameplus.mode.AidlListener;
import com.bridetra.platform.single.gameplus.service.DownloadService;

import java.util.ArrayList;
import java.util.List;

/**
 * Handler that turns download requests into calls on the owning manager or on the bound download
 * service; message.obj must always be a GPDownloadItemInput.
 */
class DownloadHandler extends Handler {
    final DownloadManager owner;

    DownloadHandler(DownloadManager downloadmanager) {
        super();
        owner = downloadmanager;
    }

    /**
     * Asks the bound service to pause the item; if no service is bound or the remote call fails,
     * the request is only logged and dropped.
     */
    private void pauseDownloadService(GPDownloadItemInput gpdownloaditeminput, AidlListener aidllistener) {
        DownloadService downloadservice = GamePlusServiceHolder.getInstance().getService();
        if (downloadservice != null) {
            owner.logger.debug("pauseDownloadReq \u670D\u52A1\u7ED1\u5B9A\u6210\u529F\uFF01");
            try {
                downloadservice.pauseDownload(gpdownloaditeminput, aidllistener);
                return;
            } catch (RemoteException remoteexception) {
                remoteexception.printStackTrace();
            }
        } else {
            owner.logger.debug("pauseDownloadReq \u670D\u52A1\u7ED1\u5B9A\u5931\u8D25\uFF01");
        }
    }

    /**
     * Wraps the single item in a one-element list because the service queue call takes a list;
     * with no bound service nothing is queued.
     */
    private void addToDownloadQueueService(GPDownloadItemInput gpdownloaditeminput, AidlListener aidllistener) {
        DownloadService downloadservice = GamePlusServiceHolder.getInstance().getService();
        if (downloadservice != null) {
            owner.logger.debug("addToDownloadQueue \u670D\u52A1\u7ED1\u5B9A\u6210\u529F\uFF01");
            try {
                List<GPDownloadItemInput> list = new ArrayList<GPDownloadItemInput>();
                list.add(gpdownloaditeminput);
                downloadservice.addToDownloadQueue(list, aidllistener);
                return;
            } catch (RemoteException remoteexception) {
                remoteexception.printStackTrace();
            }
        } else {
            owner.logger.debug("addToDownloadQueue \u670D\u52A1\u7ED1\u5B9A\u5931\u8D25\uFF01");
        }
    }

    public void handleMessage(Message message) 
    { 
    	// Cast happens before the switch, so every message, including unknown codes, must carry a
    	// GPDownloadItemInput or null.
    	GPDownloadItemInput gpdownloaditeminput = (GPDownloadItemInput)message.obj;
        
    	switch(message.what) {
        case 1: // '\001'
        {        	
            owner.logger.debug((new StringBuilder()).append("startDownload packageName = ").append(gpdownloaditeminput.getPackageName()).append(" apkSize = ").append(gpdownloaditeminput.getApkSize()).toString());
            
            // A local download starts only when the source is allowed and a history record for the
            // game id already exists; every other case falls through to the service queue.
            if(owner.isDownloadAllowed(gpdownloaditeminput.getDownloadSource()))
            {	            	
            	DownloadDao bMgr = DownloadDao.getInstance();        
            	if(bMgr.findByGameId(gpdownloaditeminput.getGameId()) != null)
            	{//下载实体已经存在历史中才允许下载     
    					// Returns here so the item is not also handed to the service queue below.
    					DownloadManager.startDownloadTask(owner, gpdownloaditeminput);
    					return;
            	}
            	         	
            }
            
            addToDownloadQueueService(gpdownloaditeminput, owner.listener);
        }
            break;
        case 2: // '\002'
        {
        	// Re-reads message.obj, which is the same object as gpdownloaditeminput.
        	DownloadManager.queueDownloadTask(owner, (GPDownloadItemInput)message.obj);
        }
        break;
        case 3: // '\003'
        {
        	owner.logger.debug((new StringBuilder()).append("pauseDownload gameid = ").append(gpdownloaditeminput.getGameId()).toString());
            pauseDownloadService(gpdownloaditeminput, owner.listener);
        } 
            return;
        default:
            return;
        }
    }
}
