/*
 * Loads the MobileVersion/educationalstatus/index page in the shared web view.
 */
package com.dalroria.app.fragment;

public class EducationalStatusFragment extends AbstractFragmentNew {

    public EducationalStatusFragment() {
        Controller = "educationalstatus";
        Action = "index";
    }
}
