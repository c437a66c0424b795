/* Stand-in for the host transfer library's result of testing a location: passed or failed, why, and the error. */
package oracle.dbtools.transfer.location;

public class LocationTestInfo {
    public enum Result {
        PASS, FAIL
    }

    private final Result m_result;
    private final String m_resultString;
    private final Throwable m_throwable;

    LocationTestInfo(Result result, String resultString, Throwable throwable) {
        m_result = result;
        m_resultString = resultString;
        m_throwable = throwable;
    }

    public Result getResult() {
        return m_result;
    }

    public String getResultString() {
        return m_resultString;
    }

    public Throwable getThrowable() {
        return m_throwable;
    }
}
