package oracle.dbtools.raptor.dba.navigator.actions.backupwizards;

import java.awt.Component;

import oracle.dbtools.raptor.dba.navigator.util.DbaUtil;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;

/**
 * A page of an AbstractWizardAction's wizard, working on the wizard's model: its UI is made when the page is first
 * entered.
 */
public abstract class AbstractWizardPanel<M> extends DefaultTraversablePanel {
    /**
     * The key of the model in the wizard's context.
     */
    static final String MODEL = "MODEL";

    private TraversableContext _context;
    private boolean _initialized;

    protected abstract void initializeUI(M model);

    protected abstract void onEntry(M model);

    @Override
    @SuppressWarnings("unchecked")
    public void onEntry(TraversableContext context) {
        _context = context;
        M model = (M) context.get(MODEL);
        if (!_initialized) {
            initializeUI(model);
            _initialized = true;
        }
        onEntry(model);
    }

    protected void enableButtons(boolean back, boolean next, boolean finish) {
        _context.getWizardCallbacks().wizardEnableButtons(back, next, finish);
    }

    protected Component createInstructionsLabel(String text) {
        return DbaUtil.createMultiLineLabel(this, text);
    }
}
