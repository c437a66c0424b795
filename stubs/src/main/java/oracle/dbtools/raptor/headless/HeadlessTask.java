/* Stand-in for the host's command-line task: a named piece of work that the launcher runs once. */
package oracle.dbtools.raptor.headless;

import oracle.dbtools.raptor.backgroundTask.TaskException;

public abstract class HeadlessTask<T> {
    private final String m_name;

    protected HeadlessTask(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }

    protected abstract T doWork() throws TaskException;
}
