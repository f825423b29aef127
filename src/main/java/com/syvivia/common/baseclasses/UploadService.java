/*
 * Declares Retrofit 1 multipart POST endpoints for sending files and message data, with paths
 * relative to an endpoint set where the adapter is built. Each @Part argument becomes one named
 * section of the request body. Methods that return void send their result to the trailing
 * callback. uploadSync returns the Response directly, so it blocks the calling thread.
 */
package com.syvivia.common.baseclasses;

import retrofit.client.Response;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

public interface UploadService {

    /**
     * Sends a file with the user's token, the unique id, role type, image orientation and the
     * typeChecked flag.
     */
    @POST("/UploadTempFile")
    @Multipart
    void UploadTempFile(@Part("file") TypedFile file,
                        @Part("tokenBearer") String tokenBearer,
                        @Part("uniqueid") String PageKey,
                        @Part("token") String token,
                        @Part("roletype") String roletype,
                        @Part("Orientation") int Orientation,
                        @Part("typeChecked") boolean typeChecked,
                        CancelableCallback<Response> onResult);

    /**
     * Sends no file, only its description: mime and image type, message text, file description and
     * size, so the file itself must reach the server by some other route.
     */
    @POST("/SendUploadFtpMessage")
    @Multipart
    void SendUploadFtpMessage(@Part("tokenBearer") String tokenBearer,
                                             @Part("uniqueid") String field,
                                             @Part("token") String token,
                                             @Part("roletype") String roletype,
                                             @Part("mimeType") String mimeType,
                                             @Part("imageType") String imageType,
                                             @Part("messageText") String messageText,
                                             @Part("fileDescription") String fileDescription,
                                             @Part("fileSize") Long fileSize,
                                            CancelableCallback<Response> onResult);

    /**
     * Sends a file together with message text and a file description. uploadSync posts to the same
     * path.
     */
    @POST("/SendMessageUploadFile")
    @Multipart
    void upload(@Part("file") TypedFile file,
                @Part("uniqueid") String field,
                @Part("messageText") String name,
                @Part("fileDescription") String fileDescription,
                @Part("token") String token,
                @Part("roletype") String roletype,
                @Part("Orientation") int Orientation,
                @Part("typeChecked") boolean typeChecked,
                CancelableCallback<Response> onResult);

    /**
     * Blocking version of the upload to this path; it leaves out messageText and fileDescription.
     */
    @POST("/SendMessageUploadFile")
    @Multipart
    Response uploadSync(@Part("file") TypedFile file,
                        @Part("uniqueid") String field,
                        @Part("token") String token,
                        @Part("roletype") String roletype,
                        @Part("Orientation") int Orientation,
                        @Part("typeChecked") boolean typeChecked);
}
