/*
 * Turns a JSON object whose "body" field is itself a JSON string holding a "bytes" array of
 * numbers into the UTF-8 text those bytes encode.
 */
package com.syvivia.common.utility;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

    public static String GetJsonBody(JSONObject jsonObject) throws JSONException {
        //jsonParsed "tryGetMessageOnly":"body" : "{\"bytes\":[10,8,1,18,4,8,0,32,1,74,2,91,93,82,2,108,208,87,2,105,97]}" , "cancelled":false,"error":[],"exception"
        String CleanedString;

        String responseTmp = jsonObject.getString("body");

        JSONObject jsonParsedTmp = new JSONObject(responseTmp);

        CleanedString = jsonParsedTmp.getString("bytes");

        JSONArray byteValues = new JSONArray(CleanedString);
        byte[] bytes = new byte[byteValues.length()];
        for (int i = 0; i < byteValues.length(); i++) {
            // Each number is read as a long and cast to byte, so only its low eight bits are kept.
            // Values from 128 to 255 become negative bytes with the same bit pattern, which is
            // what the UTF-8 decoding below needs.
            bytes[i] = (byte) byteValues.getLong(i);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

}
