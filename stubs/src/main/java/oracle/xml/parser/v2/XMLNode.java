/* Stand-in for the Oracle XML parser's node type. */
package oracle.xml.parser.v2;

public interface XMLNode extends org.w3c.dom.Node {
}
