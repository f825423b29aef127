/*
 * Callbacks for a fetch: it started, returned a JSON array, or failed with a message.
 */
package com.syvivia.common.baseclasses;

import org.json.JSONArray;

public interface FetchDataListener {
    public void onFetchStart();
    public void onFetchComplete(JSONArray data);
    public void onFetchFailure(String msg);
}
