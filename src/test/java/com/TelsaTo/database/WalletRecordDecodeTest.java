package com.TelsaTo.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import com.TelsaTo.model.CardEntry;
import com.TelsaTo.model.CompactRecord;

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
    public void cardRecordFieldsComeBackInTheOrderCreditCardSaveWritesThem() {
        SecuHalfDataHelper helper = new SecuHalfDataHelper(RuntimeEnvironment.getApplication());
        byte[] packed = pack("HEAD", "01", "내 카드", "Hong", "VISA", "4111222233334444", "12", "12/30", "01/20",
                "Bank", "010", "9999", "1000", "500", "http://127.0.0.1", "3.5", "7");

        CardEntry card = helper.decodeMediumRecord("42", packed);

        assertEquals("42", card.recordId);
        assertEquals("내 카드", card.title);
        assertEquals("VISA", card.type);
        assertEquals("4111222233334444", card.cardNumber);
        assertEquals("12/30", card.expiryDate);
        assertEquals("7", card.issueNum);
        assertNull(card.cipherKey);
    }

    @Test
    public void licenceRecordKeepsItsLastFieldBeforeTheHeader() {
        SecuHalfDataHelper helper = new SecuHalfDataHelper(RuntimeEnvironment.getApplication());
        byte[] packed = pack("HEAD", "01", "Licence", "Kim", "Seoul", "1990-01-01", "M", "180", "11-22-333",
                "1", "Seoul", "KR", "2030-12-31");

        CompactRecord record = helper.decodeCompactRecord("7", packed);

        assertEquals("Licence", record.title);
        assertEquals("11-22-333", record.number);
        assertEquals("KR", record.issuingCountry);
        assertEquals("2030-12-31", record.expiryDate);
    }

    @Test
    public void aTruncatedRecordDecodesToNull() {
        SecuHalfDataHelper helper = new SecuHalfDataHelper(RuntimeEnvironment.getApplication());
        byte[] packed = pack("HEAD", "01", "Licence", "Kim");

        assertNull(helper.decodeCompactRecord("7", packed));
    }
}
