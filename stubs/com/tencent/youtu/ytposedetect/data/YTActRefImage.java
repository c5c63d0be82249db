/* Stand-in for Tencent YouTu's pose-detect library (com.tencent.youtu.ytposedetect, native, not served). */
package com.tencent.youtu.ytposedetect.data;

/** One reference image: a JPEG, its landmarks and a checksum. */
public class YTActRefImage {
    public byte[] image;
    public float[] xys;
    public String checksum;
}
