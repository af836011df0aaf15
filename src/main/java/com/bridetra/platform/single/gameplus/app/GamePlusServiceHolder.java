package com.bridetra.platform.single.gameplus.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.bridetra.platform.single.gameplus.service.DownloadService;

/**
 * Binds the game-center app's download service and holds it while it is bound.
 */
public class GamePlusServiceHolder implements ServiceConnection {
	/** The game-center app, and the action its download service answers. */
	public static final String GAME_CENTER_PACKAGE = "com.bridetra.gameplus";
	/**
	 * The intent names both this action and the package, so only the game-center app's service
	 * matches.
	 */
	public static final String ACTION_DOWNLOAD_SERVICE = GAME_CENTER_PACKAGE + ".action.DOWNLOAD_SERVICE";
	private static GamePlusServiceHolder instance;
	private DownloadService service;

	public static synchronized GamePlusServiceHolder getInstance() {
		if (instance == null) {
			instance = new GamePlusServiceHolder();
		}
		return instance;
	}

	/** Asks to bind the service; false when no game-center app offers it. */
	public boolean bind(Context context) {
		// true only means binding was asked for; the service itself arrives later in
		// onServiceConnected.
		return context.bindService(new Intent(ACTION_DOWNLOAD_SERVICE).setPackage(GAME_CENTER_PACKAGE), this, Context.BIND_AUTO_CREATE);
	}

	/** The bound service, or null while none is bound. */
	public DownloadService getService() {
		return service;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// A binder that is not a DownloadService leaves service null, as if nothing were bound.
		service = binder instanceof DownloadService ? (DownloadService) binder : null;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Cleared when the connection is lost; callers check getService() for null on every use.
		service = null;
	}
}
