/*
 * Help page that shows the employee help string through HelpPageActivity.
 */
package com.dalroria.app.help;

import com.dalroria.app.R;

public class HelpLoginEmployeeActivity extends HelpPageActivity {

    public HelpLoginEmployeeActivity() {
        HelpText = R.string.help_employee_text;
    }
}
