package com.tellelia.apps.activio.data;

import android.os.AsyncTask;

import de.greenrobot.event.EventBus;

/**
 * Runs one backend request off the main thread and posts exactly one ServerResponse on
 * EventBus.getDefault() for it, also when the request fails or gets no answer.
 */
public class ApiTransactionHelper {

    public ApiTransactionHelper() {
    }

    /** A GET request. */
    public void startTask(String url) {
        startTask(url, HTTPHelper.HTTP_METHOD.GET, null);
    }

    /** body is the JSON sent, or null for none. */
    public void startTask(final String url, final HTTPHelper.HTTP_METHOD method, final String body) {
        new AsyncTask<Void, Void, ServerResponse>() {
            @Override
            protected ServerResponse doInBackground(Void... params) {
                return HTTPHelper.request(url, method, body);
            }

            @Override
            protected void onPostExecute(ServerResponse response) {
                EventBus.getDefault().post(response);
            }
        }.execute();
    }
}
