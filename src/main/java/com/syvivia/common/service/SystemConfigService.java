/*
 * Stores named configuration values as rows of the SystemConfig table, keyed by the ConfigName
 * column, through the DAO from a helper obtained on first use. Reads go through
 * GetConfigValueFromDb. Writes go through SetConfigValueOnDb, which inserts a new row or updates
 * an existing one. GetConfig, getBoolean and the denied-menu helpers build on these; per-user
 * denied menus are kept as comma-separated text under the key UserToken plus _MenuDenie. Error
 * handling differs by method: GetConfig returns null, SetConfig returns the error message,
 * DeleteConfig prints and ignores the error, and the Db-level methods rethrow unchecked.
 */
package com.syvivia.common.service;

import android.content.Context;
import android.text.TextUtils;

import com.syvivia.common.dbEntity.DatabaseHelper;
import com.syvivia.common.dbModel.SystemConfig;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SystemConfigService {

    public static final String AUTO_UPDATE_ENABLE = "auto_update_enable";
    public static final String CONFIGURATION_GLOBAL_HOST_DEFAULT = "configuration_global_host_default";

    public static final String CONFIGURATION_GLOBAL_LOGIN_ENABLEUSERPASS ="configuration_global_login_enableuserpass";
    public static final String CONFIGURATION_GLOBAL_LOGIN_ENABLEAUTHINAUTHENTICATION ="configuration_global_login_enableauthinauthentication";
    public static final String CONFIGURATION_GLOBAL_LOGIN_ENABLEMOBILE ="configuration_global_login_enablemobile";


    //Database helper
    public DatabaseHelper databaseHelper = null;
    /**
     * Obtains the helper on the first call and reuses it afterwards.
     */
    public final DatabaseHelper getHelper()  {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(_context, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    public Context _context;

    public SystemConfigService(Context context){
        this._context = context;
    }

    public String GetConfigValue(String ConfigName) {
        return  GetConfig(ConfigName);
    }

    /**
     * Returns null for a missing key as well as on a database error. With no row,
     * GetConfigValueFromDb returns null, reading config.Value throws NullPointerException, and the
     * catch prints it and leaves value null.
     */
    public final String GetConfig(String ConfigName) {
        String value = null;

        try {
            SystemConfig config = GetConfigValueFromDb(ConfigName);
            value = config.Value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Queries the table twice for the same key. Only the exact lowercase text true yields true, so
     * a stored True or 1 gives false; a missing key gives defValue.
     */
    public boolean getBoolean(String key, boolean defValue)
    {
        if (GetConfig(key)==null)
            return defValue;
        else
            return  GetConfig(key).equals("true");
    }

    /**
     * Stores the boolean as the text true or false, which getBoolean reads back.
     */
    public void SetConfig(String key, boolean value){
        SetConfigValue(key, String.valueOf(value));
    }

    /**
     * Returns an empty string on success, or the database error message on failure.
     */
    public String SetConfig(String ConfigName, String ConfigValue) {
        return SetConfigValue(ConfigName, ConfigValue);
    }

    public void DeleteConfig(String configName) {
        try {
            Delete(configName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * String.valueOf leaves a string unchanged but turns null into the four-letter text null.
     */
    public void SetAccessDenieMenues(String UserToken, String DenieMenues) {
        SetConfigValue(UserToken+"_MenuDenie", String.valueOf(DenieMenues));
    }

    public String GetAccessDenieMenuesValue(String UserToken) {
        return GetConfigValue(UserToken+"_MenuDenie");
    }

    /**
     * Splits the stored value on commas; for example, home,report gives [home, report] and a
     * trailing comma adds no empty entry. A missing or empty value gives an empty list.
     */
    public ArrayList<String> GetAccessDenieMenues(String UserToken ) {
        ArrayList<String> DenieMenuArray;
        String Value = GetConfigValue(UserToken+"_MenuDenie");

        if (TextUtils.isEmpty(Value)) {
            DenieMenuArray = new ArrayList<>();
        } else {
            DenieMenuArray = new ArrayList<>(Arrays.asList(Value.split(",")));
        }
        return DenieMenuArray;
    }

    /**
     * Deletes every row with this ConfigName, so rows that share the name are removed together.
     */
    public final void Delete(String configName) {

        try {
            Dao<SystemConfig, Integer> ConfigurationDao = getHelper().getSystemConfigDao();

            DeleteBuilder<SystemConfig, Integer> deleteBuilder = ConfigurationDao.deleteBuilder();

            deleteBuilder.where().eq("ConfigName", configName);
            deleteBuilder.delete();
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    public final String SetConfigValue(String configName, String configValue) {
        String exception="";

        try {
            SetConfigValueOnDb(configName,configValue);
        } catch (Exception e) {
            // only database errors are reported back; anything else propagates
            if (!(e instanceof SQLException)) {
                throw e;
            }
            e.printStackTrace();
            // getMessage may be null, in which case null is returned instead of the empty string.
            exception=e.getMessage();
        }
     return exception;
    }



    /**
     * When rows match, the first one, fetched by running the query a second time, takes the new
     * Value and is updated; otherwise a new row is created. Other rows with the same name stay as
     * they were, and nothing happens when the DAO is null.
     */
    public final void SetConfigValueOnDb(String ConfigName, String Value) {
        try {
            Dao<SystemConfig, Integer> SystemConfigDao = getHelper().getSystemConfigDao();

            SystemConfig entity = null;
            if (SystemConfigDao != null) {
                QueryBuilder<SystemConfig, Integer> queryBuilder = SystemConfigDao.queryBuilder();

                queryBuilder.where().eq("ConfigName", ConfigName);
                PreparedQuery<SystemConfig> preparedQuery = queryBuilder.prepare();
                List<SystemConfig> ListEntity = SystemConfigDao.query(preparedQuery);
                if (!ListEntity.isEmpty()) {
                    entity = SystemConfigDao.query(preparedQuery).get(0);
                }
                if (entity == null) {
                    SystemConfig config = new SystemConfig(ConfigName, Value);
                    SystemConfigDao.create(config);
                } else {
                    entity.Value = Value;
                    SystemConfigDao.update(entity);
                }
            }
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns the first row whose ConfigName equals key, or null when no row matches or the DAO is
     * null.
     */
    public final SystemConfig GetConfigValueFromDb(String key) {
        try {
            Dao<SystemConfig, Integer> SystemConfigDao = getHelper().getSystemConfigDao();

            SystemConfig entity = null;
            if (SystemConfigDao != null) {
                QueryBuilder<SystemConfig, Integer> queryBuilder = SystemConfigDao.queryBuilder();
                queryBuilder.where().eq("ConfigName", key);
                PreparedQuery<SystemConfig> preparedQuery = queryBuilder.prepare();
                List<SystemConfig> ListEntity = SystemConfigDao.query(preparedQuery);
                if (!ListEntity.isEmpty()) {
                    entity = SystemConfigDao.query(preparedQuery).get(0);
                }
            }

            return entity;
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows the original exception unchanged, without declaring it
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }

}
