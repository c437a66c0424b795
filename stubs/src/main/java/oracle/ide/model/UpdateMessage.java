/* Stand-in for the IDE's model update notifications: sent to every registered observer. */
package oracle.ide.model;

import java.beans.PropertyChangeEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UpdateMessage {
    public static final int OBJECT_CLOSED = 1;
    public static final int OBJECT_RENAMED = 2;
    public static final int PROPERTIES_CHANGED = 3;
    public static final int CHILDREN_CHANGED = 4;

    private static final List<Observer> s_observers = new CopyOnWriteArrayList<>();

    private final int m_id;

    private UpdateMessage(int id) {
        m_id = id;
    }

    public int getMessageID() {
        return m_id;
    }

    public static void addObserver(Observer o) {
        s_observers.add(o);
    }

    public static void removeObserver(Observer o) {
        s_observers.remove(o);
    }

    private static void fire(Object observed, int id) {
        UpdateMessage msg = new UpdateMessage(id);
        for (Observer o : s_observers) {
            o.update(observed, msg);
        }
    }

    public static void fireObjectClosed(Element e) {
        fire(e, OBJECT_CLOSED);
    }

    public static void fireObjectRenamed(Element e) {
        fire(e, OBJECT_RENAMED);
    }

    public static void firePropertiesChanged(Element e, PropertyChangeEvent[] events, Object source) {
        fire(e, PROPERTIES_CHANGED);
    }

    public static void fireChildrenChanged(Element e) {
        fire(e, CHILDREN_CHANGED);
    }
}
