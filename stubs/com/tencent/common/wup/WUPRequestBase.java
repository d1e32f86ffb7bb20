// Stand-in for the WUP transport's request: a servant and function name, named arguments, and the
// error a failed request carries.
package com.tencent.common.wup;

import java.util.HashMap;
import java.util.Map;

public class WUPRequestBase {

    private final String servantName;
    private final String funcName;
    private final Map<String, Object> params = new HashMap<String, Object>();
    private IWUPRequestCallBack callBack;
    private int errorCode = 0;
    private String failedReason = null;

    public WUPRequestBase(String servantName, String funcName) {
        this.servantName = servantName;
        this.funcName = funcName;
    }

    public String getServantName() {
        return servantName;
    }

    public String getFuncName() {
        return funcName;
    }

    public void put(String name, Object value) {
        params.put(name, value);
    }

    public Object get(String name) {
        return params.get(name);
    }

    /** Nothing is deserialized here: arguments reach the server as the objects put. */
    public void setClassLoader(ClassLoader classLoader) {
    }

    public void setRequestCallBack(IWUPRequestCallBack callBack) {
        this.callBack = callBack;
    }

    public IWUPRequestCallBack getRequestCallBack() {
        return callBack;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getFailedReason() {
        return failedReason;
    }

    /** Marks the request failed; a server returns null after this. */
    public void setFailed(int errorCode, String failedReason) {
        this.errorCode = errorCode;
        this.failedReason = failedReason;
    }
}
