/*
 * Serves WebView file-upload requests. It asks for storage and camera permissions through
 * HiPermission, keeps the page's pending callback (a single Uri for openFileChooser, a Uri array
 * for onShowFileChooser), then shows a bottom popup with camera and cancel buttons and,
 * optionally, an album button. Camera and album launch an activity for result through the fragment
 * if one was given, otherwise through the activity, so that host must pass its results to
 * onActivityResult, which answers and clears the stored callback. Closing the popup any way other
 * than through camera or album answers the callback with null. Page permission requests are
 * granted only to the app's own web origin.
 */
package com.renvalia.app.jsbridge;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.renvalia.app.R;
import com.renvalia.app.base.BaseActivity;
import com.renvalia.app.base.BaseFragment;
import com.renvalia.app.bean.Constants;
import com.renvalia.app.constant.UrlConstants;
import com.renvalia.app.manager.UserManager;
import com.renvalia.app.util.ImagePathUtils;
import com.renvalia.app.util.KLogUtil;
import com.renvalia.app.util.Util;
import com.renvalia.library.wrapper.retrofit.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

import static android.app.Activity.RESULT_OK;

public class BridgeWebChromeClient extends
		WebChromeClient {

	/**
	 * Request codes for the album pick and the camera capture; onActivityResult chooses its branch
	 * by these values.
	 */
	public static final int FILECHOOSER_RESULTCODE = 1;
    public static final int CAMERA_CAPTURE_RESULTCODE = 2;

	private BaseActivity activity;
	private BaseFragment fragment;
    /**
     * Pending callback from the openFileChooser path. It is stored only once the permission check
     * finishes, and it is set back to null after it is answered.
     */
    private ValueCallback<Uri> mUploadMessage;
	/**
	 * Static, so every instance shares it. The camera path sets it to the output file path, and
	 * the album path overwrites it with the resolved path of the picked image.
	 */
	protected static String mCameraFilePath;

	private String TAG = "BridgeWebViewClient";
	protected Dialog mDialog;

	protected PopupWindow popupWindow = null;
	protected View popupLayout = null;
	protected int actionBtnFlag = 0;
	protected static final int BTN_ACTION_NONE = 0;
	protected static final int BTN_ACTION_CAMERA = 1;
	protected static final int BTN_ACTION_ALBUM = 2;

	/**
	 * True means the next popup dismissal counts as a cancel. dismissPopupWindow clears it for the
	 * camera and album buttons, and onDismiss sets it back to true.
	 */
	private boolean isCancelBtn = true;

	public BridgeWebChromeClient(BaseActivity activity) {
		this.activity = activity;
		this.fragment = null;
	}

	public BridgeWebChromeClient(BaseFragment fragment) {
		this.fragment = fragment;
		// The activity is read from the fragment when this object is built, so the fragment must
		// already be attached.
		this.activity = (BaseActivity) fragment.getActivity();
	}

	/**
	 * Delegates to the one-argument variant. In the buyer app it also hands the same callback to
	 * WBH5FaceVerifySDK for video recording.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String AcceptType, String capture) {
        KLogUtil.e("file", "openFileChooser uploadMsg capture ");
        openFileChooser(uploadMsg);
        if (Constants.isBuyerApp()) {
            WBH5FaceVerifySDK.getInstance().recordVideoForApiBelow21(uploadMsg, AcceptType, activity);
        }
    }

    //Android 5.0以前
	public void openFileChooser(final ValueCallback<Uri> uploadMsg) {
        // From Android 13 (TIRAMISU) on, READ_MEDIA_IMAGES replaces the two external-storage
        // permissions; CAMERA is asked for in both cases.
        List<PermissionItem> permissionItems = new ArrayList<PermissionItem>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionItems.add(new PermissionItem(Manifest.permission.READ_MEDIA_IMAGES, "图片读写权限", R.drawable.permission_ic_storage));
            permissionItems.add(new PermissionItem(Manifest.permission.CAMERA, "相机拍照权限", R.drawable.permission_ic_camera));
        } else {
            permissionItems.add(new PermissionItem(Manifest.permission.READ_EXTERNAL_STORAGE, "读取图片文件权限", R.drawable.permission_ic_storage));
            permissionItems.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "文件写入权限", R.drawable.permission_ic_storage));
            permissionItems.add(new PermissionItem(Manifest.permission.CAMERA, "相机拍照权限", R.drawable.permission_ic_camera));
        }
        // The permission check runs asynchronously, so this method returns before any callback
        // below fires.
        HiPermission.create(activity)
                .permissions(permissionItems)
                .checkMutiPermission(new PermissionCallback() {
                    @Override
                    public void onClose() {
                        // The user closed the permission dialog, so the page gets null rather than
                        // a callback that is never answered.
                        uploadMsg.onReceiveValue(null);
                    }

                    @Override
                    public void onFinish() {
                        // Needs both CAMERA and READ_EXTERNAL_STORAGE; if either is missing it
                        // returns without answering uploadMsg.
                        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        // Stored before the popup opens, because uploadValue, onCancel and
                        // onActivityResult read this field and not the local parameter.
                        mUploadMessage = uploadMsg;
                        showUploadWindow();
                    }

                    @Override
                    public void onDeny(String permission, int position) {
                        // Only a denied camera answers null here; a denied storage permission
                        // leaves the callback to onFinish.
                        if (Manifest.permission.CAMERA.equals(permission)) {
                            uploadMsg.onReceiveValue(null);
                        }
                    }

                    @Override
                    public void onGuarantee(String permission, int position) {

                    }
                });
    }

    //Android 5.0以上
    private ValueCallback<Uri[]> mUploadMessageSecond;
	/**
	 * Same permission flow as the legacy path, except onFinish checks only CAMERA and answers null
	 * when it is missing.
	 */
	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        KLogUtil.e("file","onShowFileChooser uploadMsg AcceptType ");
		List<PermissionItem> permissionItems = new ArrayList<PermissionItem>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			permissionItems.add(new PermissionItem(Manifest.permission.READ_MEDIA_IMAGES, "图片读写权限", R.drawable.permission_ic_storage));
			permissionItems.add(new PermissionItem(Manifest.permission.CAMERA, "相机拍照权限", R.drawable.permission_ic_camera));
		} else {
			permissionItems.add(new PermissionItem(Manifest.permission.READ_EXTERNAL_STORAGE, "读取图片文件权限", R.drawable.permission_ic_storage));
			permissionItems.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "文件写入权限", R.drawable.permission_ic_storage));
			permissionItems.add(new PermissionItem(Manifest.permission.CAMERA, "相机拍照权限", R.drawable.permission_ic_camera));
		}
		HiPermission.create(activity)
				.permissions(permissionItems)
                .checkMutiPermission(new PermissionCallback() {
					@Override
					public void onClose() {
						filePathCallback.onReceiveValue(null);
					}

					@Override
					public void onFinish() {
                        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            filePathCallback.onReceiveValue(null);
                            return;
                        }
						// Kept in a field so that onActivityResult or onCancel can answer it after
						// the popup and picker return.
						mUploadMessageSecond = filePathCallback;
                        showUploadWindow();
                    }

					@Override
					public void onDeny(String permission, int position) {
						if (Manifest.permission.CAMERA.equals(permission)) {
							filePathCallback.onReceiveValue(null);
						}
					}

					@Override
					public void onGuarantee(String permission, int position) {

					}
				});
		// Runs as soon as the permission request has started, without waiting for its outcome.
		if (Constants.isBuyerApp()) {
			WBH5FaceVerifySDK.getInstance().recordVideoForApi21(webView, filePathCallback, activity, fileChooserParams);
		}
		// Returning true tells WebView that this client owns filePathCallback and will invoke it.
		return true;
	}


	/**
	 * The popup is built once and then reused: later calls only show it again if it is hidden. The
	 * layout is therefore chosen by the user's needPhotosBtn only on the first call, and only the
	 * exact string "true" adds the album button.
	 */
	public void showUploadWindow() {
        if (popupWindow != null) {
            if (! popupWindow.isShowing()) {
                popupWindow.showAtLocation(activity.getWindow().getDecorView(),
                        Gravity.BOTTOM, 0, 0);
            }
            return;
        }
        boolean needPhotosBtn = "true".equals(UserManager.getInstance().getCurrentUser().getNeedPhotosBtn());
        if (needPhotosBtn) {
            popupLayout = LayoutInflater.from(activity).inflate(R.layout.upload_pop_window, null);
            //相册按钮；
            Button photosBtn = (Button) popupLayout.findViewById(R.id.photos_btn);// 在相册中选
            photosBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    //判断是否有sd卡，
                    if (!Util.checkSDExists()) {
                        // 提示错误并返回
                        activity.showToast(R.string.tip_sdcard_cannot_use);
                    } else {
                        // dismissPopupWindow clears isCancelBtn, so hiding the popup here does not
                        // answer the callback with null before the gallery returns.
                        actionBtnFlag = BTN_ACTION_ALBUM;
                        dismissPopupWindow();
                        getAlbumPhotoes();
                    }
                }
            });
        } else {
            popupLayout = LayoutInflater.from(activity).inflate(R.layout.upload_pop_window_camera, null);
        }
        // Both layouts are searched for camera_btn and cancel_btn, so each layout must contain
        // them.
        Button captureBtn = (Button) popupLayout.findViewById(R.id.camera_btn);
        captureBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!Util.checkSDExists()) {
                    // 提示错误并返回
                    activity.showToast(R.string.tip_sdcard_cannot_use);
                } else {
                    actionBtnFlag = BTN_ACTION_CAMERA;
                    dismissPopupWindow();
                    cameraCapturePhoto();
                }
            }

        });
        Button cancelBtn = (Button) popupLayout.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Forces cancel handling even if an earlier button press left the flag false.
                isCancelBtn = true;
                popupWindow.dismiss();
            }

        });

        popupWindow = new PopupWindow(activity);
        // 设置焦点
        popupWindow.setFocusable(true);
        // 设置透明区域的背景
        ColorDrawable cd = new ColorDrawable(0xB0000000);
        popupWindow.setBackgroundDrawable(cd);
        popupWindow.setContentView(popupLayout);
        // Full-screen size, so the dimmed background covers the whole window while the buttons sit
        // at the bottom.
        popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);

        popupWindow.showAtLocation(activity.getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);
        // Every dismissal passes through here. Cancel or any other close calls onCancel; a camera
        // or album press only resets the flag for the next time.
        popupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (isCancelBtn) {
                    onCancel();
                }else {
                    isCancelBtn = true;
                }
            }
        });
	}

	/**
	 * 取消时回调；
	 */
	public void onCancel () {
		// If both callbacks are set, only the legacy one is answered.
		if (mUploadMessage != null) {
			mUploadMessage.onReceiveValue(null);
		} else if (mUploadMessageSecond != null) {
			mUploadMessageSecond.onReceiveValue(null);
		}
	}


	private void dismissPopupWindow() {
		// The flag is cleared only when the popup is actually showing; otherwise it stays true.
		if (popupWindow != null && popupWindow.isShowing()) {
			isCancelBtn = false;
			popupWindow.dismiss();
		}
	}

    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            // only the app's own pages get the camera and microphone
            if (BridgeWebView.originOf(UrlConstants.HOST_WEB).equals(BridgeWebView.originOf(request.getOrigin().toString()))) {
                request.grant(request.getResources());
            } else {
                request.deny();
            }
        }
    }

    private Uri destUri;
    private void cameraCapturePhoto() {
        LogUtil.e(TAG, "showUploadWindow cameraCapturePhoto");
        // Without the camera permission the user only gets a toast, and the pending callback stays
        // open.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            activity.showToast("请打开相机权限");
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes to destUri, and onActivityResult returns destUri to the page, not this
        // path.
        mCameraFilePath = com.renvalia.app.util.FileUtils.getOutputMediaFile().getAbsolutePath();
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
            LogUtil.e(TAG, "showUploadWindow cameraCapturePhoto SDK>M");
            destUri =  FileProvider.getUriForFile(activity, activity.getPackageName()+ ".provider", com.renvalia.app.util.FileUtils.getOutputMediaFile());
        }else{
            LogUtil.e(TAG, "showUploadWindow cameraCapturePhoto SDK<M");
            destUri = Uri.fromFile(new File(mCameraFilePath));
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, destUri);
        if (fragment != null) {
            fragment.startActivityForResult(intent, CAMERA_CAPTURE_RESULTCODE);
        } else {
            activity.startActivityForResult(intent, CAMERA_CAPTURE_RESULTCODE);
        }
		LogUtil.e(TAG, "showUploadWindow cameraCapturePhoto end");
    }

    private void getAlbumPhotoes() {
        // Picks from external image storage, wrapped in a system chooser.
        Intent i = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (fragment != null) {
            fragment.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
        } else {
            activity.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
        }
    }


    // Android 4.4.3/4.4.4 (except Meizu) need a "file:" scheme on the chosen path
    public boolean isKitkatSpecialCase(){
        // Example: RELEASE "4.4.4" on a non-Meizu device gives true, so a resolved path
        // "/sdcard/a.jpg" is sent as "file:/sdcard/a.jpg".
        return (Build.VERSION.RELEASE.equals("4.4.4") || Build.VERSION.RELEASE.equals("4.4.3")) && !Build.MANUFACTURER.equalsIgnoreCase("Meizu");
    }


	/**
	 * 处理相册选择和拍照的返回结果
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Uri result;
		LogUtil.i("拍照完成", requestCode + "" + resultCode);
		// Resets the button action whatever the request code.
		actionBtnFlag = BTN_ACTION_NONE;
		// Album result: a missing Intent or a non-OK code answers null. Otherwise the Uri is
		// resolved to a path, and an unresolvable or invalid image shows an error dialog and
		// answers null.
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (mUploadMessage == null && mUploadMessageSecond == null)
				return;
			if (data == null || resultCode != RESULT_OK) {
				result = null;
			} else{
				result = data.getData();
			}

			if (result == null) {
				uploadValue(null);
				return;
			}
			mCameraFilePath = getUriPath(result);
			// By this point result is non-null, so resultCode was already RESULT_OK and a null
			// path decides alone.
			if (mCameraFilePath == null && resultCode == RESULT_OK) {
                mDialog = (new AlertDialog.Builder(activity)
                        .setTitle(R.string.tip).setMessage(R.string.pic_error)
                        .setPositiveButton(R.string.confirm, null)).show();
				uploadValue(null);
				return;
			}
			// The legacy callback gets a Uri built from the resolved file path; the array callback
			// gets the picker's original data string instead.
			if (mUploadMessageSecond == null) {
				if(isKitkatSpecialCase()){
					result = Uri.parse("file:"+mCameraFilePath);
					mUploadMessage.onReceiveValue(result);
					mUploadMessage = null;
				}else{
					result = Uri.parse(mCameraFilePath);
					mUploadMessage.onReceiveValue(result);
					mUploadMessage = null;
				}
			} else {
				String dataString = data.getDataString();
				if (dataString != null) {
					Uri[] results = new Uri[]{Uri.parse(dataString)};
					mUploadMessageSecond.onReceiveValue(results);
					mUploadMessageSecond = null;
				}
			}
		} else if (requestCode == CAMERA_CAPTURE_RESULTCODE) {
            LogUtil.i("拍照完成", "进入CAMERA_CAPTURE_RESULTCODE");
            // Camera result: the returned Intent is ignored, because EXTRA_OUTPUT made the camera
            // write to destUri.
            if (mUploadMessage == null && mUploadMessageSecond == null)
				return;
			if (resultCode != RESULT_OK) {
				uploadValue(null);
			} else {
				uploadValue(destUri);
			}
		}
	}

	/**
	 * Answers whichever callback is pending, preferring the legacy one, and clears it so it is
	 * answered once. The array form receives null rather than an empty array when there is no
	 * value.
	 */
	private void uploadValue(Uri value) {
		if (mUploadMessage != null) {
			mUploadMessage.onReceiveValue(value);
			mUploadMessage = null;
		} else if (mUploadMessageSecond != null ) {
			Uri[] values = null;
			if (value != null) {
				values = new Uri[]{value};
			}
			mUploadMessageSecond.onReceiveValue(values);
			mUploadMessageSecond = null;
		}
	}

    /**
     * The path is computed first but returned only if checkValidImage accepts the Uri; null
     * signals an invalid image to onActivityResult.
     */
    public String getUriPath(Uri uri) {
        String lastString = ImagePathUtils.getPath(activity, uri);
        if(ImagePathUtils.checkValidImage(activity, uri)) {
            return lastString;
        }
        return null;
    }

}
