/*
 * Loads the MobileVersion/disciplinary/index page in the shared web view.
 */
package com.dalroria.app.fragment;

public class DisciplinaryFragment extends AbstractFragmentNew {

    public DisciplinaryFragment() {
        Controller = "disciplinary";
        Action = "index";
    }
}
