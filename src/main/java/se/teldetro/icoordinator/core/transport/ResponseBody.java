package se.teldetro.icoordinator.core.transport;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import se.teldetro.icoordinator.core.util.media.MediaException;

/**
 * Lets a response body be decoded into a given reflected type, or read as raw bytes.
 */
public interface ResponseBody {

    <T> T to(Type type) throws IOException, MediaException;
    InputStream toStream();
}
