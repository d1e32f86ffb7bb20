// Stand-in for the WUP transport's callback: told how a request ended.
package com.tencent.common.wup;

public interface IWUPRequestCallBack {

    void onWUPTaskFail(WUPRequestBase request);

    void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response);
}
