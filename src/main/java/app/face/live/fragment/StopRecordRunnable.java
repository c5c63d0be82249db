/*
 * Stops recording on the fragment's media manager, the counterpart of StartRecordRunnable. If the
 * fragment has no manager, it does nothing.
 */
package app.face.live.fragment;

import com.webank.record.WeMediaManager;

public class StopRecordRunnable implements Runnable {
	
	public final FaceLiveFragment fragment;

	public StopRecordRunnable(FaceLiveFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		WeMediaManager manager = FaceLiveFragment.getMediaManager(this.fragment);
		if (manager == null) {
			return;
		}
		manager.stop();
	}
}
