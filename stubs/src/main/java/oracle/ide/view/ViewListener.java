/* Stand-in for the IDE's listener of a view's activation and closing. */
package oracle.ide.view;

public interface ViewListener {
    void viewActivated(ViewEvent event);

    void viewDeactivated(ViewEvent event);

    void viewClosed(ViewEvent event);
}
