/*
 * Loads the MobileVersion/health/index page in the shared web view.
 */
package com.dalroria.app.fragment;

public class HealthFragment extends AbstractFragmentNew {

    public HealthFragment() {
        Controller = "health";
        Action = "index";
    }
}
