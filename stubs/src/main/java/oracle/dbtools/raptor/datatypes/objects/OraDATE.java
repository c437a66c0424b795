/* Stand-in for the host's DATE value. */
package oracle.dbtools.raptor.datatypes.objects;

import java.time.Instant;
import java.util.TimeZone;

public class OraDATE extends OraTemporalDatum {
    protected OraDATE(Instant time, TimeZone timeZone) {
        super(time, timeZone);
    }

    /** The current time, in the local time zone. */
    public static OraDATE getLocalInstance() {
        return new OraDATE(Instant.now(), TimeZone.getDefault());
    }
}
