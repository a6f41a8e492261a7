package com.garmenix.android_teacher.t_model.net;

import okhttp3.Call;
import okhttp3.Response;

/**
 * An HTTP request's callback.
 */
public abstract class BaseCallback<T> {

    /**
     * The T built here is what onResponse receives.
     */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    /** Upload progress; override to show it. */
    public void inProgress(float progress, long total, int id) {
    }
}
