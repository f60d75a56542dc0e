package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.constraintlayout.widget.Group;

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
        String str;
        int i = this.mode;
        int i2;
        String str3 = "groupOrder";
        String str4 = "button_addToCart";
        String str5 = "edtQty";
        if (i != 0) {
            if (i == 1) {
                ((CartListener) this.listener).decreaseQuantity(((Cart) this.cart).getProductId());
                EditText editText = ((CartItemViewHolder) this.holder).quantityInput;
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(editText, str5);
                // An empty field, or one that does not hold a whole number, counts as 0.
                Integer typed = kotlin.text.StringsKt.toIntOrNull(editText.getText().toString());
                i2 = typed != null ? typed : 0;
                // At quantity 1 or 0 the item is removed instead of going to 0 or below.
                // decreaseQuantity has already been called in both cases.
                if (i2 != 1 && i2 != 0) {
                    str = String.valueOf(i2 - 1);
                    ((CartItemViewHolder) this.holder).quantityInput.setText(str);
                    ((CartListener) this.listener).updateQuantity((Cart) this.cart, str);
                    if (Integer.parseInt(str) == 0) {
                        Group group = ((CartItemViewHolder) this.holder).quantityGroup;
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(group, str3);
                        group.setVisibility(8);
                        Button button = ((CartItemViewHolder) this.holder).addToCartButton;
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(button, str4);
                        button.setVisibility(0);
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
        EditText editText2 = ((CartItemViewHolder) this.holder).quantityInput;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(editText2, str5);
        Integer typed = kotlin.text.StringsKt.toIntOrNull(editText2.getText().toString());
        i2 = typed != null ? typed : 0;
        str = String.valueOf(i2 + 1);
        ((CartItemViewHolder) this.holder).quantityInput.setText(str);
        ((CartListener) this.listener).updateQuantity((Cart) this.cart, str);
        if (Integer.parseInt(str) == 0) {
            Group group2 = ((CartItemViewHolder) this.holder).quantityGroup;
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(group2, str3);
            group2.setVisibility(8);
            Button button2 = ((CartItemViewHolder) this.holder).addToCartButton;
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(button2, str4);
            button2.setVisibility(0);
        }
    }
}
