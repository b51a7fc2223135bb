/*
 * Base for presenters: attachView stores the view that getBaseView later returns, and before
 * attachView both see null.
 */
package com.brarador.shop.base;

/**
 * Presenter 基类，持有视图
 */
public class BasePresenter<V> {
    protected V baseView;

    public void attachView(V baseView) {
        this.baseView = baseView;
    }

    public V getBaseView() {
        return baseView;
    }
}
