/*
 * Wraps a Retrofit RestAdapter for one base URL and creates UploadService and ErrorService proxies
 * from it; the annotations on those interfaces define the requests.
 */
package com.syvivia.common.utility;

import com.syvivia.common.baseclasses.UploadService;
import com.syvivia.common.service.ErrorService;

import retrofit.RestAdapter;

public class RestClient {

    public RestAdapter restAdapter;

    public RestClient(String url) {
        restAdapter = new RestAdapter.Builder().setEndpoint(url).build();
    }

    public UploadService getService() {
        return restAdapter.create(UploadService.class);
    }

    public ErrorService getErrorSendingService() {
        return restAdapter.create(ErrorService.class);
    }
}
