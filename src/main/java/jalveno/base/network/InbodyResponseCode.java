package jalveno.base.network;

/**
 * The outcome of one ClsServerRequest call, handed to the caller's Handler as Message.obj: whether
 * it succeeded, the answer's body (a StringBuilder) or the error text, and what was asked.
 */
public class InbodyResponseCode {
    private boolean success;
    private Object data;
    private String errorMsg;
    private String token;
    private String apiURL;
    private String param;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getApiURL() {
        return apiURL;
    }

    public void setApiURL(String apiURL) {
        this.apiURL = apiURL;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    @Override
    public String toString() {
        return "InbodyResponseCode{success=" + success + ", apiURL=" + apiURL + ", data=" + data + ", errorMsg=" + errorMsg + "}";
    }
}
