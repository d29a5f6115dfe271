package app.prefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

/**
 * Text and number formats shared by the screens and the eLAN and cloud requests.
 *
 * A temperature word of the cloud carries two signed 16-bit values: the low half is the heating
 * value (and a plain reading), the high half the cooling value (and the set temperature of a
 * thermostat head, in half degrees). Readings and program temperatures are in hundredths of a
 * degree.
 */
public class Formats {

    /**
     * DecimalFormat is not synchronized, so this shared instance must not be used by two threads
     * at once.
     */
    public static final DecimalFormat decimal = new DecimalFormat("0.0");

    /**
     * The signed 16-bit half of a temperature word: the high (cooling) one when high is set, the low
     * (heating) one otherwise.
     */
    public static long formatValue(long word, boolean high) {
        // The short cast keeps 16 bits and sign-extends. Word 0x00C8FF38 gives -200 for the low
        // half and 200 for the high half.
        return (short) (high ? word >> 16 : word);
    }

    /**
     * The set temperature of a thermostat head, in half degrees, as the byte that carries it.
     */
    public static long formatValue(int halfDegrees) {
        // Only the low byte is kept: 45 (22.5 degrees) stays 45, and 300 becomes 44.
        return halfDegrees & 0xFF;
    }

    public static long convertTemperature(long word, boolean cooling) {
        return formatValue(word, cooling);
    }

    public static double toTemperature(long word, boolean cooling) {
        return formatValue(word, cooling);
    }

    public static double decodeTemperature(long word, boolean cooling) {
        return formatValue(word, cooling);
    }

    /**
     * A value in hundredths of a degree as the low (heating) half of a temperature word.
     */
    public static int encodeTemperature(int hundredths) {
        // A negative value becomes its 16-bit two's complement. -200 gives 0xFF38 (65336), which
        // formatValue reads back as -200.
        return hundredths & 0xFFFF;
    }

    /**
     * Compares dotted versions ("01.04.00.00") part by part as numbers: -1, 0 or 1. Missing parts,
     * and a null version, count as 0.
     */
    public static int compareVersions(String v1, String v2) {
        // The split is on runs of non-digits, so "v1.2" gives "", "1", "2", and the empty leading
        // part counts as 0.
        String[] p1 = v1 == null ? new String[0] : v1.split("\\D+");
        String[] p2 = v2 == null ? new String[0] : v2.split("\\D+");
        for (int i = 0; i < Math.max(p1.length, p2.length); i++) {
            // A part too long for a long throws NumberFormatException.
            long n1 = i < p1.length && !p1[i].isEmpty() ? Long.parseLong(p1[i]) : 0;
            long n2 = i < p2.length && !p2[i].isEmpty() ? Long.parseLong(p2[i]) : 0;
            if (n1 != n2) {
                return n1 < n2 ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Orders file names by the version numbers in them, then by name.
     */
    public static int compareNames(String name1, String name2) {
        int result = compareVersions(name1, name2);
        // When the versions tie, plain String order decides, so "a1" sorts before "b1".
        return result != 0 ? result : name1.compareTo(name2);
    }

    /**
     * The password key sent to the eLAN: the lowercase hex SHA-1 of the text's UTF-8 bytes.
     */
    public static String encode(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            // Two lowercase hex digits per byte give 40 characters for the 20-byte digest.
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    public static String bytesToString(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }

    public static String decode(byte[] data) {
        return bytesToString(data);
    }

    public static String decodeBody(byte[] data) {
        return bytesToString(data);
    }

    public static String toJson(byte[] data) {
        return bytesToString(data);
    }

    /**
     * The bytes as hex pairs, for the log.
     */
    public static String format(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            // A negative byte still prints as two digits: -1 gives ff.
            hex.append(String.format("%02x ", b));
        }
        return hex.toString().trim();
    }

    /**
     * Reads the whole stream as UTF-8. An error stream that is missing or empty reads as "{}", an
     * empty JSON object.
     */
    public static String readStream(InputStream stream, boolean error) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A null stream reads as empty text.
        if (stream != null) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        String text = out.toString("UTF-8");
        // Only an error body is replaced by "{}". An empty normal body stays empty.
        return error && text.trim().isEmpty() ? "{}" : text;
    }
}
