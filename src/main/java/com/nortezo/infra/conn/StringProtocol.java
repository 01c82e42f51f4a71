/*
 * Encodes and parses a flat text format of key=value pairs joined by |, held as a Hashtable of
 * strings. toString escapes each reserved character of keys and values as % plus two uppercase hex
 * digits, then joins the pairs. parse splits on |, cuts each piece at its first = and unescapes
 * the value. The getKey methods read an entry and convert it to boolean, float, long, int or
 * String. They throw ProtocolException when a required key is absent and otherwise fall back to a
 * default.
 */
package com.nortezo.infra.conn;

import com.nortezo.infra.protocol.ProtocolException;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 웹서버와 자료 송수신시 웹서버와 협의된 Text 프로토콜을 처리한다.
 * key=value 쌍은 | 문자로 구분되며,
 * 예약 문자는 % 기호 뒤에 16진수 두 자리를 붙여 표시한다.
 */
public final class StringProtocol extends Hashtable<String, String> {
    // reserved characters. any commands with these symbols must be encoded.
    public static final String reservedSymbols = "%<>=|\n\0";
    public static final String KEY_VALUE_SEPERATOR = "=";
    public static final String SEPERATOR = "|";
    public static final String SPLIT_SEPERATOR = "\\|";

    // convert one character to escape mode
    private static String encode(final char symbol) {
        String result;
        if (reservedSymbols.indexOf(symbol) >= 0) {
            // Splits the character code into two hex digits; for example, '|' (124) gives hi 7 and
            // low 12 and is written "%7C", and '=' (61) becomes "%3D".
            final int low = symbol % 16;
            final int hi = symbol / 16;
            result = "%";

            if (hi < 10) {
                result += hi;
            } else {
                // Digit values 10 to 15 become 'A' to 'F'.
                result += (char) (hi + 'A' - 10);
            }

            if (low < 10) {
                result += low;
            } else {
                result += (char) (low + 'A' - 10);
            }
        } else {
            result = Character.toString(symbol);
        }
        return result;
    }

    // use the buffer to encode
    private static String encode(final String text, final StringBuffer buffer) {
        // The caller's buffer is reused across calls, so the returned String is taken before the
        // next call resets it.
        buffer.setLength(0); // make the buffer empty/reset
        for (int i = 0; i < text.length(); ++i) {
            buffer.append(encode(text.charAt(i)));
        }
        return buffer.toString();
    }

    // use the buffer to decode
    private static String decode(final String text, final StringBuffer buffer) {
        char c;
        char hi;
        char low;
        int code;

        buffer.setLength(0); // make the buffer empty/reset
        for (int i = 0; i < text.length(); ++i) {
            c = text.charAt(i);
            if (c == '%') {
                // Each % consumes the next two characters as hex digits in the form encode writes;
                // a % within the last two characters runs past the end and throws
                // StringIndexOutOfBoundsException.
                hi = text.charAt(++i);
                low = text.charAt(++i);
                code = 0;
                if (hi >= '0' && hi <= '9') {
                    // For "%7C", hi '7' gives 7<<4 = 112 and low 'C' gives 12, a total of 124, the
                    // '|' character.
                    code += ((hi - '0') << 4);
                } else {
                    code += ((hi - 'A' + 10) << 4);
                }

                if (low >= '0' && low <= '9') {
                    code += (low - '0');
                } else {
                    code += (low - 'A' + 10);
                }

                c = (char) code;
            }
            buffer.append(c);
        }
        return buffer.toString();
    }

    @Override
    public String toString() {
        StringBuffer res = null;
        final StringBuffer buffer = new StringBuffer();
        String key;
        String value;
        // Hashtable enumeration order isn't fixed, so pairs come out in no guaranteed order; the
        // first pair has no leading |.
        for (final Enumeration<String> e = keys(); e.hasMoreElements();) {
            key = e.nextElement();
            value = get(key);
            if (res == null) {
                res = new StringBuffer();
                res.append(encode(key, buffer) + "=" + encode(value, buffer));
            } else {
                res.append("|" + encode(key, buffer) + "=" + encode(value, buffer));
            }
        }
        // An empty table yields an empty string.
        return res != null ? res.toString() : "";
    }

