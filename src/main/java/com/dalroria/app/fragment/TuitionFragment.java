/*
 * Loads MobileVersion/Tuition/index with pull-to-refresh enabled for reloading.
 */
package com.dalroria.app.fragment;

public class TuitionFragment extends AbstractFragmentNew {

    public TuitionFragment() {
        Controller = "Tuition";
        Action = "index";
        ActiveSwipeRefresh = true;
    }
}
