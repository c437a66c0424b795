/*
 * Stand-in for the host's object viewer editor that loads its content in the background: opening it runs openImpl
 * and then, on a background task, getEditorContentImpl (which updates the content); its GUI is the viewer UI the
 * subclass creates, and closing it runs closeImpl.
 */
package oracle.dbtools.raptor.oviewer.base;

import java.awt.Component;

import javax.swing.JComponent;

import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.ide.Context;
import oracle.ide.editor.Editor;

public abstract class AsynchronousViewerEditor extends Editor {
    private JComponent m_gui;

    /** The host's loader of the content; the stand-in runs one task per load. */
    protected static class LoaderTaskManager {
    }

    @Override
    public void open() {
        openImpl(false);
        RaptorTaskManager.getInstance().addTask(new RaptorTask<Void>(getTabLabel(), false) {
            @Override
            protected Void doWork() {
                getEditorContentImpl(getContext(), new LoaderTaskManager());
                return null;
            }
        });
    }

    @Override
    public Component getGUI() {
        if (m_gui == null) {
            m_gui = createViewerUI();
        }
        return m_gui;
    }

    @Override
    public void close() {
        closeImpl(false);
        cleanUp();
    }

    public void openImpl(boolean reuseDocument) {
    }

    public void closeImpl(boolean reuseDocument) {
    }

    protected void getEditorContentImpl(Context context, LoaderTaskManager loaderTaskManager) {
        updateContent(true);
    }

    protected abstract JComponent createViewerUI();

    protected abstract void updateContent(boolean force);

    protected abstract void cleanUp();

    public abstract Object getPrintable();
}
