/*
 * Loads the MobileVersion/ClassCalendar/index page in the shared web view.
 */
package com.dalroria.app.fragment;

public class ClassCalendarFragment extends AbstractFragmentNew {

    public ClassCalendarFragment() {
        Controller = "ClassCalendar";
        Action = "index";
    }
}
