package com.syvivia.common.utility;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

public class SystemPagesUtility {

    public static Map PageList = new HashMap<>();

    public static void StorePage(String key, Fragment Page) {
        PageList.put(key, Page);
    }

    public static Fragment LastRetrived = null;

    public static int LastPageId = 0;

// here we are calling GetStoredPage if you want to open page from anywhere via fragmentmanager

    public static Fragment GetStoredPage(String key, Fragment Page) {

        if(!PageList.containsKey(key)) { // first calling we must store page inside
            StorePage(key, Page);
        }

        LastRetrived = (Fragment) PageList.get(key);
        return LastRetrived;
    }

    /**
     * Resets CurrentPageLevel and LastRetrived as well, but leaves LastPageId unchanged.
     */
    public static void ClearCache() {
        PageList.clear();
        CurrentPageLevel = 0;
        LastRetrived = null;
    }

    public static int CurrentPageLevel = 0;

}
