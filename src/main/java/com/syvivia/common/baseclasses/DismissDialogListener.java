/*
 * A dialog button handler that dismisses the dialog without running its cancel listener.
 */
package com.syvivia.common.baseclasses;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
