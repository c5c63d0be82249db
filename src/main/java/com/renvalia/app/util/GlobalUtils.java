/*
 * Checks whether a token issued at a given time is still inside a 25-minute window.
 */
package com.renvalia.app.util;

//全局变量工具类
public class GlobalUtils {
    // 25分钟有效
    private static final long VALID_TIME = 25 * 60 * 1000;

    //验证 token 是否在有效期内
    public static boolean validTokenTime(long limit){
        // limit is a millisecond timestamp. Issued 24 minutes ago gives 1,440,000 < 1,500,000, so
        // the result is true; a limit in the future is also true.
        return System.currentTimeMillis() - limit < VALID_TIME;
    }

}
