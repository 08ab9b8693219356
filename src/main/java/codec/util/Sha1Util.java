/*
 * Returns the SHA-1 digest of an array and wraps a missing provider in an unchecked
 * RuntimeException.
 */
package codec.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Sha1Util {
	public static byte[] sha1(byte bytes[]) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
			return messageDigest.digest(bytes);
		}
		catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
