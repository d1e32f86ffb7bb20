// Stand-in for the ad server behind the WUP servant "UgProxy". getData reads "stUgReq" and answers
// "stUgRsp" with ret 0 and, for each request item, count ads, each with an empty UgAdInfo.
package com.tencent.common.wup;

import com.tencent.tbs.ad.MTT.UgAdInfo;
import com.tencent.tbs.ad.MTT.UgDataItem;
import com.tencent.tbs.ad.MTT.UgReq;
import com.tencent.tbs.ad.MTT.UgReqItem;
import com.tencent.tbs.ad.MTT.UgRsp;
import com.tencent.tbs.ad.MTT.UgRspItem;

import java.util.ArrayList;

public class UgProxyServer implements WUPTaskProxy.Server {

    @Override
    public WUPResponseBase handle(WUPRequestBase request) {
        Object req = request.get("stUgReq");
        if (!"getData".equals(request.getFuncName()) || !(req instanceof UgReq)) {
            request.setFailed(-1, "bad request " + request.getFuncName());
            return null;
        }
        UgRsp rsp = new UgRsp();
        rsp.ret = 0;
        rsp.respItems = new ArrayList<UgRspItem>();
        for (UgReqItem reqItem : ((UgReq) req).reqItems) {
            UgRspItem rspItem = new UgRspItem();
            rspItem.dataItems = new ArrayList<UgDataItem>();
            for (int i = 0; i < reqItem.count; i++) {
                UgDataItem item = new UgDataItem();
                item.adInfo = new UgAdInfo();
                rspItem.dataItems.add(item);
            }
            rsp.respItems.add(rspItem);
        }
        WUPResponseBase response = new WUPResponseBase();
        response.put("stUgRsp", rsp);
        return response;
    }
}
