/*
 * Encodes bytes to Base64 text and decodes it back. encode takes the input in 3-byte groups, emits
 * four table entries per group, inserts a break after every 76 symbols and pads the tail. decode
 * hands the whole array to decodeRange, which strips trailing whitespace and padding, packs 6-bit
 * values into 24-bit groups and returns null on any byte that is neither a symbol nor whitespace.
 */
package codec.util;

import java.io.UnsupportedEncodingException;

/**
 * base64编码和解码方法.
 *
 */

public final class Base64 {

	/**
	 * Holds 64 entries, indexed by a 6-bit value 0..63; decodeRange reverses this mapping with
	 * range arithmetic, so the two must change together.
	 */
	private static final byte alphabet[] = { 65, 66, 67, 68, 69, 70, 71, 72,
			73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89,
			90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109,
			110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122,
			48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 43, 47 };

	/**
	 * 方法描述：base64的字节码转字符串.
	 * @param b 字节码
	 * @param charsetName 转换的格式
	 * @return 转换后的字符串
	 * @throws UnsupportedEncodingException 转换可能出现的异常
	 */
	public static String encode(byte[] b, String charsetName)
			throws UnsupportedEncodingException {
		// Buffer estimate is 4/3 of the input, plus one slot per 76-symbol break, plus 3 for the
		// rounded-down padded tail; for example, 5 input bytes give 6 + 0 + 3 = 9 slots for the 8
		// bytes written.
		int byteNum = 4 * b.length / 3;
		int splitNum = byteNum / 76;
		int totalNum = byteNum + splitNum + 3;
		byte encodedBytes[] = new byte[totalNum];
		// last marks where the 0, 1 or 2 leftover bytes start; 7 input bytes give last = 6.
		int last = b.length - b.length % 3;
		int newLine = 0;
		int index = 0;
		for (int i = 0; i < last; i += 3) {
			// Each 24-bit group is split into four 6-bit indexes, high bits first; the & 0xff
			// stops negative bytes from sign-extending before the shift.
			encodedBytes[index++] = alphabet[(b[i] & 0xff) >> 2];
			encodedBytes[index++] = alphabet[(b[i] & 3) << 4 | (b[i + 1] & 0xff) >> 4];
			encodedBytes[index++] = alphabet[(b[i + 1] & 0xf) << 2 | (b[i + 2] & 0xff) >> 6];
			encodedBytes[index++] = alphabet[b[i + 2] & 0x3f];
			// index - newLine counts symbols only, so byte 10 goes in after every 76 symbols (19
			// groups); decodeRange skips that byte as whitespace.
			if ((index - newLine) % 76 == 0 && index != 0) {
				encodedBytes[index] = 10;
				newLine++;
				index++;
			}
		}

		// A single leftover byte is written as two symbols, with zero low bits, followed by two
		// padding bytes; two leftover bytes give three symbols and one padding byte.
		if (b.length % 3 == 1) {
			encodedBytes[index++] = alphabet[(b[last] & 0xff) >> 2];
			encodedBytes[index++] = alphabet[(b[last] & 3) << 4];
			encodedBytes[index++] = 61;
			encodedBytes[index++] = 61;
		} else if (b.length % 3 == 2) {
			encodedBytes[index++] = alphabet[(b[last] & 0xff) >> 2];
			encodedBytes[index++] = alphabet[(b[last] & 3) << 4 | (b[last + 1] & 0xff) >> 4];
			encodedBytes[index++] = alphabet[(b[last + 1] & 0xf) << 2];
			encodedBytes[index++] = 61;
		}
		// Only the first index bytes are filled, so the slack at the end of the buffer is dropped.
		return new String(encodedBytes, 0, index, charsetName);
	}

	/**
	 * 方法描述：base64的字节码转字节数组.
	 * @param b 字节码
	 * @return 转换后的字节数组
	 */
	public static byte[] decode(byte[] b) {
		int len = b.length;
		return decodeRange(b, len);
	}

	/**
	 * 方法描述：解码字节数组的前len个字节.
	 * @param b 字节码
	 * @param len 长度
	 * @return 转换后的字节数组，含非法字符时返回null
	 */
	public static byte[] decodeRange(byte[] b, int len) {
		// This is an upper bound, since every 4 symbols give 3 bytes (len 8 gives 6); input
		// shorter than 4 bytes returns an empty array.
		int rlen = len / 4 * 3;
		if (rlen == 0) {
			return new byte[0];
		}
		byte result[] = new byte[rlen];
		int equals = 0;
		// 去掉末尾的空白字符和填充符'='，并统计'='的个数
		while (true) {
			byte c = b[len - 1];
			if (c != 10 && c != 13 && c != 32 && c != 9) {
				if (c != 61) {
					break;
				}
				equals++;
			}
			len--;
		}

		int index = 0;
		int accum = 0;
		int bits = 0;
		for (int i = 0; i < len; i++) {
			int c = b[i];
			if (c == 10 || c == 13 || c == 32 || c == 9) {
				continue;
			}
			// Symbol ranges map to 65..90 → 0..25, 97..122 → 26..51, 48..57 → 52..61, 43 → 62 and
			// 47 → 63.
			if (c >= 65 && c <= 90) {
				c -= 65;
			} else if (c >= 97 && c <= 122) {
				c -= 71;
			} else if (c >= 48 && c <= 57) {
				c += 4;
			} else if (c == 43) {
				c = 62;
			} else if (c == 47) {
				c = 63;
			} else {
				return null;
			}

			// On every fourth symbol, the low 24 bits of accum hold a full group and are written
			// as three bytes; bits above them are masked off.
			accum = accum << 6 | (byte) c;
			if (bits % 4 == 3) {
				result[index++] = (byte) ((accum & 0xff0000) >> 16);
				result[index++] = (byte) ((accum & 0xff00) >> 8);
				result[index++] = (byte) (accum & 0xff);
			}
			bits++;
		}

		// Shifting by 6 per padding byte restores the 24-bit layout, so two padding bytes (12 data
		// bits) give one byte and one padding byte (18 bits) gives two.
		if (equals > 0) {
			accum <<= 6 * equals;
			result[index++] = (byte) ((accum & 0xff0000) >> 16);
			if (equals == 1) {
				result[index++] = (byte) ((accum & 0xff00) >> 8);
			}
		}
		// Copying trims the rlen-sized buffer down to the bytes actually produced.
		byte ret[] = new byte[index];
		System.arraycopy(result, 0, ret, 0, index);
		return ret;
	}
}
