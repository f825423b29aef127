/*
 * A Retrofit callback for uploads whose success and failure handlers are both empty, so every
 * result is dropped.
 */
package com.dalroria.app.helper;

import com.syvivia.common.baseclasses.CancelableCallback;

import retrofit.RetrofitError;
import retrofit.client.Response;

class UploadCallback extends CancelableCallback<Object> {
    @Override
    public void onSuccess(Object o, Response response) {

    }

    @Override
    public void onFailure(RetrofitError error) {

    }
}
