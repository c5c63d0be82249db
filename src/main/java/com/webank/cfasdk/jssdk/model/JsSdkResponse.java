/*
 * Generic result returned across the JavaScript bridge: a string code plus an arbitrary result
 * object. The code is either SUCCESS ("0") or one of the "CFA_E" codes numbered 0000 to 0021, one
 * for each kind of failure. Instances are made only through Builder, because the constructor is
 * private.
 */
package com.webank.cfasdk.jssdk.model;

public class JsSdkResponse<T> {

    /**
     * Each error code is "CFA_E" followed by four digits, so none of them can collide with the
     * bare "0" used for success.
     */
    public static final String VERIFICATION_BACK_CODE = "CFA_E0000"; //用户返回错误码
    public static final String METHOD_NOT_FOUND = "CFA_E0001";              //API 找不到
    public static final String METHOD_INVOKE_ERR = "CFA_E0002";             //API 执行异常
    public static final String NOT_FINISH_INIT = "CFA_E0003";               //初始化流程没有走完
    public static final String PERMISSION_REFUSE = "CFA_E0004";             //拒绝授权
    public static final String SERVER_AUTH_ERR = "CFA_E0005";               //服务器返回失败
    public static final String SERVER_AUTH_FAILD = "CFA_E0006";             //服务器返回异常
    public static final String FACE_VERIFY_ERR = "CFA_E0007";               //人脸核身错误
    public static final String CHOOSE_IMAGE_ERR = "CFA_E0008";              //选择照片错误
    public static final String CHOOSE_IMAGE_CANCEL = "CFA_E0009";           //取消选择照片
    public static final String FILE_UPLOAD_ERR = "CFA_E0010";               //上传文件错误
    public static final String GET_CONTACT_FAIL = "CFA_E0011";              //获取联系人信息失败
    public static final String GET_CONTACT_CANCEL = "CFA_E0012";            //取消获取联系人信息
    public static final String MAKE_PHONE_CALL_FAIL = "CFA_E0013";         //拨打电话失败
    public static final String OPEN_URL_FAIL = "CFA_E0014";                 //打开外部连接失败
    public static final String RECORD_VIDEO_ERR = "CFA_E0015";              //录制视频发生错误
    public static final String WECHAT_PAY_CANCEL = "CFA_E0016";              //取消微信支付
    public static final String PREVIEW_IMG_URL_ERR = "CFA_E0017";              //预览的图片 url 不能为空
    public static final String QR_CODE_SDK_ERR = "CFA_E0018";              //获得二维码 sdk 返回错误
    public static final String FILE_DOWNLOAD_ERR = "CFA_E0019";                //下载视频文件错误
    public static final String FILE_SAVE_ERR = "CFA_E0020";                    //保存视频文件错误
    public static final String FIDO_VERIFY_FAIL = "CFA_E0021";                 //FIDO 验证失败
    /**
     * Success is the plain string "0", so callers test for it by comparing getCode() with this
     * constant.
     */
    public static final String SUCCESS = "0";                               //成功

    private final String code;
    /**
     * Stored as Object because the constructor takes a Builder<?>, whose result type is unknown at
     * that point.
     */
    private final Object result;

    /**
     * R is inferred at the call site, for example JsSdkResponse.<TakePhotoRsp>newBuilder(), which
     * ties setResult's argument to the type of the built response.
     */
    public static <R> Builder<R> newBuilder() {
        return new Builder<>();
    }

    @Override
    public String toString() {
        // The result is printed through its own toString; result classes that do not override it,
        // such as FaceVerifyRsp, show Java's default class-and-hash text.
        return "JsSdkResponse{" +
                "code='" + code + '\'' +
                ", result=" + result +
                '}';
    }

    /**
     * Only the code has a getter; the result is not exposed through any method here.
     */
    public String getCode() {
        return code;
    }

    private JsSdkResponse(Builder<?> builder) {
        this.code = builder.code;
        this.result = builder.result;
    }

    public static final class Builder<R> {
        private String code;
        private R result;

        private Builder() {
        }

        /**
         * A code that was never set stays null in the built response.
         */
        public JsSdkResponse<R> build() {
            return new JsSdkResponse<>(this);
        }

        public Builder<R> setCode(String code) {
            this.code = code;
            return this;
        }

        public Builder<R> setResult(R result) {
            this.result = result;
            return this;
        }
    }
}
