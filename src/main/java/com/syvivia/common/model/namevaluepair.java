/*
 * Generic mutable pair holding a name of type T and a value of type V.
 */
package com.syvivia.common.model;

public class namevaluepair<T, V> {
    public T name;
    public V value;

    public namevaluepair(T name, V value) {
        this.name = name;
        this.value = value;
    }
}
