/*
 * Shows the login help screen, forces its window into right-to-left layout, and offers four public
 * handlers that each take the clicked View and start one further help screen.
 */
package com.dalroria.app.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dalroria.app.R;

public class HelpLoginActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_login);

        // Force right-to-left layout
        if (getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }
    /**
     * Each handler starts its screen on top of this activity without finishing it, so Back returns
     * here.
     */
    public void OnbtnHelpDemo(View view) {
        Intent intent = new Intent(this, DemoActivity.class);
        startActivity(intent);
    }
    public void OnBtnHelpParent(View view) {
        Intent intent = new Intent(this, HelpLoginParentActivity.class);
        startActivity(intent);
    }
    public void OnBtnHelpEmployee(View view) {
        Intent intent = new Intent(this, HelpLoginEmployeeActivity.class);
        startActivity(intent);
    }
    public void OnBtnHelpTeacher(View view) {
        Intent intent = new Intent(this, HelpLoginTeacherActivity.class);
        startActivity(intent);
    }

}
