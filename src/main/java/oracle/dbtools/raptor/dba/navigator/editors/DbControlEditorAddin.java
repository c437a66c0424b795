/*
 * Registers DbControlEditor as the editor for DbControlNode elements: such nodes get weight 1.0,
 * and any other element gets Float.NaN.
 */
package oracle.dbtools.raptor.dba.navigator.editors;

import oracle.ide.editor.EditorAddin;
import oracle.ide.model.Element;

/**
 * Opens the Manage Database editor on a DbControlNode.
 */
public class DbControlEditorAddin extends EditorAddin {
    @Override
    public Class<DbControlEditor> getEditorClass() {
        return DbControlEditor.class;
    }

    @Override
    public float getEditorWeight(Element element) {
        return element instanceof DbControlNode ? 1.0f : Float.NaN;
    }
}
