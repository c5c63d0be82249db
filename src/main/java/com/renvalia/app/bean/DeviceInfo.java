/*
 * Captures one crash report. The constructor snapshots device data from android.os.Build, the app
 * version from Constants, the package and app name from the BaseApplication instance, and the
 * current time, alongside the caller's exception type and content. All values are plain strings
 * exposed through getter and setter pairs, and toString renders them as one text line. The tag
 * field is left null by the constructor and only gets a value through setTag.
 */
package com.renvalia.app.bean;

import android.os.Build;

import com.renvalia.app.base.BaseApplication;

import java.util.Locale;

public class DeviceInfo {
    private String brand; //品牌
    private String model;//机型
    private String os_version ;//厂商
    private String sys_version ;//操作系统版本号
    private String app_version ;//app版本号
    private String app_pack ;//app包名
    private String app_name ;//app名字
    private String app_channel ;//app发布渠道

    private String crash_time ; //崩溃时间
    private String crash_type ; //异常类型
    private String crash_content ; //异常内容
    private String device ;//设备型号
    private String tag;

    /**
     * Must run after BaseApplication.getMSApp() returns a live instance, because two fields
     * dereference it. Values are captured once here and nothing recomputes them, so a report keeps
     * what was true when it was built.
     */
    public DeviceInfo(String crash_content, String crash_type,UserEntity userEntity) {

        this.brand = Build.BRAND;
        this.model = Build.MODEL;
        this.device = Build.DEVICE;
        // Locale.ROOT keeps the lowercasing independent of the device language, so a manufacturer
        // name maps the same way on every locale, with no Turkish dotted/dotless i shift.
        this.os_version = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        // SDK level as text, for example API 33 becomes "33".
        this.sys_version = String.valueOf(Build.VERSION.SDK_INT);
        this.app_version = Constants.APP_VERSION;
        this.app_pack = BaseApplication.getMSApp().getPackageName();
        this.app_name = BaseApplication.getMSApp().getAppName();
        this.app_channel = Build.MODEL  ;
        // Milliseconds since the Unix epoch, written as decimal text by string concatenation
        // rather than as a formatted date.
        this.crash_time = System.currentTimeMillis()+"";
        this.crash_type = crash_type;
        this.crash_content = crash_content;
    }

    @Override
    public String toString() {
        // Builds one line with each value wrapped in single quotes. A null field prints as the
        // word null inside the quotes, e.g. tag='null' when setTag was never called.
        return "DeviceInfo{" +
                "brand='" + brand + '\'' +
                ", model='" + model + '\'' +
                ", os_version='" + os_version + '\'' +
                ", sys_version='" + sys_version + '\'' +
                ", app_version='" + app_version + '\'' +
                ", app_pack='" + app_pack + '\'' +
                ", app_name='" + app_name + '\'' +
                ", app_channel='" + app_channel + '\'' +
                ", crash_time='" + crash_time + '\'' +
                ", crash_type='" + crash_type + '\'' +
                ", crash_content='" + crash_content + '\'' +
                ", tag='" + tag + '\'' +
                '}';
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOs_version() {
        return os_version;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public String getSys_version() {
        return sys_version;
    }

    public void setSys_version(String sys_version) {
        this.sys_version = sys_version;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getApp_pack() {
        return app_pack;
    }

    public void setApp_pack(String app_pack) {
        this.app_pack = app_pack;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getApp_channel() {
        return app_channel;
    }

    public void setApp_channel(String app_channel) {
        this.app_channel = app_channel;
    }

    public String getCrash_time() {
        return crash_time;
    }

    public void setCrash_time(String crash_time) {
        this.crash_time = crash_time;
    }

    public String getCrash_type() {
        return crash_type;
    }

    public void setCrash_type(String crash_type) {
        this.crash_type = crash_type;
    }

    public String getCrash_content() {
        return crash_content;
    }

    public void setCrash_content(String crash_content) {
        this.crash_content = crash_content;
    }

    public String getTag() {
        return tag;
    }

    /**
     * The only way tag gets a value, since the constructor never assigns it.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }
}
