/*
 * Loads the MobileVersion/report/index page in the shared web view.
 */
package com.dalroria.app.fragment;

public class ReportFragment extends AbstractFragmentNew {

    public ReportFragment() {
        Controller = "report";
        Action = "index";
    }
}
