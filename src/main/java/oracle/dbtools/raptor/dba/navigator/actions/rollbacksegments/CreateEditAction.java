/*
 * Builds the dialog that creates a rollback segment from scratch, creates one like an existing
 * segment, or alters an existing one. The mode comes from the action's argument string.
 * createControls first reads the undo management setting and, unless creating from scratch, the
 * existing segment's storage. It then builds controls preloaded with those values and locks any
 * field that the mode or the allocation type rules out. checkAllowApplyScript reads the two flags
 * that createControls sets, so createControls must run first. getScript turns the values into
 * CREATE or ALTER ROLLBACK SEGMENT text with a STORAGE clause.
 */
package oracle.dbtools.raptor.dba.navigator.actions.rollbacksegments;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.FileSizeActionControl;
import oracle.dbtools.raptor.ui.controls.LabelActionControl;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;

public class CreateEditAction extends ActionDialog {
    private static final String WARNING = "Warning";
    private static final String SEGMENT_NAME = "SegmentName";
    private static final String TABLESPACE = "Tablespace";
    private static final String PUBLIC = "Public";
    private static final String INITIAL_SIZE = "InitialSize";
    private static final String NEXT_SIZE = "NextSize";
    private static final String DEFAULT_OPTIMAL = "DefaultOptimal";
    private static final String OPTIMAL_SIZE = "OptimalSize";
    private static final String MIN_EXTENTS = "MinExtents";
    private static final String UNLIMITED_MAX_EXTENTS = "UnlimitedMaxExtents";
    private static final String MAX_EXTENTS = "MaxExtents";

    /**
     * Set from the VALUE column of the last row of the undo management query (true only for AUTO).
     * It keeps its earlier value when the lock fails or no row comes back. While true, every
     * control is read-only and applying the script is refused.
     */
    private boolean _automaticUndoManagement;
    /**
     * Reset to true on each createControls call. In EDIT mode it becomes false when
     * ALLOCATION_TYPE is not USER; then the storage controls are locked and applying is refused.
     */
    private boolean _canSpecifyExtent;

    public CreateEditAction() {
        super();
    }

    protected String getTitle() {
        String title = null;

        // Only EDIT gets the edit title; both create modes share the create title.
        if (getOperation() == Operation.EDIT) {
            title = DbaNavigatorResources.getString("EDIT_ROLLBACK_SEGMENT_TITLE");
        } else {
            title = DbaNavigatorResources.getString("CREATE_ROLLBACK_SEGMENT_TITLE");
        }

        return title;
    }

    private static enum Operation {CREATE_NEW, CREATE_LIKE, EDIT}

    /**
     * The argument must spell a constant exactly: valueOf throws IllegalArgumentException for any
     * other text and NullPointerException for null.
     */
    private Operation getOperation() {
        return Operation.valueOf(getArgs());
    }

