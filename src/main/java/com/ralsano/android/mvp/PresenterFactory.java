/*
 * Single-method contract for an object that creates its own presenter. BaseActivity calls it once
 * in each onCreate.
 */
package com.ralsano.android.mvp;

public interface PresenterFactory<P> {
    P createPresenter();
}
