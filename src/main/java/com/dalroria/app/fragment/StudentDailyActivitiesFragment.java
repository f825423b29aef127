/*
 * Loads the MobileVersion/StudentDailyActivities/index page in the shared web view component.
 */
package com.dalroria.app.fragment;

public class StudentDailyActivitiesFragment extends AbstractFragmentNew {
    public StudentDailyActivitiesFragment() {
        Controller = "StudentDailyActivities";
        Action = "index";
    }
}
