/*
 * Holds the face verification settings as one shared, mutable instance that any caller reaches
 * through getInstance. Every field is public and most also have a getter and setter, so changes
 * made either way are seen by all users of the instance. getTag turns the configured camera
 * facing, the current camera facing and the orientation angle into an integer tag, so
 * setCameraFacing, setCurCameraFacing and setCameraOrientation should run before it is read.
 * inInGreyList and isSurpportRecord check Build.MODEL against built-in model lists, and
 * isEnableFaceBeauty lets the verify mode override the beauty flag.
 */
package com.webank.mbank.facelight.config;

import android.hardware.Camera;
import android.os.Build;

import com.webank.normal.tools.WLogger;

public class WbFaceVerifyConfig {

    /**
     * The JVM initializes this holder on its first use, so the single instance is created once, on
     * the first getInstance call, under class-initialization locking. Because the holder and field
     * are public, the same instance can also be read directly.
     */
    public static class InstanceHolder {
        public static final WbFaceVerifyConfig instance = new WbFaceVerifyConfig();
    }

    public static WbFaceVerifyConfig getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * HJNormal is the default mode, and isEnableFaceBeauty returns false for CFAWhite and
     * CFABlack.
     */
    public enum FACETYPEMODE {HJNormal, CFAWhite, CFABlack,CFB,HJHignMoney,OutVisit,WLD}

    public boolean girl;
    public String hjGuideTips;
    public String[] cert;
    public boolean certVerify;
    /**
     * Compared against Camera.CameraInfo.CAMERA_FACING_FRONT in getTag. Its default of 0 equals
     * CAMERA_FACING_BACK, so getTag returns 1 until this is set to front.
     */
    public int cameraFacing;
    public boolean displayInfo = false;   //是否在UI上展示检测的过程信息
    public boolean quickPassGuide = false;  //快速跳过用户引导

    public boolean showHJNaviGuide = true;  //是否展示引导界面，默认展示
    public boolean faceBeauty = true; //是否开美颜

    public boolean hj_fr = false;

    public FACETYPEMODE facetypemode = FACETYPEMODE.HJNormal;  //默认是好检的正常模式

    public boolean playErrorTipVoice = false; //是否播放语音错误提示

    public boolean testLoadingInvaildCer = false; //测试用，是否去加载无效证书

    public int cameraOrientation;// Camera.CameraInfo.orientation 摄像头方向角：90 或者270
    public int curCameraFacing;// 摄像头ID 0 后置  1前置

    // 根据摄像头朝向与方向角得出图像方向标记
    public int getTag() {
        // The tag stays 1 for every combination not matched below. For example, front config with
        // front camera gives 7 at 270 degrees and 5 at 90 degrees. Front config with back camera
        // gives 6 at 90 degrees and 1 at 270 degrees.
        int tag=1;
        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            if (curCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                if (cameraOrientation == 270) {
                    tag = 7;
                } else if (cameraOrientation == 90) {
                    tag = 5;
                }
            } else if (curCameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                if (cameraOrientation == 90) {
                    tag = 6;
                }
            }
        }

