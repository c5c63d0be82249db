/*
 * Bridges PermissionRequester callbacks to RecordVerifyActivity. A denial goes to
 * handlePermissionDenied and a grant goes to updateUI with the stored FaceResult. Both the tip
 * prompt and the go-to-settings prompt open the same showPermissionTip dialog.
 */
package com.webank.recordverify.ui;

import com.webank.mbank.permission_request.PermissionRequester;

import velnedex.data.FaceResult;

public class PermissionCallback2
  implements PermissionRequester.PermissionCallback2
{
  private RecordVerifyActivity activity;
  /**
   * Must be set through setSdkConfig before the grant arrives, or updateUI receives null;
   * requestPermissions sets it right after construction.
   */
  FaceResult sdkConfig;
  
  public PermissionCallback2(RecordVerifyActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public boolean permissionDenyed(String[] permissions, int[] grantResults)
  {
    return this.activity.handlePermissionDenied(permissions, grantResults);
  }
  
  @Override
  public void permissionGranted(String[] permissions)
  {
    this.activity.updateUI(this.sdkConfig);
  }
  
  @Override
  public boolean shouldTipUser(String[] permissions, int[] grantResults, PermissionRequester.TipCallback tipCallback)
  {
    return this.activity.showPermissionTip(permissions, grantResults, tipCallback);
  }
  
  @Override
  public boolean shouldToSetting(String[] permissions, int[] grantResults, PermissionRequester.TipCallback tipCallback)
  {
    return this.activity.showPermissionTip(permissions, grantResults, tipCallback);
  }
  
  public void setSdkConfig(FaceResult sdkConfig)
  {
    this.sdkConfig = sdkConfig;
  }
}
