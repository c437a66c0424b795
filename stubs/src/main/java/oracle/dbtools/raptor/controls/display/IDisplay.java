/* Stand-in for the host's display: a UI part of an object viewer, given the viewer's connection and settings. */
package oracle.dbtools.raptor.controls.display;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.view.View;

public interface IDisplay {
    /** The host hands in the viewer's connection, binds, display settings and toolbar. */
    void init(Connection conn, String connName, Map<String, Object> binds, Map<String, Object> extValues, Toolbar toolbar);

    JComponent getUI();

    void clear();

    void close();

    void refresh(boolean impl);

    void addActions(List<ObjectAction> list);

    boolean isUseEditorScrollPane();

    boolean isUseScrollableUI();

    void setView(View view);
}