        return tag;
    }

    /**
     * The list is held as text in JSON array form and searched with contains, not parsed. A
     * repeated entry has no effect on the result.
     */
    public String greyList="[\"SM-N9008V\",\"SM-C7010\",\"SM-C5010\",\"SM-J5008\",\"Redmi Pro\",\"SM-A9100\",\"SM-G6000\",\"JDN-AL00\",\"N5207\",\"F100L\",\"Hisense F23\",\"Hisense F22\",\"SCL-AL00\",\"M2 E\",\"SM-C5000\",\"SM-A7000\",\"SM-G9008V\",\"SM-C9000\",\"SM-A9000\",\"SM-N9106W\",\"SM-G9250\",\"ATH-UL00\",\"ATH-CL00\",\"ATH-AL00\",\"ATH-TL00\",\"Redmi Note 4X\",\"MI 5X\",\"vivo Y67\",\"M5 Note\",\"Redmi Note 4\",\"vivo Y55A\",\"Le X620\",\"MI MAX\",\"vivo V3M A\",\"m3 note\",\"SM-A8000\",\"SM-A7100\",\"SM-G5700\",\"SM-N9100\",\"SM-A5000\",\"SM-N9006\",\"SM-W2015\",\"SM-A5100\",\"SM-J7008\",\"SM-J5108\",\"SM-N9008S\",\"SM-J3109\",\"SM-N9009\",\"SM-J3300\",\"SM-G5510\",\"SM-G5308W\",\"SM-G1600\",\"SM-G7200\",\"SM-A7009\",\"SM-G9008W\",\"SM-J3119\",\"SM-N9008\",\"SM-N9108V\",\"SM-J3110\",\"SM-A5009\",\"SM-G1650\",\"SM-J3308\",\"SM-E7000\",\"SM-G9006V\",\"SM-N7506V\",\"SM-N9150\",\"SM-N9005\",\"SM-G7106\",\"SM-G5309W\",\"SM-G5528\",\"SM-G6100\",\"SM-G5520\",\"SM-N9109W\",\"Redmi 4X\",\"ZTE BV0701\",\"A31\",\"HM NOTE 1LTE\",\"R8207\",\"HM NOTE 1S\",\"HM 2A\",\"CHM-TL00H\",\"R7c\",\"Che1-CL10\",\"Che1-CL20\",\"CHM-TL00\",\"vivo X5V\",\"ZTE BA520\",\"CHM-CL00\",\"CHM-UL00\",\"A31c\",\"vivo Y23L\",\"vivo Y27\",\"Che2-TL00M\",\"vivo X5L\",\"R8107\",\"HUAWEI ALE-CL00\",\"Che2-UL00\",\"ZTE BA520\",\"1107\",\"vivo X5Max V\",\"vivo X3L\",\"vivo Y29L\",\"vivo Y923\",\"2014501\",\"vivo Y53\",\"vivo Y53L\",\"iPhone4,1\",\"vivo Y53n\",\"1503-A01\"]";

    /**
     * Both the list and the model have their spaces removed, and the model is wrapped in quotes,
     * so only a whole entry matches, case-sensitively. For example, "Redmi Note 4" becomes
     * "\"RedmiNote4\"", which matches that entry but not "Redmi Note 4X". The result is returned
     * as the string "1" or "0".
     */
    public String inInGreyList(){
        // Writes the stripped list back into the field, so only the first call changes it. Only
        // plain spaces are removed, not other whitespace.
        greyList=greyList.replace(" ","");
        WLogger.d("FaceVerifyConfig","after lightControlList ="+ greyList);

        String model="\""+ Build.MODEL.replace(" ","")+"\"";
        WLogger.d("FaceVerifyConfig","after model="+ model);
        if (greyList.contains(model)){
            WLogger.d("FaceVerifyConfig","isInGreyList true");
            return "1";
        }else{
            WLogger.d("FaceVerifyConfig","isInGreyList false");
            return "0";
        }
    }

    public void enableDisplayInfoInUI() {
        this.displayInfo = true;
    }

    public boolean displayInfoInUI() {
        return this.displayInfo;
    }

    public void enableQuickPassGuide(boolean enable) {
        this.quickPassGuide = enable;
    }

    public boolean isQuickPassGuide() {
        return this.quickPassGuide;
    }

    public boolean isShowHJNaviGuide() {
        return showHJNaviGuide;
    }

    public void setShowHJNaviGuide(boolean showHJNaviGuide) {
        this.showHJNaviGuide = showHJNaviGuide;
    }

    public void enableFaceBeauty(boolean faceBeauty) {
        this.faceBeauty = faceBeauty;
    }

    public boolean isEnableFaceBeauty(){

        // The override does not touch faceBeauty, so the stored choice comes back once the mode
        // leaves CFAWhite or CFABlack.
        if(FACETYPEMODE.CFAWhite == facetypemode || FACETYPEMODE.CFABlack == facetypemode){
           return false;
        }
          return  faceBeauty;
    }

    public boolean isCertVerify() {
        return certVerify;
    }

    public void setCertVerify(boolean certVerify) {
        this.certVerify = certVerify;
    }

    public void setCameraFacing(int cameraFacing) {
        this.cameraFacing = cameraFacing;
    }

    public String[] getCert() {
        return cert;
    }

    public void setCert(String[] cert) {
        this.cert = cert;
    }

    public boolean isHj_fr() {
        return hj_fr;
    }

    public void setHj_fr(boolean hj_fr) {
        this.hj_fr = hj_fr;
    }

    public boolean isGirl() {
        return girl;
    }

    public void setGirl(boolean girl) {
        this.girl = girl;
    }

    public FACETYPEMODE getFacetypemode() {
        return facetypemode;
    }

    public void setFacetypemode(FACETYPEMODE facetypemode) {
        this.facetypemode = facetypemode;
    }

    public String getHjGuideTips() {
        return hjGuideTips;
    }

    public void setHjGuideTips(String hjGuideTips) {
        this.hjGuideTips = hjGuideTips;
    }

    public boolean isPlayErrorTipVoice() {
        return playErrorTipVoice;
    }

    public void setPlayErrorTipVoice(boolean playErrorTipVoice) {
        this.playErrorTipVoice = playErrorTipVoice;
    }

    public boolean isTestLoadingInvaildCer() {
        return testLoadingInvaildCer;
    }

    public void setTestLoadingInvaildCer(boolean testLoadingInvaildCer) {
        this.testLoadingInvaildCer = testLoadingInvaildCer;
    }

    public boolean isSurpportRecord() {
        // Unlike the grey list, this is an exact match that ignores case but keeps spaces, so each
        // name must be spelled here with its spaces.
        if (Build.MODEL.equalsIgnoreCase("vivo Y928")
                || Build.MODEL.equalsIgnoreCase("Coolpad Y70-C")
                || Build.MODEL.equalsIgnoreCase("Philips I928")
                || Build.MODEL.equalsIgnoreCase("TCL S720T")
                || Build.MODEL.equalsIgnoreCase("HUAWEI MT2-C00")
                || Build.MODEL.equalsIgnoreCase("HUAWEI G750-T01")) {
            WLogger.e("FaceVerifyConfig","not support record video");
            return false;
        }
        return true;
    }

    public void setCameraOrientation(int cameraOrientation) {
        this.cameraOrientation = cameraOrientation;
    }

    public void setCurCameraFacing(int curCameraFacing) {
        this.curCameraFacing = curCameraFacing;
    }

}
