// Stand-in for the WUP transport's response: named values a server answers.
package com.tencent.common.wup;

import java.util.HashMap;
import java.util.Map;

public class WUPResponseBase {

    private final Map<String, Object> data = new HashMap<String, Object>();

    public void put(String name, Object value) {
        data.put(name, value);
    }

    public Object getResponseData(String name) {
        return data.get(name);
    }
}
