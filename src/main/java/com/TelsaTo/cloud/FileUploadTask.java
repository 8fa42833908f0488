package com.TelsaTo.cloud;

import android.content.Context;
import android.os.AsyncTask;

import b.a.a.g0.i.a0;
import b.a.a.g0.i.i0;
import b.a.a.g0.i.j;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Uploads the given file to the root folder under its own name; the string parameter is read but
 * not used.
 */
public class FileUploadTask extends AsyncTask<String, Void, j> {

    public interface FileUploadListener {
        void onSuccess(j result);
        void onError(Exception e);
    }

    private File file;
    private final b.a.a.g0.a_2 client;

    private final FileUploadListener listener;

    private Exception exception;

    public FileUploadTask(final Context context, final File file, final b.a.a.g0.a_2 client, final FileUploadListener listener) {
        this.client = client;
        this.listener = listener;
        this.file = file;
    }

    @Override
    protected j doInBackground(String... inParams) {

        if (this.file != null) {
            final String localUri = inParams[0];
            final String dropboxPath = file.getName();

            try {
                FileInputStream inputStream = new FileInputStream(file);
                a0 builder = client.a().f("/" + dropboxPath);
                // The mode i0.d is set before the upload starts, because the builder applies it
                // when b runs.
                builder.d(i0.d);
                j result = builder.b(inputStream);
                return result;
            } catch (b.a.a.j e) {
                exception = e;
            } catch (IOException e) {
                exception = e;
            }
            return null;
        }
        return null;
    }

    @Override
    protected void onPostExecute(j result) {
        super.onPostExecute(result);

        if(exception != null) {
            listener.onError(exception);
        } else if(result == null) {
            // A null result without an exception means no file was given; onError then gets null,
            // so listeners must accept a null exception.
            listener.onError(null);
        } else {
            listener.onSuccess(result);
        }
    }
}
