/*
 * Click handler tied to one order: a tap asks the shared listener to open the order itself when it
 * has no products, and its product view otherwise.
 */
package app.orders.list;

import android.view.View;

import com.syrano.data.model.Order;

import app.core.util.listener.OrderClickListener;

public final class OrderClickHandler implements View.OnClickListener {

	public final Order order;

	public final OrderClickListener clickListener;

	@Override
	public final void onClick(View view) {
		if (this.order.getProducts().isEmpty()) {
			this.clickListener.onOrderClick(this.order);
		} else {
			this.clickListener.onViewProducts(this.order);
		}

	}

	public OrderClickHandler(Order order, OrderClickListener clickListener) {
		this.order = order;
		this.clickListener = clickListener;
	}
}
