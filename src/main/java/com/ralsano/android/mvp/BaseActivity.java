/*
 * Base activity that builds its presenter from the subclass's createPresenter in onCreate,
 * attaches itself as that presenter's view, and detaches itself in onDestroy.
 */
package com.ralsano.android.mvp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity<P extends BasePresenter>
        extends AppCompatActivity implements PresenterFactory<P> {
    boolean destroyed;
    private P presenter;

    public final P getPresenter() {
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The unchecked cast relies on createPresenter returning a P. getPresenter returns null
        // until this runs.
        presenter = (P) createPresenter();
        getPresenter().attachView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        getPresenter().detachView();
    }
}
