/*
 * Holds a file path and a bearer token, both public and assigned by callers.
 */
package com.syvivia.common.model;

public class SendTmpFileModel {
    public String filePath;
    public String tokenBearer;
}
