/*
 * Reads and copies byte streams. read and readBytes drain a file or stream fully into memory,
 * going through copy, which moves data in 2048-byte chunks until end of stream. Methods that open
 * a file close it in a finally block; streams passed in by the caller are not closed here. limit
 * wraps a stream so that at most a given number of bytes can be read, and Listener lets a caller
 * watch or abort a copy.
 */
package se.teldetro.icoordinator.core.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class IOUtils {

    public static final int COPY_BUFFER_SIZE = 2048;


    private IOUtils() { /* static utility class */ }


    public static InputStream asStream(String text, Charset encoding) {
        return new ByteArrayInputStream(text.getBytes(encoding));
    }

    public static InputStream asStream(String text) {
        return asStream(text, StandardCharsets.UTF_8);
    }


    public static String read(File file) throws IOException {

        InputStream inputStream = null;

        try {
            inputStream = new FileInputStream(file);
            return read(inputStream);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }


    public static String read(InputStream inputStream) throws IOException {
        return read(inputStream, StandardCharsets.UTF_8);
    }

    public static String read(InputStream inputStream, Charset encoding) throws IOException {
        // available() only sizes the initial buffer. The copy reads to end of stream regardless,
        // so a stream that reports 0 is still read fully.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(inputStream.available());
        copy(inputStream, outputStream);
        // Decoding happens once over all the bytes, so a multi-byte character split across chunk
        // boundaries is still decoded correctly.
        return outputStream.toString(encoding.name());
    }


    public static byte[] readBytes(File file) throws IOException {

        InputStream inputStream = null;

        try {
            inputStream = new FileInputStream(file);
            return readBytes(inputStream);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    public static byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(inputStream.available());
        copy(inputStream, outputStream);
        return outputStream.toByteArray();
    }


    /**
     * @return byte count
     */
    public static long copy(InputStream inputStream, OutputStream outputStream) throws IOException {

        int read;
        long counter = 0;
        byte[] bytes = new byte[COPY_BUFFER_SIZE];

        // read may return fewer bytes than the buffer holds, so only the bytes actually read are
        // written; a zero-byte read simply loops again.
        while (-1 != (read = inputStream.read(bytes))) {
            outputStream.write(bytes, 0, read);
            counter += read;
        }

        return counter;
    }

    /**
     * Copies streams with progress callback, call is supervised.
     *
     * @return byte count
     * @throws IOException On read or write failure, or if aborted by the listener
     */
    public static long copy(InputStream inputStream, OutputStream outputStream, Listener listener) throws IOException {

        int read;
        long counter = 0;
        byte[] bytes = new byte[COPY_BUFFER_SIZE];

        while (-1 != (read = inputStream.read(bytes))) {
            outputStream.write(bytes, 0, read);
            counter += read;
            // The estimated total is the bytes copied so far plus what available() reports, so
            // 4096 copied with 1000 available gives call(4096, 5096), and the estimate can change
            // between calls. An AbortException from the listener leaves copy after the current
            // chunk has been written.
            listener.call(counter, inputStream.available()+counter);
        }

        return counter;
    }


    /**
     * Creates or truncates the file; the input stream stays open.
     */
    public static long copy(InputStream inputStream, File file) throws IOException {

        OutputStream stream = null;

        try {
            stream = new FileOutputStream(file);
            return copy(inputStream, stream);
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }

    /**
     * Limit a given input stream to produce only limit number of bytes
     */
    public static InputStream limit(final InputStream src, final int limit) {

        // bytesRead counts bytes handed out and is never reset, so each wrapper enforces one limit
        // over its whole life.
        return new InputStream() {

            private int bytesRead = 0;

            @Override
            public int read() throws IOException {
                if (bytesRead >= limit) {
                    return -1;
                }
                bytesRead++;
                return src.read();
            }

            @Override
            public int read(byte[] b) throws IOException {
                return read(b, 0, b.length);
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {

                int read;

                if (bytesRead < limit) {

                    // Asks the source for no more than the remaining allowance: with limit 10 and
                    // 7 already read, a 2048-byte request becomes a read of 3.
                    read = Math.min(len, limit-bytesRead);

                    read = src.read(b, off, read);
                    // A -1 from the source is returned as is and not added to the count.
                    if (read > 0) {
                        bytesRead += read;
                    }

                } else {
                    // End of stream
                    read = -1;
                }

                return read;
            }
        };
    }


    public static interface Listener {

        /**
         * Progress listener
         *
         * @param count Total byte count for this copy instance
         *
         * @throws AbortException A callee can use this to abort copy execution
         */
        public void call(long count, long estimatedTotal) throws AbortException;

    }

    /**
     * Because it is an IOException, it passes through copy's throws clause without wrapping.
     */
    public static class AbortException extends IOException {}

}
