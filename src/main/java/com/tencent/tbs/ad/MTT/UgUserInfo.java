/*
 * Device, network and identifier fields sent once per UgReq, with the location in geoInfo; all are
 * plain public fields set by whoever builds the request.
 */
package com.tencent.tbs.ad.MTT;

import java.io.Serializable;

/**
 * The user and device an ad request comes from.
 */
public class UgUserInfo implements Serializable {

    public String ip;
    public int networkType;
    public GeoInfo geoInfo;
    public String model;
    public String platform;
    public String osVersion;
    public String guid;
    public String androidId;
    public String macAddress;
    public String imei;
    public String qua2;
    public String qaid;
    public String qimei;
}
