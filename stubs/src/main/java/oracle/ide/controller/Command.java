/* Stand-in for the IDE's command object, run by the CommandProcessor. */
package oracle.ide.controller;

import oracle.ide.Context;

public abstract class Command {
    private Context m_context;

    public void setContext(Context context) {
        m_context = context;
    }

    public Context getContext() {
        return m_context;
    }

    public abstract int doit() throws Exception;
}
