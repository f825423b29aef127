/*
 * Holds one string key with its string value, both set by the constructor.
 */
package com.syvivia.common.model;

public class KeyValue {
    public String key;
    public String value;
    public KeyValue(String _key, String _value) {
        key=_key;
        value=_value;
    }
}
