/*
 * Fans each camera preview frame out to optional beauty processing, face detection, video
 * recording and the risk-defender SDK. A frame goes to detection only when both the fragment's and
 * the controller's verify statuses allow it and the controller is not busy or stopped. Recording
 * is handed to the record executor. The defender SDK gets the frame only when it is enabled and
 * the device is supported.
 */
package app.face.live.fragment;

import lib.core.camera.api.preview.ErrorCallback;
import lib.core.camera.api.preview.PreviewFrame;
import app.face.util.RecordExecutor;
import app.face.util.TaskExecutor;
import app.core.model.FaceDetectController;
import app.core.model.FrameDetectCallback;
import app.core.model.FrameDetectTask;
import com.webank.mbank.facelight.config.WbFaceVerifyConfig;
import com.webank.mbank.facelight.tools.WbFaceVerifySdk;
import com.webank.mbank.turingfacedefend.WBTuringDefenderSdk;
import com.webank.normal.tools.WLogger;
import com.webank.record.WeMediaManager;

public class PreviewFrameListener implements ErrorCallback {
	
	public final FaceLiveFragment fragment;
	
	public PreviewFrameListener(FaceLiveFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onPreviewFrame(final PreviewFrame frame) {
		//开发者可以在这里得到每一帧预览，方便收集活体数据
		frame.acquire();

		// Beauty processing runs first, on the same byte array that detection, recording and the
		// defender SDK read afterwards.
		if (WbFaceVerifyConfig.getInstance().isEnableFaceBeauty()) {
			this.fragment.beautyHelper.beautyProcessor.processFrame(frame.getData(), frame.size().width, frame.size().height);
		}

		if (this.fragment.faceVerifyStatus.curStatus == 0) {
			WLogger.e("FaceLiveFragment", "faceVerifyStatus current status not init!");
		} else if (this.fragment.faceVerifyStatus.curStatus == 2 ||
			this.fragment.faceVerifyStatus.curStatus == 3 ||
			this.fragment.faceVerifyStatus.curStatus == 4) {//可以检测
			
			// Once the light state reaches 3 (ReflectEndRunnable sets it), no more frames go to
			// detection.
			if (this.fragment.lightState < 3) {//反光结束前可以检测人脸
				FaceDetectController controller = this.fragment.faceDetectController;
				byte[] data = frame.getData();
				// The fragment's stored preview size is passed instead of frame.size(), so it has
				// to match the size the frames actually arrive in.
				int width = this.fragment.previewWidth;
				int height = this.fragment.previewHeight;
				// only submit a frame when the controller is idle and the verify flow is still in a detectable status
				if (!controller.detecting && !controller.stopped
					&& controller.faceVerifyStatus.curStatus != 1
					&& controller.faceVerifyStatus.curStatus != 5
					&& controller.faceVerifyStatus.curStatus != 7
					&& controller.faceVerifyStatus.curStatus != 6
					&& controller.faceVerifyStatus.curStatus != 8) {
					// Frames that arrive while the controller is detecting or stopped are skipped
					// for detection, but they still go to recording and the defender SDK.
					TaskExecutor.execute(new FrameDetectTask(controller, data, width, height), new FrameDetectCallback(controller));
				}
			}
		}

		if (this.fragment.verifySdk.isUploadVideo()) {
			Runnable frameRunnable = new Runnable() {
				@Override
				public void run() {
					// The manager is looked up only when the task runs on the record executor; a
					// null manager there means this frame is not recorded.
					WeMediaManager manager = FaceLiveFragment.getMediaManager(PreviewFrameListener.this.fragment);
					if (manager == null) {
						return;
					}
					manager.onPreviewFrame(frame.getData());
				}
			};
			RecordExecutor.executor.submit(frameRunnable);
		}

		if(WbFaceVerifySdk.getInstance().isUseTuringSdk()) {
			if (WBTuringDefenderSdk.getInstance(this.fragment.getActivity().getApplicationContext()).isDeviceSupported()) {
				WBTuringDefenderSdk.getInstance(this.fragment.getActivity().getApplicationContext()).processFrame(frame.getData());
			}
		}
	}
}
