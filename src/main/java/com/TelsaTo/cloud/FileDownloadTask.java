package com.TelsaTo.cloud;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.TelsaTo.BaseActivity;
import com.dropbox.core.v2.DbxClientV2;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves a remote file into the public Downloads folder; params are the local file name, then two
 * values passed straight to the client call.
 */
public class FileDownloadTask extends AsyncTask<String, Void, File> {

    public interface FileDownloadListener {
        void onSuccess(File file);
        void onError(Exception e);
    }
    private final DbxClientV2 fileApi;

    private final FileDownloadListener listener;

    private Exception exception;

    public FileDownloadTask(final Context context, final DbxClientV2 client, final FileDownloadListener listener) {
        this.fileApi = client;
        this.listener = listener;
    }

    @Override
    protected File doInBackground(String... inParams) {

        File targetFile = null;
        FileOutputStream fos = null;

        try {
            File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            targetFile = new File(file, inParams[0]);

            if (!file.exists()) {
                if (!file.mkdirs()) {
                    // A failed mkdirs is recorded but does not return, so the download is still
                    // attempted and onError is reported afterwards.
                    exception = new RuntimeException("Unable to create directory: " + file);
                }
            } else if (!file.isDirectory()) {
                exception = new IllegalStateException("Download path is not a directory: " + file);
                return null;
            }

        } catch (final Exception e) {
            exception = e;
            return null;
        }

        try {
            fos = new FileOutputStream(targetFile);

            // Any failure here is swallowed; the file is still returned and reported as a
            // success.
            this.fileApi.files().download(inParams[1], inParams[2]).download(fos);
        } catch(Exception e) {
        } finally {
            BaseActivity.closeQuietly(fos);
        }
        return targetFile;
    }

    @Override
    protected void onPostExecute(File file) {
        super.onPostExecute(file);

        if(exception != null) {
            listener.onError(exception);
        }else{
            listener.onSuccess(file);

        }
    }
}
