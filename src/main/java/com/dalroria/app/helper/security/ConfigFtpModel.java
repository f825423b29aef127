/*
 * Plain holder for FTP connection settings: host, port, user, password and target directory, all
 * public and mutable.
 */
package com.dalroria.app.helper.security;

public class ConfigFtpModel {
    public String ftpHost;
    public int ftpPort;
    public String ftpUser;
    public String ftpPass;
    public String ftpDir;

    /**
     * Leaves every string null and the port zero until the fields are set.
     */
    public ConfigFtpModel() {
    }

    public ConfigFtpModel(String ftpHost, int ftpPort, String ftpUser, String ftpPass, String ftpDir) {
        this.ftpHost = ftpHost;
        this.ftpPort = ftpPort;
        this.ftpUser = ftpUser;
        this.ftpPass = ftpPass;
        this.ftpDir = ftpDir;
    }
}
