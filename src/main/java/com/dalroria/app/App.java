/*
 * Runs once when the app process starts and copies the stored default host address from the system
 * config store into PrefManager's shared static field.
 */
package com.dalroria.app;

import android.app.Application;

import com.syvivia.common.config.PrefManager;
import com.syvivia.common.service.SystemConfigService;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PrefManager.DefaultHostUrl = new SystemConfigService(this).GetConfigValue(SystemConfigService.CONFIGURATION_GLOBAL_HOST_DEFAULT);
    }
}
