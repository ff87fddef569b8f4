package unnamed;

/**
 * Percent-encodes a query piece in the given charset; letters, digits, "-_.*~", the "="
 * of a "name=value" piece and the "%" of a value GameState has escaped are kept.
 */
public final class UrlEncoder {
    private static final String HEX = "0123456789ABCDEF";

    public static String encode(String s, String enc) {
        byte[] bytes;
        try {
            bytes = s.getBytes(enc);
        } catch (java.io.UnsupportedEncodingException e) {
            // Falls back to the platform's default charset.
            bytes = s.getBytes();
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
                    || b == '-' || b == '_' || b == '.' || b == '*' || b == '~' || b == '=' || b == '%') {
                sb.append((char) b);
            } else {
                // High nibble first: a space (0x20) becomes %20.
                sb.append('%').append(HEX.charAt(b >> 4)).append(HEX.charAt(b & 15));
            }
        }
        return sb.toString();
    }
}
