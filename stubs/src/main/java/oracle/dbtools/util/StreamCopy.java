/* Stand-in for the host's stream utility: copies a stream into another. */
package oracle.dbtools.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamCopy {
    private StreamCopy() {
    }

    /** Copies all that is left of the input to the output. */
    public static void drain(InputStream in, OutputStream out) throws IOException {
        in.transferTo(out);
    }
}
