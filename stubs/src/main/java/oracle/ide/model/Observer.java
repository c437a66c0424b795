/* Stand-in for the IDE's observer of model updates. */
package oracle.ide.model;

public interface Observer {
    void update(Object observed, UpdateMessage message);
}
