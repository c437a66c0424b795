/* Stand-in for the IDE's refusal to leave a preferences page: its message tells the user why. */
package oracle.ide.panels;

public class TraversalException extends Exception {
    public TraversalException(String message) {
        super(message);
    }
}
