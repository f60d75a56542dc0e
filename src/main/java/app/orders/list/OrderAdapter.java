/*
 * Binds a paged list of Order items into RecyclerView rows and picks one of two row kinds per item
 * by whether the order has products. getItemViewType returns 1 for orders with products and 0
 * otherwise. onCreateViewHolder wraps an inflated row in the matching holder, and onBindViewHolder
 * fills the row's text, image, click handler and status badge. Detailed rows work out their amount
 * from the product lines, while simple rows show the order's own price and snapshot image.
 * DIFF_CALLBACK lets the paging base class match orders across updates, and row taps reach the
 * shared OrderClickListener through a handler object created on each bind.
 */
package app.orders.list;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.syrano.data.model.Order;
import com.syrano.data.model.order.Product;
import com.syrano.kkemjobs.R;

import app.core.AppIds;
import app.core.ui.utils.CollectionUtils;
import app.core.util.DateFormatter;
import app.core.util.image.ImageLoader;
import app.core.util.listener.OrderClickListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.text.StringsKt;

/**
 * As a PagedListAdapter, getItem may return null for rows not yet loaded, so both the bind and
 * view-type code check for null first.
 */
public final class OrderAdapter extends PagedListAdapter<Order, RecyclerView.ViewHolder> {

    /**
     * When true, a product's exclusive price replaces its regular price in the detailed total, but
     * only if the exclusive price is neither null nor empty; it is fixed at construction.
     */
    public final boolean useExclusivePrice;

    /**
     * Read on each bind and captured in that row's click handler, so assigning a new listener
     * affects only rows bound afterwards.
     */
    public OrderClickListener orderClickListener;

