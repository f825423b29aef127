/*
 * Name/value pair with a String name and a value of any type V.
 */
package com.syvivia.common.model;

public class namevalue<V> extends namevaluepair<String, V> {
    public namevalue(String name, V value) {
        super(name, value);
    }
}
