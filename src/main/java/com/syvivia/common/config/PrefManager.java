/*
 * Stores user session data and app settings through SystemConfigService, and keeps navigation
 * state for the whole process in static fields. String settings such as the token, person id and
 * role data go through SetStringValue, which encrypts them with the shared Encryption instance.
 * GetStringValue reads them back and decrypts them. Flags such as first launch and APN
 * registration go straight to SetConfig and are read with getBoolean, unencrypted. SignOutUser
 * clears the static state and the user-specific keys.
 */
package com.syvivia.common.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.syvivia.common.dbModel.MessageParametersModel;
import com.syvivia.common.service.SystemConfigService;
import com.syvivia.common.utility.Encryption;

public class PrefManager {

    /**
     * When this is null or empty, GetDefaultHostUrl falls back to a built-in default.
     */
    public static String DefaultHostUrl;
    /**
     * Static fields shared by every PrefManager instance; SignOutUser resets all three.
     */
    public static int SelectedPage = 0;
    public static int CurrentPosition = 0;
    public static MessageParametersModel MessageParams = null;
    // Shared preferences file name
    private static final String PREF_NAME = Config.SHARED_PREF;
    /**
     * 0 is Context.MODE_PRIVATE, so only this app can open the preferences file.
     */
    public int PRIVATE_MODE = 0;
    public SharedPreferences pref;
    public Context _context;
    /**
     * Key names under which each value is stored in SystemConfigService.
     */
    public final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    public final String USER_TOKEN = "UserToken";
    public final String PERSON_ID = "PersonId";
    public final String ROLE_VALUES = "Role_Values";
    public final String ROLE_EDUCATION_YEAR = "RoleEducationYear";
    public final String ROLE_TYPE = "RoleType";
    public final String ROLE_VALUE = "RoleValue";
    public final String APN_TOKENREGISTRED = "ApnTokenRegistred";


    /**
     * Created lazily by getService; read through getService rather than this field.
     */
    public SystemConfigService service = null;

    public PrefManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);

    }



    public void setFirstTimeLaunch(boolean isFirstTime) {
        // Unlike the string setters, this writes plain "true" or "false"; isFirstTimeLaunch reads
        // the same key with getBoolean.
        getService().SetConfig(IS_FIRST_TIME_LAUNCH, isFirstTime ? "true" : "false");
    }


    public void SetGcmToken(String Token){
        SetStringValue(Config.GCM_REGISTRATION_ID, Token);
    }
    public String GetGcmToken(){
        return GetStringValue(Config.GCM_REGISTRATION_ID);
    }
    public boolean ApnTokenRegistred(){return getService().getBoolean(APN_TOKENREGISTRED, false);}
    /**
     * Boolean flag written without encryption; ApnTokenRegistred reads it with a default of false.
     */
    public void SetApnTokenRegistred(boolean value){ getService().SetConfig(APN_TOKENREGISTRED,value);}
    /**
     * Returns whatever SetConfig returns for the encrypted write.
     */
    public String setToken(String Token) {
        return SetStringValue(USER_TOKEN, Token);
    }
    public void setPersonId(String Token) {
        SetStringValue(PERSON_ID, Token);
    }
    public void setRoleValues(String Token) { SetStringValue(ROLE_VALUES, Token); }
    public void setEducationYear(String EducationYear) { SetStringValue(ROLE_EDUCATION_YEAR, EducationYear);}
    public void setRoleType(String Token) {
        SetStringValue(ROLE_TYPE, Token);
    }
    public void setRoleValue(String Token) {
        SetStringValue(ROLE_VALUE, Token);
    }

    public boolean isFirstTimeLaunch() {
        // Defaults to true, so a key that was never written counts as a first launch.
        return getService().getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    public String UserEducationYear() {
        return GetStringValue(ROLE_EDUCATION_YEAR);
    }
    public String UserToken() {
        return GetStringValue(USER_TOKEN);
    }
    public String PersonId() {
        return GetStringValue(PERSON_ID);
    }
    public String RoleValues() {
        return GetStringValue(ROLE_VALUES);
    }
    public String RoleType() {
        return GetStringValue(ROLE_TYPE);
    }
    public String RoleValue() {
        return GetStringValue(ROLE_VALUE);
    }

    public final SystemConfigService getService() {
        // Builds the service on first use and reuses it for every later call on this instance.
        if (service == null) service = new SystemConfigService(_context);
        return service;
    }

    /**
     * The plain value never reaches SystemConfigService; only the encrypted form is stored under
     * key.
     */
    public String SetStringValue(String key, String value) {
        Encryption enc = Encryption.GetInstance();
        String encrypted = enc.encryptOrNull(value);
        return getService().SetConfig(key, encrypted);

    }

    /**
     * Meant for keys written through SetStringValue. Flags written with SetConfig are plain text
     * and should be read with GetBoolConfg or getBoolean.
     */
    public String GetStringValue(String key) {
        String value = getService().GetConfigValue(key);

        Encryption enc = Encryption.GetInstance();

        return enc.decryptOrNull(value);
    }
    /**
     * Stores the string as given, unencrypted; GetBoolConfg reads the key back with a default of
     * false.
     */
    public String SetBoolConfg(String key, String value) {
        return getService().SetConfig(key, value);
    }
    public boolean GetBoolConfg(String key) {
        return getService().getBoolean(key, false);
    }



    public static String GetDefaultHostUrl(){
        return TextUtils.isEmpty(DefaultHostUrl) ? "https://school-portal.example/" : DefaultHostUrl;
    }

    /**
     * Alias that returns the same value as GetDefaultHostUrl.
     */
    public static String GetDefHostUrl(){
        return GetDefaultHostUrl();
    }

    /**
     * Clears the static navigation state and the six encrypted user keys. The first-launch flag,
     * the APN registration flag and the push token are kept, so the next sign-in on this device
     * does not repeat those steps.
     */
    public void SignOutUser(){

        PrefManager.SelectedPage = 0;
        PrefManager.CurrentPosition = 0;
        PrefManager.MessageParams = null;

        getService().DeleteConfig(USER_TOKEN);
        getService().DeleteConfig(PERSON_ID);
        getService().DeleteConfig(ROLE_VALUES);
        getService().DeleteConfig(ROLE_TYPE);
        getService().DeleteConfig(ROLE_VALUE);
        getService().DeleteConfig(ROLE_EDUCATION_YEAR);
    }


}
