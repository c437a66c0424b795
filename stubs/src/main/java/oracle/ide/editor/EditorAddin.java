/* Stand-in for the IDE's editor add-in: says which editor class opens an element, and how strongly. */
package oracle.ide.editor;

import oracle.ide.model.Element;
import oracle.ide.util.MenuSpec;

public abstract class EditorAddin {
    public abstract Class<? extends Editor> getEditorClass();

    /** The weight for opening the element (higher wins); NaN when this editor does not open it. */
    public float getEditorWeight(Element element) {
        return Float.NaN;
    }

    public boolean isDuplicable() {
        return true;
    }

    public MenuSpec getMenuSpecification() {
        return null;
    }
}