    protected List<ActionControl> createControls(Connection connection) {
        Operation operation = getOperation();
        String objectName = getObjectName();
        // The name starts as a prompt text, and only EDIT replaces it with the stored name, so
        // CREATE_LIKE still asks for a new name.
        String segmentName = DbaNavigatorResources.getString("ENTER_VALUE_PROMPT");
        String tablespace = null;
        boolean isPublic = false;
        // These defaults stand for CREATE_NEW. The sizes are multiplied by 1024 before they reach
        // the size controls, so an initial extent of 100 is shown as 102400.
        long initialExtent = 100L;
        long nextExtent = 1000L;
        boolean defaultOptimal = true;
        long optimalSize = 100L;
        long minExtents = 10L;
        boolean unlimitedMaxExtents = true;
        long maxExtents = 100L;
        // Reset on every call so an earlier EDIT of a non-USER segment can't leave the storage
        // fields locked.
        _canSpecifyExtent = true;
        // The undo query runs only when the connection lock is obtained; otherwise the check is
        // skipped.
        if (Connections.getInstance().lock(connection)){        
        ResultSet rset = null;
        String undoManagement = null;

        try {
            HashMap bindVariables = new HashMap();
            DBUtil dbUtil = DBUtil.getInstance(connection);
            // Let the calling method do the logging
            dbUtil.setRaiseError(true);
            rset = dbUtil.executeOracleQuery(getQuery(connection, "getUndoManagement"), bindVariables);

            if (rset != null) {
                // If several rows come back, the last one decides the flag.
                while (rset.next()) {
                    undoManagement = rset.getString("VALUE");
                    _automaticUndoManagement = "AUTO".equals(undoManagement);
                }
            }
        } catch (SQLException e) {
            // Errors are only logged at WARNING, with the top stack frame as the message, so the
            // dialog still opens with its defaults.
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        } finally {
            DBUtil.closeResultSet(rset);
            // The finally block closes the result set and releases the lock even when the query
            // fails, so every lock is paired with an unlock.
            Connections.getInstance().unlock(connection);
        }
        }
        // CREATE_LIKE and EDIT both load storage from the segment named by the selected object.
        // Both toggles start cleared so that the loaded optimal and max extents values show unless
        // the row says otherwise.
        if (operation != Operation.CREATE_NEW) {
            defaultOptimal = false;
            unlimitedMaxExtents = false;
             if (Connections.getInstance().lock(connection)){
            
            ResultSet rset = null;

            try {
                HashMap bindVariables = new HashMap();
                DBUtil dbUtil = DBUtil.getInstance(connection);
                // Let the calling method do the logging
                dbUtil.setRaiseError(true);
                // The selected object's name picks the segment to copy or edit.
                bindVariables.put("SEGMENT_NAME", objectName);
                rset = dbUtil.executeOracleQuery(getQuery(connection, "getSegment"), bindVariables);

                if (rset != null) {
                    while (rset.next()) {
                        // Only EDIT keeps the source name and reads the allocation type;
                        // CREATE_LIKE copies just the storage settings.
                        if (operation == Operation.EDIT) {
                            segmentName = rset.getString("SEGMENT_NAME");
                            _canSpecifyExtent = "USER".equals(rset.getString("ALLOCATION_TYPE"));
                        }

                        // An owner of PUBLIC marks a public segment, which pre-ticks the Public
                        // box.
                        isPublic = "PUBLIC".equals(rset.getString("OWNER"));
                        tablespace = rset.getString("TABLESPACE_NAME");
                        initialExtent = rset.getLong("INITIAL_EXTENT");
                        nextExtent = rset.getLong("NEXT_EXTENT");
                        minExtents = rset.getLong("MIN_EXTENTS");
                        maxExtents = rset.getLong("MAX_EXTENTS");
                        optimalSize = rset.getLong("OPTIMAL_SIZE");
                        // wasNull must come straight after this getLong, since getLong gives 0 for
                        // NULL. A segment with no optimal size therefore ticks the default-optimal
                        // box.
                        defaultOptimal = rset.wasNull();
                    }
                }
            } catch (SQLException e) {
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            } finally {
                DBUtil.closeResultSet(rset);
                Connections.getInstance().unlock(connection);
            }
             }
        }

        LabelActionControl warningControl = null;
        // The warning label exists only under automatic undo management and is placed first in the
        // list.
        if (_automaticUndoManagement) {
            warningControl =
                    new LabelActionControl(WARNING, DbaNavigatorResources.getString("UNDO_MGMT_MODE_ERROR"));
        }

        ActionControl segmentNameControl =
            new TextBoxActionControl(SEGMENT_NAME, DbaNavigatorResources.getString("SEGMENT_NAME_LABEL"),
                                     segmentName);
        ActionControl tablespaceControl =
            new SqlComboBoxActionControl(TABLESPACE,
                                         DbaNavigatorResources.getString("TABLESPACE_LABEL"), connection,
                                         getQuery(connection, "getTablespaceNames"), tablespace);
        ActionControl publicControl =
            new BooleanCheckBoxActionControl(PUBLIC, DbaNavigatorResources.getString("PUBLIC_LABEL"),
                                             isPublic);
        // Example: an INITIAL_EXTENT of 64 from the query reaches the control as 65536.
        ActionControl initialSizeControl =
            new FileSizeActionControl(INITIAL_SIZE,
                                      DbaNavigatorResources.getString("INITIAL_SIZE_LABEL"),
                                      initialExtent * 1024L);
        ActionControl nextSizeControl =
            new FileSizeActionControl(NEXT_SIZE, DbaNavigatorResources.getString("NEXT_SIZE_LABEL"),
                                      nextExtent * 1024L);
        
        final ActionControl defaultOptimalCtl =
            new BooleanCheckBoxActionControl(DEFAULT_OPTIMAL,
                                             DbaNavigatorResources.getString("DEFAULT_OPTIMAL_LABEL"),
                                             defaultOptimal);
        final ActionControl optimalSizeCtl =
            new FileSizeActionControl(OPTIMAL_SIZE, DbaNavigatorResources.getString("OPTIMAL_SIZE_LABEL"),
                                      optimalSize * 1024L);
        ActionControl minExtentsControl =
            new TextBoxActionControl(MIN_EXTENTS, DbaNavigatorResources.getString("MIN_EXTENTS_LABEL"),
                                     Long.toString(minExtents), TextBoxActionControl.getIntegerFormat());
        final BooleanCheckBoxActionControl unlimitedMaxExtentsCtl =
            new BooleanCheckBoxActionControl(UNLIMITED_MAX_EXTENTS,
                                             DbaNavigatorResources.getString("UNLIMITED_MAX_EXTENTS_LABEL"),
                                             unlimitedMaxExtents);
        final ActionControl maxExtentsCtl =
            new TextBoxActionControl(MAX_EXTENTS, DbaNavigatorResources.getString("MAX_EXTENTS_LABEL"),
                                     Long.toString(maxExtents), TextBoxActionControl.getIntegerFormat());

        // In EDIT mode the name, tablespace and initial size can't be changed. This matches
        // getScript, whose ALTER has no TABLESPACE or INITIAL and uses the name only to identify
        // the segment.
        if (operation == Operation.EDIT) {
            segmentNameControl.setEditable(false);
            tablespaceControl.setEditable(false);
            initialSizeControl.setEditable(false);
        }

        // Without USER allocation every storage control is locked and no listeners are attached.
        if (!_canSpecifyExtent) {
            publicControl.setEditable(false);
            initialSizeControl.setEditable(false);
            nextSizeControl.setEditable(false);
            defaultOptimalCtl.setEditable(false);
            optimalSizeCtl.setEditable(false);
            minExtentsControl.setEditable(false);
            unlimitedMaxExtentsCtl.setEditable(false);
            maxExtentsCtl.setEditable(false);
        } else {
            // The starting state mirrors the toggles: a ticked default-optimal or unlimited box
            // disables its paired field.
            optimalSizeCtl.enableUI(!defaultOptimal);
            maxExtentsCtl.enableUI(!unlimitedMaxExtents);

            // Each listener reads its check box value as text and re-enables the paired field
            // whenever the box is cleared; the controls are final so the anonymous classes can
            // capture them.
            defaultOptimalCtl.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    boolean enableFields = !Boolean.parseBoolean(defaultOptimalCtl.getValue().get());
                    optimalSizeCtl.enableUI(enableFields);
                }
            });

            unlimitedMaxExtentsCtl.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    boolean enableFields = !Boolean.parseBoolean(unlimitedMaxExtentsCtl.getValue().get());
                    maxExtentsCtl.enableUI(enableFields);
                }
            });
        }

        ArrayList<oracle.dbtools.raptor.ui.actions.ActionControl> actionControls =
            new ArrayList<oracle.dbtools.raptor.ui.actions.ActionControl>();

        if (_automaticUndoManagement) {
            actionControls.add(warningControl);
        }

        actionControls.add(segmentNameControl);
        actionControls.add(tablespaceControl);
        actionControls.add(publicControl);
        actionControls.add(initialSizeControl);
        actionControls.add(nextSizeControl);
        actionControls.add(defaultOptimalCtl);
        actionControls.add(optimalSizeCtl);
        actionControls.add(minExtentsControl);
        actionControls.add(unlimitedMaxExtentsCtl);
        actionControls.add(maxExtentsCtl);

        // Under automatic undo management every control, the warning label included, is made
        // read-only after the list is built, overriding the per-mode settings above.
        if (_automaticUndoManagement) {
            for (oracle.dbtools.raptor.ui.actions.ActionControl control : actionControls) {
                control.setEditable(false);
            }
        }

        return actionControls;
    }

    /**
     * Throws with a localized message when either flag from createControls blocks the change. Undo
     * management is checked first, so its message wins when both apply.
     */
    protected void checkAllowApplyScript() throws IllegalStateException {
        if (_automaticUndoManagement) {
            throw new IllegalStateException(DbaNavigatorResources.getString("UNDO_MGMT_MODE_ERROR"));
        }

        if (!_canSpecifyExtent) {
            throw new IllegalStateException(DbaNavigatorResources.getString("CANT_MODIFY_EXTENT_ERROR"));
        }
    }

    /**
     * Example for CREATE_NEW with Public ticked and the defaults kept: CREATE PUBLIC ROLLBACK
     * SEGMENT "name", then TABLESPACE "ts", then STORAGE with INITIAL, NEXT, OPTIMAL NULL,
     * MINEXTENTS 10 and MAXEXTENTS UNLIMITED, each on its own line.
     */
    protected String getScript(Values values) {
        StringBuffer scriptBuffer = new StringBuffer();

        // Both create modes emit CREATE with optional PUBLIC and a TABLESPACE; EDIT emits ALTER,
        // which takes neither.
        if (getOperation() != Operation.EDIT) {
            scriptBuffer.append("CREATE ");

            if (Boolean.parseBoolean(values.get(PUBLIC))) {
                scriptBuffer.append("PUBLIC ");
            }

            scriptBuffer.append("ROLLBACK SEGMENT \"");
            scriptBuffer.append(values.get(SEGMENT_NAME));
            scriptBuffer.append("\"\nTABLESPACE \"");
            scriptBuffer.append(values.get(TABLESPACE));
        } else {
            scriptBuffer.append("ALTER ROLLBACK SEGMENT \"");
            scriptBuffer.append(values.get(SEGMENT_NAME));
        }

        // The leading quote closes the name opened in whichever branch ran above.
        scriptBuffer.append("\"\nSTORAGE");
        scriptBuffer.append("\n(");

        if (getOperation() != Operation.EDIT) {
            scriptBuffer.append("\n    INITIAL ");
            // only use the SizeClause pseudo-value
            scriptBuffer.append(values.get(INITIAL_SIZE, "SizeClause"));
        }

        scriptBuffer.append("\n    NEXT ");
        scriptBuffer.append(values.get(NEXT_SIZE, "SizeClause"));
        scriptBuffer.append("\n    OPTIMAL ");

        // A ticked default box writes OPTIMAL NULL and ignores the optimal size field.
        if (Boolean.parseBoolean(values.get(DEFAULT_OPTIMAL))) {
            scriptBuffer.append("NULL");
        } else {
            // only use the SizeClause pseudo-value
            scriptBuffer.append(values.get(OPTIMAL_SIZE, "SizeClause"));
        }

        // MINEXTENTS, like INITIAL, appears only on create, and its value is taken straight from
        // the integer text box.
        if (getOperation() != Operation.EDIT) {
            scriptBuffer.append("\n    MINEXTENTS ");
            scriptBuffer.append(values.get(MIN_EXTENTS));
        }
        scriptBuffer.append("\n    MAXEXTENTS ");

        // When the box is ticked, UNLIMITED replaces the number; otherwise the max extents text is
        // used.
        if (Boolean.parseBoolean(values.get(UNLIMITED_MAX_EXTENTS))) {
            scriptBuffer.append("UNLIMITED");
        } else {
            scriptBuffer.append(values.get(MAX_EXTENTS));
        }

        scriptBuffer.append("\n)");
        return scriptBuffer.toString();
    }


}
