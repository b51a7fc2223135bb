// Stand-in for China UMS's unified pay plugin: a pay request.
package com.chinaums.pppay.unify;

public class UnifyPayRequest {
    public String payChannel;
    public String payData;
}
