/*
 * Robolectric tests that call GlTest2Renderer's static JSON, crypto and text helpers directly,
 * without starting the activity. The JSON test writes each value type, serializes the object and
 * parses it again, then checks that each typed getter returns the caller's default when a key is
 * missing or holds another type. The second test covers HMAC-SHA256, a Blowfish encrypt/decrypt
 * round trip, charset conversion, query-string parsing, URL decoding and code-point extraction.
 */
package jp.evvonix.android;

import static jp.evvonix.android.GlTest2Renderer.*;
import static org.junit.Assert.*;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The JSON, crypto and encoding helpers the engine calls. */
@RunWith(RobolectricTestRunner.class)
public class EncodingTest
{
    @Test
    public void jsonRoundTripWithDefaults()
    {
        JSONObject json = createJson("{}");
        jsonSetValueString(json, "s", "日本");
        jsonSetValueBoolean(json, "b", true);
        jsonSetValueInt(json, "i", -7);
        jsonSetValueLong(json, "l", 1L << 40);
        jsonSetValueFloat(json, "f", 1.5f);
        jsonSetValueDouble(json, "d", 2.25);
        jsonSetValueJSONObject(json, "o", createJson("{\"k\":1}"));
        // jsonArrayAddInt returns the array it added to, so the call can be nested; the array
        // holds only the int 3.
        jsonSetValueJSONArray(json, "a", jsonArrayAddInt(createJSONArray(), 3));

        // Going through text checks that a non-ASCII string and a long above the int range (2^40 =
        // 1099511627776) survive serialization.
        JSONObject back = createJson(jsonToString(json));
        assertEquals("日本", jsonParseString(back, "s", null));
        assertTrue(jsonParseBool(back, "b", false));
        assertEquals(-7, jsonParseInt(back, "i", 0));
        assertEquals(1L << 40, jsonParseLong(back, "l", 0));
        assertEquals(1.5f, jsonParseFloat(back, "f", 0f), 0f);
        assertEquals(2.25, jsonParseDouble(back, "d", 0), 0);
        assertEquals(1, jsonParseInt(jsonParseJSON(back, "o", null), "k", 0));
        JSONArray array = jsonParseJSONArray(back, "a", null);

        // missing keys and wrong types give the caller's default
        JSONObject def = new JSONObject();
        // "s" holds a string, so the int getter gives back the default 9 instead of throwing.
        assertEquals(9, jsonParseInt(back, "s", 9));
        assertEquals(9L, jsonParseLong(back, "none", 9));
        assertTrue(jsonParseBool(back, "none", true));
        assertEquals(0.5f, jsonParseFloat(back, "none", 0.5f), 0f);
        assertEquals(0.5, jsonParseDouble(back, "s", 0.5), 0);
        assertEquals("x", jsonParseString(back, "none", "x"));
        // The default object itself comes back when "i" holds no object.
        assertSame(def, jsonParseJSON(back, "i", def));
        assertNull(jsonParseJSONArray(back, "none", null));
        // Element 0 is the int 3, not an object, so the default is returned.
        assertSame(def, jsonArrayParseJSONObject(array, 0, def));
        // Unparseable text yields null rather than an exception.
        assertNull(createJson("not json"));
    }

    @Test
    public void cryptoAndEncoding()
    {
        // RFC 4231, test case 2
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
                encodeHmacSHA256("what do ya want for nothing?", "Jefe"));

        byte[] plain = "secret data 123".getBytes();
        byte[] enc = cryptencode(plain, "passkey1", "12345678");
        // The 15 plain bytes round up to the next multiple of the 8-byte block, which is 16.
        assertEquals(16, enc.length);      // Blowfish CBC, padded
        assertArrayEquals(plain, cryptdecode(enc, "passkey1", "12345678"));
        assertSame(plain, cryptencode(plain, "passkey1", "123"));   // bad IV: data as it was

        byte[] utf16 = "日本a".getBytes(StandardCharsets.UTF_16LE);  // from the engine
        // The UTF-16LE bytes are decoded and then encoded in the named charset; the result is
        // compared with the JDK's own Shift_JIS bytes.
        assertArrayEquals("日本a".getBytes(Charset.forName("Shift_JIS")), convertStringFromBytes(utf16, "Shift_JIS"));

        String url = "gltest://open?a=1&b=x%20y";
        // Two key=value pairs, a and b, follow the "?".
        assertEquals(2, queryValueNum(url));
        // The value is returned percent-decoded, so %20 becomes a space.
        assertEquals("x y", queryKeyValue(url, "b"));
        assertNull(queryKeyValue(url, "c"));
        // Both "+" and %20 become spaces, and the three percent-encoded UTF-8 bytes become one
        // character.
        assertEquals("a b c日", decodeURLEncode("a%20b+c%E6%97%A5"));
        // The result is the string's code points, 97 for 'a' and 0x65e5, followed by a terminating
        // 0.
        assertArrayEquals(new int[] {97, 0x65e5, 0}, getCharacters("a日", 0));
    }
}
