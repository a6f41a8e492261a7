/*
 * Abstract callback typed on KMResponseModel whose response parsing yields null and whose error
 * handler does nothing; subclasses override what they need.
 */
package com.garmenix.android_teacher.t_model.net;

import java.io.Serializable;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 播控回调
 */
abstract public class KMResponseCallback extends BaseCallback<KMResponseModel> implements Serializable {

    @Override
    public KMResponseModel parseNetworkResponse(Response response, int id) throws Exception {
        return null;
    }

    @Override
    public void onError(Call call, Exception e, int id) {

    }

}
