/*
 * Help page that shows the parent help string through HelpPageActivity.
 */
package com.dalroria.app.help;

import com.dalroria.app.R;

public class HelpLoginParentActivity extends HelpPageActivity {

    public HelpLoginParentActivity() {
        HelpText = R.string.help_parent_text;
    }
}
