/*
 * Stand-in for the maker's face-beauty library (com.webank.facebeauty): its plain filter, the
 * preview as the camera gives it.
 */
package com.webank.facebeauty.e.a;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class a_2 extends GPUImageFilter {
}
