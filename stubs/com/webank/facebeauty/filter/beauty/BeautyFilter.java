/*
 * Stand-in for the maker's face-beauty library (com.webank.facebeauty): the beauty filter of the
 * live page's preview, a GPUImage edge-keeping blur that smooths skin.
 */
package com.webank.facebeauty.filter.beauty;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBilateralBlurFilter;

public class BeautyFilter extends GPUImageBilateralBlurFilter {
}
