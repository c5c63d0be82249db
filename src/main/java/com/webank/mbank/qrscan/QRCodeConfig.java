/*
 * Holds the settings for the QR scan screen: the texts of the camera and storage permission
 * prompts and of the settings dialog, the top-right button's text and visibility, whether the
 * pay-code entry is visible, and whether a sound plays after a successful scan. The nested Builder
 * gathers these values, and build() passes it to the private constructor, which copies each one.
 * The class has only getters, so a built config cannot be changed. Every effective default,
 * including the scan-success sound being off, comes from the Builder's field initializers.
 */
package com.webank.mbank.qrscan;

/**
 * 二维码设置类
 */
public class QRCodeConfig {
    private String cameraPermissionTip;//摄像头的权限未开启提示弹窗的内容
    private String cameraPermissionTipTitle;//摄像头的权限未开启提示弹窗的标题栏
    private String settingDialogContent;//没有开启权限的时候，提示弹窗的内容
    private String settingDialogTitle;//没有开启权限的时候，提示弹窗的标题栏
    private String storagePermissionTip;//存储设备的权限未开启提示弹窗的内容
    private String storagePermissionTipTitle;//存储设备的权限未开启提示弹窗的标题栏

    /**
     * These initializers never take effect, because the only constructor overwrites every field
     * with the Builder's values.
     */
    private String topRightButtonText = "输入推荐码";//右上角按钮文字（默认输入推荐码）
    private boolean isTopRightButtonVisible = true;//右上角按钮是否可见（默认可见）
    private boolean isPlayScanSuccessSound = true; //扫描成功提示音，默认不提示
    private boolean isPayButtonVisible = true;//付款码入口是否可见（默认可见）

    public String getCameraPermissionTip() {
        return cameraPermissionTip;
    }

    public String getCameraPermissionTipTitle() {
        return cameraPermissionTipTitle;
    }

    public String getSettingDialogContent() {
        return settingDialogContent;
    }

    public String getSettingDialogTitle() {
        return settingDialogTitle;
    }

    public String getStoragePermissionTip() {
        return storagePermissionTip;
    }

    public String getStoragePermissionTipTitle() {
        return storagePermissionTipTitle;
    }

    public String getTopRightButtonText() {
        return topRightButtonText;
    }

    public boolean isPayButtonVisible() {
        return isPayButtonVisible;
    }

    public boolean isPlayScanSuccessSound() {
        return isPlayScanSuccessSound;
    }

    public boolean isTopRightButtonVisible() {
        return isTopRightButtonVisible;
    }

    /**
     * Copies all ten settings, including any nulls the Builder holds; both tip titles are null
     * unless a setter provided them.
     */
    private QRCodeConfig(Builder builder) {
        this.topRightButtonText = builder.topRightButtonText;
        this.isPlayScanSuccessSound = builder.isPlayScanSuccessSound;
        this.isTopRightButtonVisible = builder.isTopRightButtonVisible;
        this.isPayButtonVisible = builder.isPayButtonVisible;

        this.settingDialogTitle = builder.settingDialogTitle;
        this.settingDialogContent = builder.settingDialogContent;
        this.cameraPermissionTip = builder.cameraPermissionTip;
        this.storagePermissionTip = builder.storagePermissionTip;
        this.cameraPermissionTipTitle = builder.cameraPermissionTipTitle;
        this.storagePermissionTipTitle = builder.storagePermissionTipTitle;
    }

    public static class Builder {
        /**
         * Defaults that apply to any setting whose setter is never called.
         */
        private String topRightButtonText = "输入推荐码";
        private boolean isTopRightButtonVisible = true;
        /**
         * The sound stays off unless setPlayScanSuccessSound(true) is called.
         */
        private boolean isPlayScanSuccessSound = false;
        private boolean isPayButtonVisible = true;


        private String settingDialogContent = "请在设置中开启相机权限，以正常使用拍照和扫一扫等功能";
        private String cameraPermissionTip = "示例应用希望访问您的相机用于扫一扫、拍摄证照、人脸识别等场景，您可以选择同意或拒绝，如您不开启此权限，可能无法完成需要人脸识别的交易或操作，但不影响您使用我行提供的其他服务";
        private String storagePermissionTip = "示例应用希望允许读写存储，用于图片扫码、证件图片或视频等的上传或保存，您可以选择同意或拒绝，如您不开启此权限，将无法完成图片扫码、图片、视频等的上传或保存，但不影响您使用我行提供的其他服务";
        private String settingDialogTitle = "相机权限未开启";
        /**
         * No default is given, so these titles stay null unless set together with their tip text.
         */
        private String cameraPermissionTipTitle;
        private String storagePermissionTipTitle;

        /**
         * Each call returns a new config that copies the current values, so later Builder calls do
         * not change configs built earlier.
         */
        public QRCodeConfig build() {
            return new QRCodeConfig(this);
        }

        /**
         * 设置相机权限申请提示信息
         * @param cameraTip 相机权限申请提示
         * @param cameraTipTitle 相机权限申请提示弹窗标题
         * @return this
         */
        public Builder setCameraPermissionTipAndTitle(String cameraTip, String cameraTipTitle) {
            // Tip and title are always replaced as a pair; neither value is checked, so null
            // passes straight through to the getters.
            this.cameraPermissionTipTitle = cameraTipTitle;
            this.cameraPermissionTip = cameraTip;
            return this;
        }

        /**
         * 设置付款码入口是否可见
         * @param visible 是否可见
         * @return this
         */
        public Builder setPayButtonVisible(boolean visible) {
            this.isPayButtonVisible = visible;
            return this;
        }

        /**
         * 是否开启扫描成功提示音
         * @param play 是否播放
         * @return this
         */
        public Builder setPlayScanSuccessSound(boolean play) {
            this.isPlayScanSuccessSound = play;
            return this;
        }

        /**
         * 设置设置权限提示信息
         * @param settingContent 权限设置提示框内容
         * @param settingTitle 权限设置提示框标题
         * @return this
         */
        public Builder setSettingDialogContentAndTitle(String settingContent, String settingTitle) {
            // Both settings-dialog values replace their defaults, even when null is passed.
            this.settingDialogContent = settingContent;
            this.settingDialogTitle = settingTitle;
            return this;
        }

        /**
         * 设置权限申请提示信息
         * @param storageTip 存储权限申请提示
         * @param storageTipTitle 存储权限申请提示弹窗标题
         * @return this
         */
        public Builder setStoragePermissionTipAndTitle(String storageTip, String storageTipTitle) {
            // Replaces the default storage tip, and sets a title that has no default of its own.
            this.storagePermissionTip = storageTip;
            this.storagePermissionTipTitle = storageTipTitle;
            return this;
        }

        /**
         * 设置右上角按钮文字及是否可见
         * @param text 右上角按钮文字
         * @param visible 右上角按钮是否可见
         * @return this
         */
        public Builder setTopRightButtonTextAndVisible(String text, boolean visible) {
            // The text is stored even when visible is false, so it still applies if visibility is
            // later switched back on.
            this.topRightButtonText = text;
            this.isTopRightButtonVisible = visible;
            return this;
        }
    }
}
