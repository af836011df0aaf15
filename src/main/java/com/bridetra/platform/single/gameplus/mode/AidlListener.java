package com.bridetra.platform.single.gameplus.mode;

import android.os.RemoteException;

/**
 * Told by the game-center download service what became of an item it was handed.
 */
public interface AidlListener {

	/** The item's download state, as the service numbers it (see GPDownloadItemInput.getState). */
	public void onStateChanged(String gameId, int state) throws RemoteException;
}
