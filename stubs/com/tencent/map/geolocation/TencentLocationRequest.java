// Stand-in for Tencent's location SDK: the request's options.
package com.tencent.map.geolocation;

public class TencentLocationRequest {
}
