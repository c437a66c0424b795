/*
 * Stand-in for the IDE's wizard context: the values that a wizard's pages share by key, the direction of the move
 * that enters or leaves a page (1 forward, -1 back) and the wizard's callbacks.
 */
package oracle.ide.panels;

import java.util.HashMap;
import java.util.Map;

import oracle.ide.wizard.WizardCallbacks;

public class TraversableContext {
    private final Map<String, Object> m_values = new HashMap<>();
    private int m_direction = 1;
    private WizardCallbacks m_callbacks;

    public Object get(String key) {
        return m_values.get(key);
    }

    public void put(String key, Object value) {
        m_values.put(key, value);
    }

    public int getDirection() {
        return m_direction;
    }

    public void setDirection(int direction) {
        m_direction = direction;
    }

    public WizardCallbacks getWizardCallbacks() {
        return m_callbacks;
    }

    public void setWizardCallbacks(WizardCallbacks callbacks) {
        m_callbacks = callbacks;
    }
}
