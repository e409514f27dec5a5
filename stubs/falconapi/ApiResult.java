// Stand-in for the falconapi Go client library (gomobile binding): the outcome of one ApiAgent.callApi.
package falconapi;

/**
 * code: the HTTP status (0 when no host answered); body: the response text; error: "" on success, else the error
 * kind server|network|changed|params|upgrade|unknown (see the convention in ApiAgent); errorMsg: a text for logs;
 * monitorInfo: a JSON object on the call (endpoint, host counts, hosts tried, result, took ms).
 */
public class ApiResult {
    private final long code;
    private final String body;
    private final String error;
    private final String errorMsg;
    private final String monitorInfo;

    ApiResult(long code, String body, String error, String errorMsg, String monitorInfo) {
        this.code = code;
        this.body = body;
        this.error = error;
        this.errorMsg = errorMsg;
        this.monitorInfo = monitorInfo;
    }

    public long getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }

    public String getError() {
        return error;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getMonitorInfo() {
        return monitorInfo;
    }

    /** The server answered and marked no error kind. */
    public boolean isSuccessful() {
        return error.isEmpty();
    }

    /** Releases the Go side of a gomobile object; this stand-in holds nothing there. */
    public void destroy() {
    }
}
