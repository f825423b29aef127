package com.syvivia.common.dbModel;

import android.net.Uri;

import com.syvivia.common.baseclasses.IEntity;
import com.google.firebase.messaging.RemoteMessage;
import com.j256.ormlite.field.DatabaseField;

public class Notification implements IEntity {
    /**
     * generatedId lets SQLite assign the key on insert, so tableId is 0 until the row has been
     * created.
     */
    @DatabaseField(columnName = "table_id", generatedId = true)
    public int tableId;

    @DatabaseField(columnName = "token")
    public String Token;

    @DatabaseField(columnName = "roletype")
    public String RoleType;

    @DatabaseField(columnName = "Id")
    public String Id;

    @DatabaseField(columnName = "Title")
    public String Title;

    @DatabaseField(columnName = "Body")
    public String Body;

    @DatabaseField(columnName = "Icon")
    public String Icon;

    @DatabaseField(columnName = "Sound")
    public String Sound;

    @DatabaseField(columnName = "Tag")
    public String Tag;

    @DatabaseField(columnName = "Color")
    public String Color;

    @DatabaseField(columnName = "ClickAction")
    public String ClickAction;

    @DatabaseField(columnName = "Link")
    public String Link;

    @DatabaseField(columnName = "register_time")
    public String RegTime;

    @DatabaseField(columnName = "read_time")
    public String ReadTime;

    /**
     * ORMLite needs this no-argument constructor to build objects from rows it reads.
     */
    public Notification() {
    }

    public Notification(RemoteMessage.Notification Notification) {
        Title = Notification.getTitle();
        Body = Notification.getBody();
        Icon = Notification.getIcon();
        Sound = Notification.getSound();
        Tag = Notification.getTag();
        Color = Notification.getColor();
        ClickAction = Notification.getClickAction();
        // Link is stored as the Uri's string form; when there is no link the column stays null.
        if (Notification.getLink() != null)
            Link = Notification.getLink().toString();
    }

    public Notification(String id, String title, String body, String icon, String sound, String tag, String color, String clickAction, Uri link) {
        Id = id;
        Title = title;
        Body = body;
        Icon = icon;
        Sound = sound;
        Tag = tag;
        Color = color;
        ClickAction = clickAction;
        if (link != null)
            Link = link.toString();
    }

    public String GetType() {
        // A null Tag is treated as empty so the switch does not throw and falls to the default
        // label; tags "0" to "10" each have their own label, and any other value, e.g. "11", gets
        // the default.
        switch (Tag == null ? "" : Tag) {
            case "0":
                return "\u067e\u06cc\u0627\u0645";
            case "1":
                return "\u06a9\u0627\u0631\u0646\u0645\u0627\u06cc \u0622\u0645\u0648\u0632\u0634\u06cc";
            case "2":
                return "\u06a9\u0627\u0631 \u0646\u0645\u0627\u06cc \u0631\u0641\u062a\u0627\u0631\u06cc";
            case "3":
                return "\u0631\u062e\u062f\u0627\u062f";
            case "4":
                return "\u062d\u0636\u0648\u0631 \u063a\u06cc\u0627\u0628";
            case "5":
                return "\u0633\u06cc\u0633\u062a\u0645\u06cc";
            case "6":
                return "\u062a\u0628\u0631\u06cc\u06a9 \u062a\u0648\u0644\u062f";
            case "7":
                return "\u062e\u0628\u0631";
            case "8":
                return "\u0646\u0638\u0631 \u0633\u0646\u062c\u06cc";
            case "9":
                return "\u062a\u06a9\u0627\u0644\u06cc\u0641";
            case "10":
                return "\u062d\u0633\u0627\u0628 \u0645\u0627\u0644\u06cc";
            default:
                return "\u0627\u0639\u0644\u0627\u0646";
        }

    }

}
