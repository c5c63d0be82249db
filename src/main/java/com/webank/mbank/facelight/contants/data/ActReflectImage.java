/*
 * Bundles image bytes, a float coordinate array and a checksum, stored by reference.
 */
package com.webank.mbank.facelight.contants.data;

public class ActReflectImage {
    public byte[] image;
    public float[] xys;
    public String checksum;
    public ActReflectImage(byte[] image, float[] xys, String checksum) {
        this.image = image;
        this.xys = xys;
        this.checksum = checksum;
    }
}