    /**
     * @param data
     * key=value 쌍이 | 문자로 구분된 문자열
     * @return StringProtocol object
     * @throws ProtocolException
     */
    public static StringProtocol parse(String data) throws ProtocolException {
        final StringProtocol st = new StringProtocol();
        final StringBuffer buffer = new StringBuffer();
        // Splitting on | leaves an escaped %7C untouched, so encoded values containing | survive.
        // Empty input gives one empty piece with no =, which throws.
        final String[] lines = data.split(SPLIT_SEPERATOR);

        for (String line : lines) {
            String key, value;
            // The first = ends the key, and everything after it, including any further =, is the
            // value. The key is used as written; only the value is decoded.
            int equalPos = line.indexOf(KEY_VALUE_SEPERATOR);
            if (equalPos < 0) {
                throw new ProtocolException(
                        "malformed protocol structure key = value. '=' not found in a line.");
            }
            key = line.substring(0, equalPos);
            // A repeated key rejects the whole string instead of overwriting the earlier value.
            if (st.containsKey(key)) {
                throw new ProtocolException("double key [" + key + "]");
            }
            value = line.substring(equalPos + 1);
            value = decode(value, buffer);
            st.put(key, value);
        }
        return st;
    }

    public boolean getKeyBoolean(String key, boolean isMust) throws Exception {
        return this.getKeyBoolean(key, isMust, false);
    }

    public boolean getKeyBoolean(String key, boolean isMust, boolean defaultValue)
            throws Exception {
        boolean value;
        String trueValue = this.getKeyString(key, isMust);
        if (trueValue != null) {
            // Only the exact text "True" is true; "true" or "1" give false, and a missing optional
            // key gives defaultValue.
            value = trueValue.equals("True");
        } else {
            value = defaultValue;
        }
        return value;
    }

    public float getKeyFloat(String key, boolean isMust) throws Exception {
        return this.getKeyFloat(key, isMust, 0.0f);
    }

    public float getKeyFloat(String key, boolean isMust, float defaultValue)
            throws Exception {
        float value;
        String floatStr = this.getKeyString(key, isMust);
        if (floatStr != null) {
            // Malformed text throws NumberFormatException from the parse call instead of falling
            // back to the default; the long and int readers below behave the same way.
            value = Float.parseFloat(floatStr);
        } else {
            value = defaultValue;
        }
        return value;
    }

    public long getKeyLong(String key, boolean isMust) throws Exception {
        return this.getKeyLong(key, isMust, 0L);
    }

    public long getKeyLong(String key, boolean isMust, long defaultValue) throws Exception {
        long value;
        String longStr = this.getKeyString(key, isMust);
        if (longStr != null) {
            value = Long.parseLong(longStr);
        } else {
            value = defaultValue;
        }
        return value;
    }

    public int getKeyInt(String key, boolean isMust) throws Exception {
        return this.getKeyInt(key, isMust, 0);
    }

    public int getKeyInt(String key, boolean isMust, int defaultValue) throws Exception {
        int value;
        String intStr = this.getKeyString(key, isMust);
        if (intStr != null) {
            value = Integer.parseInt(intStr);
        } else {
            value = defaultValue;
        }
        return value;
    }

    public String getKeyString(String key, boolean isMust) throws ProtocolException {
        String str;
        str = this.get(key);
        // A missing required key throws ProtocolException whose message is the key name; a missing
        // optional key returns null.
        if (isMust && (str == null)) {
            throw new ProtocolException(key);
        }
        return str;
    }

    public String getKeyString(String key, boolean isMust, String defaultValue)
            throws ProtocolException {
        String str = this.getKeyString(key, isMust);
        if (str == null) {
            str = defaultValue;
        }
        return str;
    }
}
