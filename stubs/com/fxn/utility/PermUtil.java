// Stand-in for Pix's (com.fxn) PermUtil: no registry here serves it.
package com.fxn.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.syvivia.common.model.namevalue;

import java.util.ArrayList;
import java.util.List;

public class PermUtil {

    public static String permissionStr;

    public interface WorkFinish {
        void onWorkFinish(int checkState, List<namevalue<String>> unAccessiblePermissions);
    }

    public static void checkForPermissions(FragmentActivity activity, int requestCode, List<namevalue<String>> permissions, WorkFinish callback) {
        SharedPreferences asked = activity.getSharedPreferences("PermUtil", Context.MODE_PRIVATE);
        List<namevalue<String>> notGranted = new ArrayList<>();
        List<namevalue<String>> refused = new ArrayList<>();
        for (namevalue<String> item : permissions) {
            if (ContextCompat.checkSelfPermission(activity, item.value) == PackageManager.PERMISSION_GRANTED)
                continue;
            if (asked.getBoolean(item.value, false) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, item.value))
                refused.add(item);
            else
                notGranted.add(item);
        }
        if (!refused.isEmpty()) {
            callback.onWorkFinish(2, refused);
            return;
        }
        if (notGranted.isEmpty()) {
            callback.onWorkFinish(0, new ArrayList<>());
            return;
        }
        String[] perms = new String[notGranted.size()];
        List<String> labels = new ArrayList<>();
        SharedPreferences.Editor editor = asked.edit();
        for (int i = 0; i < perms.length; i++) {
            perms[i] = notGranted.get(i).value;
            labels.add(notGranted.get(i).name);
            editor.putBoolean(perms[i], true);
        }
        editor.apply();
        permissionStr = String.join(" و ", labels);
        ActivityCompat.requestPermissions(activity, perms, requestCode);
    }
}
