/*
 * Stand-in for org.altbeacon.beacon.Identifier (android-beacon-library, not served; there is no
 * Bluetooth under Robolectric). A beacon identifier as bytes: a UUID (16 bytes), a decimal number
 * 0-65535 (2 bytes, like major and minor) or "0x" hex. toString gives the UUID with dashes, the
 * decimal number, or the hex form back.
 */
package org.altbeacon.beacon;

import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Unlike the library's Identifier, which is Comparable and Serializable and also offers factories
 * such as fromInt and fromUuid and accessors such as toInt, toUuid and toByteArray, this stub has
 * only parse, equality by bytes and toString.
 */
public class Identifier {

    private static final Pattern HEX = Pattern.compile("^0x[0-9A-Fa-f]+$");
    private static final Pattern DECIMAL = Pattern.compile("^[0-9]{1,5}$");
    private static final Pattern UUID = Pattern.compile(
            "^[0-9A-Fa-f]{8}-?[0-9A-Fa-f]{4}-?[0-9A-Fa-f]{4}-?[0-9A-Fa-f]{4}-?[0-9A-Fa-f]{12}$");

    private final byte[] value;

    private Identifier(byte[] value) {
        this.value = value;
    }

    public static Identifier parse(String stringValue) {
        if (HEX.matcher(stringValue).matches()) {
            String hex = stringValue.substring(2);
            if (hex.length() % 2 == 1) {
                hex = "0" + hex;
            }
            return new Identifier(hexToBytes(hex));
        }
        if (DECIMAL.matcher(stringValue).matches()) {
            int number = Integer.parseInt(stringValue);
            if (number > 65535) {
                throw new IllegalArgumentException("Decimal identifiers must be between 0 and 65535: " + stringValue);
            }
            return new Identifier(new byte[]{(byte) (number >> 8), (byte) number});
        }
        if (UUID.matcher(stringValue).matches()) {
            return new Identifier(hexToBytes(stringValue.replace("-", "")));
        }
        throw new IllegalArgumentException("Unable to parse identifier: " + stringValue);
    }

    @Override
    public String toString() {
        if (value.length == 2) {
            return String.valueOf(((value[0] & 0xff) << 8) | (value[1] & 0xff));
        }
        String hex = bytesToHex(value);
        if (value.length == 16) {
            return hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-"
                    + hex.substring(16, 20) + "-" + hex.substring(20);
        }
        return "0x" + hex;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Identifier && Arrays.equals(value, ((Identifier) o).value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return sb.toString();
    }
}
