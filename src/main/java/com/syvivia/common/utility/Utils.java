/*
 * Fills "{name}" placeholders in a template from dic pairs, e.g. "{id}/x" with name id and value 7
 * gives "7/x". It also holds a global connectivity flag.
 */
package com.syvivia.common.utility;

import com.syvivia.common.model.dic;

public class Utils {

    public static boolean InternetConnected = true;

    public static String Format(String template, dic... values) {
        String result = template;
        for (dic item : values)
            result = result.replace("{" + item.name + "}", String.valueOf(item.value));
        return result;
    }
}
