/*
 * Checks the project's Base64 encoder and decoder and its MD5 and SHA-1 hex helpers against fixed
 * known outputs. Line breaking is checked against the JDK's MIME encoder.
 */
package codec.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class CodecTest {

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void base64RoundTripsWithPaddingForEachRemainder() throws Exception {
        // Lengths 3, 4 and 5 leave 0, 1 and 2 bytes after the full 3-byte groups, so the encodings
        // end with no padding, with two '=' and with one '='.
        String[] plain = {"abc", "abcd", "abcde"};
        String[] encoded = {"YWJj", "YWJjZA==", "YWJjZGU="};
        for (int i = 0; i < plain.length; i++) {
            assertEquals(encoded[i], Base64.encode(bytes(plain[i]), "US-ASCII"));
            assertArrayEquals(bytes(plain[i]), Base64.decode(bytes(encoded[i])));
        }
    }

    @Test
    public void base64BreaksLinesAfter76CharactersAndDecodesAcrossThem() throws Exception {
        // 60 bytes encode to 80 characters, which is more than one 76-character line, so the
        // output must contain a break.
        byte[] data = new byte[60];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 37);
        }
        // The JDK MIME encoder, set to 76-character lines with a lone newline as separator, gives
        // the expected break position.
        String expected = java.util.Base64.getMimeEncoder(76, new byte[] {'\n'}).encodeToString(data);

        String encoded = Base64.encode(data, "US-ASCII");

        assertEquals(expected, encoded);
        assertEquals('\n', encoded.charAt(76));
        assertArrayEquals(data, Base64.decode(bytes(encoded)));
        // decodeRange is given a length of 4, so only the first group "YWJj" is decoded and the
        // padded second group is ignored, giving "abc".
        assertArrayEquals(bytes("abc"), Base64.decodeRange(bytes("YWJjZA=="), 4));
    }

    @Test
    public void base64RejectsAnInvalidCharacter() {
        assertNull(Base64.decode(bytes("YW*j")));
    }

    @Test
    public void digestsMatchKnownVectors() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5(bytes("abc"), false));
        assertEquals("900150983CD24FB0D6963F7D28E17F72", Md5Util.md5(bytes("abc"), true));
        // toHex puts the separator after every byte, including the last one, and its boolean
        // argument selects upper case.
        assertEquals("0A:FF:", Md5Util.toHex(new byte[] {0x0a, (byte) 0xff}, ":", true));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Md5Util.toHex(Sha1Util.sha1(bytes("abc")), "", false));
    }
}
