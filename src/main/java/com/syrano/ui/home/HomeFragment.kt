/*
 * Shows the queue feed in a RecyclerView filled from HomeViewModel.queues through QueueAdapter. It
 * also runs swipe-to-refresh, an empty-state view, a "new items" hint and the floating contact
 * controls handled by FabClickListener. As the OnQueueClickListener passed to the adapter, it
 * receives row taps and turns them into navigation, share intents, analytics events and store
 * orders through StoreViewModel. Every view lookup goes through findCachedView, a per-view map
 * that onDestroyView clears, so lookups only work between onCreateView and onDestroyView. onCreate
 * builds the view models and starts a refresh, onViewCreated wires the observers and listeners,
 * and onStart connects the drawer switch for the emergency button.
 */
package com.syrano.ui.home

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.TypedArray
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.transition.MaterialFadeThrough
import com.google.firebase.analytics.FirebaseAnalytics
import com.syrano.data.model.Queue
import com.syrano.gallery.widget.ProgressWheel
import com.syrano.kkemjobs.R
import com.syrano.ui.MainActivity
import com.syrano.ui.ytfullscreen.YTPlayerActivity
import app.core.AppIds
import app.core.common.PostType
import app.core.common.listeners.OnQueueClickListener
import app.core.common.prefs.PreferenceHelper
import app.feed.queue.QueueAdapter
import app.core.ui.dialogs.AssistanceBottomSheet
import app.core.ui.dialogs.QueueMoreBottomSheet
import app.core.ui.dialogs.ShareBottomSheet
import app.core.ui.home.HintCountdownTimer
import app.core.ui.home.HomeViewModel
import com.syrano.ui.store.StoreViewModel
import app.core.ui.utils.CollectionUtils
import java.util.HashMap

/**
 * Passed as `this` into QueueAdapter, so every row callback below runs on this fragment.
 */
class HomeFragment : Fragment(), OnQueueClickListener {

    private lateinit var homeViewModel: HomeViewModel
    /**
     * Lazy, so requireActivity runs on first use in onViewCreated while the fragment is attached;
     * the adapter is a fragment field and survives view recreation.
     */
    private val adapter: QueueAdapter by lazy { QueueAdapter(requireActivity(),this@HomeFragment) }
    /**
     * Assigned in onCreateView and read by FabClickListener index 0, which hides it after
     * scrolling to the top.
     */
    var seeNewText: TextView? = null
    private var defaultPreferences: SharedPreferences? = null
    private lateinit var preferences: SharedPreferences
    /**
     * Stays null until onShareClick first creates it, so analytics events from onMoreClick and
     * FabClickListener are skipped before any share.
     */
    var analytics: FirebaseAnalytics? = null
    /**
     * Set to true on the first downward scroll, and nothing in this class resets it. From then on,
     * new items show the hint instead of auto-scrolling.
     */
    private var scrolledDown = false
    /**
     * Shared open/closed state of the small-button menu; FabClickListener and hideFabs both read
     * and write it.
     */
    var fabExpanded = false
    private lateinit var noFeedsView: View
    /**
     * Created once, on the first closed-shop emission, and reused afterwards, so its text stays
     * the message that was current when it was built.
     */
    private var shopClosedErrorSnackbar: Snackbar? = null
    private lateinit var storeViewModel: StoreViewModel

