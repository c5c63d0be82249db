/*
 * Stand-in for the maker's secure SDK (webank.securesdk.version.DeviceIdProvider): a stable device
 * id, the SHA-256 of the device's ANDROID_ID and the app's package, in hex.
 */
package webank.securesdk.version;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DeviceIdProvider {
    private DeviceIdProvider() {
    }

    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((androidId + "/" + context.getPackageName()).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                hex.append(String.format("%02x", digest[i]));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
