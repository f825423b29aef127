/*
 * Loads the MobileVersion/TrainingBank/index page in the shared web view.
 */
package com.dalroria.app.fragment;

public class TrainingBankFragment extends AbstractFragmentNew {

    public TrainingBankFragment() {
        Controller = "TrainingBank";
        Action = "index";
    }
}
