/*
 * Loads the MobileVersion/Quiz/index page in the shared web view.
 */
package com.dalroria.app.fragment;

public class QuizFragment extends AbstractFragmentNew {

    public QuizFragment() {
        Controller = "Quiz";
        Action = "index";
    }

}
