/*
 * App-wide constants: notification ids, intent extra keys, request codes for activity results and
 * permissions, the preferences file name, push and registration event names, and string keys for
 * screens and actions. Only SHARED_PREF is used in the code shown, as PrefManager's preferences
 * file.
 */
package com.syvivia.common.config;

public class Config {
    /**
     * Ids for posted notifications; the big-image notification uses its own id so the two do not
     * overwrite each other.
     */
    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;

    public static final String EXTRA_CONFIG = "ImagePickerConfig";
    public static final String EXTRA_IMAGES = "ImagePickerImages";

    /**
     * Request codes for picking images, capturing an image, and the storage and camera permission
     * prompts; each must differ within its own kind of result.
     */
    public static final int RC_PICK_IMAGES = 100;
    public static final int RC_CAPTURE_IMAGE = 101;
    public static final int RC_WRITE_EXTERNAL_STORAGE_PERMISSION = 102;
    public static final int RC_CAMERA_PERMISSION = 103;


    /**
     * Request codes for returning from an image picker and from a file manager.
     */
    public static final int IMAGEFILE_REQUEST_CODE = 1;
    public static final int FILEMANAGER_REQUEST_CODE = 3422;
    /**
     * Names of push-notification and registration events.
     */
    public static final String PUSH_DATA_NOTIFICATION = "pushDataNotification";
    public static final String PUSH_NOTIFICATION = "pushNotification";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    /**
     * Preference key under which PrefManager stores the push registration token, encrypted.
     */
    public static final String GCM_REGISTRATION_ID = "ApnRegistrationId";
    public static final String SHARED_PREF = "shahriarcitizenship_firebase";
    public static final String TOPIC_GLOBAL = "global";
    /**
     * Key and salt strings kept as constants.
     */
    public static final String SomeKey = "<ENCRYPTION_KEY>";
    public static final String SomeSalt = "<ENCRYPTION_SALT>";

    /**
     * Keys that name a main-activity view, reading a notification, and new-entry or upload actions
     * for the disciplinary and education sections.
     */
    public static final String MAINACTIVITY_DISPLAYVIEW = "mainactivitydisplayview";
    public static final String NOTIFICATION_READNOTIFICATION = "readnotification";
    public static final String Disciplinary_EntryNewItem = "disciplinaryentrynewitem";
    public static final String Disciplinary_UploadItems = "disciplinaryuploaditems";
    public static final String Education_EntryNewItem = "educationentrynewitem";
    public static final String Education_UploadItems = "educationuploaditems";
}
