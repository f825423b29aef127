/*
 * Shows long-duration toasts built from a horizontal row that holds the app icon and bold white
 * message text on a rounded, colored background. The success and error helpers only pick a fixed
 * color and hand off to showCustomToast.
 */
package com.syvivia.common.utility;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtil {

    public static void showSuccessToast(Context context, String message) {
        showCustomToast(context, message, "#2E7D32"); // سبز
    }

    public static void showErrorToast(Context context, String message) {
        showCustomToast(context, message, "#D32F2F"); // قرمز
    }

    /**
     * bgColorHex must be a format that Color.parseColor accepts, such as "#RRGGBB". Any other
     * string makes parseColor throw IllegalArgumentException before the toast is shown.
     */
    public static void showCustomToast(Context context, String message, String bgColorHex) {
        // ساخت لایه اصلی
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // Padding, corner radius, icon size and margins are raw pixel values with no density
        // conversion, so they look smaller on denser screens.
        layout.setPadding(32, 20, 32, 20);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        // پس‌زمینه گرد
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor(bgColorHex));
        background.setCornerRadius(24);
        layout.setBackground(background);

        // اضافه کردن آیکن اپلیکیشن
        ImageView icon = new ImageView(context);
        // The icon is loaded from the calling application's own package info through the
        // PackageManager.
        Drawable appIcon = context.getApplicationInfo().loadIcon(context.getPackageManager());
        icon.setImageDrawable(appIcon);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(64, 64);
        iconParams.setMargins(0, 0, 20, 0); // فاصله با متن
        icon.setLayoutParams(iconParams);

        // متن توست
        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setTextColor(Color.WHITE);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setTextSize(16);

        // افزودن به لایه
        layout.addView(icon);
        layout.addView(textView);

        // نمایش توست
        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG);
        // The toast is anchored at the bottom center and raised 120 pixels above the bottom edge.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120); // پایین وسط
        toast.show();
    }
}
