package com.renrario.watching.http;

import com.renrario.watching.utils.ActivityUtils;

import retrofit.RestAdapter;

/**
 * Passes Retrofit's log messages on to ActivityUtils.log.
 */
final class RestLogger implements RestAdapter.Log {
    @Override
    public void log(String message) {

        ActivityUtils.log(message);
    }

}
