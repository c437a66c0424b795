/* Stand-in for the host's TIMESTAMP WITH LOCAL TIME ZONE value: a time kept for the database, shown in the session's zone. */
package oracle.dbtools.raptor.datatypes.objects;

import java.util.Calendar;
import java.util.TimeZone;

public class OraTIMESTAMPLTZ extends OraTemporalDatum {
    private TimeZone m_dbTimeZone;

    protected OraTIMESTAMPLTZ(Calendar cal) {
        super(cal.toInstant(), cal.getTimeZone());
        m_dbTimeZone = cal.getTimeZone();
    }

    /** A value at the calendar's time (the calendar is copied, not kept). */
    public static OraTIMESTAMPLTZ getInstance(Calendar cal) {
        return new OraTIMESTAMPLTZ(cal);
    }

    public TimeZone getDBTimeZone() {
        return m_dbTimeZone;
    }

    public void setDBTimeZone(TimeZone dbTimeZone) {
        m_dbTimeZone = dbTimeZone;
    }

    /** The session's zone is the one the value is shown in (and bound in, see toTimestamp). */
    public void setSessionTimeZone(TimeZone sessionTimeZone) {
        setTimeZone(sessionTimeZone);
    }
}
