// Stand-in for China UMS's unified pay plugin: the payment's result code.
package com.chinaums.pppay.unify;

public interface UnifyPayListener {
    void onResult(String resultCode, String resultInfo);
}
