/*
 * Opens an installed map app either to show one point or to plan a driving route. Both public
 * entry points try the Gaode app first and fall back to Baidu Maps. Each helper confirms through
 * checkMapAppsIsExist that its package is installed, builds a URI from fixed string pieces and the
 * coordinates, and starts an activity with it. A helper returns false only when its app is
 * missing, which passes control to the next option or to a toast.
 */
package com.renvalia.app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.Toast;

import com.amap.api.maps2d.model.LatLng;

/**
 * 地图跳转工具类
 */
public class MapUtils {

    private static final String BAIDU_PKG = "com.baidu.BaiduMap";
    private static final String GAODE_PKG = "com.autonavi.minimap";

    private static final String BAIDU_HEAD = "baidumap://map/direction?region=0&src=com.renvalia.appdriver";
    private static final String BAIDU_LABEL_HEAD = "baidumap://map/marker?src=com.renvalia.appdriver&title=Marker";
    private static final String BAIDU_ORIGIN = "&origin=";
    private static final String BAIDU_LOCATION = "&location=";
    private static final String BAIDU_DESTINATION = "&destination=";
    private static final String BAIDU_MODE = "&mode=driving";

    private static final String GAODE_HEAD = "amapuri://route/plan/?sourceApplication=appdriver";
    private static final String GAODE_LABEL_HEAD = "androidamap://viewMap?sourceApplication=appdriver";
    private static final String GAODE_SLAT = "&slat=";
    private static final String GAODE_SLON = "&slon=";
    private static final String GAODE_SNAME = "&sname=";
    private static final String GAODE_DLAT = "&dlat=";
    private static final String GAODE_DLON = "&dlon=";
    private static final String GAODE_DNAME = "&dname=";
    private static final String GAODE_LAT = "&lat=";
    private static final String GAODE_LON = "&lon=";
    private static final String GAODE_MODE = "&dev=0&t=0";
    private static final String GAODE_DEV = "&dev=0";

    /**
     * Shows a single point, and the toast appears only when neither map package is installed.
     */
    public static void openMapLoaction(Context context,LatLng pt){
        if(!labelGaoDeMap(context,pt)){
            if(!labelBaiduMap(context,pt)){
                Toast.makeText(context, "没有可用的地图", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Uses the same fallback order as openMapLoaction but requests a route from origin to dest.
     */
    public static void openMapNav(Context context,LatLng origin,LatLng dest){
        if (!startGaoDeMap(context,origin,dest)) {
            if (!startBaiduMap(context,origin,dest)){
                Toast.makeText(context, "没有可用的地图", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static boolean labelGaoDeMap(Context context,LatLng pt) {
        if (checkMapAppsIsExist(context,GAODE_PKG)) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setPackage(GAODE_PKG);
            intent.addCategory("android.intent.category.DEFAULT");
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(GAODE_LABEL_HEAD).append(GAODE_LAT).append(pt.latitude).append(GAODE_LON).append(pt.longitude).append(GAODE_DEV);
            Uri uri = Uri.parse(stringBuilder.toString());
            intent.setData(uri);
            context.startActivity(intent);
            return true;
        } else  {
            return false;
        }
    }
    private static boolean startGaoDeMap(Context context, LatLng origin, LatLng dest) {
        if (checkMapAppsIsExist(context,GAODE_PKG)) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setPackage(GAODE_PKG);
            intent.addCategory("android.intent.category.DEFAULT");
            StringBuilder stringBuilder = new StringBuilder();
            // Start and end coordinates go into separate slat/slon and dlat/dlon parameters,
            // followed by the fixed dev and t flags.
            stringBuilder.append(GAODE_HEAD)
                    .append(GAODE_SLAT).append(origin.latitude)
                    .append(GAODE_SLON).append(origin.longitude)
                    .append(GAODE_DLAT).append(dest.latitude)
                    .append(GAODE_DLON).append(dest.longitude)
                    .append(GAODE_MODE);

            Uri uri = Uri.parse(stringBuilder.toString());
            intent.setData(uri);
            context.startActivity(intent);
            return true;
        } else  {
            return false;
        }
    }

    /**
     * Baidu points pass through convert2Baidu. The intent carries only the URI, without the
     * action, package or category that the Gaode intents set.
     */
    private static boolean labelBaiduMap(Context context, LatLng pt) {
        if (checkMapAppsIsExist(context,BAIDU_PKG)) {
            LatLng convertPt = convert2Baidu(pt);
            Intent intent = new Intent();
            StringBuilder stringBuilder = new StringBuilder();

            // Baidu takes a single location parameter written as "lat,lng", for example
            // "&location=31.2,121.5".
            stringBuilder.append(BAIDU_LABEL_HEAD).append(BAIDU_LOCATION).append(convertPt.latitude).append(",").append(convertPt.longitude);
            Uri uri = Uri.parse(stringBuilder.toString());
            intent.setData(uri);
            context.startActivity(intent);
            return true;
        } else  {
            return false;
        }
    }

    private static boolean startBaiduMap(Context context, LatLng origin, LatLng dest) {
        if (checkMapAppsIsExist(context,BAIDU_PKG)) {
            LatLng convertOrigin = convert2Baidu(origin);
            LatLng convertDest = convert2Baidu(dest);
            Intent intent = new Intent();
            StringBuilder stringBuilder = new StringBuilder();
            // Origin and destination are each written as "lat,lng" pairs, and driving mode is
            // appended last.
            stringBuilder.append(BAIDU_HEAD)
                    .append(BAIDU_ORIGIN).append(convertOrigin.latitude).append(",").append(convertOrigin.longitude)
                    .append(BAIDU_DESTINATION).append(convertDest.latitude).append(",").append(convertDest.longitude)
                    .append(BAIDU_MODE);
            Uri uri = Uri.parse(stringBuilder.toString());
            intent.setData(uri);
            context.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检查地图应用是否安装
     */
    public static boolean checkMapAppsIsExist(Context context,String pkgName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return packageInfo != null;
    }

    /**
     * 百度坐标转换，目前坐标原样返回
     * @param pt
     */
    private static LatLng convert2Baidu(LatLng pt){
        return pt;
    }

}
