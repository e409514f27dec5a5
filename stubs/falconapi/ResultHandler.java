// Stand-in for the falconapi Go client library (gomobile binding): receives the result of ApiAgent.callApi.
package falconapi;

public interface ResultHandler {
    void onResult(ApiResult result);
}
