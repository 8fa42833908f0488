package com.TelsaTo.database;

import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WalletRecordDecodeTest {

    // The layout the Save screens write: 4-byte header, 2-byte user id, then each field as a
    // 6-digit UTF-8 byte length followed by the text.
    private static byte[] pack(String header, String user, String... fields) {
        StringBuilder sb = new StringBuilder(header).append(user);
        for (String f : fields) {
            sb.append(String.format("%06d", f.getBytes(StandardCharsets.UTF_8).length)).append(f);
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void aTruncatedRecordDecodesToNull() {
        SecuHalfDataHelper helper = new SecuHalfDataHelper(RuntimeEnvironment.getApplication());
        byte[] packed = pack("HEAD", "01", "Licence", "Kim");

        assertNull(helper.decodeCompactRecord("7", packed));
    }
}
