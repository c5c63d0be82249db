/*
 * EventBus payload that pairs a type string with an optional data string. The constants are the
 * known type values plus two data values. Subscribers compare type against these constants, so the
 * string values, not the constant names, must stay distinct and unchanged for senders and
 * receivers to match.
 */
package com.renvalia.app.base;

/**
 * EventBus Message Event
 */
public class MessageEvent {

    public final static String TYPE_AGREE_PRO = "type_agree_pro";

    public final static String TYPE_REFRESH_TAB = "type_refreshtab";

    /** 切换tab页面 **/
    public final static String TYPE_TAB_CHANGED = "type_tab_changed";

    public final static String TYPE_UPDATE_PWD = "type_login_update_pwd";

    public final static String TYPE_LOGIN_IN = "type_user_login_in";

    public final static String TYPE_USER_LOGIN_OUT = "type_user_login_out";

    public final static String TYPE_SWITCH_USER = "type_user_switch_success";

    public final static String TYPE_SETTAB = "type_settab";

    public final static String TYPE_HIDDEN_TABBAR = "type_hidden_tabbar";

    public final static String TYPE_GO_HOME = "type_go_main_page";

    public final static String TYPE_LOCATION = "type_location";

    public final static String TYPE_ACTIVITY_STATUS = "type_activity_status";

    public final static String TYPE_SHOW_TABBAR = "type_show_tabbar";

    public final static String TYPE_CLOSE_ENTITY = "type_close_entity";

    /**
     * The DATA_ constants go in the data field, not in type.
     */
    public final static String DATA_BACKGROUND = "data_background";

    public final static String DATA_FOREGROUND = "data_foreground";

    /**
     * 搜信回调
     */
    public final static String TYPE_SOUXIN_CALLBACK = "type_souxin_callback";

    public final static String TYPE_START_LOCATION = "type_start_location";

    public final static String TYPE_STOP_LOCATION = "type_stop_location";

    public final static String TYPE_START_ONCE_LOCATION = "type_start_once_location";

    public final static String TYPE_STOP_ONCE_LOCATION = "type_stop_once_location";

    public final static String TYPE_CHOOSE_LOCATION = "type_choose_location";

    public final static String TYPE_PUSH_TOKEN_READY = "type_push_token_ready";

    public final static String TYPE_TOKEN_VALID = "type_token_valid";

    public final static String TYPE_WECHAT_LOGIN = "type_wechat_login_buyer";

    public final static String TYPE_WECHAT_BIND = "type_wechat_bind_buyer";

    public final static String TYPE_WECHAT_SHARE = "type_wechat_share_buyer";

    /**
     * The constructor overwrites this empty default, so a null argument leaves type null; writing
     * TYPE_GO_HOME.equals(event.type), constant first, avoids a NullPointerException.
     */
    public String type = "";
    public String data;

    public MessageEvent(String type, String data) {
        this.type = type;
        this.data = data;
    }

}
