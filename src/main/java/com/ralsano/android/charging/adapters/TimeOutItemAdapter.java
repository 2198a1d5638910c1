/*
 * Shows a list of time labels in a RecyclerView, one row per string, each row holding a radio
 * button and a text. onCreateViewHolder inflates the row layout and gives each ViewHolder the
 * shared listener, and onBindViewHolder only sets the row's text. A click anywhere on a row checks
 * its radio button for a moment and passes the row's adapter position to the listener, so the
 * listener gets an index into times, not the string.
 */
package com.ralsano.android.charging.adapters;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsano.android.R;
import com.ralsano.android.device.TimeSelectionListener;

import java.util.List;

public class TimeOutItemAdapter extends RecyclerView.Adapter {

	private LayoutInflater inflater;

	private TimeSelectionListener listener;

	/**
	 * The list is held by reference and its size sets the row count, so changing it afterwards
	 * needs a RecyclerView notify call to show up.
	 */
	private List<String> times;

	public TimeOutItemAdapter(Context context, List<String> times, TimeSelectionListener listener) {
		this.inflater = LayoutInflater.from(context);
		this.times = times;
		this.listener = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because createItemViewHolder is the only source of holders here and it
		// always returns this ViewHolder type.
		bindItem((ViewHolder) holder, position);
	}

	@Override
	public int getItemCount() {
		return times.size();
	}

	public void bindItem(ViewHolder holder, int position) {

		holder.setTime(times.get(position));
	}

	public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

		// attachToRoot is false because RecyclerView attaches rows itself; parent is still passed
		// so the row's layout params are kept.
		View view = inflater.inflate(R.layout.item_timeout_selection, parent, false);
		return new ViewHolder(view, listener);
	}


	static class ViewHolder
			extends RecyclerView.ViewHolder implements View.OnClickListener {

		private TimeSelectionListener listener;

		@BindView(R.id.container)
		LinearLayout container;

		@BindView(R.id.radio_button)
		AppCompatRadioButton radioButton;

		@BindView(R.id.time_tv)
		TextView timeTv;

		public ViewHolder(View itemView, TimeSelectionListener listener) {
			super(itemView);
			// Binding must come before the setOnClickListener calls below, since the three fields
			// are null until then.
			ButterKnife.bind(this, itemView);
			this.listener = listener;
			container.setOnClickListener(this);
			radioButton.setOnClickListener(this);
			timeTv.setOnClickListener(this);
		}

		public void setTime(String time) {
			timeTv.setText(time);
		}

		@Override
		public void onClick(View view) {
			// Each click posts its own uncheck on a Handler tied to the current thread's looper,
			// so the radio button only flashes on for 450 ms and stays unchecked.
			if (!radioButton.isChecked()) {
				radioButton.setChecked(true);
			}
			// Uncheck again shortly after the click
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					radioButton.setChecked(false);
				}
			}, 450);

			// NO_POSITION means the row is no longer placed in the adapter; the radio button still
			// flashes but the listener is not called.
			if (getAdapterPosition() != RecyclerView.NO_POSITION) {
				listener.onItemSelected(getAdapterPosition());
			}
		}
	}
}
