/* Stand-in for the host's TIMESTAMP WITH TIME ZONE value: a time with the zone it is given in. */
package oracle.dbtools.raptor.datatypes.objects;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.TimeZone;

public class OraTIMESTAMPTZ extends OraTemporalDatum {
    protected OraTIMESTAMPTZ(Instant time, TimeZone timeZone) {
        super(time, timeZone);
    }

    /** The current time in the local zone. */
    public static OraTIMESTAMPTZ getInstance() {
        return new OraTIMESTAMPTZ(Instant.now(), TimeZone.getDefault());
    }

    public static OraTIMESTAMPTZ getInstance(ZonedDateTime time) {
        return new OraTIMESTAMPTZ(time.toInstant(), TimeZone.getTimeZone(time.getZone()));
    }

    /** The value as the database takes it: the date and time in its zone. */
    public ZonedDateTime getDatum() {
        return toZonedDateTime();
    }
}
