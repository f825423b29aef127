/*
 * Lets the user switch between their roles. onCreate parses the JSON array from
 * PrefManager.RoleValues and lists each entry's "value". Tapping a row copies that entry's key,
 * value and EducationYearId into PrefManager, clears the page cache and opens MainActivity in
 * place of this screen. A list position is used directly as the array index, so titles and roles
 * must keep the same order.
 */
package com.dalroria.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.syvivia.common.config.PrefManager;
import com.syvivia.common.utility.SystemPagesUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class UserSettingActivity extends AppCompatActivity {
    /**
     * Stays an empty array if the stored string cannot be parsed, because the assignment in
     * onCreate then never happens.
     */
    JSONArray roles = new JSONArray();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR)
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        setContentView(R.layout.activity_user_setting);
        ArrayList<String> titles = new ArrayList<>();
        // A parse error or a missing "value" only stops the loop. Titles gathered so far are still
        // shown, so the list can be shorter than roles.
        try {
            roles = new JSONArray(new PrefManager(this).RoleValues());
            for (int i = 0; i < roles.length(); i++)
                titles.add(roles.getJSONObject(i).getString("value"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ListView lst_roles = findViewById(R.id.lst_roles);
        lst_roles.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        lst_roles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SelectRole(position);
            }
        });
    }

    /**
     * If one of the three keys is missing, the setters before it have already run, later ones do
     * not, and the screen stays open.
     */
    public void SelectRole(int position) {
        try {
            JSONObject Role_Item = roles.getJSONObject(position);
            PrefManager pref = new PrefManager(this);
            pref.setRoleType(Role_Item.getString("key"));
            pref.setRoleValue(Role_Item.getString("value"));
            pref.setEducationYear(Role_Item.getString("EducationYearId"));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // The cache is cleared before MainActivity starts. finish removes this screen, so going
        // back does not return to the role list.
        SystemPagesUtility.ClearCache();
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }
}
