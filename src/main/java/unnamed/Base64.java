/*
 * Encodes bytes as standard Base64, turning each group of three bytes into four characters and
 * padding a short last group with '='.
 */
package unnamed;

/**
 * Base64 text of a byte array (the request signature's encoding).
 */
public final class Base64 {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    public static String encode(byte[] data) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i += 3) {
            int b0 = data[i] & 0xff;
            int b1 = i + 1 < data.length ? data[i + 1] & 0xff : 0;
            int b2 = i + 2 < data.length ? data[i + 2] & 0xff : 0;
            // Missing bytes count as 0. For a final single byte 0x4D, n is 0x4D0000, which gives
            // 'T' and 'Q' followed by "=="; an empty array yields "".
            int n = (b0 << 16) | (b1 << 8) | b2;
            sb.append(ALPHABET.charAt((n >> 18) & 63));
            sb.append(ALPHABET.charAt((n >> 12) & 63));
            sb.append(i + 1 < data.length ? ALPHABET.charAt((n >> 6) & 63) : '=');
            sb.append(i + 2 < data.length ? ALPHABET.charAt(n & 63) : '=');
        }
        return sb.toString();
    }
}
