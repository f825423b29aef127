/*
 * Groups a MediaFile with its File and a flag marking it as temporary.
 */
package com.syvivia.common.model;

import java.io.File;

public class MediaFileContext {
    public boolean isTemp;
    public MediaFile mediaFile;
    public File file;
}
