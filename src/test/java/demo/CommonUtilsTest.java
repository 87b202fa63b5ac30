/*
 * Checks the network envelope in CommonUtils. getNetEncryptData wraps plain JSON together with a
 * traceid, and getNetDecryptData returns the plain text only for a code-0 answer, giving "null"
 * otherwise. It also covers how getServerData parses server answers, overwriting through the
 * cache-file helpers, and the day differences and timestamp formatting in CurrencyMgr. A fresh RSA
 * pair is generated for the round trip, and the previous key strings are written back through
 * reflection because RSAUtils keeps them in static fields shared by other tests.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.Map;

import demo.gromore.util.CurrencyMgr;
import demo.utils.CommonUtils;
import demo.utils.encrypt.RSAUtils;

public class CommonUtilsTest extends AppTest {

    /**
     * Plays the server: it parses what was sent, sets code, serialises the map again and decrypts
     * it. This lets one payload test both the success code 0 and an error code.
     */
    private static String answer(String sent, int code) {
        Map map = CommonUtils.jsonStrToObject(sent);
        map.put("code", code);
        return CommonUtils.getNetDecryptData(CommonUtils.ObjectTojsonStr(map));
    }

    @Test
    public void netDataRoundTripsThroughAesAndRsa() throws Exception {
        String plain = "{\"uid\":\"u1\",\"name\":\"九州\"}";
        String shipped = CommonUtils.getNetEncryptData(plain);
        assertTrue(shipped.contains("traceid"));
        assertEquals("null", answer(shipped, 0));
        String pub = RSAUtils.getPubKey(), priv = RSAUtils.getPrivKey();
        try {
            RSAUtils.genKeys();
            assertEquals(2048, ((RSAPublicKey) RSAUtils.getPublicKey(RSAUtils.getPubKey())).getModulus().bitLength());
            String sent = CommonUtils.getNetEncryptData(plain);
            // Encrypting the same text twice gives different output, yet each result still
            // decrypts to the plain text.
            assertNotEquals(sent, CommonUtils.getNetEncryptData(plain));
            assertEquals(plain, answer(sent, 0));
            // A nonzero code yields "null" even though the payload itself decrypts, and input that
            // is not JSON also yields "null".
            assertEquals("null", answer(sent, 1));
            assertEquals("null", CommonUtils.getNetDecryptData("not json"));
        } finally {
            // Writes the saved strings back into the private static publicKey and privateKey
            // fields.
            for (String[] key : new String[][]{{"publicKey", pub}, {"privateKey", priv}}) {
                Field f = RSAUtils.class.getDeclaredField(key[0]);
                f.setAccessible(true);
                f.set(null, key[1]);
            }
        }
    }

    @Test
    public void serverDataCacheFilesAndDayDifferences() throws Exception {
        // Only a numeric code 0 with a data object gives that object back. A missing data field,
        // the string code "5" and non-JSON text all give an empty map.
        assertEquals(Map.of("a", 1), CommonUtils.getServerData("{\"code\":0,\"data\":{\"a\":1}}"));
        assertTrue(CommonUtils.getServerData("{\"code\":0}").isEmpty());
        assertTrue(CommonUtils.getServerData("{\"code\":\"5\",\"data\":{\"a\":1}}").isEmpty());
        assertTrue(CommonUtils.getServerData("<html>").isEmpty());

        Context app = RuntimeEnvironment.getApplication();
        assertNull(CommonUtils.readCacheData(app, "acc.txt"));
        // The second save replaces the file, so the shorter text is read back whole, with nothing
        // left over from the longer first text.
        CommonUtils.saveCacheData(app, "acc.txt", "{\"a\":\"long\"}");
        CommonUtils.saveCacheData(app, "acc.txt", "{\"b\":1}");
        assertEquals("{\"b\":1}", CommonUtils.readCacheData(app, "acc.txt"));

        // Differences count calendar-day boundaries, not 24-hour spans. 23:59:59 on Mar 1 to
        // midnight on Mar 10 gives 9, and two hours across New Year gives 1. 1999-03-01 to
        // 2001-03-01 spans the leap day of 2000, giving 731. 2100 is not a leap year, so that year
        // gives 365.
        assertEquals(9, CurrencyMgr.differentDays("2024-03-01 23:59:59", "2024-03-10 00:00:00"));
        assertEquals(2, CurrencyMgr.differentDays("2023-12-31 08:00:00", "2024-01-02 08:00:00"));
        assertEquals(1, CurrencyMgr.differentDays("2024-12-31 23:00:00", "2025-01-01 01:00:00"));
        assertEquals(731, CurrencyMgr.differentDays("1999-03-01 00:00:00", "2001-03-01 00:00:00"));
        assertEquals(365, CurrencyMgr.differentDays("2100-01-01 00:00:00", "2101-01-01 00:00:00"));
        String time = "2024-02-29 13:05:09";
        // Formatting the parsed millis returns the same leap-day text, so timeStampDate uses this
        // same pattern.
        assertEquals(time, CurrencyMgr.timeStampDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime()));
    }
}
