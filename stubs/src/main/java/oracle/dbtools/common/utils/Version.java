/* Stand-in for the host's dotted version number. */
package oracle.dbtools.common.utils;

public class Version implements Comparable<Version> {
    private final int[] m_parts;
    private final String m_text;

    public Version(String text) {
        m_text = text;
        String[] s = text.split("\\.");
        m_parts = new int[s.length];
        for (int i = 0; i < s.length; i++) {
            m_parts[i] = Integer.parseInt(s[i].replaceAll("\\D.*", "0"));
        }
    }

    @Override
    public int compareTo(Version o) {
        for (int i = 0; i < Math.max(m_parts.length, o.m_parts.length); i++) {
            int a = i < m_parts.length ? m_parts[i] : 0;
            int b = i < o.m_parts.length ? o.m_parts[i] : 0;
            if (a != b) {
                return Integer.compare(a, b);
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        return m_text;
    }
}
