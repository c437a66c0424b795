/*
 * Stand-in for the host's SQL*Plus script engine's state: the script's bind variables, its SET options, what it does
 * on a SQL error (WHENEVER SQLERROR: 0 to continue, otherwise to exit with that code) and whether it exited.
 */
package oracle.dbtools.raptor.newscriptrunner;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.raptor.query.Bind;

public class ScriptRunnerContext {
    private final Map<String, Bind> m_binds = new HashMap<>();
    private boolean m_scanOn = true;
    private boolean m_escape;
    private boolean m_serverOutput;
    private int m_sqlError;
    private boolean m_exited;
    private OutputStream m_output;

    /** The bind variables by name. */
    public Map getVarMap() {
        return m_binds;
    }

    public void setScanOn(boolean on) {
        m_scanOn = on;
    }

    public boolean isScanOn() {
        return m_scanOn;
    }

    public void setEscape(boolean escape) {
        m_escape = escape;
    }

    public void setServerOutput(boolean on) {
        m_serverOutput = on;
    }

    public boolean isServerOutput() {
        return m_serverOutput;
    }

    public void setSqlError(int action) {
        m_sqlError = action;
    }

    public int getSqlError() {
        return m_sqlError;
    }

    public void setExited(boolean exited) {
        m_exited = exited;
    }

    public boolean getExited() {
        return m_exited;
    }

    public void setOutputStreamWrapper(OutputStream output) {
        m_output = output;
    }

    public OutputStream getOutputStreamWrapper() {
        return m_output;
    }

    /** Whether a reader takes the output as it comes (the stand-in always writes it as it comes). */
    public void consumerRuning(boolean running) {
    }
}
