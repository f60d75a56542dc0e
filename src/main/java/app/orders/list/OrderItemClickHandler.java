/*
 * Click handler tied to one order, used for simple rows: a tap opens the order through the shared
 * listener when it has no products, and its product view otherwise.
 */
package app.orders.list;

import android.view.View;

import com.syrano.data.model.Order;

import app.core.util.listener.OrderClickListener;

public final class OrderItemClickHandler implements View.OnClickListener {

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

	public OrderItemClickHandler(Order order, OrderClickListener clickListener) {
		this.order = order;
		this.clickListener = clickListener;
	}
}
