/* Stand-in for the host metrics framework's base of a page object that works in the page's context. */
package oracle.dbtools.raptor.metrics.panel;

public abstract class AbstractContextObject implements TemplateObject {
}
