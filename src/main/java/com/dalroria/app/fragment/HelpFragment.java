/*
 * Loads the MobileVersion/help/index page in the shared web view.
 */
package com.dalroria.app.fragment;

public class HelpFragment extends AbstractFragmentNew {

    public HelpFragment() {
        Controller = "help";
        Action = "index";
    }
}
