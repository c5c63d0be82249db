package com.renvalia.app;

/**
 * Build constants (the union build, flavour "pro_union"). Tab titles, the H5 paths appended to
 * UrlConstants.HOST_WEB, and the drawable names of the bottom tab icons.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.renvalia.appbuyer";
    public static final String FLAVOR = "pro_union";
    public static final Boolean IS_UNION_APP = true;
    public static final String[] HOME_TITLE_ARR = {"首页", "分类", "购物车", "订单", "我的"};
    public static final String[] HOME_URL_ARR = {"/home", "/category", "/cart", "/order", "/mine"};
    public static final String[] HOME_TABBAR_ARR = {"tab_home", "tab_category", "tab_cart", "tab_order", "tab_mine"};
}
