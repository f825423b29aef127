/*
 * Wraps an AlertDialog built from a custom layout to show a title, a message and a spinner or
 * horizontal bar. Setters store values in public fields. show() reads those fields and builds a
 * new dialog each time. setTitle, setMessage and setCancelable also update a dialog that already
 * exists, but a new canceledOnTouchOutside value only takes effect on the next show(). show() does
 * nothing if a dialog is already showing or the context is not a running Activity.
 */
package com.syvivia.common.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syvivia.common.R;

public class ProgressDialog2 {

    /**
     * Values for style; show() treats any value other than STYLE_HORIZONTAL as the spinner layout.
     */
    public static final int STYLE_SPINNER = 0;
    public static final int STYLE_HORIZONTAL = 1;

    public String title = "";
    public String message = "";

    public boolean cancelable = true;
    public boolean canceledOnTouchOutside = true;

    public int style = STYLE_SPINNER;

    public Context context;
    /**
     * Null until the first show(). Each later show() after a dismiss replaces it with a new
     * dialog.
     */
    public AlertDialog dialog;

    public ProgressDialog2(Context context){
        this.context = context;
    }

    public void setProgressStyle(int style){
        this.style = style;
    }

    public void setCancelable(boolean aCancelable){
        cancelable = aCancelable;
        // Applies the change at once if a dialog exists, even one that is not showing.
        if (dialog != null)
            dialog.setCancelable(aCancelable);
    }

    public void setTitle(String aTitle){
        title = aTitle;
        // Changes the visible text only while the dialog is showing; otherwise the new title is
        // used on the next show().
        if (dialog != null && dialog.isShowing()){
            TextView tvTitle = (TextView) dialog.findViewById(R.id.dialog_title);
            if (tvTitle != null)
                tvTitle.setText(aTitle);
        }
    }

    public void setMessage(String aMessage){
        message = aMessage;
        if (dialog != null && dialog.isShowing()){
            // Both layouts must contain dialog_message for this update to take effect; a missing
            // view is skipped here.
            TextView tvMessage = (TextView) dialog.findViewById(R.id.dialog_message);
            if (tvMessage != null)
                tvMessage.setText(aMessage);
        }
    }

    /**
     * Affects only dialogs created by later show() calls.
     */
    public void setCanceledOnTouchOutside(boolean flag){
        canceledOnTouchOutside = flag;
    }

    public void show(){

        // Keeps repeated show() calls from stacking a second dialog on top of the first.
        if (dialog != null && dialog.isShowing())
            return;

        // Showing a dialog needs an Activity window. A plain Context, or an Activity that is
        // finishing, makes show() a silent no-op.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(cancelable);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        if (style == STYLE_HORIZONTAL){
            view = inflater.inflate(R.layout.dialog_progress_horizontal, null);
        }
        else {
            view = inflater.inflate(R.layout.dialog_progress_spinner, null);
        }

        // Both layouts must define dialog_title and dialog_message, or the setText calls below
        // throw a NullPointerException.
        TextView tvTitle = (TextView) view.findViewById(R.id.dialog_title);
        TextView tvMessage = (TextView) view.findViewById(R.id.dialog_message);

        tvTitle.setText(title);
        tvMessage.setText(message);

        builder.setView(view);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();

    }

    public void dismiss(){
        // Safe to call before show() or after the dialog has closed; both cases do nothing.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

}
