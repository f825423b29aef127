/*
 * Loads MobileVersion/dashboard/index with pull-to-refresh enabled for reloading.
 */
package com.dalroria.app.fragment;

public class HomeFragment extends AbstractFragmentNew {

    public HomeFragment() {
        Controller = "dashboard";
        Action = "index";
        ActiveSwipeRefresh = true;
    }
}
