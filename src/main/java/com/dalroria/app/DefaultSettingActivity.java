/*
 * Screen for editing the default server host address. onCreate fills the field from PrefManager.
 * Save checks the text, stores it through SystemConfigService and updates
 * PrefManager.DefaultHostUrl, so the running process uses the new value without a restart, then
 * closes the screen.
 */
package com.dalroria.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.syvivia.common.config.PrefManager;
import com.syvivia.common.service.SystemConfigService;

public class DefaultSettingActivity extends AppCompatActivity {
    EditText txtHostUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Switches a left-to-right window to right-to-left, as the other screens here do.
        if (getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR)
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        setContentView(R.layout.activity_default_setting);
        txtHostUrl = findViewById(R.id.txtHostUrl);
        txtHostUrl.setText(PrefManager.GetDefaultHostUrl());
        Button btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Save();
            }
        });
    }

    public void Save() {
        String url = txtHostUrl.getText().toString().trim();
        // Empty or whitespace-only input puts an error on the field, and nothing is saved.
        if (TextUtils.isEmpty(url)) {
            txtHostUrl.setError(getString(R.string.error_field_required));
            txtHostUrl.requestFocus();
            return;
        }
        if (!url.endsWith("/"))
            url += "/";
        new SystemConfigService(this).SetConfig(SystemConfigService.CONFIGURATION_GLOBAL_HOST_DEFAULT, url);
        // Also updates the static field that App loaded at startup, so the rest of this process
        // sees the edit.
        PrefManager.DefaultHostUrl = url;
        finish();
    }
}
