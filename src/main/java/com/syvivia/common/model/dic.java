/*
 * Name/value pair in which both the name and the value are strings.
 */
package com.syvivia.common.model;

public class dic extends namevalue<String> {
    public dic(String name, String value) {
        super(name, value);
    }
}
