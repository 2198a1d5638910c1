/*
 * Receives the adapter position of the clicked time row.
 */
package com.ralsano.android.device;

public interface TimeSelectionListener {
	void onItemSelected(int item);
}
