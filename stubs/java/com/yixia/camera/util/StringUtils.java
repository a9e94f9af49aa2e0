// Stand-in for the recorder SDK's StringUtils.
package com.yixia.camera.util;

public class StringUtils {

    /** Whether the text is null or empty. */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
