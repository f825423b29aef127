/*
 * A single callback with no arguments that signals a change.
 */
package com.syvivia.common.baseclasses;

public interface IChangeListener {
    void onChange();
}
