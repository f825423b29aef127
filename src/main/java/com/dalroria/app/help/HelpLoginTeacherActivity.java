/*
 * Help page that shows the teacher help string through HelpPageActivity.
 */
package com.dalroria.app.help;

import com.dalroria.app.R;

public class HelpLoginTeacherActivity extends HelpPageActivity {

    public HelpLoginTeacherActivity() {
        HelpText = R.string.help_teacher_text;
    }
}
