/*
 * Help page that shows the demo help string through HelpPageActivity.
 */
package com.dalroria.app.help;

import com.dalroria.app.R;

public class DemoActivity extends HelpPageActivity {

    public DemoActivity() {
        HelpText = R.string.help_demo_text;
    }
}
