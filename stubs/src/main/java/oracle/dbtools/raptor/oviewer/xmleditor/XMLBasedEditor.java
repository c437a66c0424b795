/* Stand-in for the host's object viewer editor: shows one display (its main UI) for a node. */
package oracle.dbtools.raptor.oviewer.xmleditor;

import java.awt.Component;

import oracle.dbtools.raptor.controls.display.IDisplay;
import oracle.ide.editor.Editor;

public class XMLBasedEditor extends Editor {
    private IDisplay m_display;

    public void setMainUI(IDisplay display) {
        m_display = display;
        display.setView(this);
    }

    public IDisplay getMainUI() {
        return m_display;
    }

    @Override
    public Component getGUI() {
        return m_display.getUI();
    }

    @Override
    public void close() {
        m_display.close();
    }
}
