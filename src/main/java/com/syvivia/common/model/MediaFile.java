/*
 * Pairs a file path with its MIME type. FileHelper.FileToMediaFile builds it, and FileAdapter
 * reads the type to choose a preview.
 */
package com.syvivia.common.model;

public class MediaFile {
    public String path;
    public String mimeType;

    public MediaFile(String path, String mimeType) {
        this.path = path;
        this.mimeType = mimeType;
    }

    public String getPath() {
        return path;
    }

    public String getMimeType() {
        return mimeType;
    }
}
