/* Stand-in for the host metrics framework's visitor of a page's template objects of one type. */
package oracle.dbtools.raptor.metrics.panel;

public interface TemplateObjectVisitor<T> {
    Class<T> getType();

    void onVisit(Context context, T object);
}
