/*
 * Holds one list entry's title, icon resource id, TagValue, Position and badge count, plus the
 * Context it was created with. getCounter, getCount and getCounterVisibility all derive from
 * count, so setCount changes the badge text and whether it shows at the same time.
 */
package com.dalroria.app.slidingmenu;

import android.content.Context;
import android.text.TextUtils;

import com.syvivia.common.utility.FormatHelper;

public class NavDrawerItem{

    public String title;
    public int icon;
    public String TagValue;
    /**
     * Defaults to 0, which hides the counter.
     */
    public int count = 0;
    public Context ctx ;

    public Integer Position;

    public NavDrawerItem() {


    }

    /**
     * This shorter constructor leaves count at 0 and TagValue null.
     */
    public NavDrawerItem(Context ctx ,Integer Position, String title, int icon ) {
        this.ctx = ctx;
        this.Position = Position;
        this.title = title;
        this.icon = icon;

    }
    public NavDrawerItem(Context ctx ,Integer Position, String title, int icon, int count, String TagValue) {
        this.ctx = ctx;
        this.Position = Position;
        this.title = title;
        this.icon = icon;
        this.count = count;
        this.TagValue = TagValue;
    }

    public String getTitle(){
        return this.title;
    }

    public int getIcon(){
        return this.icon;
    }

    /**
     * Counts of zero or below give null, e.g. 0 gives null and 5 gives "5".
     */
    public String getCounter(){
        // return count, if actually got any
        return count > 0 ? String.valueOf(count) : null;
    }

    public String getCount(){
        // return count in Persian digits
        return FormatHelper.toPersianNumber(String.valueOf(getCounter()));
    }

    /**
     * True only when count is above zero, since TextUtils.isEmpty treats the null from getCounter
     * as empty.
     */
    public boolean getCounterVisibility(){
        boolean ResponseVisibility = true;
        if(TextUtils.isEmpty(getCounter())) {
            ResponseVisibility = false;
        }
        return ResponseVisibility;
    }
    public void setTitle(String title){
        this.title = title;
    }

    public void setIcon(int icon){
        this.icon = icon;
    }

    public void setCount(int count){
        this.count = count;
    }
}
