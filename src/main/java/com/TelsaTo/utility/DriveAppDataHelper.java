package com.TelsaTo.utility;

import android.content.Context;
import android.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 안드로이드 구글 드라이브 헬퍼 클래스
 *
 */
public class DriveAppDataHelper {
    /**
     * One background thread runs every Drive call in submission order, so a create finishes before
     * a later list or read starts.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Drive driveService;

    public DriveAppDataHelper(Drive driveService) {
        this.driveService = driveService;
    }

    /**
     * 텍스트 파일 생성하기
     * Creates a text file in the user's ApplicationData folder and returns its file ID.
     */
    public Task<String> createTextFile(Context context, String name, String content) {
        // Writes the content to a local file with the same name in the app's files dir, then
        // uploads that file into the hidden appDataFolder.
        return Tasks.call(executor, () -> {
            File metadata = new File()
                    .setParents(Collections.singletonList("appDataFolder"))
                    .setMimeType("text/plain")
                    .setName(name);

            java.io.File file = new java.io.File(context.getFilesDir(), name);

            // If opening or writing fails the error is printed, the writer is closed and the task
            // fails without uploading.
            FileWriter writer = null;
            Exception writeError = null;

            try {
                writer = new FileWriter(file);
                writer.write(content);
            } catch (Exception e) {
                e.printStackTrace();
                writeError = e;
            }

            if(writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (writeError != null) {
                throw writeError;
            }

            FileContent mediaContent = new FileContent("text/plain", file);

            // Only the id field is requested, so the returned File carries just the id.
            File googleFile = driveService.files().create(metadata, mediaContent).setFields("id").execute();

            if (googleFile == null) {
                throw new IOException("Null result when requesting file creation.");
            }

            // The task resolves to the Drive file id; callers need it for deleteFile and readFile.
            return googleFile.getId();
        });
    }

    /*
        파일을 삭제한다.
     */
    public Task<String> deleteFile(String fileId) {
        return Tasks.call(executor, () -> {
            driveService.files().delete(fileId).execute();

            // Drive delete returns nothing, so the task resolves to an empty string once the call
            // succeeds.
            return "";
        });
    }

    /**
     * Returns a {@link FileList} containing the files in the app's appDataFolder.
     */
    public Task<FileList> listFiles() {
        return Tasks.call(executor, () -> {
            // Returns only the first page; nextPageToken is requested but not followed here.
            FileList result = driveService.files().list()
                    .setSpaces("appDataFolder")
                    .setFields("nextPageToken, files(id, name)")
                    .execute();

            if (result == null) {
                throw new IOException("Null result when requesting file creation.");
            }

            return result;
        });
    }

    /**
     * Opens the file identified by {@code fileId} and returns a {@link Pair} of its name and
     * contents.
     */
    public Task<Pair<String, String>> readFile(String fileId) {
        // Two requests: one for metadata to get the name, one for the content stream.
        return Tasks.call(executor, () -> {
            // Metadata에서 파일 이름을 얻는다.
            File metadata = driveService.files().get(fileId).execute();
            String name = metadata.getName();

            // Contents에서 파일 contents를 얻는다.
            try (InputStream is = driveService.files().get(fileId).executeMediaAsInputStream();
                 BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {

                StringBuilder stringBuilder = new StringBuilder();
                int c;

                while ((c = reader.read()) != -1) {
                    // Characters are read as-is, so line breaks are kept.
                    stringBuilder.append((char) c);
                }

                String contents = stringBuilder.toString();
                return Pair.create(name, contents);
            }
        });
    }
}
