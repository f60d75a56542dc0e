/*
 * Shared do-nothing click listener whose single INSTANCE is created by the static initializer.
 */
package app.orders.list;

import android.view.View;

public final class NoOpImageClickListener implements View.OnClickListener {

	public final static NoOpImageClickListener INSTANCE;

	@Override
	public final void onClick(View view) {
	}

	static {
		INSTANCE = new NoOpImageClickListener();
	}
}
