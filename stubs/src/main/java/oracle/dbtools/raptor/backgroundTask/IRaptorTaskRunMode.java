/* Stand-in for the host's background task run modes (where the IDE would show the task's progress). */
package oracle.dbtools.raptor.backgroundTask;

public enum IRaptorTaskRunMode {
    NO_GUI, IDE_STATUSBAR, MODAL, MODAL_OPTIONAL, TASKVIEWER
}
