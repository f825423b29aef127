/*
 * Base help screen. A subclass sets HelpText to a string resource ID in its constructor, and
 * onCreate shows that text, so the field must be set before onCreate runs.
 */
package com.dalroria.app.help;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalroria.app.R;

public class HelpPageActivity extends AppCompatActivity {
    /**
     * Holds a string resource ID, not the text itself, and starts at 0 until a subclass assigns
     * it.
     */
    public int HelpText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_page);
        ((TextView) findViewById(R.id.help_text)).setText(HelpText);

        // Force right-to-left layout
        if (getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }
}
