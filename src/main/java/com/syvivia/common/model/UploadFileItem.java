/*
 * Describes a file picked for upload by its Uri and a temporary flag; message text and description
 * are optional and are set afterwards through the setters.
 */
package com.syvivia.common.model;

import android.net.Uri;

public class UploadFileItem {
    public Uri uri;
    public boolean isTemp;
    public String messageText, fileDescription;
    public UploadFileItem(Uri uri, boolean isTemp) {
        this.uri = uri;
        this.isTemp = isTemp;
    }
    public void setMessageText(String name) {
        this.messageText=name;
    }
    public String getMessageText() {
        return this.messageText;
    }
    public void setFileDescription(String description) {
        this.fileDescription=description;
    }
    public String getFileDescription() {
        return this.fileDescription;
    }
}
