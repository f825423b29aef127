/*
 * Loads the MobileVersion/survey/index page in the shared web view.
 */
package com.dalroria.app.fragment;

public class SurveyFragment extends AbstractFragmentNew {

    public SurveyFragment() {
        Controller = "survey";
        Action = "index";
    }
}
