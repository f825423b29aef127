package com.dalroria.app.service;

import android.content.Context;
import android.database.Cursor;

import com.syvivia.common.service.NotificationService;
import com.dalroria.app.slidingmenu.NavDrawerItemCountModel;

public class NabuNotificationService extends NotificationService {


    public NabuNotificationService(Context ctx) {
        super(ctx);
    }


    /**
     * Builds drawer badge counts from unread rows. Tags 1 to 10 are matched on both token and
     * role. Messages (tag 0) are matched on token only, so they are counted for every role.
     */
    public NavDrawerItemCountModel getNavDrawerItemCountModel(String UserToken, String RoeType) {

        NavDrawerItemCountModel NavDrawerModel = new NavDrawerItemCountModel();
        // For Notification Tag > 0
        String OtherWhereClause = " and Tag <> '0' and token = '" + UserToken + "'  and roletype = '" + RoeType + "'";
        // read_time IS NULL means the notification has not been seen yet
        Cursor cursor = getHelper().ReturnsColumnsDistinct(" Notification Where (read_time IS NULL " + OtherWhereClause + " ) " , "tag",  " , COUNT(*) count ",  " tag ");
        // Count unread notifications per tag
        while (cursor.moveToNext())
        {
            // Rows grouped by tag give one count per tag. Tags outside 1..10 are ignored, and any
            // field with no matching row keeps its default of 0.
            int tag = cursor.getInt(cursor.getColumnIndexOrThrow("Tag"));
            // StudentDailyActivities has no case below, so this method always leaves it at 0.
            int tagCount = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
            switch (tag) {
                case 1 :
                    NavDrawerModel.EvaluationClassBase = tagCount;
                    break;
                case 2 :
                    NavDrawerModel.EvaluationDisiplinary = tagCount;
                    break;
                case 3 :
                    NavDrawerModel.EventLog = tagCount;
                    break;
                case 4 :
                    NavDrawerModel.TimeSheet = tagCount;
                    break;
                case 5 :
                    NavDrawerModel.Command = tagCount;
                    break;
                case 6 :
                    NavDrawerModel.HappyBirthday = tagCount;
                    break;
                case 7 :
                    NavDrawerModel.Notifications = tagCount;
                    break;
                case 8 :
                    NavDrawerModel.Survey = tagCount;
                    break;
                case 9 :
                    NavDrawerModel.HomeWork = tagCount;
                    break;
                case 10 :
                    NavDrawerModel.Tuition = tagCount;
                    break;
            }
        }
        cursor.close();
        // This Code Only For Message Tag = 0
            String OtherWhereClauseMessage = " and Tag = '0' and token = '" + UserToken + "'";
            // read_time IS NULL means the message has not been seen yet
            Cursor cursor2 = getHelper().ReturnsColumnsDistinct(" Notification Where (read_time IS NULL " + OtherWhereClauseMessage + " ) " , "tag",  " , COUNT(*) count ",  " tag ");
            // Count unread messages
            while (cursor2.moveToNext())
            {
                // Only tag 0 passes the filter, so grouping yields at most one row. With no unread
                // messages the loop never runs and Message stays 0.
                int tagCount = cursor2.getInt(cursor2.getColumnIndexOrThrow("count"));
                NavDrawerModel.Message = tagCount;
            }
            cursor2.close();
        return NavDrawerModel;
    }




}
