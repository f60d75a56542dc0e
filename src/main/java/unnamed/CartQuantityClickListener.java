package unnamed;

import android.view.View;

import app.main.shop.listener.CartListener;
import app.cart.adapter.CartAdapter.CartItemViewHolder;

import com.syrano.data.model.Cart;

/**
 * One listener class serves several buttons. The mode picks the action, and the untyped fields are
 * cast on each use.
 */
public final class CartQuantityClickListener implements View.OnClickListener {
    public final int mode;
    public final Object holder;
    public final Object listener;
    public final Object cart;

    public CartQuantityClickListener(int mode, Object holder, Object listener, Object cart) {
        this.mode = mode;
        this.holder = holder;
        this.listener = listener;
        this.cart = cart;
    }

    // mode 0 increases the quantity, mode 1 decreases it
    @Override
    public final void onClick(View view) {
        String quantity;
        int current;
        if (this.mode != 0) {
            if (this.mode == 1) {
                ((CartListener) this.listener).decreaseQuantity(((Cart) this.cart).getProductId());
                // An empty field, or one that does not hold a whole number, counts as 0.
                Integer typed = kotlin.text.StringsKt.toIntOrNull(((CartItemViewHolder) this.holder).quantityInput.getText().toString());
                current = typed != null ? typed : 0;
                // At quantity 1 or 0 the item is removed instead of going to 0 or below.
                // decreaseQuantity has already been called in both cases.
                if (current != 1 && current != 0) {
                    quantity = String.valueOf(current - 1);
                    ((CartItemViewHolder) this.holder).quantityInput.setText(quantity);
                    ((CartListener) this.listener).updateQuantity((Cart) this.cart, quantity);
                    if (Integer.parseInt(quantity) == 0) {
                        ((CartItemViewHolder) this.holder).quantityGroup.setVisibility(View.GONE);
                        ((CartItemViewHolder) this.holder).addToCartButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    ((CartListener) this.listener).removeFromCart((Cart) this.cart);
                }
            } else {
                // Any other mode throws a NullPointerException.
                throw null;
            }
            return;
        }
        ((CartListener) this.listener).increaseQuantity(((Cart) this.cart).getProductId());
        // Mode 0 reports increaseQuantity first. It then shows the field value plus one and sends
        // it, so 2 becomes "3", and an empty field "1".
        Integer typed = kotlin.text.StringsKt.toIntOrNull(((CartItemViewHolder) this.holder).quantityInput.getText().toString());
        current = typed != null ? typed : 0;
        quantity = String.valueOf(current + 1);
        ((CartItemViewHolder) this.holder).quantityInput.setText(quantity);
        ((CartListener) this.listener).updateQuantity((Cart) this.cart, quantity);
        if (Integer.parseInt(quantity) == 0) {
            ((CartItemViewHolder) this.holder).quantityGroup.setVisibility(View.GONE);
            ((CartItemViewHolder) this.holder).addToCartButton.setVisibility(View.VISIBLE);
        }
    }
}
