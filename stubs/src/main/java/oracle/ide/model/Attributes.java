/* Stand-in for the IDE's element attribute bits. */
package oracle.ide.model;

public class Attributes {
    private int m_bits;

    public void clear() {
        m_bits = 0;
    }

    public void set(int bits) {
        m_bits |= bits;
    }

    public boolean isSet(int bits) {
        return (m_bits & bits) == bits;
    }
}
