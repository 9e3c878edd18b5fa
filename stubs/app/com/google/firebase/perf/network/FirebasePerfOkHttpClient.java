/*
 * Stand-in for Firebase Performance's OkHttp wrapper (Google's service SDK, which needs Google's
 * servers). Runs the call and writes its method, URL, status and duration to the device log.
 */
package com.google.firebase.perf.network;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {

    public static Response execute(Call call) throws IOException {
        long start = SystemClock.elapsedRealtime();
        try {
            Response response = call.execute();
            trace(call, response.code(), start);
            return response;
        } catch (IOException e) {
            trace(call, -1, start);
            throw e;
        }
    }

    public static void enqueue(Call call, Callback callback) {
        long start = SystemClock.elapsedRealtime();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call failed, IOException e) {
                trace(failed, -1, start);
                callback.onFailure(failed, e);
            }

            @Override
            public void onResponse(Call done, Response response) throws IOException {
                trace(done, response.code(), start);
                callback.onResponse(done, response);
            }
        });
    }

    /**
     * This stub only writes one debug line per call, with -1 as the code for a failure; Firebase
     * Performance's own wrapper instead records the request's metrics and uploads them to
     * Firebase.
     */
    private static void trace(Call call, int code, long start) {
        Log.d("FirebasePerf", call.request().method() + " " + call.request().url().host() + call.request().url().encodedPath()
                + " -> " + code + " in " + (SystemClock.elapsedRealtime() - start) + " ms");
    }
}
