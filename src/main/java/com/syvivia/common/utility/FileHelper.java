/*
 * File helpers. copyFile streams an input into a file and closes both streams. FileToMediaFile
 * pairs a file's path with a MIME type guessed from its extension.
 */
package com.syvivia.common.utility;

import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.syvivia.common.model.MediaFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {

    public static final String[] FILE_PROJECTION = {MediaStore.MediaColumns.DISPLAY_NAME};

    public static void copyFile(InputStream in, File dst) throws IOException {
        // try-with-resources also closes the caller's stream, even when reading or writing fails.
        try (InputStream is = in; OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1)
                out.write(buffer, 0, len);
        }
    }

    public static MediaFile FileToMediaFile(File file, boolean isTemp) {
        String name = file.getName();
        // Takes the text after the last dot in lower case, e.g. "Photo.JPG" gives "jpg"; a name
        // without a dot yields the whole name.
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // An unknown extension falls back to a generic binary type, so the result is never null.
        if (mimeType == null) mimeType = "application/octet-stream";
        return new MediaFile(file.getPath(), mimeType);
    }
}
