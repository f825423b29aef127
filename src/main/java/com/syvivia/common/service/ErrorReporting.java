/*
 * Holds error codes with message templates, and sends an error text to the server together with
 * the stored user token and role type.
 */
package com.syvivia.common.service;

import android.content.Context;

import com.syvivia.common.baseclasses.CancelableCallback;
import com.syvivia.common.config.PrefManager;
import com.syvivia.common.utility.RestClient;

public class ErrorReporting {

    public Context contex;
    /**
     * The templates keep placeholders in braces, such as {message}; nothing in this class fills
     * them in.
     */
    public static final int UPLOADFILE_RETROFITERROR_CODE= 413;
    public static final String UPLOADFILE_RETROFITERROR_CODE_MESSAGE= "can not upload file to server -> message is : {message}";

    public static final int INSTALLNEWVERSION_FILEEXISTSONFOLDER_CODE= 101;
    public static final String INSTALLNEWVERSION_FILEEXISTSONFOLDER_MESSAGE= "can not install new apk version {version} and file exists on folder {path}";
    public static boolean INSTALLNEWVERSION_FILEEXISTSONFOLDER_SENT=false;

    public static final int NOTIFICATION_TOKEN_SEND_ERROR = 102;
    public static final String NOTIFICATION_TOKEN_SEND_ERROR_MESSAGE= "can not send fcm token  - fcmtoken is  {token}";

    public ErrorReporting(Context ctx)
    {
        this.contex=ctx;
    }
    /**
     * Builds the endpoint from the default host URL plus the SaveErrorsOfMobile path and reads
     * token and role type from a new PrefManager on the stored context. It then passes these, the
     * message and the callback to the REST client's error service; the method itself returns
     * nothing.
     */
    public void SendError(String message,CancelableCallback cancelable)
    {
        PrefManager pref=new PrefManager(contex);
        String UploadUrl = PrefManager.GetDefHostUrl() + "/Mobile/SaveErrorsOfMobile";
       String token=pref.UserToken();
       String roletype=pref.RoleType();

        RestClient restClient = new RestClient(UploadUrl);
       restClient.getErrorSendingService().SaveError(token,roletype,message,cancelable);

    }
}
