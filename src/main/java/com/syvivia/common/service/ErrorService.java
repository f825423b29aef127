/*
 * Retrofit interface that posts an error description, with the user token and role type, as
 * multipart form parts to /SaveError.
 */
package com.syvivia.common.service;

import com.syvivia.common.baseclasses.CancelableCallback;

import retrofit.client.Response;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;

public interface ErrorService {
    /**
     * Because the return type is void and the last parameter is a callback, Retrofit runs the call
     * asynchronously.
     */
    @Multipart
    @POST("/SaveError")
    void SaveError(@Part("token") String token,@Part("roletype") String roletype,@Part("errordes") String errordes,
                   CancelableCallback<Response> cancelableCallback);
}
