/*
 * Loads the MobileVersion/StudentEventLog/index page in the shared web view.
 */
package com.dalroria.app.fragment;

public class EventsFragment extends AbstractFragmentNew {

    public EventsFragment() {
        Controller = "StudentEventLog";
        Action = "index";
    }
}
