package app.face;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;

import com.webank.normal.tools.WLogger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class SystemUtils {

    /**
     * 验证手机读屏模式是否打开
     */
    public static boolean isSpokenFeedbackEnabled(Context context) {
        Intent aIntent = new Intent("android.accessibilityservice.AccessibilityService");
        aIntent.addCategory("android.accessibilityservice.category.FEEDBACK_SPOKEN");

        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentServices(aIntent, 0);
        if (list != null && list.size() > 0) {
            int sdkVersion = Build.VERSION.SDK_INT;

            if (sdkVersion <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                ContentResolver cr = context.getContentResolver();

                for (ResolveInfo info : list) {
                    // A service counts as enabled only when the first column of the first row is
                    // 1.
                    Uri uri = Uri.parse("content://" + info.serviceInfo.packageName + ".providers.StatusProvider");
                    Cursor cursor = cr.query(uri, null, null, null, null);
                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                int status = cursor.getInt(0);
                                if (status == 1) {
                                    return true;
                                }
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                }
                return false;
            } else if (sdkVersion >= 26) {
                boolean result = false;

                for (ResolveInfo info : list) {
                    // The setting holds colon-separated "package/class" names, matched here
                    // without regard to case.
                    String service = info.serviceInfo.packageName + "/" + info.serviceInfo.name;
                    boolean accessibilityEnabled = false;

                    TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');
                    ContentResolver accessibilityContentResolver = context.getApplicationContext().getContentResolver();
                    String componentName = null;
                    String settingValue = Settings.Secure.getString(accessibilityContentResolver,
                            Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

                    if (settingValue != null) {
                        mStringColonSplitter.setString(settingValue);
                        while (mStringColonSplitter.hasNext()) {
                            componentName = mStringColonSplitter.next();

                            if (componentName.equalsIgnoreCase(service)) {
                                accessibilityEnabled = true;
                                break;
                            }
                        }
                    }
                    result = result | accessibilityEnabled;
                }
                return result;
            } else {
                //判断手机上是否有读屏服务正在运行(TalkBack)
                List<String> running = new ArrayList<>();

                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Only package names are compared, so any running service from a spoken-feedback
                // package counts.
                for (ActivityManager.RunningServiceInfo service : am.getRunningServices(Integer.MAX_VALUE)) {
                    running.add(service.service.getPackageName());
                }

                boolean result = false;
                for (ResolveInfo info : list) {
                    if (running.contains(info.serviceInfo.packageName)) {
                        result = result | true;
                    }
                }
                return result;
            }
        }
        return false;
    }


    /**
     * 将传入的一个字符串转换成 对应的 float 数值
     * @param value 需要转换的字符串
     * @param defaultValue 若 value 为空或者 无法转换，则使用 defaultValue
     * @param errMsg 参数名，用于日志
     */
    public static float parseFloatOrDefault(String value,float defaultValue,String errMsg){
        float result ;
        if(!TextUtils.isEmpty(value)){
            try{
                result = Float.parseFloat(value);
                WLogger.d("Utils","传入的"+errMsg+"=" + result);
            }
            catch(Exception ex){
                result = defaultValue;
                ex.printStackTrace();
                WLogger.w("Utils","传入的"+errMsg+"不合法！use DEFAULT!");
            }

        }
        else{
            result = defaultValue;
            WLogger.d("Utils","传入的"+errMsg+"为空！use DEFAULT!");
        }
        return result;
    }

    /**
     * dp 2 pix
     */
    public static int dpToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds the result: 10dp at density 2.75 gives 27.5 + 0.5,
        // which becomes 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Gives a 14-digit yyyyMMddHHmmss string in fixed GMT+08:00, whatever the device zone. Returns
     * null if formatting throws.
     */
    public static String currentTimestamp(){
        String currentTime = null;
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        try {
            currentTime = df.format(System.currentTimeMillis());
            Log.d("Utils","now currentTime=" + currentTime);
        } catch (Exception e) {
            e.printStackTrace();

        }

        return currentTime;
    }


    /**
     * 随机生成一串中文字
     *
     * @param length 生成的中文字数量
     */
    public static String randomChinese(int length){

        String realName = "";
        //Unicode 中文编码范围 0x4e00 到 0x9fa5
        int unicodeFrom = Integer.parseInt("4e00", 16);
        int unicodeTo = Integer.parseInt("9fa5", 16);
        for (int i = 0; i < length; i++) {
            int unicode = new Random().nextInt(unicodeTo - unicodeFrom + 1) + unicodeFrom;
            realName += new String(new char[]{(char) unicode});
        }
        return realName;
    }


    /**
     * 递归删除目录下的所有文件及子目录下所有文件
     *
     * @param file 将要删除的文件目录
     */
    public static void deleteRecursively(File file) {
        File[] files = file.listFiles();

        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) { // 判断是否为文件夹
                    deleteRecursively(f);
                    try {
                        f.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (f.exists()) { // 判断是否存在
                        try {
                            f.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * 判断是否启用了无障碍模式
     */
    public static boolean isAccessibilityActive(Context context) throws RuntimeException {

        if (context == null) {
            return false;
        }
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context. ACCESSIBILITY_SERVICE) ;
        boolean enabled = manager.isEnabled();
        boolean spokenFeedback = isSpokenFeedbackEnabled(context);
        return enabled&&spokenFeedback;
    }
}
//end of class
