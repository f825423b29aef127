/*
 * Converts digits between ASCII and Persian forms. toPersianNumber maps 0-9 to Extended
 * Arabic-Indic digits, toGeorgianNumber maps those and Arabic-Indic digits back to 0-9, and other
 * characters pass through unchanged.
 */
package com.syvivia.common.utility;

public class FormatHelper {

    public static String toPersianNumber(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray())
            sb.append(c >= '0' && c <= '9' ? (char) ('۰' + (c - '0')) : c);
        return sb.toString();
    }

    public static String toGeorgianNumber(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c >= '۰' && c <= '۹') c = (char) ('0' + (c - '۰'));
            else if (c >= '٠' && c <= '٩') c = (char) ('0' + (c - '٠'));
            sb.append(c);
        }
        return sb.toString();
    }
}
