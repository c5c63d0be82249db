package com.webank.recordverify.ui;

import com.webank.mbank.permission_request.PermissionRequester;

import velnedex.data.FaceResult;

public class PermissionCallback2
  implements PermissionRequester.PermissionCallback2
{
  private RecordVerifyActivity activity;
  /**
   * Must be set before permissionGranted, or updateUI receives null.
   */
  FaceResult sdkConfig;
  
  public PermissionCallback2(RecordVerifyActivity paramRecordVerifyActivity)
  {
    this.activity = paramRecordVerifyActivity;
  }
  
  @Override
  public boolean permissionDenyed(String[] paramArrayOfString, int[] paramArrayOfInt)
  {
    return this.activity.handlePermissionDenied(paramArrayOfString, paramArrayOfInt);
  }
  
  @Override
  public void permissionGranted(String[] paramArrayOfString)
  {
    this.activity.updateUI(this.sdkConfig);
  }
  
  /**
   * Both this hook and shouldToSetting show the same dialog.
   */
  @Override
  public boolean shouldTipUser(String[] paramArrayOfString, int[] paramArrayOfInt, PermissionRequester.TipCallback paramTipCallback)
  {
    return this.activity.showPermissionTip(paramArrayOfString, paramArrayOfInt, paramTipCallback);
  }
  
  @Override
  public boolean shouldToSetting(String[] paramArrayOfString, int[] paramArrayOfInt, PermissionRequester.TipCallback paramTipCallback)
  {
    return this.activity.showPermissionTip(paramArrayOfString, paramArrayOfInt, paramTipCallback);
  }
  
  public void setSdkConfig(FaceResult paramFaceResult)
  {
    this.sdkConfig = paramFaceResult;
  }
}
