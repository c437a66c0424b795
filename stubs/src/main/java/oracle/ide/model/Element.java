/* Stand-in for the IDE's model element: anything a view can show and select. */
package oracle.ide.model;

import java.util.Collections;
import java.util.Iterator;

import javax.swing.Icon;

public interface Element {
    String getShortLabel();

    default String getLongLabel() {
        return getShortLabel();
    }

    default Icon getIcon() {
        return null;
    }

    default String getToolTipText() {
        return getLongLabel();
    }

    default Attributes getAttributes() {
        return new Attributes();
    }

    default Object getData() {
        return this;
    }

    default boolean mayHaveChildren() {
        return false;
    }

    default Iterator<Element> getChildren() {
        return Collections.emptyIterator();
    }
}
