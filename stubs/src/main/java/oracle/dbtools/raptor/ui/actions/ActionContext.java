/* Stand-in for the host's context of a Java action dialog's run (the project's actions read nothing from it). */
package oracle.dbtools.raptor.ui.actions;

public class ActionContext {
    ActionContext() {
    }
}
