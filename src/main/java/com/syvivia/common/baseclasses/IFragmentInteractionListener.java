/*
 * Receives the MessageItem picked from a list fragment.
 */
package com.syvivia.common.baseclasses;

import com.syvivia.common.model.MessageItem;

public interface IFragmentInteractionListener {
    void onListFragmentInteraction(MessageItem item);
}
