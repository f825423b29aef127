/*
 * Loads the MobileVersion/SuggestionEvalBenchmark/index page in the shared web view.
 */
package com.dalroria.app.fragment;

public class FeedBackFragment extends AbstractFragmentNew {
    public FeedBackFragment(){
        Controller = "SuggestionEvalBenchmark";
        Action = "index";
    }
}
