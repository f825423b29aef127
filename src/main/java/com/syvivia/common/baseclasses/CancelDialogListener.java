/*
 * A dialog button handler that cancels the dialog whichever button was pressed.
 */
package com.syvivia.common.baseclasses;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
