/*
 * Keeps one Volley request queue per process. getInstance creates the holder, and getRequestQueue
 * creates the queue lazily on its first call from the application context, so the queue keeps no
 * activity alive. Both methods are synchronized, so concurrent first calls create only one holder
 * and one queue.
 */
package com.syvivia.common.utility;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestQueueSingleton {

    private static RequestQueueSingleton instance;
    private RequestQueue requestQueue;

    public static synchronized RequestQueueSingleton getInstance(Context context) {
        if (instance == null) instance = new RequestQueueSingleton();
        return instance;
    }

    public synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }
}
