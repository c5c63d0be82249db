/*
 * Process-wide holder for a base URL, a user id and a boolean flag, reached through getInstance.
 * setSit and setUserId return the same instance so they can be chained, while setBaseUrl returns
 * void.
 */
package com.webank.mbank.facelight.net;

public class BaseData {

    public static final String KEY_BASE_URL = "upload_base_url";
    public static final String KEY_SIT_ABLE = "upload_sit_able";
    public static final String KEY_USER_ID = "upload_user_id";

    private String baseUrl;
    private  String userId;
    private boolean isSit;
    private static BaseData instance;

    private BaseData() {}

    /**
     * The first getInstance call initializes this holder, whose static block creates the one
     * BaseData; the JVM runs that block once, so concurrent first calls get the same object.
     */
    public static class SingletonHolder{
        public static BaseData instance;
        static{
            instance = new BaseData();
        }
    }

    public static BaseData getInstance(){
        return BaseData.SingletonHolder.instance;
    }
    public String getBaseUrl() {
        return baseUrl;
    }


    public String getUserId() {
        return userId;
    }

    public boolean isSit() {
        return isSit;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }


    public BaseData setSit(boolean sit) {
        this.isSit = sit;
        return this;
    }

    public BaseData setUserId(String userId) {
        this.userId = userId;
        return this;
    }


}
