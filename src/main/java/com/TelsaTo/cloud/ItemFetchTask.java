package com.TelsaTo.cloud;

import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;

/**
 * Looks up one item by the path passed as the first parameter and reports the result through the
 * listener.
 */
public class ItemFetchTask extends AsyncTask<String, Void, ListFolderResult> {

    public interface ItemFetchListener {
        void onSuccess(ListFolderResult item);
        void onError(Exception e);
    }

    private final DbxClientV2 client;
    private final ItemFetchListener listener;
    private Exception exception;

    public ItemFetchTask(final DbxClientV2 client, final ItemFetchListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    protected ListFolderResult doInBackground(String... inParams) {
        try {
            ListFolderResult metadata = this.client.files().listFolder(inParams[0]);
            return metadata;
        } catch (DbxException e) {
            exception = e;
        }
        // Null is returned only after a caught DbxException, which onPostExecute reports through
        // onError.
        return null;
    }

    @Override
    protected void onPostExecute(ListFolderResult item) {
        super.onPostExecute(item);

        if(exception != null) {
            listener.onError(exception);
        } else {
            listener.onSuccess(item);
        }
    }
}
