package com.renvalia.app.bean;

/** One entry of the tenant, province or goods-category lists of the registration pickers. */
public class CommonRegisterBean {
    private String key;
    private String value;
    private boolean check;

    public String getValue() {
        return value;
    }

    public boolean getCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
