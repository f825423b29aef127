/*
 * Told whether the soft keyboard is now shown or hidden.
 */
package com.syvivia.common.baseclasses;

public interface IKeyboardVisibilityListener {

    void onKeyboardVisibilityChanged(boolean isVisible);
}
