/*
 * Shows a paged list of Service records as rows in a RecyclerView. The shared diff callback passed
 * to PagedListAdapter treats two records as the same row when their service IDs match, and as
 * unchanged when equals() holds, so only changed rows are bound again. onCreateViewHolder inflates
 * each row without attaching it. onBindViewHolder fills in name, phone, address and details, then
 * sets a status label whose text and background tint depend on the status code.
 */
package app.ui.service.list;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.syrano.data.model.Service;
import com.syrano.kkemjobs.R;

import java.util.Objects;

import app.core.AppIds;
import app.ui.shared.listeners.RefreshableScreen;


public final class ServiceAdapter extends PagedListAdapter<Service, RecyclerView.ViewHolder> {

    /**
     * One static instance serves every adapter; it has no fields, so sharing it carries no state
     * between lists.
     */
    public static final ServiceDiffCallback DIFF_CALLBACK = new ServiceDiffCallback();
    public RefreshableScreen serviceClickListener;

    private static final class ServiceDiffCallback extends DiffUtil.ItemCallback<Service> {
        @Override
        public boolean areContentsTheSame(Service oldItem, Service newItem) {
            // Called only for pairs that areItemsTheSame matched; a false result rebinds that row
            // in place instead of removing and reinserting it.
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(Service oldItem, Service newItem) {
            // Objects.equals counts two null IDs as the same item instead of throwing on a null
            // receiver.
            return Objects.equals(oldItem.getServiceId(), newItem.getServiceId());
        }
    }

    public static final class ServiceViewHolder extends RecyclerView.ViewHolder {
        public ServiceViewHolder(View view) {
            super(view);
        }
    }

    /**
     * The diff callback goes to the superclass, which uses it when a new paged list is submitted.
     */
    public ServiceAdapter(RefreshableScreen refreshableScreen) {
        super(DIFF_CALLBACK);
        this.serviceClickListener = refreshableScreen;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView textView;
        int color;
        // With paging placeholders, getItem can return null for a position whose page is not
        // loaded yet; that row then keeps whatever it showed before.
        Service service = getItem(position);
        if (service != null) {
            // This cast holds because onCreateViewHolder only ever creates ServiceViewHolder.
            ServiceViewHolder serviceViewHolder = (ServiceViewHolder) holder;
            View view = serviceViewHolder.itemView;
            TextView textView2 = (TextView) view.findViewById(AppIds.textViewName);
            textView2.setText(service.getName());
            View view2 = serviceViewHolder.itemView;
            TextView textView3 = (TextView) view2.findViewById(AppIds.textViewPhone);
            textView3.setText(service.getNumber());
            View view3 = serviceViewHolder.itemView;
            TextView textView4 = (TextView) view3.findViewById(AppIds.textViewAddress);
            textView4.setText(service.getAddress());
            View view4 = serviceViewHolder.itemView;
            TextView textView5 = (TextView) view4.findViewById(AppIds.textViewPname);
            textView5.setText(service.getDetails());
            // Status codes: N placed, A accepted, D declined, C completed; others leave the status as is.
            if (service.getStatus().equals("N")) {
                View view5 = serviceViewHolder.itemView;
                TextView textView6 = (TextView) view5.findViewById(AppIds.txtStatus);
                textView6.setText("Service Placed");
                View view6 = serviceViewHolder.itemView;
                // Each matched branch sets both textView and color, so the one tint call after the
                // chain serves all four; for example "D" gives "Service Declined" with a red tint.
                textView = (TextView) view6.findViewById(AppIds.txtStatus);
                View view7 = serviceViewHolder.itemView;
                color = ContextCompat.getColor(view7.getContext(), R.color.colorAsh);
            } else if (service.getStatus().equals("A")) {
                View view8 = serviceViewHolder.itemView;
                TextView textView7 = (TextView) view8.findViewById(AppIds.txtStatus);
                textView7.setText("Service Accepted");
                View view9 = serviceViewHolder.itemView;
                textView = (TextView) view9.findViewById(AppIds.txtStatus);
                View view10 = serviceViewHolder.itemView;
                color = ContextCompat.getColor(view10.getContext(), R.color.green);
            } else if (service.getStatus().equals("D")) {
                View view11 = serviceViewHolder.itemView;
                TextView textView8 = (TextView) view11.findViewById(AppIds.txtStatus);
                textView8.setText("Service Declined");
                View view12 = serviceViewHolder.itemView;
                textView = (TextView) view12.findViewById(AppIds.txtStatus);
                View view13 = serviceViewHolder.itemView;
                color = ContextCompat.getColor(view13.getContext(), R.color.red);
            } else if (service.getStatus().equals("C")) {
                View view14 = serviceViewHolder.itemView;
                TextView textView9 = (TextView) view14.findViewById(AppIds.txtStatus);
                textView9.setText("Service Completed");
                View view15 = serviceViewHolder.itemView;
                textView = (TextView) view15.findViewById(AppIds.txtStatus);
                View view16 = serviceViewHolder.itemView;
                color = ContextCompat.getColor(view16.getContext(), R.color.green);
            } else {
                // Leaving here is what lets Java accept the tint line, since textView and color
                // are unassigned on this path.
                return;
            }
            // ColorStateList.valueOf wraps one color for every state, so the tint stays the same
            // when the label is pressed or focused.
            textView.setBackgroundTintList(ColorStateList.valueOf(color));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passing the parent with attachToRoot false gives the row layout params from the
        // RecyclerView, which attaches the view itself later.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_recyclerview_service, viewGroup, false);
        return new ServiceViewHolder(inflate);
    }
}
