/*
 * Declares an overlay for the camera preview: it converts a camera face Rect to a RectF, holds a
 * frame, resets, and switches mode by a text resource id.
 */
package com.webank.recordverify.ui;

import android.graphics.Rect;
import android.graphics.RectF;

public abstract interface PreviewOverlay
{
  public abstract RectF convertRect(Rect cameraFaceRect);
  
  public abstract RectF getFrame();
  
  public abstract void reset();
  
  public abstract void setFrame(RectF frame);
  
  public abstract void setMode(int resIdTextContent);
}
