/*
 * Two integer coordinates carried in UgUserInfo.geoInfo; 22.5 degrees is stored as 22500000.
 */
package com.tencent.tbs.ad.MTT;

import java.io.Serializable;

/**
 * Where the device is, in millionths of a degree.
 */
public class GeoInfo implements Serializable {

    public int longitude;
    public int latitude;
}
