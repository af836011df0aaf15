/*
 * Stand-in for the game-center app's download service, which the SDK binds from that app (tests
 * and runs only). It implements DownloadService, records the items it is asked to queue and to
 * pause, and tells the listener the state each item is then in (3 waiting, 2 stopped). A run
 * hands it to GamePlusServiceHolder as the binding would, e.g. with Robolectric's
 * setComponentNameAndServiceForBindServiceForIntent.
 */
package stubs;

import android.os.Binder;
import android.os.RemoteException;

import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.gameplus.mode.AidlListener;
import com.bridetra.platform.single.gameplus.service.DownloadService;

import java.util.ArrayList;
import java.util.List;

public class GameCenterDownloadService extends Binder implements DownloadService {
	public final List<GPDownloadItemInput> queued = new ArrayList<>();
	public final List<GPDownloadItemInput> paused = new ArrayList<>();

	@Override
	public void addToDownloadQueue(List<GPDownloadItemInput> items, AidlListener listener) throws RemoteException {
		for (GPDownloadItemInput item : items) {
			queued.add(item);
			if (listener != null) {
				listener.onStateChanged(item.getGameId(), 3);
			}
		}
	}

	@Override
	public void pauseDownload(GPDownloadItemInput item, AidlListener listener) throws RemoteException {
		paused.add(item);
		if (listener != null) {
			listener.onStateChanged(item.getGameId(), 2);
		}
	}
}
