/* Stand-in for the IDE's add-in contract: the IDE creates each add-in named in a manifest and initializes it. */
package oracle.ide;

public interface Addin {
    void initialize();
}
