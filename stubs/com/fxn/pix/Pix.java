// Stand-in for Pix's (com.fxn) image picker: no registry here serves it; opens the device's picker.
package com.fxn.pix;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.syvivia.common.component.ProgressDialog2;

public class Pix {

    public static ProgressDialog2 dialog;

    /**
     * Starts the system picker, not Pix's camera.
     */
    public static void start(String id, FragmentActivity activity, int requestCode, int count) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (count > 1)
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(intent, requestCode);
        if (dialog != null)
            dialog.dismiss();
    }
}
