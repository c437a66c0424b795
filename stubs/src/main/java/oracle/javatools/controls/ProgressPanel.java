/* Stand-in for the IDE's progress panel: a progress bar. */
package oracle.javatools.controls;

import javax.swing.JProgressBar;

public class ProgressPanel extends JProgressBar {
}
