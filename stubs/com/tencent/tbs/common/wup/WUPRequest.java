// Stand-in for the host's WUP request type.
package com.tencent.tbs.common.wup;

import com.tencent.common.wup.WUPRequestBase;

public class WUPRequest extends WUPRequestBase {

    public WUPRequest(String servantName, String funcName) {
        super(servantName, funcName);
    }
}
