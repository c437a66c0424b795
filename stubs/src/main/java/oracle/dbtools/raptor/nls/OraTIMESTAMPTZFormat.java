/*
 * Stand-in for the host's TIMESTAMP WITH TIME ZONE format: an Oracle datetime format (YYYY, MM, DD, HH24, MI, SS, TZR;
 * other characters as they are) applied to a date and time with its zone.
 */
package oracle.dbtools.raptor.nls;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.i18n.util.OraLocaleInfo;

public class OraTIMESTAMPTZFormat {
    private static final Pattern ELEMENT = Pattern.compile("(?i)YYYY|MM|DD|HH24|MI|SS|TZR|.");
    private final DateTimeFormatter m_formatter;

    public OraTIMESTAMPTZFormat(String format, OraLocaleInfo locale) {
        StringBuilder pattern = new StringBuilder();
        Matcher m = ELEMENT.matcher(format);
        while (m.find()) {
            switch (m.group().toUpperCase()) {
            case "YYYY": pattern.append("yyyy"); break;
            case "MM": pattern.append("MM"); break;
            case "DD": pattern.append("dd"); break;
            case "HH24": pattern.append("HH"); break;
            case "MI": pattern.append("mm"); break;
            case "SS": pattern.append("ss"); break;
            case "TZR": pattern.append("VV"); break;
            default: pattern.append('\'').append(m.group().replace("'", "''")).append('\''); break;
            }
        }
        m_formatter = DateTimeFormatter.ofPattern(pattern.toString(), locale.getLocale());
    }

    public String format(ZonedDateTime datum) {
        return m_formatter.format(datum);
    }
}
