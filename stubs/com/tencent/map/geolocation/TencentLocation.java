// Stand-in for Tencent's location SDK: a location fix.
package com.tencent.map.geolocation;

public interface TencentLocation {
    double getLatitude();

    double getLongitude();

    String getAddress();
}
