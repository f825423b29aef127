/*
 * Carries a contact's id and title plus a list of selected strings; IsGroup is not set by the
 * constructor and stays false unless assigned.
 */
package com.syvivia.common.dbModel;

import java.util.ArrayList;

public class MessageParametersModel {
    public String Contact_Id = null;
    public String Contact_Title = null;
    public boolean IsGroup = false;
    public ArrayList Selectedlist = null;

    public MessageParametersModel(String contact_Id, String contact_Title, ArrayList<String> selectedlist) {
        Contact_Id = contact_Id;
        Contact_Title = contact_Title;
        Selectedlist = selectedlist;
    }

}
