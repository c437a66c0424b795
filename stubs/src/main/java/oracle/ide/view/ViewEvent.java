/* Stand-in for the IDE's event of a view. */
package oracle.ide.view;

public class ViewEvent extends java.util.EventObject {
    public ViewEvent(View view) {
        super(view);
    }
}
