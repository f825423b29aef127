/*
 * Callbacks to reload a conversation, call a keyed function with values, or report changed data.
 */
package com.syvivia.common.baseclasses;

public interface IActionListener {
    void ReloadConversationFromThread();
    void onCallFunction(String key, String... values);
    void onChange(String data);
}
