/*
 * Loads the MobileVersion/support/index page in the shared web view.
 */
package com.dalroria.app.fragment;

public class SupportFragment extends AbstractFragmentNew {

    public SupportFragment() {
        Controller = "support";
        Action = "index";
    }
}
