/*
 * Draws a badge on a menu item's custom action view. update tints the icon, puts the count text in
 * a round coloured label, and sends taps on the view to the activity's onOptionsItemSelected,
 * because a custom action view does not do that by itself. Builder only collects the icon, colours
 * and count that update reads.
 */
package com.dalroria.app.model;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalroria.app.R;

public class MenuItemBadge {

    /**
     * The menu item must already have an action view holding menu_badge_icon and menu_badge_text,
     * and builder.iconDrawable must be set.
     */
    public static void update(final Activity activity, final MenuItem menuItem, Builder builder, boolean showCount) {
        View actionView = menuItem.getActionView();
        ImageView icon = actionView.findViewById(R.id.menu_badge_icon);
        TextView text = actionView.findViewById(R.id.menu_badge_text);

        // mutate gives this drawable its own state, so the tint does not spread to other users of
        // the same resource.
        Drawable drawable = builder.iconDrawable.mutate();
        drawable.setTint(builder.iconTintColor);
        icon.setImageDrawable(drawable);

        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(builder.textBackgroundColor);
        text.setBackground(background);
        text.setTextColor(builder.textColor);
        // A null count leaves the label empty, because TextView shows null as empty text.
        text.setText(builder.count);
        text.setVisibility(showCount ? View.VISIBLE : View.GONE);

        actionView.setOnClickListener(v -> activity.onOptionsItemSelected(menuItem));
    }

    /**
     * Any field that is not set stays 0 or null, and a colour of 0 is fully transparent.
     */
    public static class Builder {
        public Drawable iconDrawable;
        public int iconTintColor;
        public int textBackgroundColor;
        public int textColor;
        public String count;

        public Builder iconDrawable(Drawable iconDrawable) {
            this.iconDrawable = iconDrawable;
            return this;
        }

        public Builder iconTintColor(int iconTintColor) {
            this.iconTintColor = iconTintColor;
            return this;
        }

        public Builder textBackgroundColor(int textBackgroundColor) {
            this.textBackgroundColor = textBackgroundColor;
            return this;
        }

        public Builder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setCount(String count) {
            this.count = count;
            return this;
        }
    }
}
