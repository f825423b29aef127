package com.syvivia.common.dbModel;

import com.j256.ormlite.field.DatabaseField;

/**
 * A name/value setting row keyed by the generated _id. Nothing here keeps ConfigName unique.
 */
public class SystemConfig {

    @DatabaseField(columnName = "_id", generatedId = true)
    public int Id;

    @DatabaseField(columnName = "ConfigName")
    public String ConfigName;

    @DatabaseField(columnName = "Value")
    public String Value;

    public SystemConfig() {
    }

    public SystemConfig(String configName, String value) {
        ConfigName = configName;
        Value = value;
    }
}
