/*
 * Bundles what an upload request needs: file path and MIME type, message text, description, bearer
 * token and temp-file details. roletype, token, file, fileSize and maxSize are not set by either
 * constructor and are left for callers to assign.
 */
package com.syvivia.common.model;

import java.io.File;

public class ApiTokenModel {
  public String uniqueid = null;
  public String filePath = null;
  public int oriention = 0;
  public String mimeType = null;
  public String messageText = null;
  public String fileDescription=null;
  public String tokenBearer = null;
  public Long maxSize;
  public boolean isTemp=false;
  public String tempUrl=null;

    public String roletype;
    public String token;
    public File file;
    public String imageType;
    public long fileSize;

    public ApiTokenModel() {
    }

    public ApiTokenModel(String uniqueid, String filePath, int oriention, String mimeType,String messageText, String _fileDescription,String tokenBearer,boolean isTemp,String tempUrl) {
        this.uniqueid = uniqueid;
        this.filePath = filePath;
        this.oriention = oriention;
        this.mimeType = mimeType;
        this.messageText =messageText;
        fileDescription=_fileDescription;
        this.tokenBearer = tokenBearer;
        this.isTemp=isTemp;
        this.tempUrl=tempUrl;
        // imageType gets the first label when mimeType is null or contains "image" in any letter
        // case, e.g. "IMAGE/png", and the second label otherwise, e.g. "application/pdf".
        imageType=mimeType == null || mimeType.toLowerCase().contains("image")?
                "\u0639\u06a9\u0633":
                "\u0641\u0627\u06cc\u0644";
    }
}
