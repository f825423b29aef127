/*
 * A single callback that signals a file upload has finished.
 */
package com.syvivia.common.baseclasses;

public interface IFileUploadListener {
    void onFinish();
}
