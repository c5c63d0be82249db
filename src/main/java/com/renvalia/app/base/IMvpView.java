package com.renvalia.app.base;

/**
 * 公共接口(通知Activity&Fragment)
 *
 */
public interface IMvpView {
    /**
     * 返回成功信息
     */
    void onSuccess(String result);

    /**
     * 返回请求错误
     *
     * @param tip 提示
     */
    void onError(String tip, String code, String sign);

    /**
     * 抛出异常信息
     */
    void onException(Throwable t);
}
