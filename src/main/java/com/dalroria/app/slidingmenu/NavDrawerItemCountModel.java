/*
 * Holds twelve named int counters, each starting at zero, and TotalNumber returns their sum.
 */
package com.dalroria.app.slidingmenu;

public class NavDrawerItemCountModel {
    public int Message = 0;
    public int EvaluationClassBase = 0;
    public int EvaluationDisiplinary = 0;
    public int EventLog = 0;
    public int TimeSheet = 0;
    public int Command = 0;
    public int HappyBirthday = 0;
    public int Notifications = 0;
    public int Survey = 0;
    public int HomeWork = 0;
    public int Tuition = 0;
    public int StudentDailyActivities = 0;

    /**
     * Adds all twelve fields with int arithmetic, e.g. Message 2 and Survey 3 with the rest zero
     * gives 5.
     */
    public int TotalNumber(){
        return Message + EvaluationClassBase + EvaluationDisiplinary + EventLog + TimeSheet + Command + HappyBirthday + Notifications + Survey + HomeWork + Tuition + StudentDailyActivities;
    }

}