    public OrderAdapter(OrderClickListener orderClickListener, boolean useExclusivePrice) {
        // DIFF_CALLBACK is a static field set up when the class initialises, so it already exists
        // when this super call runs.
        super(DIFF_CALLBACK);
        this.orderClickListener = orderClickListener;
        this.useExclusivePrice = useExclusivePrice;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int position) {
        // Null for a placeholder row of the paged list; the whole bind is then skipped and the
        // holder's views keep what they showed before.
        Order order = this.getItem(position);
        if (order != null) {
            // Any non-zero type takes the detailed path. This must agree with getItemViewType and
            // onCreateViewHolder, or the cast below throws ClassCastException.
            if (getItemViewType(position) != 0) {
                OrderAdapter.DetailedOrderViewHolder holder = (OrderAdapter.DetailedOrderViewHolder) viewHolder;
                boolean exclusive = this.useExclusivePrice;
                OrderClickListener listener = this.orderClickListener;
                // A new handler is created on each bind and holds this order, so a recycled row
                // reports the order it now shows rather than an earlier one.
                holder.itemView.setOnClickListener(new OrderClickHandler(order, listener));
                View itemView = holder.itemView;
                TextView nameView = (TextView) itemView.findViewById(AppIds.txtName);
                nameView.setText(order.getName());
                View numberItemView = holder.itemView;
                TextView numberView = (TextView) numberItemView.findViewById(AppIds.txtMobileNumber);
                numberView.setText(order.getNumber());
                View orderIdItemView = holder.itemView;
                TextView orderIdView = (TextView) orderIdItemView.findViewById(AppIds.txtOrderId);
                // The token is shown after a leading '#', e.g. token 1234 is displayed as #1234.
                orderIdView.setText("#" + order.getToken());
                Iterable<Product> products = order.getProducts();
                Collection<Unit> units = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(products, 10));
                Iterator<Product> productIterator = products.iterator();

                // Sum of quantity times price, using the exclusive price when enabled and present
                double total = 0.0;
                // Each product adds quantity × unit price; e.g. quantities 2 and 1 at prices 150
                // and 200 give 2×150 + 1×200 = 500.0.
                while (productIterator.hasNext()) {
                    Product product = productIterator.next();
                    String priceText;

                    // A null exclusive price and an empty one both count as missing and fall back
                    // to the regular price.
                    if (exclusive) {
                        String exclusivePrice = product.getExclusivePrice();
                        boolean missing;
                        if (exclusivePrice != null) {
                            if (exclusivePrice.length() == 0) {
                                missing = true;
                            } else {
                                missing = false;
                            }
                        } else {
                            missing = true;
                        }

                        if (missing) {
                            priceText = product.getPrice();
                        } else {
                            priceText = product.getExclusivePrice();
                        }
                    } else {
                        priceText = product.getPrice();
                    }

                    // Both strings go through Double.parseDouble, which throws
                    // NumberFormatException on text that is not a number and so aborts the whole
                    // bind.
                    double price = Double.parseDouble(priceText);
                    double quantity = Double.parseDouble(product.getQuantity());
                    total += quantity * price;
                    units.add(Unit.INSTANCE);
                }

                View rowView = holder.itemView;
                TextView textView = (TextView) rowView.findViewById(AppIds.txtAmount);
                // The first amount is the total minus the flat discounted price, with a null or
                // unparseable discount counted as 0; e.g. 500.0 − 50 shows ₹450.0. The double is
                // appended directly, so whole numbers still carry a trailing .0.
                Double discount = StringsKt.toDoubleOrNull(order.getDiscountedPrice());
                textView.setText(new StringBuilder().append('\u20b9').append(total - (discount != null ? discount.doubleValue() : 0.0D)).toString());
                // The discount variable is reused here to hold the parsed percentage.
                discount = StringsKt.toDoubleOrNull(order.getDiscountedPercentage());
                double percentage = discount != null ? discount.doubleValue() : 0.0D;

                // A positive percentage replaces the flat-discount text, so the two discounts are
                // never combined; e.g. 10 on a 500.0 total gives 500 − 500/100×10 = ₹450.0.
                if (percentage > 0) {
                    rowView = holder.itemView;
                    textView = (TextView) rowView.findViewById(AppIds.txtAmount);
                    discount = StringsKt.toDoubleOrNull(order.getDiscountedPercentage());
                    textView.setText(new StringBuilder().append('\u20b9').append(total - total / 100 * (discount != null ? discount.doubleValue() : 0.0D)).toString());
                }

                rowView = holder.itemView;
                textView = (TextView) rowView.findViewById(AppIds.txtTime);
                // The datetime string is parsed and then reformatted for display by DateFormatter.
                textView.setText(DateFormatter.format(DateFormatter.parse(order.getDatetime())));
                rowView = holder.itemView;
                textView = (TextView) rowView.findViewById(AppIds.txtPaymentStatus);
                // Only the exact, case-sensitive mode "P" reads as Paid; every other value shows
                // Not Paid.
                textView.setText(order.getPaymentMode().equals("P") ? "Paid" : "Not Paid");
                rowView = holder.itemView;
                ImageView imageView = (ImageView) rowView.findViewById(AppIds.imgPostN);
                // The picture is the first image of the first product. The product list is
                // non-empty on this path because that is what made getItemViewType pick the
                // detailed row. The image path is appended to a fixed base location.
                ImageLoader.load(imageView, "https://media.example/files" + order.getProducts().get(0).getImages().get(0));
                rowView = holder.itemView;
                // Taps on the image are consumed here instead of reaching the row
                ((ImageView) rowView.findViewById(AppIds.imgPostN)).setOnClickListener(NoOpClickListener.INSTANCE);
                TextView statusView;
                TextView statusColorView;
                // The delivered flag sets the badge first; the status chain below runs afterwards
                // and overwrites it whenever the status is N, A, D or C.
                if (order.isDelivered()) {
                    rowView = holder.itemView;
                    statusView = (TextView) rowView.findViewById(AppIds.txtStatusN);
                    statusView.setText("Order Delivered");
                    rowView = holder.itemView;
                    statusColorView = (TextView) rowView.findViewById(AppIds.txtStatusN);
                    itemView = holder.itemView;
                    statusColorView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.colorWhite));
                    rowView = holder.itemView;
                    statusView = (TextView) rowView.findViewById(AppIds.txtStatusN);
                    itemView = holder.itemView;
                    statusView.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(itemView.getContext(), R.color.green)));
                }

                TextView statusBackgroundView;
                // Status codes map to badge text and colours: N is Placed with green text on ash,
                // A is Accepted with white on green, D is Declined with white on red, and C is
                // Delivered with white on green.
                if (order.getStatus().equals("N")) {
                    rowView = holder.itemView;
                    statusView = (TextView) rowView.findViewById(AppIds.txtStatusN);
                    statusView.setText("Order Placed");
                    rowView = holder.itemView;
                    statusColorView = (TextView) rowView.findViewById(AppIds.txtStatusN);
                    itemView = holder.itemView;
                    statusColorView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.green));
                    rowView = holder.itemView;
                    statusBackgroundView = (TextView) rowView.findViewById(AppIds.txtStatusN);
                    itemView = holder.itemView;
                    statusBackgroundView.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(itemView.getContext(), R.color.colorAsh)));
                } else if (order.getStatus().equals("A")) {
                    rowView = holder.itemView;
                    statusView = (TextView) rowView.findViewById(AppIds.txtStatusN);
                    statusView.setText("Order Accepted");
                    rowView = holder.itemView;
                    statusColorView = (TextView) rowView.findViewById(AppIds.txtStatusN);
                    itemView = holder.itemView;
                    statusColorView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.colorWhite));
                    rowView = holder.itemView;
                    statusBackgroundView = (TextView) rowView.findViewById(AppIds.txtStatusN);
                    itemView = holder.itemView;
                    statusBackgroundView.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(itemView.getContext(), R.color.green)));
                } else if (order.getStatus().equals("D")) {
                    rowView = holder.itemView;
                    statusView = (TextView) rowView.findViewById(AppIds.txtStatusN);
                    statusView.setText("Order Declined");
                    rowView = holder.itemView;
                    statusColorView = (TextView) rowView.findViewById(AppIds.txtStatusN);
                    itemView = holder.itemView;
                    statusColorView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.colorWhite));
                    rowView = holder.itemView;
                    statusBackgroundView = (TextView) rowView.findViewById(AppIds.txtStatusN);
                    itemView = holder.itemView;
                    statusBackgroundView.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(itemView.getContext(), R.color.red)));
                } else {
                    // Any other status returns here. Nothing follows the chain, so this only
                    // leaves the badge with the text and colours it already had.
                    if (!order.getStatus().equals("C")) {
                        return;
                    }

                    rowView = holder.itemView;
                    statusView = (TextView) rowView.findViewById(AppIds.txtStatusN);
                    statusView.setText("Order Delivered");
                    rowView = holder.itemView;
                    statusColorView = (TextView) rowView.findViewById(AppIds.txtStatusN);
                    itemView = holder.itemView;
                    statusColorView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.colorWhite));
                    rowView = holder.itemView;
                    statusBackgroundView = (TextView) rowView.findViewById(AppIds.txtStatusN);
                    itemView = holder.itemView;
                    statusBackgroundView.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(itemView.getContext(), R.color.green)));
                }

            } else {
                // This path handles orders without products; their amount and image come from the
                // order itself rather than from product lines.
                OrderAdapter.SimpleOrderViewHolder holder = (OrderAdapter.SimpleOrderViewHolder) viewHolder;
                OrderClickListener listener = this.orderClickListener;
                // The same per-bind capture as in the detailed row, through OrderItemClickHandler;
                // both handlers pick the callback by whether the order has products.
                holder.itemView.setOnClickListener(new OrderItemClickHandler(order, listener));
                View itemView = holder.itemView;
                TextView textView = (TextView) itemView.findViewById(AppIds.txtName);
                textView.setText(order.getName());
                itemView = holder.itemView;
                textView = (TextView) itemView.findViewById(AppIds.txtMobileNumber);
                textView.setText(order.getNumber());
                itemView = holder.itemView;
                textView = (TextView) itemView.findViewById(AppIds.txtOrderId);
                textView.setText("#" + order.getToken());
                itemView = holder.itemView;
                textView = (TextView) itemView.findViewById(AppIds.txtAmount);
                // The stored price string is shown unchanged after the rupee sign, with no product
                // sum or discount applied.
                textView.setText("₹" + order.getPrice());
                itemView = holder.itemView;
                textView = (TextView) itemView.findViewById(AppIds.txtTime);
                textView.setText(DateFormatter.format(DateFormatter.parse(order.getDatetime())));
                itemView = holder.itemView;
                textView = (TextView) itemView.findViewById(AppIds.txtPaymentStatus);
                textView.setText(order.getPaymentMode().equals("P") ? "Paid" : "Not Paid");
                itemView = holder.itemView;
                ImageView imageView = (ImageView) itemView.findViewById(AppIds.imgPostN);
                // Uses the order's snapshot path, since this row has no product images to draw
                // from.
                ImageLoader.load(imageView, "https://media.example/files" + order.getSnapshot());
                itemView = holder.itemView;
                // Taps on the image are consumed here instead of reaching the row
                ((ImageView) itemView.findViewById(AppIds.imgPostN)).setOnClickListener(NoOpImageClickListener.INSTANCE);
                TextView statusColorView;
                View colorItemView;
                // As in the detailed row, the delivered flag is applied first and the status chain
                // below overrides it for the known codes.
                if (order.isDelivered()) {
                    itemView = holder.itemView;
                    textView = (TextView) itemView.findViewById(AppIds.txtStatusN);
                    textView.setText("Order Delivered");
                    itemView = holder.itemView;
                    statusColorView = (TextView) itemView.findViewById(AppIds.txtStatusN);
                    colorItemView = holder.itemView;
                    statusColorView.setTextColor(ContextCompat.getColor(colorItemView.getContext(), R.color.colorWhite));
                    itemView = holder.itemView;
                    textView = (TextView) itemView.findViewById(AppIds.txtStatusN);
                    colorItemView = holder.itemView;
                    textView.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(colorItemView.getContext(), R.color.green)));
                }

                TextView statusView;


                if (order.getStatus().equals("N")) {
                    itemView = holder.itemView;
                    statusView = (TextView) itemView.findViewById(AppIds.txtStatusN);
                    statusView.setText("Order Placed");
                    itemView = holder.itemView;
                    TextView placedStatusView = (TextView) itemView.findViewById(AppIds.txtStatusN);
                    View placedItemView = holder.itemView;
                    placedStatusView.setTextColor(ContextCompat.getColor(placedItemView.getContext(), R.color.green));
                    itemView = holder.itemView;
                    statusView = (TextView) itemView.findViewById(AppIds.txtStatusN);
                    placedItemView = holder.itemView;
                    statusView.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(placedItemView.getContext(), R.color.colorAsh)));
                } else if (order.getStatus().equals("A")) {
                    itemView = holder.itemView;
                    statusView = (TextView) itemView.findViewById(AppIds.txtStatusN);
                    statusView.setText("Order Accepted");
                    itemView = holder.itemView;
                    statusColorView = (TextView) itemView.findViewById(AppIds.txtStatusN);
                    colorItemView = holder.itemView;
                    statusColorView.setTextColor(ContextCompat.getColor(colorItemView.getContext(), R.color.colorWhite));
                    itemView = holder.itemView;
                    statusView = (TextView) itemView.findViewById(AppIds.txtStatusN);
                    colorItemView = holder.itemView;
                    statusView.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(colorItemView.getContext(), R.color.green)));
                } else if (order.getStatus().equals("D")) {
                    itemView = holder.itemView;
                    statusView = (TextView) itemView.findViewById(AppIds.txtStatusN);
                    statusView.setText("Order Declined");
                    itemView = holder.itemView;
                    statusColorView = (TextView) itemView.findViewById(AppIds.txtStatusN);
                    colorItemView = holder.itemView;
                    statusColorView.setTextColor(ContextCompat.getColor(colorItemView.getContext(), R.color.colorWhite));
                    itemView = holder.itemView;
                    statusView = (TextView) itemView.findViewById(AppIds.txtStatusN);
                    colorItemView = holder.itemView;
                    statusView.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(colorItemView.getContext(), R.color.red)));
                } else {
                    // An unknown status ends the bind with the badge left as already set.
                    if (!order.getStatus().equals("C")) {
                        return;
                    }

                    itemView = holder.itemView;
                    statusView = (TextView) itemView.findViewById(AppIds.txtStatusN);
                    statusView.setText("Order Delivered");
                    itemView = holder.itemView;
                    statusColorView = (TextView) itemView.findViewById(AppIds.txtStatusN);
                    colorItemView = holder.itemView;
                    statusColorView.setTextColor(ContextCompat.getColor(colorItemView.getContext(), R.color.colorWhite));
                    itemView = holder.itemView;
                    statusView = (TextView) itemView.findViewById(AppIds.txtStatusN);
                    colorItemView = holder.itemView;
                    statusView.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(colorItemView.getContext(), R.color.green)));
                }

            }
        }
    }

    // Orders that carry products use the detailed row
    @Override
    public int getItemViewType(int position) {
        // Null for unloaded paged rows, which fall back to the base type (0 by default in
        // RecyclerView.Adapter) and are then skipped at bind time.
        Order order = this.getItem(position);
        if (order != null) {
            List<Product> products = order.getProducts();
            // The 1 and 0 returned here are the keys that onCreateViewHolder and onBindViewHolder
            // switch on, so changing them means changing all three methods together.
            if (products.size() > 0) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Types 0 and 1 inflate the same layout and differ only in holder class, and the holder
        // class decides which binding path onBindViewHolder takes.
        switch(viewType) {
            case 0:
                View simpleView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recyclerview_order_new, parent, false);
                viewHolder = new OrderAdapter.SimpleOrderViewHolder(simpleView);
                break;
            case 1:
                View detailedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recyclerview_order_new, parent, false);
                viewHolder = new OrderAdapter.DetailedOrderViewHolder(detailedView);
                break;
            default:
                // Reached only for a view type other than 0 or 1, and it inflates a different
                // layout into a simple holder.
                View defaultView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recyclerview_order, parent, false);
                viewHolder = new SimpleOrderViewHolder(defaultView);
        }

        return viewHolder;
    }

    /**
     * Lets the paging base class match orders between old and new lists, so only changed rows are
     * rebound.
     */
    public static final DiffUtil.ItemCallback<Order> DIFF_CALLBACK = new DiffUtil.ItemCallback<Order>() {
        @Override
        public boolean areItemsTheSame(@NonNull Order oldItem, @NonNull Order newItem) {
            // An order's identity is its id; Objects.equals makes two null ids match instead of
            // throwing.
            return Objects.equals(oldItem.getOrderId(), newItem.getOrderId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull Order oldItem, @NonNull Order newItem) {
            // Whether the content changed is decided by Order.equals, and a row with the same id
            // is rebound only when this returns false.
            return oldItem.equals(newItem);
        }
    };

    /**
     * Plain holder that keeps no view references, so every view is looked up by id on each bind.
     */
    public static final class SimpleOrderViewHolder extends RecyclerView.ViewHolder {
        public SimpleOrderViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for orders with products; onBindViewHolder casts to it when the view type is
     * non-zero.
     */
    public static final class DetailedOrderViewHolder extends RecyclerView.ViewHolder {
        public DetailedOrderViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
