/*
 * Loads the MobileVersion/homework/index page in the shared web view.
 */
package com.dalroria.app.fragment;

public class HomeWorksFragment extends AbstractFragmentNew {

    public HomeWorksFragment() {
        Controller = "homework";
        Action = "index";
    }
}
