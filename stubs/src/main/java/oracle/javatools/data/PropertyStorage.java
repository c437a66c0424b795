/* Stand-in for the IDE's property storage: a root property structure. */
package oracle.javatools.data;

public interface PropertyStorage {
    HashStructure getProperties();
}
