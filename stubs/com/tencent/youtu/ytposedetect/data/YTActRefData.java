/* Stand-in for Tencent YouTu's pose-detect library (com.tencent.youtu.ytposedetect, native, not served). */
package com.tencent.youtu.ytposedetect.data;

/** The images kept during the live check: the best face, and the ones for eyes and mouth. */
public class YTActRefData {
    public YTActRefImage best;
    public YTActRefImage eye;
    public YTActRefImage mouth;
}
