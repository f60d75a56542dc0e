/*
 * Copies each R.id value it needs into a static field of the same name, so Java code can reach the
 * ids through one class. AppIds.recyclerView and R.id.recyclerView give the same int. Nothing here
 * computes or changes the values.
 */
package app.core;

import com.syrano.kkemjobs.R;

/**
 * The view ids that the adapters, listeners and screens look up.
 */
public final class AppIds {
    /**
     * Each field is a compile-time constant only when the R.id field it copies is one. Otherwise
     * it is assigned when AppIds is first loaded and cannot label a switch case.
     */
    public static final int btnOrder = R.id.btnOrder;
    public static final int cardView = R.id.cardView;
    public static final int emergencyFAB = R.id.emergencyFAB;
    public static final int fabCall = R.id.fabCall;
    public static final int fabWhatsapp = R.id.fabWhatsapp;
    public static final int frameLayoutPost = R.id.frameLayoutPost;
    public static final int frameNoFeeds = R.id.frameNoFeeds;
    public static final int groupOrder = R.id.groupOrder;
    public static final int imageViewBookmark = R.id.imageViewBookmark;
    public static final int imageViewDocumentThumbnail = R.id.imageViewDocumentThumbnail;
    public static final int imageViewMore = R.id.imageViewMore;
    public static final int imageViewShare = R.id.imageViewShare;
    public static final int imgPostN = R.id.imgPostN;
    public static final int indicator = R.id.indicator;
    public static final int mainFrame = R.id.mainFrame;
    public static final int progress_circular = R.id.progress_circular;
    public static final int recyclerView = R.id.recyclerView;
    public static final int recyclerViewChannels = R.id.recyclerViewChannels;
    public static final int relativeLayoutBackground = R.id.relativeLayoutBackground;
    public static final int richLinkView = R.id.richLinkView;
    public static final int swipeRefreshLayout = R.id.swipeRefreshLayout;
    public static final int textViewAddress = R.id.textViewAddress;
    public static final int textViewDocumentName = R.id.textViewDocumentName;
    public static final int textViewName = R.id.textViewName;
    public static final int textViewPhone = R.id.textViewPhone;
    public static final int textViewPname = R.id.textViewPname;
    public static final int textViewPostDescription = R.id.textViewPostDescription;
    public static final int textViewSave = R.id.textViewSave;
    public static final int textViewShare = R.id.textViewShare;
    public static final int textViewTimeStamp = R.id.textViewTimeStamp;
    public static final int txtAmount = R.id.txtAmount;
    public static final int txtMobileNumber = R.id.txtMobileNumber;
    public static final int txtName = R.id.txtName;
    public static final int txtOrderId = R.id.txtOrderId;
    public static final int txtPaymentStatus = R.id.txtPaymentStatus;
    public static final int txtStatus = R.id.txtStatus;
    public static final int txtStatusN = R.id.txtStatusN;
    public static final int txtTime = R.id.txtTime;
    public static final int viewFab = R.id.viewFab;
    /**
     * StoreViewHolder and OfferItemBinding look up this same R.id.viewPager, and OfferItemBinding
     * also uses R.id.indicator. A lookup searches only the given view's subtree, so one id serves
     * each layout.
     */
    public static final int viewPager = R.id.viewPager;
    public static final int youtube_player_view = R.id.youtube_player_view;

    /**
     * The private constructor leaves the static fields as the only way to use the class.
     */
    private AppIds() {
    }
}