    /**
     * Lazy so the same instance is registered in onViewCreated and later unregistered, both from
     * inside itself and in onDetach; unregistering only matches that identical object.
     */
    private val preferenceListener: SharedPreferences.OnSharedPreferenceChangeListener by lazy {
        SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            val mKey = key ?: ""
            // A null key (which SharedPreferences passes after clear() on newer Android versions)
            // becomes an empty string here and simply fails this comparison.
            if (mKey == "channels" ) {
                val size =
                    CollectionUtils.getChannels(requireContext()).size
                // Once at least one channel is stored, the feed is refreshed once and the listener
                // removes itself, so later channel edits do not refresh again.
                if (size > 0) {
                    homeViewModel.repository.refresh()
                    preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener)
                }
            }
        }
    }

    /**
     * The drawer is locked and a repository refresh starts before the view exists; both view
     * models are scoped to this fragment, so they survive view recreation but not the fragment
     * itself.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity as MainActivity).setDrawerLocked(true)
        setHasOptionsMenu(true)
        homeViewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        homeViewModel.repository.refresh()
        storeViewModel = ViewModelProvider(this).get(StoreViewModel::class.java)
        exitTransition = MaterialFadeThrough()
        reenterTransition = MaterialFadeThrough()
    }



    /**
     * The assistant item is inflated but hidden; its icon is still chosen and set here.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.main, menu)

        val callItem = menu.findItem(R.id.nav_assistant)
        callItem.isVisible = false
        val icon = if ("".isEmpty()) R.drawable.ic_call_black_24dp else R.drawable.ic_whatsapp_filled
        callItem.icon = ContextCompat.getDrawable(requireContext(), icon)
    }

    /**
     * Dropping the cache keeps the next view from receiving views that belong to the destroyed
     * hierarchy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        cachedViews?.clear()
    }

    /**
     * Even after handling the assistant item, the method returns whatever the superclass returns.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.nav_assistant) {

            if ("+1 555 010 0100".isNotEmpty() && "".isNotEmpty()) {
                AssistanceBottomSheet()
                // The bottom sheet receives both contact strings as arguments under the keys
                // "numberw" and "numberc".
                val assistanceBottomSheet = AssistanceBottomSheet()
                val bundle = Bundle()
                bundle.putString("numberw", "")
                bundle.putString("numberc", "+1 555 010 0100")
                assistanceBottomSheet.arguments = bundle
                assistanceBottomSheet.show(childFragmentManager, "Assistance_BottomSheet")
            } else if ("+1 555 010 0100".isNotEmpty()) {
                val callIntent =
                    Intent(
                        Intent.ACTION_DIAL, Uri.fromParts(
                            "tel", "+1 555 010 0100", null
                        )
                    )
                startActivity(callIntent)
            } else if ("".isNotEmpty()) {
                if (CollectionUtils.isPackageInstalled(
                        this@HomeFragment,
                        "com.whatsapp",
                        requireContext().packageManager
                    )
                ) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data =
                        Uri.parse(
                            "http://api.whatsapp.com/send" + "?phone=" + "" + "&text=Hello, " +
                                    "Contacting via Example App"
                        )
                    intent.setPackage("com.whatsapp")
                    startActivity(intent)
                } else {
                    Toast.makeText(
                        getContext(),
                        "Whatsapp not installed",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Runs after onCreateView, so findCachedView can now resolve views; every listener and
     * observer tied to the view is set up here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Starts the store status request; the result arrives through the shopClosed observer
        // registered at the end of this method.
        storeViewModel.fetchStoreStatus()
        // Inflated without a parent, so the empty-state branch below attaches and detaches it from
        // frameNoFeeds by hand.
        noFeedsView=View.inflate(requireActivity(),R.layout.layout_no_queue,null)

        // Reads the theme's listDivider only to log a warning when it is missing; the TypedArray
        // is recycled immediately afterwards.
        val attrs = intArrayOf(android.R.attr.listDivider)

        val recyclerView=findCachedView(AppIds.recyclerView) as RecyclerView
        val context=recyclerView.context
        val a: TypedArray = context.obtainStyledAttributes(attrs)
        if (a.getDrawable(0) == null) {
            Log.w(
                "DividerItem",
                "@android:attr/listDivider was not set in the theme used for this DividerItemDecoration. Please set that attribute all call setDrawable()"
            )
        }
        a.recycle()

        val layoutManager = LinearLayoutManager(activity)
        // All preference and list wiring happens only while the fragment has an activity.
        activity?.let {
            defaultPreferences =
                androidx.preference.PreferenceManager.getDefaultSharedPreferences(it)
            // The preference listener watches this named file, not the default preferences read
            // further down.
            preferences = requireContext().getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
            preferences.registerOnSharedPreferenceChangeListener(preferenceListener)
            (findCachedView(AppIds.recyclerView) as RecyclerView).layoutManager =
                layoutManager
            (findCachedView(AppIds.recyclerView) as RecyclerView).adapter = adapter
            // Tied to viewLifecycleOwner, so the observer is removed with the view and then added
            // again for a new view.
            homeViewModel.queues.observe(
                viewLifecycleOwner
            ) { items ->

                (findCachedView(AppIds.recyclerView) as RecyclerView).
                itemAnimator=if (homeViewModel.repository.animationMode=="0") null else DefaultItemAnimator()
                if (items.isNotEmpty()) {
                    (findCachedView(AppIds.frameNoFeeds) as FrameLayout).removeView(noFeedsView)
                    (findCachedView(AppIds.progress_circular) as ProgressBar).visibility = View.GONE
                    (findCachedView(AppIds.recyclerView) as RecyclerView).visibility = View.VISIBLE
                    // Wakes every thread waiting on the sync manager's lock once a non-empty list
                    // arrives. notifyAll must be called while holding that monitor, and the cast
                    // to Object is needed because Kotlin's Any does not expose it.
                    val lock = homeViewModel.syncManager.lock
                    synchronized(lock) {
                        (lock as Object).notifyAll()
                    }
                    adapter.submitList(items)
                    if (items.isNotEmpty()) {
                        (findCachedView(AppIds.swipeRefreshLayout) as SwipeRefreshLayout).isRefreshing =
                            false
                    }
                } else {
                    // addView throws if the view already has a parent, so it is added only when it
                    // is not already a child.
                    if ((findCachedView(AppIds.frameNoFeeds) as FrameLayout).indexOfChild(noFeedsView) == -1) {
                        (findCachedView(AppIds.frameNoFeeds) as FrameLayout).addView(noFeedsView)
                    }
                    (findCachedView(AppIds.recyclerView) as RecyclerView).visibility = View.GONE
                    (findCachedView(AppIds.progress_circular) as ProgressBar).visibility = View.GONE
                }
                // The new-items flag is consumed before acting so each batch is handled once:
                // after a downward scroll a hint is shown with a timer started with 5000 and 1000,
                // otherwise performClick runs FabClickListener index 0 and jumps to the top.
                if (homeViewModel.repository.hasNewQueues) {

                    homeViewModel.repository.hasNewQueues = false
                    if (scrolledDown) {
                        seeNewText?.visibility=View.VISIBLE
                        HintCountdownTimer(this, 5000, 1000).start()
                    } else {
                        seeNewText?.performClick()
                    }
                }
            }
        }
        (findCachedView(AppIds.swipeRefreshLayout) as SwipeRefreshLayout).setOnRefreshListener {
            // Each pull starts a refresh and observes the refreshing LiveData, so the spinner
            // follows the repository's state; the spinner is also set to refreshing right after
            // this listener is installed.
            homeViewModel.repository.refresh()
            homeViewModel.repository.refreshing.observe(viewLifecycleOwner
            )
            {isRefreshing ->
                (findCachedView(AppIds.swipeRefreshLayout) as SwipeRefreshLayout).isRefreshing =
                    isRefreshing
            }
        }
        (findCachedView(AppIds.swipeRefreshLayout) as SwipeRefreshLayout).isRefreshing = true
        // Tapping the hint reuses FabClickListener index 0 to scroll to the top.
        seeNewText?.setOnClickListener(FabClickListener(0, this))
        // A downward scroll shrinks the main button and marks scrolledDown; an upward scroll
        // extends it. hideFabs runs on every callback, including the dy == 0 calls RecyclerView
        // makes after a layout pass, so any feed movement closes the small-button menu.
        val onScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (dy > 0) {
                    scrolledDown=true
                    (findCachedView(AppIds.emergencyFAB) as ExtendedFloatingActionButton)
                        .shrink()
                } else if (dy < 0) {
                    (findCachedView(AppIds.emergencyFAB) as ExtendedFloatingActionButton).extend()
                }
                hideFabs()
            }
        }

        (findCachedView(AppIds.recyclerView) as RecyclerView).addOnScrollListener(onScrollListener)

        // If the preference key is missing it counts as true; if defaultPreferences was never set
        // (no activity) the result is null and the button is hidden. The listeners set up next use
        // indices 1 through 4 for the chat button, the call button, the overlay and the main
        // button.
        val fadingFabVisibility = defaultPreferences?.getBoolean("show_emergency_fab", true)
        if (fadingFabVisibility == true) {
            (findCachedView(AppIds.emergencyFAB) as ExtendedFloatingActionButton).visibility = View.VISIBLE
        }
        else {
            (findCachedView(AppIds.emergencyFAB) as ExtendedFloatingActionButton).visibility = View.GONE
        }

        (findCachedView(AppIds.fabWhatsapp)  as ExtendedFloatingActionButton).setOnClickListener(
            FabClickListener(
                1,
                this
            )
        )
        (findCachedView(AppIds.fabCall)  as ExtendedFloatingActionButton).setOnClickListener(
            FabClickListener(
                2,
                this
            )
        )
        (findCachedView(AppIds.viewFab) as View).setOnClickListener(
            FabClickListener(
                3,
                this
            )
        )
        (findCachedView(AppIds.emergencyFAB) as ExtendedFloatingActionButton).setOnClickListener(
            FabClickListener(
                4,
                this
            )
        )

        (activity as MainActivity).supportActionBar?.title = "Updates"
        // The adapter is redrawn only when the closed flag actually changes. While the store is
        // closed, an indefinite red snackbar stays up until a later false value dismisses it.
        storeViewModel.shopClosed.observe(viewLifecycleOwner
        ) {
            if (adapter.shopClosed != it) {
                adapter.shopClosed = it
                adapter.notifyDataSetChanged()
            }
            if (it) {
                if (shopClosedErrorSnackbar == null) {
                    // Uses the message value from the moment of creation, or an empty string if
                    // none has arrived yet.
                    shopClosedErrorSnackbar = Snackbar.make(
                        findCachedView(AppIds.mainFrame) as FrameLayout,
                        storeViewModel.shopClosedMessage.value ?: "",
                        Snackbar.LENGTH_INDEFINITE
                    )
                        .apply {
                            setBackgroundTint(
                                ContextCompat.getColor(
                                    requireContext(),
                                    R.color.red
                                )
                            )
                            setTextColor(
                                ContextCompat.getColor(
                                    requireContext(),
                                    R.color.white
                                )
                            )
                        }
                }
                (shopClosedErrorSnackbar
                    ?: throw IllegalStateException("shopClosedErrorSnackbar")).show()
            } else shopClosedErrorSnackbar?.dismiss()
        }
    }

    /**
     * seeNewText is taken directly from the inflated layout because findCachedView cannot reach
     * views until this method returns.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val inflate= inflater.inflate(R.layout.fragment_home, container, false)
        seeNewText=inflate.findViewById(R.id.textViewSeeNew)
        return inflate
    }

    /**
     * The callback is owned by this fragment and is enabled right away, so Back finishes the
     * activity instead of popping the back stack; it is removed when the fragment is destroyed.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireActivity().onBackPressedDispatcher.addCallback(this,false) {
            activity?.finish()
        }.isEnabled = true

    }

    /**
     * Matches the registration in onViewCreated; the listener may already have removed itself, in
     * which case unregistering again has no effect.
     */
    override fun onDetach() {
        super.onDetach()
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener)
    }

    /**
     * The drawer is unlocked before leaving this screen, and onResume locks it again when the user
     * comes back; the id reaches the queue screen under "_id".
     */
    override fun onQueueClick(queueId: String) {
        (activity as MainActivity).setDrawerLocked(false)
        val map = HashMap<String, String>()
        map["_id"] = queueId
        findNavController().navigate(R.id.action_HomeFragment_to_QueueFragment, Bundle().apply {
            if (map.containsKey("_id")) {
                (map["_id"])?.let { putString("_id", it) }
            }
        })
    }

    /**
     * Maps the post type to an analytics content type and logs it (only if analytics exists)
     * before showing the options sheet for that queue.
     */
    override fun onMoreClick(queue: Queue, postType: PostType) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, queue.get_id())
        when (postType) {
            PostType.IMAGE -> {
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image")
            }
            PostType.TEXT -> {
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text")
            }
            PostType.TEXT_COLOR -> {
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "colored_text")
            }
            PostType.AUDIO -> {
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "audio")
            }
            PostType.DOC -> {
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "document")
            }
            PostType.MAP -> {
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "map_only")
            }
            PostType.UNKNOWN -> {
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "unknown")
            }
            PostType.URL -> {
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "link")
            }

            PostType.YOUTUBE -> {
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "youtube")
            }
        }
        analytics?.logEvent("queue_more_button", bundle)

        QueueMoreBottomSheet().withQueue(queue)
            .show(childFragmentManager, "queue_dialog_fragment")
    }

    /**
     * Creates the analytics instance on every share and keeps it in the field, which also enables
     * logging in onMoreClick and FabClickListener afterwards. Each type logs the same event but
     * uses its own share route.
     */
    override fun onShareClick(queue: Queue, postType: PostType) {

        analytics = activity?.let { FirebaseAnalytics.getInstance(it) }
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, queue.get_id())
        when (postType) {
            PostType.IMAGE -> {
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image")
                analytics?.logEvent("queue_share", bundle)
                activity?.let {
                    // Images are shared through shareImage, not the generic shareQueue.
                    CollectionUtils.shareImage(
                        it,
                        queue
                    )
                }
            }
            PostType.TEXT -> {
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text")
                analytics?.logEvent("queue_share", bundle)
                activity?.let {
                    CollectionUtils.shareQueue(
                        it,
                        queue
                    )
                }
            }
            PostType.TEXT_COLOR -> {
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "colored_text")
                analytics?.logEvent("queue_share", bundle)
                // Colored-text posts open a share bottom sheet instead of sending an intent
                // directly.
                val queueShareBottomFragment =
                    ShareBottomSheet().withQueue(queue)
                queueShareBottomFragment.show(
                    childFragmentManager,
                    "share_bottom_fragment"
                )
            }
            PostType.AUDIO -> {
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "audio")
                analytics?.logEvent("queue_share", bundle)
                activity?.let {
                    CollectionUtils.shareQueue(
                        it,
                        queue
                    )
                }
            }
            PostType.DOC -> {
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "document")
                analytics?.logEvent("queue_share", bundle)
                // The download notice appears only while the fragment has a view; shareDocument is
                // called either way.
                view?.let {
                    Snackbar.make(
                        it, "Downloading document for sharing",
                        Snackbar.LENGTH_LONG
                    )
                }?.show()
                activity?.let {
                    CollectionUtils.shareDocument(
                        it,
                        queue
                    )
                }
            }
            PostType.MAP -> {
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "map_only")
                analytics?.logEvent("queue_share", bundle)
                activity?.let {
                    CollectionUtils.shareQueue(
                        it,
                        queue
                    )
                }
            }
            PostType.UNKNOWN -> {
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "unknown")
                analytics?.logEvent("queue_share", bundle)
                activity?.let {
                    CollectionUtils.shareQueue(
                        it,
                        queue
                    )
                }

            }
            PostType.URL -> {
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "link")
                analytics?.logEvent("queue_share", bundle)
                activity?.let {
                    CollectionUtils.shareQueue(
                        it,
                        queue
                    )
                }
            }
            PostType.YOUTUBE -> {
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "youtube")
                analytics?.logEvent("queue_share", bundle)
                activity?.let {
                    CollectionUtils.shareQueue(
                        it,
                        queue
                    )
                }
            }
        }
    }

    /**
     * Hides the row's order button and starts its progress wheel. When the order job finishes, it
     * observes orderStatus and redraws every row on each emission.
     */
    @SuppressLint("NullSafeMutableLiveData")
    override fun onOrderClick(view: View, queue: Queue) {
        view.findViewById<AppCompatButton>(R.id.btnOrder).visibility = View.GONE
        // Start the progress wheel spinning
        val wheel = view.findViewById<ProgressWheel>(R.id.orderProgress)
        // The spin start comes from the uptime clock, which does not jump when the wall-clock time
        // changes.
        wheel.spinStartTime = SystemClock.uptimeMillis()
        wheel.spinning = true
        wheel.invalidate()
        storeViewModel.placeOrder(queue.get_id()).invokeOnCompletion {
            storeViewModel.orderStatus.observe(viewLifecycleOwner) {
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Only the id is passed on; the show flag is ignored here.
     */
    override fun onQueueVisibilityChanged(queueId: String, show: Boolean) {
        homeViewModel.updateQueue(queueId)
    }

    /**
     * Opens the image screen with the image array under "images" and a title argument.
     */
    override fun onImagesClick(images: Array<String>) {
        val attributes = HashMap<String, Any?>()
        attributes["title"] = ""
        attributes["images"] = images
        findNavController().navigate(R.id.action_HomeFragment_to_ImageFragment, Bundle().apply {
            if (attributes.containsKey("title")) {
                (attributes["title"] as String?)?.let { putString("title", it) }
            }
            if (attributes.containsKey("images")) {
                putStringArray("images", attributes["images"] as Array<String>?)
            }
        })
    }

    /**
     * Starts the full-screen player activity with the video id as the "videoId" extra.
     */
    override fun onYoutubeClick(videoId: String) {
        val intent = Intent(activity, YTPlayerActivity::class.java)
        intent.putExtra("videoId", videoId)
        activity?.startActivity(intent)
    }

    /**
     * Each start installs a new switch listener that replaces the previous one. The switch saves
     * the preference, sets this fragment's menu visibility and closes the small buttons when
     * turned off; the main button's own visibility is read only in onViewCreated.
     */
    override fun onStart() {
        super.onStart()

        (activity as AppCompatActivity).supportActionBar?.show()
        val navigationView: NavigationView =
            (requireActivity() as MainActivity).findViewById(R.id.nav_view)
        val emergencyItem = navigationView.menu.findItem(R.id.nav_emergency)
        val emergencySwitch = emergencyItem.actionView as SwitchCompat

        emergencySwitch.setOnCheckedChangeListener { _, isChecked ->
            defaultPreferences?.let { PreferenceHelper.set(it, "show_emergency_fab", isChecked) }
            setMenuVisibility(isChecked)
            if (!isChecked) hideFabs()
        }
    }

    /**
     * Locks the drawer again after returning from a screen opened by onQueueClick, which unlocked
     * it.
     */
    override fun onResume() {
        super.onResume()
        (activity as MainActivity).setDrawerLocked(true)
    }

    /**
     * Closes the small-button menu instantly, with no animation; it is used by the scroll
     * listener, the drawer switch and FabClickListener indices 1 and 2.
     */
    fun hideFabs() {
        (findCachedView(AppIds.fabCall) as ExtendedFloatingActionButton).visibility = View.GONE
        (findCachedView(AppIds.fabWhatsapp) as ExtendedFloatingActionButton).visibility = View.GONE
        fabExpanded = false
        if ("+1 555 010 0100".isNotEmpty() && "".isNotEmpty()) {
            (findCachedView(AppIds.emergencyFAB) as ExtendedFloatingActionButton).
            setIconResource(R.drawable.fab_anim_in)
        }
        (findCachedView(AppIds.viewFab) as View).visibility = View.GONE
        (findCachedView(AppIds.viewFab) as View).isClickable = false
    }
    /**
     * Maps view ids to views for the current view hierarchy; it is created on first lookup and
     * cleared in onDestroyView.
     */
    private var cachedViews: HashMap<Int, View?>? = null
    /**
     * Returns null when the fragment has no view. A null result from findViewById is stored too,
     * but because null fails the cache check, the next call searches again.
     */
    fun findCachedView(viewId: Int): View? {
        if (cachedViews == null) {
            cachedViews = HashMap()
        }
        // Check if the view is in the cache
        var view: View? = cachedViews!![viewId]
        if (view == null) {
            // Get the root view
            val root = this.view ?: return null
            // Find the view by its id
            view = root.findViewById(viewId)
            // Cache the view for later
            cachedViews!![viewId] = view
        }
        return view
    }

}
