/* Stand-in for the host's TIMESTAMP value: a time without a zone, shown in the local one. */
package oracle.dbtools.raptor.datatypes.objects;

import java.util.Date;
import java.util.TimeZone;

public class OraTIMESTAMP extends OraTemporalDatum {
    protected OraTIMESTAMP(Date date) {
        super(date.toInstant(), TimeZone.getDefault());
    }

    public static OraTIMESTAMP getInstance(Date date) {
        return new OraTIMESTAMP(date);
    }
}
