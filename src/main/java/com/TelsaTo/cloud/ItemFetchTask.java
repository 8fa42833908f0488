package com.TelsaTo.cloud;

import android.os.AsyncTask;

import b.a.a.g0.i.r;
import b.a.a.j;

/**
 * Looks up one item by the path passed as the first parameter and reports the result through the
 * listener.
 */
public class ItemFetchTask extends AsyncTask<String, Void, r> {

    public interface ItemFetchListener {
        void onSuccess(r item);
        void onError(Exception e);
    }

    private final b.a.a.g0.a_2 client;
    private final ItemFetchListener listener;
    private Exception exception;

    public ItemFetchTask(final b.a.a.g0.a_2 client, final ItemFetchListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    protected r doInBackground(String... inParams) {
        try {
            r metadata = this.client.a().d(inParams[0]);
            return metadata;
        } catch (j e) {
            exception = e;
        }
        // Null is returned only after a caught j failure, which onPostExecute reports through
        // onError.
        return null;
    }

    @Override
    protected void onPostExecute(r item) {
        super.onPostExecute(item);

        if(exception != null) {
            listener.onError(exception);
        } else {
            listener.onSuccess(item);
        }
    }
}
