/*
 * Enables swipe refresh but sets no Controller or Action, relying on CustomUrl.
 */
package com.dalroria.app.fragment;

public class CustomFragment extends AbstractFragmentNew {

    public CustomFragment() {
        ActiveSwipeRefresh = true;
    }

}
