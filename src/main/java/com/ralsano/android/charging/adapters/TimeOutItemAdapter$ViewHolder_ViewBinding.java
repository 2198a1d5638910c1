/*
 * Fills the container, radioButton and timeTv fields of a TimeOutItemAdapter.ViewHolder with views
 * found by id in the source view, failing at once if any view is absent or of the wrong type, and
 * sets them back to null in unbind.
 */
package com.ralsano.android.charging.adapters;

import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsano.android.R;

public class TimeOutItemAdapter$ViewHolder_ViewBinding<T extends TimeOutItemAdapter.ViewHolder> implements Unbinder {
	protected T target;

	public TimeOutItemAdapter$ViewHolder_ViewBinding(T target, View source) {
		this.target = target;

		target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
		target.radioButton = Utils.findRequiredViewAsType(source, R.id.radio_button, "field 'radioButton'", AppCompatRadioButton.class);
		target.timeTv = Utils.findRequiredViewAsType(source, R.id.time_tv, "field 'timeTv'", TextView.class);
	}

	@Override
	public void unbind() {
		T target = this.target;
		// unbind works only once, because the end of the method nulls target and any second call
		// throws here.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.container = null;
		target.radioButton = null;
		target.timeTv = null;

		this.target = null;
	}
}
