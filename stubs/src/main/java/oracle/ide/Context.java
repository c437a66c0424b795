/* Stand-in for the IDE's action context: the view an action came from and the elements selected in it. */
package oracle.ide;

import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.view.View;

public class Context {
    private final View view;
    private final Element[] selection;

    public Context(View view, Element[] selection) {
        this.view = view;
        this.selection = selection == null ? new Element[0] : selection;
    }

    /** A copy of the context. */
    public Context(Context context) {
        this(context.view, context.selection);
    }

    public static Context newIdeContext(Element element) {
        return new Context(null, element == null ? null : new Element[] { element });
    }

    public View getView() {
        return view;
    }

    public Element getElement() {
        return selection.length > 0 ? selection[0] : null;
    }

    public Element[] getSelection() {
        return selection;
    }

    public Node getNode() {
        Element e = getElement();
        return e instanceof Node ? (Node) e : null;
    }
}
