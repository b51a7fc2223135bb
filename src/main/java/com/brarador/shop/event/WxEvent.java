/*
 * Carries a WeChat callback result over the event bus: the (type, data) constructor is used for
 * login with type 1 and the parsed reply data, the (type, errCode) constructor for payment with
 * type 2, and the field a constructor skips keeps its default of null or 0.
 */
package com.brarador.shop.event;

/**
 * 微信回调事件：type 1 为登录（data 为登录信息），其余为支付（errCode 为结果）
 */
public class WxEvent {
    private int type;
    private Object data;
    private int errCode;

    public WxEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public WxEvent(int type, int errCode) {
        this.type = type;
        this.errCode = errCode;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    public int getErrCode() {
        return errCode;
    }
}
