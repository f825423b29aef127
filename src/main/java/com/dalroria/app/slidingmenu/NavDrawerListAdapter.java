/*
 * ListView adapter for the navigation drawer. Each row shows a NavDrawerItem's icon and title, and
 * its counter when that is enabled. The row at SelectedItem gets a light highlight. The caller
 * sets SelectedItem and must refresh the list for the highlight to move.
 */
package com.dalroria.app.slidingmenu;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalroria.app.R;

import java.util.ArrayList;

public class NavDrawerListAdapter extends BaseAdapter {

    public Context context;
    public ArrayList<NavDrawerItem> navDrawerItems;
    /**
     * Position of the highlighted row. It starts at 0, so the first row is highlighted until the
     * caller changes it.
     */
    public int SelectedItem;

    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the ID, so IDs do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is given; every view is reset below so nothing carries
        // over from its previous item.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);

        NavDrawerItem item = navDrawerItems.get(position);
        ImageView imgIcon = convertView.findViewById(R.id.icon);
        TextView txtTitle = convertView.findViewById(R.id.title);
        TextView txtCount = convertView.findViewById(R.id.counter);

        imgIcon.setImageResource(item.getIcon());
        txtTitle.setText(item.getTitle());
        if (item.getCounterVisibility()) {
            txtCount.setText(item.getCount());
            txtCount.setVisibility(View.VISIBLE);
        } else {
            txtCount.setVisibility(View.GONE);
        }

        // The else branch clears the background because a recycled row may still carry the
        // highlight.
        if (position == SelectedItem)
            convertView.setBackgroundColor(Color.parseColor("#DDE3F5"));
        else
            convertView.setBackground(null);
        return convertView;
    }
}
