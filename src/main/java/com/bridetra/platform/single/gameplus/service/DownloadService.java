package com.bridetra.platform.single.gameplus.service;

import android.os.RemoteException;

import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.gameplus.mode.AidlListener;

import java.util.List;

/**
 * The game-center app's download service, bound from that app.
 */
public interface DownloadService {

	/**
	 * Calls go to the game-center app, so each may throw RemoteException.
	 */
	public void pauseDownload(GPDownloadItemInput item, AidlListener listener) throws RemoteException;

	/**
	 * Several items can be handed over in one call; the listener hears each item's state changes.
	 */
	public void addToDownloadQueue(List<GPDownloadItemInput> items, AidlListener listener) throws RemoteException;
}
