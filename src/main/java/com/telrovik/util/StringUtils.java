/*
 * String comparison helper; isEqual(null, "") is true because a null left side becomes "".
 */
package com.telrovik.util;

public class StringUtils {

    // null 按空串处理
    public static boolean isEqual(String leftStr, String rigthStr) {
        if (leftStr == rigthStr)
            return true;

        if (leftStr == null) {
            leftStr = "";
        }
        return leftStr.equals(rigthStr);
    }
}
