/*
 * Waits for light-sensor readings and hands one on to the live-check code. The singleton holds the
 * sensor manager, the listener and the listening flag. The listener stores each light value. Once
 * the counter on the live-check interface passes 1, it cancels the stored CountDownTimer and
 * passes the value to the pending handler. It then unregisters through the singleton.
 */
package app.face.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.CountDownTimer;

import com.tencent.youtu.ytagreflectlivecheck.YTAGReflectLiveCheckInterface;
import com.tencent.youtu.ytagreflectlivecheck.jni.YTAGReflectLiveCheckJNIInterface;
import com.webank.mbank.facelight.net.model.request.actlight.LiveStyleReq;

public class SensorLiveCheck {
    public SensorManager sensorManager;
    public LightSensorListener listener;
    public LiveCheckCallback callback;

    public boolean listening = false;

    /**
     * The instance is created when the holder class is first used, and JVM class initialisation
     * runs that creation once.
     */
    public static class SingletonHolder {
        public static SensorLiveCheck instance = new SensorLiveCheck();
    }

    public class LightSensorListener implements SensorEventListener {
        public float lightValue;

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Events from any other sensor type are ignored.
            if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
                lightValue = event.values[0];
                // The latest reading is stored even with no callback set, but nothing is counted
                // or reported until a callback is set.
                if (callback == null) {
                    return;
                }
                YTAGReflectLiveCheckInterface.f++;
                YTAGReflectLiveCheckJNIInterface.nativeLog("YTAGReflectLiveCheckInterface",
                        "[YTAGReflectLiveCheckInterface.getLiveCheckType.onGetValue] get value: " + lightValue
                        + " mOnGetValueCount: " + YTAGReflectLiveCheckInterface.f);
                // The value is reported only once more than one reading has arrived
                if (YTAGReflectLiveCheckInterface.f > 1) {
                    YTAGReflectLiveCheckJNIInterface.nativeLog("YTAGReflectLiveCheckInterface",
                            "[YTAGReflectLiveCheckInterface.getLiveCheckType.onGetValue] get value: " + lightValue);
                    // The timer and the pending handler are each copied to a local, used, then set
                    // to null, so each stored value fires at most once.
                    CountDownTimer timer = YTAGReflectLiveCheckInterface.g;
                    if (timer != null) {
                        timer.cancel();
                        YTAGReflectLiveCheckInterface.g = null;
                    }
                    YTAGReflectLiveCheckInterface.c_2 styleCallback = YTAGReflectLiveCheckInterface.i;
                    if (styleCallback != null) {
                        // The request pairs this reading with the interface's e field.
                        styleCallback.a(new LiveStyleReq(lightValue, YTAGReflectLiveCheckInterface.e));
                        YTAGReflectLiveCheckInterface.i = null;
                    }
                    SensorLiveCheck instance = SingletonHolder.instance;
                    // Unregistering goes through the singleton, not this listener's outer object.
                    // listening is cleared first, so later readings skip the unregister. Nothing
                    // changes while the manager is null.
                    if (instance.listening) {
                        SensorManager manager = instance.sensorManager;
                        if (manager != null) {
                            instance.listening = false;
                            manager.unregisterListener(instance.listener);
                        }
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    /**
     * An empty marker type; the code here only checks the callback field for null.
     */
    public interface LiveCheckCallback {

    }

}
