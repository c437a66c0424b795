/*
 * Stand-in for the host's script output stream: passes what the script engine writes on to the wrapped stream. The
 * engine's "force_print" markers can be left out; the stand-in engine writes none.
 */
package oracle.dbtools.raptor.newscriptrunner;

import java.io.FilterOutputStream;
import java.io.OutputStream;

public class WrapListenBufferOutputStream extends FilterOutputStream {
    public WrapListenBufferOutputStream(OutputStream out, String encoding) {
        super(out);
    }

    @Override
    public void write(byte[] b, int off, int len) throws java.io.IOException {
        out.write(b, off, len);
    }

    public void setRemoveForcePrint(boolean remove) {
    }
}
