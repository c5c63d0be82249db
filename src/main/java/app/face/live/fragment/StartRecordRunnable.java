/*
 * Starts recording on the fragment's media manager with the output path, bit rate, preview size,
 * the SDK's record time and the mute flag. A false return is only reported as an
 * "initMediaResultFail" analytics event. On success, the manager's H.264 and MP4 paths are stored
 * on the SDK, and without a manager nothing happens.
 */
package app.face.live.fragment;

import app.face.AnalyticsHolder;
import com.webank.record.WeMediaManager;

public class StartRecordRunnable implements Runnable {
	
	public final FaceLiveFragment fragment;

	public StartRecordRunnable(FaceLiveFragment fragment) {
		this.fragment = fragment;
	}


	@Override
	public void run() {
		WeMediaManager manager = FaceLiveFragment.getMediaManager(StartRecordRunnable.this.fragment);
		if (manager == null) {
			return;
		}
		if (!manager.start(this.fragment.outputPath, this.fragment.bitRate, this.fragment.previewWidth, this.fragment.previewHeight, this.fragment.verifySdk.getRecordTime(), this.fragment.muteAudio)) {
			AnalyticsHolder.getInstance();
			AnalyticsHolder.service.trackCustomKVEvent(this.fragment.getActivity(), "mediacodec", "initMediaResultFail", null);
		} else {
			this.fragment.verifySdk.setWbH264VideoPath(manager.getVideoPath());
			this.fragment.verifySdk.setWbVideoPath(manager.getMp4Path());
		}
	}
}
