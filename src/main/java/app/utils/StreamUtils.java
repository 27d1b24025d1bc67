/*
 * Converts between InputStream contents and Strings: one reads a stream fully into text, the other
 * wraps a string's UTF-8 bytes as a stream.
 */
package app.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class StreamUtils {

    public StreamUtils() {
        super();
    }

    public String readString(final InputStream in) throws IOException {
        int bufferSize = 1123123;
        byte[] buffer = new byte[bufferSize];
        OutputStream os = new ByteArrayOutputStream(bufferSize);
        int nRead;
        // Loops until read returns -1, so the stream is consumed to its end.
        while ((nRead = in.read(buffer)) != -1) {
            os.write(buffer, 0, nRead);
        }
        // Decodes with the platform default charset, not the UTF-8 toInputStream uses.
        return os.toString();
    }

    public InputStream toInputStream(final String text) {
        try {
            return new ByteArrayInputStream(text.getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by the JVM, so this wrap only satisfies the checked
            // exception.
            throw new RuntimeException(e);
        }
    }

}
