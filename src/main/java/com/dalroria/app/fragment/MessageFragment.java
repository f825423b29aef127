/*
 * Loads the MobileVersion/message/index page in the shared web view.
 */
package com.dalroria.app.fragment;

public class MessageFragment extends AbstractFragmentNew {

    public MessageFragment() {
        Controller = "message";
        Action = "index";
    }
}
