/* Stand-in for Oracle's locale information: the Java locale it stands for. */
package oracle.i18n.util;

import java.util.Locale;

public final class OraLocaleInfo {
    private final Locale m_locale;

    private OraLocaleInfo(Locale locale) {
        m_locale = locale;
    }

    public static OraLocaleInfo getInstance(Locale locale) {
        return new OraLocaleInfo(locale);
    }

    public Locale getLocale() {
        return m_locale;
    }
}
