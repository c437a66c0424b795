/* Stand-in for the IDE's project node (only its type is used). */
package oracle.ide.model;

public class Project extends DefaultContainer {
}
