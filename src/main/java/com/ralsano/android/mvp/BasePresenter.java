/*
 * Holds one view reference for a presenter. attachView sets it, detachView clears it, and getView
 * returns null while detached.
 */
package com.ralsano.android.mvp;

public abstract class BasePresenter<V extends PresenterFactory> {
    private V view;

    public final void attachView(V view) {
        this.view = view;
    }

    public final void detachView() {
        this.view = null;
    }

    public final V getView() {
        return view;
    }
}
