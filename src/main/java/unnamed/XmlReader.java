/*
 * Wraps a kXML2 pull parser, turning every XmlPullParserException from setting the input, moving
 * on or reading the event type into an IOException that carries only the message. The tag, text
 * and attribute getters pass straight through to the parser. The file also holds a self-contained
 * HMAC-SHA1. hmacSha1 encodes the key and data as UTF-8, builds the inner and outer padded keys,
 * and calls the private sha1 twice: first over the inner key followed by the data, then over the
 * outer key followed by the 20-byte inner digest.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull reader over kXML2. Events: 1 end of document, 2 start tag, 3 end tag, 4 text.
 */
public final class XmlReader {
    /**
     * Each reader owns one parser, whose input is fixed once in the constructor.
     */
    private KXmlParser parser = new KXmlParser();

    public XmlReader(Reader reader) throws IOException {
        try {
            parser.setInput(reader);
        } catch (XmlPullParserException e) {
            throw new IOException(e.getMessage());
        }
    }

    public int next() throws IOException {
        try {
            return parser.next();
        } catch (XmlPullParserException e) {
            throw new IOException(e.getMessage());
        }
    }

    public int eventType() throws IOException {
        try {
            return parser.getEventType();
        } catch (XmlPullParserException e) {
            throw new IOException(e.getMessage());
        }
    }

    public String tagName() {
        return parser.getName();
    }

    public String text() {
        return parser.getText();
    }

    public String attr(String name) {
        // A null namespace matches attributes written without a prefix; an absent attribute gives
        // null.
        return parser.getAttributeValue(null, name);
    }

    public int attrCount() {
        return parser.getAttributeCount();
    }

    /**
     * HMAC-SHA1 of data (UTF-8) keyed with key (UTF-8): the 20-byte digest.
     */
    public static byte[] hmacSha1(String data, String key) {
        byte[] keyBytes = utf8(key);
        // Keys longer than the 64-byte SHA-1 block are replaced by their 20-byte digest. Shorter
        // keys are padded with zeros up to 64 bytes by the loop below.
        if (keyBytes.length > 64) {
            keyBytes = sha1(keyBytes);
        }
        byte[] inner = new byte[64];
        byte[] outer = new byte[64];
        for (int i = 0; i < 64; i++) {
            byte k = i < keyBytes.length ? keyBytes[i] : 0;
            // 0x36 and 0x5c are the standard HMAC inner and outer pad bytes.
            inner[i] = (byte) (k ^ 0x36);
            outer[i] = (byte) (k ^ 0x5c);
        }
        byte[] dataBytes = utf8(data);
        byte[] first = new byte[64 + dataBytes.length];
        System.arraycopy(inner, 0, first, 0, 64);
        System.arraycopy(dataBytes, 0, first, 64, dataBytes.length);
        byte[] innerHash = sha1(first);
        byte[] second = new byte[64 + innerHash.length];
        System.arraycopy(outer, 0, second, 0, 64);
        System.arraycopy(innerHash, 0, second, 64, innerHash.length);
        return sha1(second);
    }

    private static byte[] utf8(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return s.getBytes();
        }
    }

    private static int rotl(int x, int n) {
        return (x << n) | (x >>> (32 - n));
    }

    private static byte[] sha1(byte[] msg) {
        int h0 = 0x67452301, h1 = 0xEFCDAB89, h2 = 0x98BADCFE, h3 = 0x10325476, h4 = 0xC3D2E1F0;
        // Leaves room for the message, the 0x80 marker and an 8-byte length, rounded up to whole
        // 64-byte blocks. A 55-byte message gives (63/64+1)*64 = 64, while a 56-byte one gives
        // (64/64+1)*64 = 128, because 56+1+8 would be 65.
        int padded = ((msg.length + 8) / 64 + 1) * 64;
        byte[] buf = new byte[padded];
        System.arraycopy(msg, 0, buf, 0, msg.length);
        buf[msg.length] = (byte) 0x80;
        long bits = (long) msg.length * 8;
        for (int i = 0; i < 8; i++) {
            // Writes the message length in bits, big-endian, into the last 8 bytes; the bytes
            // between the marker and the length stay zero.
            buf[padded - 1 - i] = (byte) (bits >>> (8 * i));
        }
        int[] w = new int[80];
        for (int block = 0; block < padded; block += 64) {
            for (int i = 0; i < 16; i++) {
                int p = block + i * 4;
                // Reads each 4-byte group of the block as a big-endian int.
                w[i] = ((buf[p] & 0xff) << 24) | ((buf[p + 1] & 0xff) << 16) | ((buf[p + 2] & 0xff) << 8) | (buf[p + 3] & 0xff);
            }
            for (int i = 16; i < 80; i++) {
                // Extends the 16 block words to the 80 words the rounds use.
                w[i] = rotl(w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16], 1);
            }
            int a = h0, b = h1, c = h2, d = h3, e = h4;
            for (int i = 0; i < 80; i++) {
                int f, k;
                // The 80 rounds fall into four groups of 20, each with its own mixing function and
                // constant.
                if (i < 20) {
                    f = (b & c) | (~b & d);
                    k = 0x5A827999;
                } else if (i < 40) {
                    f = b ^ c ^ d;
                    k = 0x6ED9EBA1;
                } else if (i < 60) {
                    f = (b & c) | (b & d) | (c & d);
                    k = 0x8F1BBCDC;
                } else {
                    f = b ^ c ^ d;
                    k = 0xCA62C1D6;
                }
                // Int addition wraps modulo 2^32, which is the arithmetic SHA-1 needs.
                int t = rotl(a, 5) + f + e + k + w[i];
                e = d;
                d = c;
                c = rotl(b, 30);
                b = a;
                a = t;
            }
            // Each block's result is added into the running state, which chains the blocks
            // together.
            h0 += a;
            h1 += b;
            h2 += c;
            h3 += d;
            h4 += e;
        }
        int[] h = {h0, h1, h2, h3, h4};
        byte[] out = new byte[20];
        for (int i = 0; i < 5; i++) {
            // The five state words are written out big-endian to form the 20-byte digest.
            out[i * 4] = (byte) (h[i] >>> 24);
            out[i * 4 + 1] = (byte) (h[i] >>> 16);
            out[i * 4 + 2] = (byte) (h[i] >>> 8);
            out[i * 4 + 3] = (byte) h[i];
        }
        return out;
    }
}
