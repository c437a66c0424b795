/* Stand-in for the IDE API's reference to a resource of a class loader: the host's MetaResource under its other name. */
package javax.ide.util;

public class MetaResource extends oracle.dbtools.common.utils.MetaResource {
    public MetaResource(ClassLoader loader, String path) {
        super(loader, path);
    }
}
