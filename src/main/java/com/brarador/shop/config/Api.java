/*
 * Builds each endpoint URL by string concatenation from the shop.base system property, or from a
 * default host when the property is unset. The fields are static finals, so the property is read
 * once, when the class first loads; setting it afterwards changes nothing, which is why ShopTest
 * sets it in a static block.
 */
package com.brarador.shop.config;

/**
 * 接口地址，都在商城地址之下；系统属性 shop.base（以 / 结尾）指向商城服务器
 */
public class Api {
    public static final String BASE_URL = System.getProperty("shop.base", "http://shop.invalid/");
    public static final String WAP_URL = BASE_URL + "wap/";
    public static final String PAY_RETURN = WAP_URL + "tmpl/member/pay_return.html";
    public static final String PAY_WXPAY = BASE_URL + "api/payment/wxpay";
    public static final String PAY_ALIPAY = BASE_URL + "api/payment/alipay";
    public static final String AUTH_LOGIN = BASE_URL + "api/connect/login";
}
