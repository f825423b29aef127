/*
 * Loads the MobileVersion/ElearningRoom/index page in the shared web view.
 */
package com.dalroria.app.fragment;

public class ElearningRoomFragment extends AbstractFragmentNew {

    public ElearningRoomFragment() {
        Controller = "ElearningRoom";
        Action = "index";
    }
}
