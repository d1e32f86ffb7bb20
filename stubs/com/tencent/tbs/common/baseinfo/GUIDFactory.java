// Stand-in for the host's GUID service: a random id made once per process.
package com.tencent.tbs.common.baseinfo;

import java.util.UUID;

public class GUIDFactory {

    private static final GUIDFactory INSTANCE = new GUIDFactory();
    private final String guid = UUID.randomUUID().toString().replace("-", "");

    public static GUIDFactory getInstance() {
        return INSTANCE;
    }

    public String getStrGuid() {
        return guid;
    }
}
