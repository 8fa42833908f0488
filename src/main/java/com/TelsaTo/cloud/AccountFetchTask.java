package com.TelsaTo.cloud;

import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.users.FullAccount;

/**
 * Fetches the account on a background thread and reports on the UI thread through the listener.
 */
public class AccountFetchTask extends AsyncTask<Void, Void, FullAccount> {

    public interface AccountFetchListener {
        void onSuccess(FullAccount account);
        void onError(Exception e);
    }

    private final DbxClientV2 client;

    private final AccountFetchListener listener;

    private Exception exception;

    public AccountFetchTask(final DbxClientV2 client, final AccountFetchListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    protected FullAccount doInBackground(Void... params) {
        try {
            FullAccount account = client.users().getCurrentAccount();
            return account;
        } catch (DbxException e) {
            exception = e;
        }
        // Only exceptions of type DbxException are caught; any other exception ends the task without either
        // callback running.
        return null;
    }

    @Override
    protected void onPostExecute(FullAccount account) {
        super.onPostExecute(account);

        if(exception != null) {
            listener.onError(exception);
        } else {
            listener.onSuccess(account);
        }
    }
}
