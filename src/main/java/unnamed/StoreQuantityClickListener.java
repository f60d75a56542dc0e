/*
 * Handles clicks on one store item's controls, and the mode picks which. Modes 1 and 2 step the
 * Store's own quantity up or down, write the new value into the holder's field and report it to
 * the StoreItemListener; mode 2 removes the item instead when the quantity is 1 or below. Mode 0
 * adds the item with quantity "1" and swaps the add button for the quantity controls. Mode 3 opens
 * the item together with its image pager.
 */
package unnamed;

import android.view.View;

import app.core.AppIds;
import com.syrano.ui.listener.StoreItemListener;
import app.client.ui.store.adapter.StoreViewHolder;

import com.github.islamkhsh.CardSliderViewPager;
import com.syrano.data.model.Store;

/**
 * The field roles swap with the mode. Modes 1 and 2 read the Store from firstArg and the
 * StoreItemListener from secondArg. Modes 0 and 3 use the reverse.
 */
public final class StoreQuantityClickListener implements View.OnClickListener {
    public final int mode;
    public final Object holder;
    public final Object firstArg;
    public final Object secondArg;

    public StoreQuantityClickListener(int mode, Object holder, Object firstArg, Object secondArg) {
        this.mode = mode;
        this.holder = holder;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    // mode 0 adds to cart, 1 increases, 2 decreases, 3 shows the product images
    @Override
    public final void onClick(View view) {
        String quantity;
        Integer intOrNull;
        int i;
        int i2 = this.mode;
        if (i2 != 0) {
            if (i2 == 1) {
                // Logs the product id at debug level through Timber before the increase.
                Object[] objArr = new Object[0];
                StringBuilder sb = new StringBuilder();
                sb.append("BUttonMAX: ");
                sb.append(((Store) this.firstArg).getProductId());
                timber.log.Timber.d(sb.toString(), objArr);
                // The base is the quantity stored on the Store, not the text in the field; null or
                // non-numeric text counts as 0.
                quantity = ((Store) this.firstArg).getQuantity();
                if (quantity != null && (intOrNull = kotlin.text.StringsKt.toIntOrNull(quantity)) != null) {
                    i = intOrNull;
                } else {
                    i = 0;
                }
                // A stored "4" becomes "5" and a missing quantity becomes "1"; the field is set
                // before the listener is told.
                String valueOf = String.valueOf(i + 1);
                ((StoreViewHolder) this.holder).quantityInput.setText(valueOf);
                ((StoreItemListener) this.secondArg).onQuantityChanged((Store) this.firstArg, valueOf);
                // i + 1 is 0 only when the stored quantity is "-1", which is the one case where
                // the controls are hidden.
                if (Integer.parseInt(valueOf) == 0) {
                    ((StoreViewHolder) this.holder).quantityGroup.setVisibility(View.GONE);
                    ((StoreViewHolder) this.holder).addToCartButton.setVisibility(View.VISIBLE);
                }
                return;
            } else if (i2 == 2) {
                Object[] objArr2 = new Object[0];
                StringBuilder sb2 = new StringBuilder();
                sb2.append("BUttonMIN: ");
                sb2.append(((Store) this.firstArg).getProductId());
                timber.log.Timber.d(sb2.toString(), objArr2);
                quantity = ((Store) this.firstArg).getQuantity();
                if (quantity != null && (intOrNull = kotlin.text.StringsKt.toIntOrNull(quantity)) != null) {
                    i = intOrNull;
                } else {
                    i = 0;
                }
                // A stored "3" becomes "2", while "1", "0", null or unparsable text calls
                // onRemoveFromCart without touching the field.
                if (i != 1 && i != 0) {
                    String valueOf2 = String.valueOf(i - 1);
                    ((StoreViewHolder) this.holder).quantityInput.setText(valueOf2);
                    ((StoreItemListener) this.secondArg).onQuantityChanged((Store) this.firstArg, valueOf2);
                    if (Integer.parseInt(valueOf2) == 0) {
                        ((StoreViewHolder) this.holder).quantityGroup.setVisibility(View.GONE);
                        ((StoreViewHolder) this.holder).addToCartButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    ((StoreItemListener) this.secondArg).onRemoveFromCart((Store) this.firstArg);
                }
                return;
            } else if (i2 == 3) {
                StoreItemListener storeListener = (StoreItemListener) this.firstArg;
                View view2 = ((StoreViewHolder) this.holder).itemView;
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(view2, "itemView");
                // The pager is looked up in the item view by AppIds.viewPager; the Kotlin check
                // throws if it is absent, before onStoreClick runs.
                CardSliderViewPager cardSliderViewPager = (CardSliderViewPager) view2.findViewById(AppIds.viewPager);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(cardSliderViewPager, "itemView.viewPager");
                storeListener.onStoreClick(cardSliderViewPager, (Store) this.secondArg);
                return;
            } else {
                // Modes outside 0 to 3 throw NullPointerException on click.
                throw null;
            }
        }
        ((StoreViewHolder) this.holder).quantityInput.setText("1");
        ((StoreItemListener) this.firstArg).onAddToCart((Store) this.secondArg);
        // Mode 0 has already set the field to "1" and called addToCart. This step shows the
        // quantity controls and hides the add button.
        ((StoreViewHolder) this.holder).quantityGroup.setVisibility(View.VISIBLE);
        ((StoreViewHolder) this.holder).addToCartButton.setVisibility(View.GONE);
    }
}
