package app.face.live;

import java.util.Arrays;

/** Camera frames (NV21) drawn for the tests: a face-like pattern, or an empty frame. */
public final class FaceFrames {
    private FaceFrames() {
    }

    /** A flat grey frame: nothing to find. */
    public static byte[] empty(int w, int h) {
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        return frame;
    }

    /**
     * A bright oval face on a dark background with two dark eyes and a mouth. eyeOpen and
     * mouthOpen are height/width of the features; shift moves the eyes and mouth sideways (a
     * turned head), in face widths.
     */
    public static byte[] face(int w, int h, double eyeOpen, double mouthOpen, double shift) {
        return face(w, h, eyeOpen, mouthOpen, shift, 0.3, 0);
    }

    /** As above, the face's half width a share of the frame's shorter side, moved right by a share of the width. */
    public static byte[] face(int w, int h, double eyeOpen, double mouthOpen, double shift, double size, double right) {
        byte[] frame = empty(w, h);
        int cx = w / 2 + (int) (right * w), cy = h / 2, rx = (int) (Math.min(w, h) * size), ry = rx * 13 / 10;
        int dx = (int) (shift * 2 * rx);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int v = 30;
                if (inside(x, y, cx, cy, rx, ry)) {
                    v = 200;
                    int eyeW = rx / 4, eyeH = Math.max(1, (int) (eyeW * eyeOpen));
                    int eyeY = cy - ry / 4;
                    int mouthW = rx / 3, mouthH = Math.max(1, (int) (mouthW * mouthOpen));
                    if (inside(x, y, cx - rx * 2 / 5 + dx, eyeY, eyeW, eyeH)
                            || inside(x, y, cx + rx * 2 / 5 + dx, eyeY, eyeW, eyeH)
                            || inside(x, y, cx + dx, cy + ry / 2, mouthW, mouthH)) {
                        v = 20;
                    }
                }
                frame[y * w + x] = (byte) v;
            }
        }
        return frame;
    }

    private static boolean inside(int x, int y, int cx, int cy, int rx, int ry) {
        double a = (x - cx) / (double) rx, b = (y - cy) / (double) ry;
        return a * a + b * b <= 1;
    }
}
