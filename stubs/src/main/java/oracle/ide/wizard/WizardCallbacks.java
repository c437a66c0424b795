/* Stand-in for the IDE wizard's callbacks, which its pages reach through their TraversableContext. */
package oracle.ide.wizard;

import java.awt.Component;

public interface WizardCallbacks {
    void wizardEnableButtons(boolean back, boolean next, boolean finish);

    /** Passes over the page being entered or left, in the direction of the move. */
    void wizardSkipCurrentStep();

    void wizardSetInitialFocus(Component component);

    /** Moves on as Next does. */
    void nextPage();
}
