/*
 * Retrofit callback that can be cancelled. After cancel is called, success and failure still
 * arrive but are not passed on, so subclasses implement onSuccess and onFailure instead of the
 * Retrofit methods.
 */
package com.syvivia.common.baseclasses;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class CancelableCallback<T> implements Callback<T> {

    public boolean isCanceled = false;

    public void cancel() {
        isCanceled = true;
    }

    @Override
    public void success(T t, Response response) {
        if (!isCanceled) onSuccess(t, response);
    }

    @Override
    public void failure(RetrofitError error) {
        if (!isCanceled) onFailure(error);
    }

    public abstract void onSuccess(T t, Response response);

    public abstract void onFailure(RetrofitError error);
}
