/*
 * Strips leading zero characters from a string.
 */
package com.soltetix.w22androidapp.utils;

import android.text.TextUtils;

/**
 * @description 获取前缀
 */
public class PrefixUtil {
    /**
     * Removes leading zeros: 00120 gives 120, 000 gives an empty string, and null or empty input
     * is returned unchanged.
     */
    public static String formatPrefix(String string) {
        if(!TextUtils.isEmpty(string)){
            String str = string;
            while (str.length() > 0) {
                if (str.startsWith("0")) {
                    str = str.substring(1);
                } else {
                    break;
                }
            }
            return  str;
        }else {
            return string;
        }

    }

}
