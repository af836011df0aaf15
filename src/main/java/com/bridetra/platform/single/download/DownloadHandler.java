/*
 * Dispatches download commands posted to a Handler for a DownloadManager, with the item carried in
 * message.obj: what 1 starts a download, 2 queues one and 3 pauses one. A start runs in-process
 * through DownloadManager only when the manager allows the item's source and the DAO already holds
 * a record for its game id. Otherwise the start, like every pause, is forwarded with the owner's
 * listener to the DownloadService held by GamePlusServiceHolder. When no service is bound, or the
 * remote call throws, the request is only logged or its stack trace printed, and then dropped.
 */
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

class DownloadHandler extends Handler {
    final DownloadManager owner;

    DownloadHandler(DownloadManager owner) {
        this.owner = owner;
    }

    /**
     * A null service or a RemoteException ends the call with only a log line or a stack trace, so
     * the caller gets no failure signal and the pause is not retried.
     */
    private void pauseDownloadService(GPDownloadItemInput item, AidlListener listener) {
        DownloadService service = GamePlusServiceHolder.getInstance().getService();
        if (service != null) {
            owner.logger.debug("pauseDownloadReq \u670D\u52A1\u7ED1\u5B9A\u6210\u529F\uFF01");
            try {
                service.pauseDownload(item, listener);
                return;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            owner.logger.debug("pauseDownloadReq \u670D\u52A1\u7ED1\u5B9A\u5931\u8D25\uFF01");
        }
    }

    private void addToDownloadQueueService(GPDownloadItemInput item, AidlListener listener) {
        DownloadService service = GamePlusServiceHolder.getInstance().getService();
        if (service != null) {
            owner.logger.debug("addToDownloadQueue \u670D\u52A1\u7ED1\u5B9A\u6210\u529F\uFF01");
            try {
                // The service API takes a list, so the single item is wrapped in a one-element
                // list.
                List<GPDownloadItemInput> list = new ArrayList<GPDownloadItemInput>();
                list.add(item);
                service.addToDownloadQueue(list, listener);
                return;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            owner.logger.debug("addToDownloadQueue \u670D\u52A1\u7ED1\u5B9A\u5931\u8D25\uFF01");
        }
    }

    public void handleMessage(Message message) 
    { 
    	// The cast runs before the switch, so every message, even one with an unknown what code,
    	// must carry a GPDownloadItemInput or null in obj.
    	GPDownloadItemInput item = (GPDownloadItemInput)message.obj;
        
    	switch(message.what) {
        case 1:
        {        	
            owner.logger.debug("startDownload packageName = " + item.getPackageName() + " apkSize = " + item.getApkSize());
            
            if(owner.isDownloadAllowed(item.getDownloadSource()))
            {	            	
            	DownloadDao dao = DownloadDao.getInstance();        
            	if(dao.findByGameId(item.getGameId()) != null)
            	{//下载实体已经存在历史中才允许下载     
    					DownloadManager.startDownloadTask(owner, item);
    					return;
            	}
            	         	
            }
            
            // Reached when the source is not allowed or the game id has no stored record.
            addToDownloadQueueService(item, owner.listener);
        }
            break;
        case 2:
        {
        	// Queueing goes straight to DownloadManager, with no source or history check.
        	DownloadManager.queueDownloadTask(owner, item);
        }
        break;
        case 3:
        {
        	owner.logger.debug("pauseDownload gameid = " + item.getGameId());
            pauseDownloadService(item, owner.listener);
        } 
            return;
        default:
            return;
        }
    }
}
