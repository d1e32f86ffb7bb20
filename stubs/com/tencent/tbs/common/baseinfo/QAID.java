// Stand-in for the host's QAID service: a random id made once per process.
package com.tencent.tbs.common.baseinfo;

import java.util.UUID;

public class QAID {

    private static final QAID INSTANCE = new QAID();
    private final String qaid = UUID.randomUUID().toString();

    public static QAID getInstance() {
        return INSTANCE;
    }

    public String getQAID() {
        return qaid;
    }
}
