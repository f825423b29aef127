/*
 * Loads the MobileVersion/schoolconnection/index page in the shared web view.
 */
package com.dalroria.app.fragment;

public class SchoolConnectionFragment extends AbstractFragmentNew {

    public SchoolConnectionFragment() {
        Controller = "schoolconnection";
        Action = "index";
    }
}
