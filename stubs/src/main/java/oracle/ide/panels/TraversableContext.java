/* Stand-in for the IDE's context of a preferences page: what the dialog hands each page on entry and exit. */
package oracle.ide.panels;

public class TraversableContext {
}
