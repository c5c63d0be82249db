/*
 * Maps camera error codes onto the fragment's error notification. Codes 1, 11 and 21 report -1
 * with the error's description, and code 3 reports -2. Any other code only prints the stack trace
 * and does not notify the fragment.
 */
package app.face.live.fragment;

import lib.core.camera.api.error.CameraException;

public class CameraErrorListener implements lib.core.camera.api.error.CameraErrorListener {
	
	public final FaceLiveFragment fragment;
	
	public CameraErrorListener(FaceLiveFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onError(CameraException error) {
		// 相机错误的回调
		int code = error.getCode();
		
		switch (code) {
			case 1: {
				FaceLiveFragment.notifyError(this.fragment, -1, error.getDescription());
				break;
			}
			case 11:
			case 21: {
				FaceLiveFragment.notifyError(this.fragment, -1, error.getDescription());
				break;
			}
			case 3: {
				FaceLiveFragment.notifyError(this.fragment, -2, error.getDescription());
				break;
			}
			default: {
				error.printStackTrace();
			}
		}
	}
}
