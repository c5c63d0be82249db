package com.webank.recordverify.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.webank.cfasdk.R;
import com.webank.mbank.permission_request.PermissionRequester;
import com.webank.normal.tools.WLogger;
import app.face.ui.dialog.HomeKeyWatcher;
import com.webank.recordverify.ui.component.ConfirmDialog;
import com.webank.recordverify.ui.component.HomeKeyListener;
import com.webank.recordverify.ui.fragment.RecordVerifyFragment;
import com.webank.recordverify.ui.fragment.UploadFragment;

import sdk.record.core.FaceSession;
import velnedex.data.EventReporter;
import velnedex.data.FaceResult;
import velnedex.data.ReporterConfig;
import app.face.util.ScreenWakeLock;

import java.util.HashMap;
import java.util.Map;

public class RecordVerifyActivity
  extends Activity
{
  private static final String TAG = RecordVerifyActivity.class.getSimpleName();
  /**
   * Maps each FragmentType to the class that replaceFragment instantiates reflectively. That class
   * needs a public no-arg constructor.
   */
  private static Map<FragmentType, Class<?>> fragmentMap = new HashMap();
  private HomeKeyWatcher cameraController;
  private ConfirmDialog permissionDialog;
  private PermissionRequester permissionManager;
  private FaceSession sdk;
  private FaceResult sdkConfig;
  /**
   * Acquired in onResume and released in onPause, so it is held only while the activity is in the
   * foreground.
   */
  private ScreenWakeLock timer = new ScreenWakeLock(120000);
  
  static
  {
    fragmentMap.put(FragmentType.VerifyFragment, RecordVerifyFragment.class);
    fragmentMap.put(FragmentType.UploadFragment, UploadFragment.class);
  }
  
  /**
   * Restores normal audio after setVolumeAndSpeakerOn may have switched to communication
   * mode.
   */
  private void resetAudioMode()
  {
    ((AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
  }
  
  @Override
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    WLogger.d(TAG, "onCreate");
    setFullScreen();
    setContentView(R.layout.wb_record_verify_layout);
    this.sdk = FaceSession.getInstance();
    // Cleared at start and set to true on each early failure exit below.
    this.sdk.setFinished(false);
    paramBundle = getIntent().getExtras();
    if (paramBundle != null)
    {
      this.sdkConfig = ((FaceResult)paramBundle.getParcelable("sdkConfig"));
      if (this.sdkConfig != null)
      {
        setVolumeAndSpeakerOn(this.sdkConfig.getScore());
        this.cameraController = new HomeKeyWatcher(getApplicationContext());
        this.cameraController.setHomeKeyListener(new HomeKeyListener(this.sdk, this));
        // The fragment is not added here. It appears only after permission is granted, through
        // PermissionCallback2.updateUI.
        requestPermissions(this.sdkConfig);
        return;
      }
      WLogger.e(TAG, "extras config is null!");
      this.sdk.setFinished(true);
      finishWithError("11000", "activity get extra config null!");
      return;
    }
    WLogger.e(TAG, "extras is null!");
    this.sdk.setFinished(true);
    finishWithError("11000", "activity get extra null!");
  }
  
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    resetAudioMode();
  }
  
  @Override
  protected void onPause()
  {
    super.onPause();
    WLogger.d(TAG, "onPause");
    if (this.cameraController != null) {
      this.cameraController.stopWatch();
    }
    this.timer.release();
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    WLogger.d(TAG, "onResume");
    if (this.cameraController != null) {
      this.cameraController.startWatch();
    }
    this.timer.acquire(getApplicationContext());
  }
  
  @Override
  protected void onStart()
  {
    super.onStart();
    WLogger.d(TAG, "onStart");
  }
  
  @Override
  protected void onStop()
  {
    super.onStop();
    WLogger.d(TAG, "onStop");
    // leaving the screen ends the verification unless an exit is already under way
    if (!this.sdk.isFinished())
    {
      WLogger.i(TAG, "onStop quit recordVerify");
      if (this.permissionDialog != null)
      {
        this.permissionDialog.dismiss();
        this.permissionDialog = null;
      }
      finishWithError("31000", "activity onStop");
    }
  }
  
  protected void setFullScreen()
  {
    // The immersive flag needs API 19 or later. Older devices keep the default system UI.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // hide the navigation bar in immersive mode
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }
  }
  
  public void updateUI(FaceResult paramFaceResult)
  {
    WLogger.d(TAG, "updateUIP");
    RecordVerifyFragment localRecordVerifyFragment = RecordVerifyFragment.newInstance(paramFaceResult);
    // The tag check keeps repeated grant callbacks from stacking a second root fragment.
    if (getFragmentManager().findFragmentByTag("rootFragment") == null)
    {
      WLogger.d(TAG, "addRootFragment:" + localRecordVerifyFragment);
      getFragmentManager().beginTransaction().add(R.id.wb_rv_fragment_container, localRecordVerifyFragment, "rootFragment").commit();
    }
    else
    {
      WLogger.d(TAG, "rootFragment already exists:" + localRecordVerifyFragment);
    }
  }
  
  public boolean showPermissionTip(String[] paramArrayOfString, int[] paramArrayOfInt, final PermissionRequester.TipCallback paramTipCallback)
  {
    ConfirmDialog.ClickListener localClickListener = new ConfirmDialog.ClickListener()
    {
      @Override
      public void onNoClick()
      {
        WLogger.e(RecordVerifyActivity.TAG, "user didnt open permissions!");
        if (RecordVerifyActivity.this.permissionDialog != null) {
          RecordVerifyActivity.this.permissionDialog.dismiss();
        }
        paramTipCallback.cancel();
      }
      
      @Override
      public void onYesClick()
      {
        if (RecordVerifyActivity.this.permissionDialog != null) {
          RecordVerifyActivity.this.permissionDialog.dismiss();
        }
        paramTipCallback.proceed();
      }
    };
    // The dialog is built once and reused. Dismissing it does not clear the field.
    if (this.permissionDialog == null)
    {
      this.permissionDialog = new ConfirmDialog(this).setTipText(getString(R.string.wb_rv_tips_open_permission)).setYesText(getString(R.string.wb_rv_go_set)).setNoText(getString(R.string.wb_rv_cancle));
      this.permissionDialog.getWindow().setBackgroundDrawableResource(R.color.wb_rv_translucent_background);
    }
    // The listener is replaced on every call, so the buttons always act on the latest TipCallback.
    this.permissionDialog.setClickListener(localClickListener);
    // The dialog is not shown while finishing, but true is still returned.
    if (!isFinishing()) {
      this.permissionDialog.show();
    }
    return true;
  }
  
  /**
   * Only the first denied camera or audio permission is reported. Other permissions are ignored.
   * Returns true in every case.
   */
  public boolean handlePermissionDenied(String[] paramArrayOfString, int[] paramArrayOfInt)
  {
    WLogger.e(TAG, "Didn't get permission!");
    if ((paramArrayOfString != null) && (paramArrayOfString.length > 0) && (paramArrayOfInt != null) && (paramArrayOfInt.length > 0))
    {
      int k = paramArrayOfString.length;
      for (int i = 0; i < k; i++)
      {
        String str = paramArrayOfString[i];
        if (str.equals("android.permission.CAMERA"))
        {
          if (paramArrayOfInt[i] == PackageManager.PERMISSION_DENIED)
          {
            onAskPermissionError("用户没有授权相机权限");
            return true;
          }
        }
        else if (str.equals("android.permission.RECORD_AUDIO"))
        {
          if (paramArrayOfInt[i] == PackageManager.PERMISSION_DENIED)
          {
            onAskPermissionError("用户没有授权录音权限");
            return true;
          }
        }
      }
    }
    return true;
  }
  
  private void onAskPermissionError(String paramString)
  {
    WLogger.d(TAG, "askPermissionError");
    if (this.permissionDialog != null)
    {
      this.permissionDialog.dismiss();
      this.permissionDialog = null;
    }
    this.sdk.setFinished(true);
    finishWithError("31001", paramString);
    finish();
  }
  
  /**
   * paramFloat is the target fraction of maximum music volume.
   */
  private void setVolumeAndSpeakerOn(float paramFloat)
  {
    WLogger.d(TAG, "setVolumeAndSpeakerOn");
    AudioManager localAudioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    if (this.sdk.isHeadsetPlugged(this))
    {
      WLogger.d(TAG, "earPhone is on,turn on speaker.");
      localAudioManager.setMicrophoneMute(false);
      localAudioManager.setSpeakerphoneOn(true);
      localAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }
    else
    {
      WLogger.d(TAG, "speaker is on,no need more setting.");
    }
    float f = this.sdk.getVolumeRatio(this);
    // Volume is set only when the current ratio is below the target. For example, with a maximum
    // of 15 and a target of 0.8, the volume is set to 12.
    if ((!(f > paramFloat)) && (f != paramFloat))
    {
      // raise STREAM_MUSIC to the requested share of its maximum
      localAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(localAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * paramFloat), 0);
      WLogger.i(TAG, "set volume finished.");
      return;
    }
    WLogger.i(TAG, "current volumn is satisfied,no need change.");
  }
  
  public void replaceFragment(RecordVerifyActivity.FragmentType paramFragmentType, Bundle paramBundle)
  {
    WLogger.d(TAG, "replaceFragment");
    Class<?> localClass = fragmentMap.get(paramFragmentType);
    Fragment localFragment;
    try
    {
      // If instantiation fails, nothing is replaced and the current fragment stays.
      localFragment = (Fragment)localClass.newInstance();
      if (paramBundle != null) {
        localFragment.setArguments(paramBundle);
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      return;
    }
    FragmentTransaction localFragmentTransaction = getFragmentManager().beginTransaction();
    // This lookup finds only a verify fragment added by replaceFragment. The one from updateUI is
    // tagged "rootFragment".
    Fragment localVerifyFragment = getFragmentManager().findFragmentByTag(RecordVerifyActivity.FragmentType.VerifyFragment.name());
    if ((paramFragmentType.equals(RecordVerifyActivity.FragmentType.UploadFragment)) && (localVerifyFragment != null) && ((localVerifyFragment instanceof RecordVerifyFragment)))
    {
      localFragmentTransaction = localFragmentTransaction.remove(localVerifyFragment);
      Log.i(TAG, "remove");
    }
    // commitAllowingStateLoss does not throw after onSaveInstanceState, but the change may be lost
    // on restore.
    localFragmentTransaction.replace(R.id.wb_rv_fragment_container, localFragment, paramFragmentType.name()).commitAllowingStateLoss();
  }
  
  private void finishWithError(String paramString1, String paramString2)
  {
    ReporterConfig localReporterConfig = new ReporterConfig();
    localReporterConfig.setVerbose(false);
    localReporterConfig.setEnabled(false);
    localReporterConfig.setDebug(false);
    EventReporter localEventReporter = new EventReporter();
    localEventReporter.reportEvent(paramString1);
    localEventReporter.reportError(paramString2);
    localReporterConfig.attachReporter(localEventReporter);
    // The event is sent only when the session has a reporter. The activity finishes either way.
    if (FaceSession.getInstance().getCallback() != null) {
      FaceSession.getInstance().getCallback().report(localReporterConfig);
    }
    finish();
  }
  
  public void requestPermissions(FaceResult paramFaceResult)
  {
    this.permissionManager = new PermissionRequester();
    PermissionCallback2 localPermissionCallback2 = new PermissionCallback2(this);
    localPermissionCallback2.setSdkConfig(paramFaceResult);
    // The library dialog texts are blanked because shouldTipUser and shouldToSetting show this
    // activity's own ConfirmDialog.
    this.permissionManager.getDialogConfig().setPositiveText("");
    this.permissionManager.getDialogConfig().setNegativeText("");
    this.permissionManager.getDialogConfig().setTipText("");
    this.permissionManager.request(this, 1024, localPermissionCallback2, new String[] { "android.permission.CAMERA", "android.permission.RECORD_AUDIO" });
  }
  
  @Override
  public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    // Results that arrive before requestPermissions has run are dropped.
    if (this.permissionManager != null) {
      this.permissionManager.onActivityResult(this, paramInt1, paramInt2, paramIntent);
    }
  }
  
  @Override
  public void onRequestPermissionsResult(int paramInt, String[] paramArrayOfString, int[] paramArrayOfInt)
  {
    if (this.permissionManager != null) {
      this.permissionManager.onRequestPermissionsResult(this, paramInt, paramArrayOfString, paramArrayOfInt);
    }
  }
  
  public static enum FragmentType
  {
    VerifyFragment,  UploadFragment;
  }
}
