/* Stand-in for the host's IOException that carries another exception. */
package oracle.dbtools.raptor.navigator;

import java.io.IOException;

public class WrappedException extends IOException {
    public WrappedException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
