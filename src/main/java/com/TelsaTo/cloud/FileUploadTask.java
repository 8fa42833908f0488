package com.TelsaTo.cloud;

import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.UploadBuilder;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Uploads the given file to the root folder under its own name; the string parameter is read but
 * not used.
 */
public class FileUploadTask extends AsyncTask<String, Void, FileMetadata> {

    public interface FileUploadListener {
        void onSuccess(FileMetadata result);
        void onError(Exception e);
    }

    private File file;
    private final DbxClientV2 client;

    private final FileUploadListener listener;

    private Exception exception;

    public FileUploadTask(final Context context, final File file, final DbxClientV2 client, final FileUploadListener listener) {
        this.client = client;
        this.listener = listener;
        this.file = file;
    }

    @Override
    protected FileMetadata doInBackground(String... inParams) {

        if (this.file != null) {
            final String localUri = inParams[0];
            final String dropboxPath = file.getName();

            try (FileInputStream inputStream = new FileInputStream(file)) {
                UploadBuilder builder = client.files().uploadBuilder("/" + dropboxPath);
                // The mode OVERWRITE is set before the upload starts, because the builder applies it
                // when uploadAndFinish runs.
                builder.withMode(WriteMode.OVERWRITE);
                FileMetadata result = builder.uploadAndFinish(inputStream);
                return result;
            } catch (DbxException e) {
                exception = e;
            } catch (IOException e) {
                exception = e;
            }
            return null;
        }
        return null;
    }

    @Override
    protected void onPostExecute(FileMetadata result) {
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
