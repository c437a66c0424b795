/*
 * Registers MetricsViewer as a non-duplicable editor that bids only for MetricsViewerNode
 * elements.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.ide;

import oracle.ide.editor.EditorAddin;
import oracle.ide.model.Element;
import oracle.ide.util.MenuSpec;

public class MetricsViewerAddin extends EditorAddin
{
    @Override
    public boolean isDuplicable()
    {
        return false;
    }

    @Override
    public Class<MetricsViewer> getEditorClass()
    {
        return MetricsViewer.class;
    }

    @Override
    public MenuSpec getMenuSpecification()
    {
        return new MenuSpec("EditorAddinMenu", null);
    }

    @Override
    public float getEditorWeight(Element element)
    {
        // The weight is 0.5 for a metrics node, and NaN for any other element.
        return element instanceof MetricsViewerNode ? 0.5f : Float.NaN;
    }
}
