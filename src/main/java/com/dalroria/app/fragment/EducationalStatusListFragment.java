/*
 * Loads MobileVersion/educationalstatus/educationalstatus, a second action under the same
 * controller.
 */
package com.dalroria.app.fragment;

public class EducationalStatusListFragment extends AbstractFragmentNew {

    public EducationalStatusListFragment() {
        Controller = "educationalstatus";
        Action = "educationalstatus";
    }
}
