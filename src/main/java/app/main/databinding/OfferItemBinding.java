/*
 * bind looks up the five child views under a given root once and keeps them in public final
 * fields, so row code reads them directly. getRoot returns that root.
 */
package app.main.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.github.islamkhsh.CardSliderIndicator;
import com.github.islamkhsh.CardSliderViewPager;
import com.syrano.kkemjobs.R;

/** View binding of layout_item_recyclerview_cart_offer, written by hand in the generated shape. */
public final class OfferItemBinding {
    @NonNull
    private final View rootView;
    @NonNull
    public final TextView txtItemName;
    @NonNull
    public final TextView txtItemDescription;
    @NonNull
    public final CardSliderViewPager viewPager;
    @NonNull
    public final CardSliderIndicator indicator;
    @NonNull
    public final TextView txtQty;

    private OfferItemBinding(@NonNull View rootView, @NonNull TextView txtItemName,
            @NonNull TextView txtItemDescription, @NonNull CardSliderViewPager viewPager,
            @NonNull CardSliderIndicator indicator, @NonNull TextView txtQty) {
        this.rootView = rootView;
        this.txtItemName = txtItemName;
        this.txtItemDescription = txtItemDescription;
        this.viewPager = viewPager;
        this.indicator = indicator;
        this.txtQty = txtQty;
    }

    /**
     * Returns the view passed to bind, not one of its children.
     */
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static OfferItemBinding bind(@NonNull View rootView) {
        // Each lookup searches rootView's subtree by id. The type comes from the constructor
        // parameter it is passed to, so a layout view of another type fails the cast here.
        return new OfferItemBinding(rootView, rootView.findViewById(R.id.txtItemName),
                rootView.findViewById(R.id.txtItemDescription), rootView.findViewById(R.id.viewPager),
                rootView.findViewById(R.id.indicator), rootView.findViewById(R.id.txtQty));
    }
}
