/*
 * Turns bytes into hex text and gives MD5 digests in that hex form.
 */
package codec.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util {
	/**
	 * Each byte becomes two hex digits, with a leading 0 added to a single digit. decollator is
	 * appended after every byte, the last one included. An empty array gives an empty string.
	 */
	public static String toHex(byte bytes[], String decollator, boolean upperCase) {
        StringBuilder hash = new StringBuilder();
        for (byte b : bytes) {
        	String temp = Integer.toHexString(b & 0xFF);
        	if (upperCase) {
        		temp = temp.toUpperCase();
        	}
            if (temp.length() == 1) {
                hash.append("0");
        	}
            hash.append(temp);
        	hash.append(decollator);
        }
        return hash.toString();
    }
	
	/**
	 * The 16-byte digest is joined with no separator, so the result is 32 hex characters. A
	 * missing MD5 provider becomes an unchecked RuntimeException.
	 */
	public static String md5(byte bytes[], boolean upperCase) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(bytes);
            byte[] resultByteArray = messageDigest.digest();
            return toHex(resultByteArray, "", upperCase);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
