/*
 * Finishes recording and starts the video upload, but only while the fragment is not finished and
 * the verify status is exactly 5. With timedOut false the recording is always kept. With timedOut
 * true it is kept only if the video at videoPath is valid, so an invalid file after a timeout
 * gives finishRecording(false). The encode-finished flag is set before uploadVideo runs.
 */
package app.face.live.fragment;

import com.webank.normal.tools.WLogger;

public class ReflectTimeoutRunnable implements Runnable {
	
	public final FaceLiveFragment fragment;
	public final boolean timedOut;

	public ReflectTimeoutRunnable(FaceLiveFragment fragment, boolean timedOut) {
		this.fragment = fragment;
		this.timedOut = timedOut;
	}

	@Override
	public void run() {
		if (this.fragment.finished) {
			return;
		}
		if (this.fragment.faceVerifyStatus == null || this.fragment.faceVerifyStatus.curStatus != 5) {
			WLogger.w("FaceLiveFragment", this.fragment.faceVerifyStatus == null ? "mFaceVerifyStatus is NULL!" : "mFaceVerifyStatus.getCurStatus()=" + this.fragment.faceVerifyStatus.curStatus);
			return;
		}
		WLogger.d("FaceLiveFragment", "mFaceVerifyStatus.getCurStatus()=" + this.fragment.faceVerifyStatus.curStatus);
		if (timedOut) {
			WLogger.d("FaceLiveFragment", "onEncodeFinish timeout!");
			if (!this.fragment.isVideoValid(this.fragment.videoPath)) {
				this.fragment.finishRecording(false);
			} else {
				this.fragment.finishRecording(true);
			}
		} else {
			this.fragment.finishRecording(true);
		}
		FaceLiveFragment.setEncodeFinished(this.fragment, true);
		this.fragment.uploadVideo();


	}
}
