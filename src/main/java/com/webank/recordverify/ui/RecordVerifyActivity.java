/*
 * Hosts the recorded verification screen and owns how it exits. onCreate reads a FaceResult extra,
 * adjusts audio, starts home-key watching and requests camera and microphone permission. Only a
 * grant leads to updateUI adding RecordVerifyFragment, and replaceFragment later swaps fragments
 * by FragmentType. The FaceSession singleton's finished flag decides exits: paths that report an
 * error themselves set it first, so the onStop check adds no second report. Error exits go through
 * finishWithError.
 */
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
   * replaceFragment instantiates the mapped class reflectively, so each class needs an accessible
   * no-argument constructor. A FragmentType missing from this map leaves fragmentClass null, and
   * the resulting exception is caught there.
   */
  private static Map<FragmentType, Class<?>> fragmentMap = new HashMap();
  private HomeKeyWatcher homeKeyWatcher;
  private ConfirmDialog permissionDialog;
  private PermissionRequester permissionManager;
  private FaceSession sdk;
  private FaceResult sdkConfig;
  /**
   * Acquired in onResume and released in onPause, so it is held only while the activity is in the
   * foreground.
   */
  private ScreenWakeLock wakeLock = new ScreenWakeLock(120000);
  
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
  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    WLogger.d(TAG, "onCreate");
    setFullScreen();
    setContentView(R.layout.wb_record_verify_layout);
    this.sdk = FaceSession.getInstance();
    // Marks the session as running, so onStop treats leaving the screen as an abort until an exit
    // path sets the flag again.
    this.sdk.setFinished(false);
    // The saved-state parameter is reused to hold the intent extras, so a restored state is never
    // read here.
    bundle = getIntent().getExtras();
    if (bundle != null)
    {
      this.sdkConfig = ((FaceResult)bundle.getParcelable("sdkConfig"));
      if (this.sdkConfig != null)
      {
        // The config's score value serves as the target fraction of maximum music volume.
        setVolumeAndSpeakerOn(this.sdkConfig.getScore());
        this.homeKeyWatcher = new HomeKeyWatcher(getApplicationContext());
        this.homeKeyWatcher.setHomeKeyListener(new HomeKeyListener(this.sdk, this));
        // Nothing is shown yet; the fragment is added only after a grant, through
        // PermissionCallback2.permissionGranted.
        requestPermissions(this.sdkConfig);
        return;
      }
      WLogger.e(TAG, "extras config is null!");
      // Set before finishWithError, so the onStop that follows finish() sees the flag and reports
      // no second error.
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
    // homeKeyWatcher stays null when onCreate found no config, hence this check here and in
    // onResume.
    if (this.homeKeyWatcher != null) {
      this.homeKeyWatcher.stopWatch();
    }
    this.wakeLock.release();
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    WLogger.d(TAG, "onResume");
    if (this.homeKeyWatcher != null) {
      this.homeKeyWatcher.startWatch();
    }
    this.wakeLock.acquire(getApplicationContext());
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
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // hide the navigation bar in immersive mode
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }
  }
  
  /**
   * A new fragment is built on every call, but it is added under the tag rootFragment only when
   * none exists yet, so a repeated grant does not stack a second verification fragment.
   */
  public void updateUI(FaceResult faceResult)
  {
    WLogger.d(TAG, "updateUIP");
    RecordVerifyFragment fragment = RecordVerifyFragment.newInstance(faceResult);
    if (getFragmentManager().findFragmentByTag("rootFragment") == null)
    {
      WLogger.d(TAG, "addRootFragment:" + fragment);
      getFragmentManager().beginTransaction().add(R.id.wb_rv_fragment_container, fragment, "rootFragment").commit();
    }
    else
    {
      WLogger.d(TAG, "rootFragment already exists:" + fragment);
    }
  }
  
  /**
   * One reused confirm dialog serves both the tip prompt and the settings prompt. Yes dismisses it
   * and calls proceed, and No dismisses it and calls cancel. Always returns true, and nothing is
   * shown once the activity is finishing.
   */
  public boolean showPermissionTip(String[] permissions, int[] grantResults, final PermissionRequester.TipCallback tipCallback)
  {
    ConfirmDialog.ClickListener clickListener = new ConfirmDialog.ClickListener()
    {
      @Override
      public void onNoClick()
      {
        WLogger.e(RecordVerifyActivity.TAG, "user didnt open permissions!");
        if (RecordVerifyActivity.this.permissionDialog != null) {
          RecordVerifyActivity.this.permissionDialog.dismiss();
        }
        tipCallback.cancel();
      }
      
      @Override
      public void onYesClick()
      {
        if (RecordVerifyActivity.this.permissionDialog != null) {
          RecordVerifyActivity.this.permissionDialog.dismiss();
        }
        tipCallback.proceed();
      }
    };
    if (this.permissionDialog == null)
    {
      this.permissionDialog = new ConfirmDialog(this).setTipText(getString(R.string.wb_rv_tips_open_permission)).setYesText(getString(R.string.wb_rv_go_set)).setNoText(getString(R.string.wb_rv_cancle));
      this.permissionDialog.getWindow().setBackgroundDrawableResource(R.color.wb_rv_translucent_background);
    }
    // Rebound on every call because the dialog is reused while each call brings its own
    // tipCallback; without this, a click would answer an earlier request.
    this.permissionDialog.setClickListener(clickListener);
    if (!isFinishing()) {
      this.permissionDialog.show();
    }
    return true;
  }
  
  /**
   * Walks permissions and grantResults as parallel arrays, so grantResults must be at least as
   * long as permissions. The first denied camera or audio entry aborts the session; other
   * permissions are ignored, and every path returns true. Example: [CAMERA, RECORD_AUDIO] with
   * [PERMISSION_GRANTED, PERMISSION_DENIED] passes index 0 and aborts on index 1 with the audio
   * message.
   */
  public boolean handlePermissionDenied(String[] permissions, int[] grantResults)
  {
    WLogger.e(TAG, "Didn't get permission!");
    if ((permissions != null) && (permissions.length > 0) && (grantResults != null) && (grantResults.length > 0))
    {
      int count = permissions.length;
      for (int i = 0; i < count; i++)
      {
        String permission = permissions[i];
        if (permission.equals("android.permission.CAMERA"))
        {
          if (grantResults[i] == PackageManager.PERMISSION_DENIED)
          {
            onAskPermissionError("用户没有授权相机权限");
            return true;
          }
        }
        else if (permission.equals("android.permission.RECORD_AUDIO"))
        {
          if (grantResults[i] == PackageManager.PERMISSION_DENIED)
          {
            onAskPermissionError("用户没有授权录音权限");
            return true;
          }
        }
      }
    }
    return true;
  }
  
  private void onAskPermissionError(String errorMsg)
  {
    WLogger.d(TAG, "askPermissionError");
    if (this.permissionDialog != null)
    {
      this.permissionDialog.dismiss();
      this.permissionDialog = null;
    }
    // Set first, so the onStop triggered by finishing does not add a 31000 report on top of this
    // 31001 one.
    this.sdk.setFinished(true);
    finishWithError("31001", errorMsg);
    finish();
  }
  
  /**
   * volumeRatio is the target fraction of maximum music volume.
   */
  private void setVolumeAndSpeakerOn(float volumeRatio)
  {
    WLogger.d(TAG, "setVolumeAndSpeakerOn");
    AudioManager audioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    // With a headset plugged in, output is forced to the speakerphone and the microphone is
    // unmuted, under communication mode.
    if (this.sdk.isHeadsetPlugged(this))
    {
      WLogger.d(TAG, "earPhone is on,turn on speaker.");
      audioManager.setMicrophoneMute(false);
      audioManager.setSpeakerphoneOn(true);
      audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }
    else
    {
      WLogger.d(TAG, "speaker is on,no need more setting.");
    }
    float currentRatio = this.sdk.getVolumeRatio(this);
    // Volume changes only when the current ratio is below the target; an equal or higher ratio is
    // left alone. Example: with maximum 15, target 0.6 and current 0.4, the call sets volume 9.
    // The int cast truncates, so a target of 0.65 gives 9.75, which also becomes 9.
    if ((!(currentRatio > volumeRatio)) && (currentRatio != volumeRatio))
    {
      // raise STREAM_MUSIC to the requested share of its maximum
      audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volumeRatio), 0);
      WLogger.i(TAG, "set volume finished.");
      return;
    }
    WLogger.i(TAG, "current volumn is satisfied,no need change.");
  }
  
  /**
   * Builds the fragment for fragmentType from fragmentMap and replaces the container's contents
   * with it, tagged with the enum name. If instantiation fails, the error is printed and the
   * current fragment stays. commitAllowingStateLoss lets this run after state is saved, but the
   * change is lost if that state is restored.
   */
  public void replaceFragment(RecordVerifyActivity.FragmentType fragmentType, Bundle arguments)
  {
    WLogger.d(TAG, "replaceFragment");
    Class<?> fragmentClass = fragmentMap.get(fragmentType);
    Fragment fragment;
    try
    {
      fragment = (Fragment)fragmentClass.newInstance();
      if (arguments != null) {
        fragment.setArguments(arguments);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return;
    }
    FragmentTransaction transaction = getFragmentManager().beginTransaction();
    // updateUI tags its fragment rootFragment, so this lookup finds only a RecordVerifyFragment
    // added here under the VerifyFragment tag; replace() still removes every fragment in the
    // container.
    Fragment verifyFragment = getFragmentManager().findFragmentByTag(RecordVerifyActivity.FragmentType.VerifyFragment.name());
    if ((fragmentType.equals(RecordVerifyActivity.FragmentType.UploadFragment)) && (verifyFragment != null) && ((verifyFragment instanceof RecordVerifyFragment)))
    {
      transaction = transaction.remove(verifyFragment);
      Log.i(TAG, "remove");
    }
    transaction.replace(R.id.wb_rv_fragment_container, fragment, fragmentType.name()).commitAllowingStateLoss();
  }
  
  /**
   * Puts the code and message in an EventReporter attached to a ReporterConfig whose verbose,
   * enabled and debug flags are all false. The config goes to the session callback when one is
   * registered; with no callback the error is dropped. The activity finishes either way, and
   * setting the finished flag is left to the caller.
   */
  private void finishWithError(String code, String msg)
  {
    ReporterConfig reporterConfig = new ReporterConfig();
    reporterConfig.setVerbose(false);
    reporterConfig.setEnabled(false);
    reporterConfig.setDebug(false);
    EventReporter eventReporter = new EventReporter();
    eventReporter.reportEvent(code);
    eventReporter.reportError(msg);
    reporterConfig.attachReporter(eventReporter);
    if (FaceSession.getInstance().getCallback() != null) {
      FaceSession.getInstance().getCallback().report(reporterConfig);
    }
    finish();
  }
  
  /**
   * Creates a new requester on each call and keeps it in permissionManager so the result
   * forwarders below reach it. Its own dialog texts are blanked, and prompts come from
   * showPermissionTip through PermissionCallback2. Request code 1024 covers camera and microphone
   * together.
   */
  public void requestPermissions(FaceResult faceResult)
  {
    this.permissionManager = new PermissionRequester();
    PermissionCallback2 permissionCallback = new PermissionCallback2(this);
    permissionCallback.setSdkConfig(faceResult);
    this.permissionManager.getDialogConfig().setPositiveText("");
    this.permissionManager.getDialogConfig().setNegativeText("");
    this.permissionManager.getDialogConfig().setTipText("");
    this.permissionManager.request(this, 1024, permissionCallback, new String[] { "android.permission.CAMERA", "android.permission.RECORD_AUDIO" });
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // permissionManager is null until requestPermissions runs, and onCreate skips that call when
    // the config is missing.
    if (this.permissionManager != null) {
      this.permissionManager.onActivityResult(this, requestCode, resultCode, data);
    }
  }
  
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    if (this.permissionManager != null) {
      this.permissionManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
  }
  
  /**
   * Each constant's name() becomes the tag replaceFragment gives its fragment, and fragmentMap
   * supplies the class.
   */
  public static enum FragmentType
  {
    VerifyFragment,  UploadFragment;
  }
}
