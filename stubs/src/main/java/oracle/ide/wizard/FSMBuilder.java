/*
 * Stand-in for the IDE's wizard state machine: named states, each showing a step and naming the state that Next goes
 * to (a page's exit transition may name another); a final state has none and ends with Finish.
 */
package oracle.ide.wizard;

import java.util.HashMap;
import java.util.Map;

public class FSMBuilder {
    /** A state: its step and the name of the state that follows it (null for none). */
    public static final class State {
        final Step step;
        final String next;
        final boolean last;

        State(Step step, String next, boolean last) {
            this.step = step;
            this.next = next;
            this.last = last;
        }
    }

    private final Map<String, State> m_states = new HashMap<>();
    private State m_start;

    public void newStartState(Step step, String next) {
        m_start = new State(step, next, false);
    }

    public void newState(String name, Step step, String next) {
        m_states.put(name, new State(step, next, false));
    }

    public void newFinalState(String name, Step step) {
        m_states.put(name, new State(step, null, true));
    }

    State getStartState() {
        return m_start;
    }

    State getState(String name) {
        return name == null ? null : m_states.get(name);
    }
}
