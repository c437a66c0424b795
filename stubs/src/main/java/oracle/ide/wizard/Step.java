/* Stand-in for the IDE's wizard step: a page's title and its panel class, created once with no arguments (the
 * constructor may be the package's own). */
package oracle.ide.wizard;

import java.awt.Component;

public class Step {
    private final String m_title;
    private final Class<?> m_panelClass;
    private Component m_panel;

    /** The help topic is not shown by the stand-in. */
    public Step(String title, Class<?> panelClass, String helpId) {
        m_title = title;
        m_panelClass = panelClass;
    }

    public String getTitle() {
        return m_title;
    }

    public Component getPanel() {
        if (m_panel == null) {
            try {
                java.lang.reflect.Constructor<?> c = m_panelClass.getDeclaredConstructor();
                c.setAccessible(true);
                m_panel = (Component) c.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(m_panelClass.getName(), e);
            }
        }
        return m_panel;
    }
}
