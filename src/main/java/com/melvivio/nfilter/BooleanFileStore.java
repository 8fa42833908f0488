package com.melvivio.nfilter;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import com.melvivio.nfilter.util.DebugLogger;

/**
 * Persists one boolean as its text form in an app-private file and reads it back. writeFlag
 * replaces any earlier content, and readFlag parses the bytes with Boolean.parseBoolean, so any
 * text other than true, ignoring case, reads as false.
 */
public class BooleanFileStore {

    private Context context = null;

    public BooleanFileStore(Context context) {
        this.context = context;
    }

    public void writeFlag(boolean flag) {
        String fileName = ViewRecycler.decodeString("");
        String content = "" + flag;
        byte[] data = content.getBytes();

        try {
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(data);
            fos.close();
        } catch(Exception ex) {
            DebugLogger.log(XorStringDecoder.decode(""), ViewRecycler.decodeString("") + ex);
        }
    }

    /**
     * An absent or unreadable file surfaces as an IOException to the caller rather than a default
     * value.
     */
    public boolean readFlag() throws IOException {
        boolean value;

        FileInputStream fis = context.openFileInput(XorStringDecoder.decode(""));
        byte[] data = new byte[fis.available()];
        while(fis.read(data) != -1){;}
        fis.close();
        value = Boolean.parseBoolean(new String(data));

        return value;
    }
}
