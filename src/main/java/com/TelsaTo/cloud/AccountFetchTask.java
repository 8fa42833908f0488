package com.TelsaTo.cloud;

import android.os.AsyncTask;

import b.a.a.j;

/**
 * Fetches the account on a background thread and reports on the UI thread through the listener.
 */
public class AccountFetchTask extends AsyncTask<Void, Void, b.a.a.g0.k.c_2> {

    public interface AccountFetchListener {
        void onSuccess(b.a.a.g0.k.c_2 account);
        void onError(Exception e);
    }

    private final b.a.a.g0.a_2 client;

    private final AccountFetchListener listener;

    private Exception exception;

    public AccountFetchTask(final b.a.a.g0.a_2 client, final AccountFetchListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    protected b.a.a.g0.k.c_2 doInBackground(Void... params) {
        try {
            b.a.a.g0.k.c_2 account = client.b().a();
            return account;
        } catch (j e) {
            exception = e;
        }
        // Only exceptions of type j are caught; any other exception ends the task without either
        // callback running.
        return null;
    }

    @Override
    protected void onPostExecute(b.a.a.g0.k.c_2 account) {
        super.onPostExecute(account);

        if(exception != null) {
            listener.onError(exception);
        } else {
            listener.onSuccess(account);
        }
    }
}
