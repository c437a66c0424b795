/* Stand-in for the IDE's log window page: text logged to it goes to standard output. */
package oracle.ide.log;

public class LogPage {
    public void log(String text) {
        System.out.print(text);
    }
}
