/*
 * Shows the store's product list, filtered by category chips and a search box, and decides whether
 * items can be ordered. StoreViewModel LiveData (stores, categories, shopClosed, maxDeliveryLimit,
 * userLocation) is observed from onViewCreated. A positive maxDeliveryLimit starts a permission
 * and location flow, and every fix, including one picked in MapsActivity, is posted to
 * userLocation. observeLocationDistance then compares that fix with the store location and toggles
 * the adapter's isStoreAvailable flag and a red snackbar. viewModel must exist, from onCreate,
 * before storeAdapter is built in onViewCreated, and both must exist before any observer or
 * adapter callback fires.
 */
package com.syrano.ui.store

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.SearchView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.doOnPreDraw
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.FragmentNavigatorExtras
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.transition.MaterialFadeThrough
import com.syrano.data.local.LocalStorage
import com.syrano.data.model.Cart
import com.syrano.data.model.RequestChannels
import com.syrano.data.model.Store
import com.syrano.data.sync.DataSynchronizer
import com.syrano.kkemjobs.R
import com.syrano.ui.MainActivity
import com.syrano.ui.listener.StoreItemListener
import com.syrano.ui.map.MapsActivity
import com.syrano.util.distanceBetween
import app.core.ui.utils.CollectionUtils

import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Acts as the adapter's StoreItemListener, so row actions (add, remove, quantity, click) arrive
 * here and are passed on to the view model or navigation.
 */
class StoreFragment : Fragment(), StoreItemListener {


    /**
     * Scoped to this fragment in onCreate, so it outlives view recreation and keeps its LiveData
     * values across it.
     */
    private lateinit var viewModel: StoreViewModel

    private lateinit var recyclerViewStore: RecyclerView
    /**
     * Rebuilt on each onViewCreated. Its isStoreAvailable flag is written by handleShopClosed, the
     * maxDeliveryLimit observer and observeLocationDistance, and the last write before
     * notifyDataSetChanged is what the rows show.
     */
    private lateinit var storeAdapter: StoreAdapter


    private lateinit var bottomNav: BottomNavigationView

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is started.
     */
    private val locationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        // A single granted permission is enough to ask for the location
        val granted = permissions.values.any {
            it == true
        }
        if (granted) {
            retryCurrentLocation()
        } else {
            CollectionUtils.showToast(requireContext(), "Permission Denied")
        }
    }

    /**
     * Shared entry point for the rationale dialog and the permission result; it only forwards to
     * requestCurrentLocation.
     */
    private fun retryCurrentLocation() {

        requestCurrentLocation()
    }

    /**
     * Lazily created map from view id to View, filled by getCachedView and emptied in
     * onDestroyView.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Returns the cached view or looks it up in the current hierarchy, caching only hits. A null
     * view or an unknown id yields null, and callers cast the result directly, so every id passed
     * must exist in store_fragment.
     */
    private fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        return viewCache?.get(id)
            ?: view?.findViewById<View>(id)?.also {
                viewCache!![id] = it
            }
    }

    /**
     * Three cases: the permission is already held, so request a fix; the system wants a rationale,
     * so show the dialog first; otherwise open the system prompt for both permissions.
     */
    private fun checkLocationPermission() {
        when {
            hasLocationPermission() -> {
                requestCurrentLocation()
            }
            shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) ||
                    shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION) -> {
                showPermissionRationale { retryCurrentLocation() }
            }
            else -> {
                locationPermissionLauncher.launch(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                )
            }
        }
    }

    /**
     * Needs both fine and coarse location granted, which is stricter than the launcher result,
     * where one grant suffices.
     */
    private fun hasLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 231: location picked in MapsActivity
        if (requestCode == 231 && resultCode == Activity.RESULT_OK) {
            // Missing extras default to 0.0, and observeLocationDistance skips a latitude of 0.0.
            val latitude = data!!.getDoubleExtra("latitude", 0.0)
            val longitude = data.getDoubleExtra("longitude", 0.0)
            val position = LatLng(latitude, longitude)
            // Stores the picked point in the view model, then posts it to userLocation so the
            // distance check runs again with it.
            viewModel.updateLocation(position.latitude, position.longitude)
            viewModel.userLocation.postValue(position)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views, and the snackbar made on one of them, belong to the destroyed hierarchy;
        // clearing them keeps a recreated view from being served old instances. Location updates
        // still asked for stop with the view.
        viewCache?.clear()
        shopClosedErrorSnackbar = null
        locationCallback?.let {
            LocationServices.getFusedLocationProviderClient(requireContext()).removeLocationUpdates(it)
        }
    }

    /**
     * Built once per view in onViewCreated, then shown or dismissed by the distance observer. Its
     * Change action reopens the map picker.
     */
    private var locationErrorSnackbar: Snackbar? = null
    /**
     * Callback of the one pending location request, kept so a newer request or view destruction
     * can cancel it.
     */
    private var locationCallback: LocationCallback? = null
    private var shopClosedErrorSnackbar: Snackbar? = null
    /**
     * Returns true only when shopClosed is exactly true; null counts as open. In that case it
     * disables the rows and shows an indefinite snackbar. On false it changes nothing, so callers
     * set availability themselves.
     */
    private fun handleShopClosed(): Boolean {
        return if (viewModel.shopClosed.value?.equals(true) == true) {
            storeAdapter.isStoreAvailable = false
            storeAdapter.notifyDataSetChanged()
            // The snackbar is built once per view, so its message is the value of shopClosedMessage
            // when it was built.
            if (shopClosedErrorSnackbar == null) {
                // Anchored on storeContainer, which must be a CoordinatorLayout for the cast to
                // succeed.
                shopClosedErrorSnackbar = Snackbar.make(
                    (getCachedView(R.id.storeContainer) as CoordinatorLayout),
                    viewModel.shopClosedMessage.value ?: "",
                    Snackbar.LENGTH_INDEFINITE
                )

                shopClosedErrorSnackbar?.setBackgroundTint(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.red
                    )
                )?.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            }


            shopClosedErrorSnackbar?.show()
            storeAdapter.isStoreAvailable = false
            storeAdapter.notifyDataSetChanged()
            true
        } else {
            false
        }
    }

    /**
     * The dialog has only a positive button, so the callback runs only on Ok. Dismissing it by
     * back or an outside tap runs nothing.
     */
    private fun showPermissionRationale(function: () -> Unit) {
        val alertDialog = AlertDialog.Builder(requireContext()).apply {
            setTitle(getString(R.string.ask_for_location_title))
            setMessage(getString(R.string.ask_for_location_message))
            setPositiveButton("Ok") { _, _ ->
                function.invoke()
            }
        }
        alertDialog.show()
    }

    /**
     * Called from onViewCreated and again from every onResume. Each call registers an observer
     * tied to the view lifecycle.
     */
    private fun observeLocationDistance() {

        viewModel.userLocation.observe(viewLifecycleOwner) {
            // Runs only with a fix, a limit above zero, a nonzero latitude and a known store
            // location. Otherwise availability is left as it was.
            if (it != null && viewModel.maxDeliveryLimit.value != null && viewModel.maxDeliveryLimit.value!! > 0 && it.latitude != 0.0 && viewModel.storeLocation.value != null) {
                // Arguments are passed as store latitude, user latitude, store longitude, user
                // longitude, and the result is compared with the limit directly, so both must use
                // the same unit. With a limit of 5, a distance of 7.2 disables ordering and shows
                // the snackbar; a distance of 3 dismisses it.
                if (distanceBetween(
                        viewModel.storeLocation.value!!.latitude,
                        it.latitude,
                        viewModel.storeLocation.value!!.longitude,
                        it.longitude
                    ) > viewModel.maxDeliveryLimit.value ?: 0
                ) {

                    // Normally already built in onViewCreated; this rebuilds it if the reference
                    // is missing.
                    if (locationErrorSnackbar == null) {
                        showLocationNotDeliverable()
                    }
                    locationErrorSnackbar?.show()
                    storeAdapter.isStoreAvailable = false
                } else {
                    locationErrorSnackbar?.dismiss()
                    // A deliverable place does not open a closed shop.
                    storeAdapter.isStoreAvailable = viewModel.shopClosed.value != true

                }
                // Rows are redrawn on both branches so the new flag takes effect.
                storeAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Builds the snackbar but does not show it, replacing any earlier instance. Its action starts
     * MapsActivity with request code 231, the same code onActivityResult checks.
     */
    private fun showLocationNotDeliverable() {
        locationErrorSnackbar = Snackbar.make(
            (getCachedView(R.id.storeContainer) as CoordinatorLayout),
            getString(R.string.location_not_deliverable),
            Snackbar.LENGTH_INDEFINITE
        )
            .setAction("Change") {
                val pickLocation = Intent(requireContext(), MapsActivity::class.java)
                startActivityForResult(pickLocation, 231)
            }
        locationErrorSnackbar?.setBackgroundTint(
            ContextCompat.getColor(
                requireContext(),
                R.color.red
            )
        )
            ?.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
    }

    /**
     * Lint's permission check is suppressed, so callers must hold the location permission before
     * calling. Two sources feed the same outputs: the cached last location, which is quick but may
     * be null, and one fresh high-accuracy update.
     */
    @SuppressLint("MissingPermission")
    private fun requestCurrentLocation() {
        Timber.d("Inside getCurrentLocation()")
        val locationClient = LocationServices.getFusedLocationProviderClient(requireContext()).apply {
            // A null last location means no cached fix; it is ignored and the update request below
            // supplies one.
            lastLocation.addOnSuccessListener {
                if (it != null) {
                    viewModel.userLocation.postValue(LatLng(it.latitude, it.longitude))
                    viewModel.updateLocation(it.latitude, it.longitude)
                }
            }
        }
        val locationRequest =
            LocationRequest().apply {
                isWaitForAccurateLocation = true
                priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            }
        // Each result is posted to userLocation and also written through updateLocation, the same
        // pair used by the map picker.
        val mCallback = object : LocationCallback() {
            override fun onLocationResult(p0: LocationResult) {
                super.onLocationResult(p0)
                Timber.d("Inside Location Result")
                // The most accurate of the accurate fixes, else any reported location
                val lastLocation: Location =
                    p0.locations.filter {
                        val accuracyInMeters = 1000
                        it.hasAccuracy() && it.accuracy < accuracyInMeters
                    }.minByOrNull { it.accuracy } ?: p0.locations.random()
                Timber.d("Inside Location Result:${lastLocation.latitude}")
                lastLocation.let { locWithHighestAccuracy ->
                    viewModel.userLocation.postValue(
                        LatLng(
                            locWithHighestAccuracy.latitude, locWithHighestAccuracy.longitude
                        )
                    )
                    viewModel.updateLocation(
                        locWithHighestAccuracy.latitude,
                        locWithHighestAccuracy.longitude
                    )
                    // Removing itself after the first result turns the request into a single fix.
                    locationClient.removeLocationUpdates(this)
                }
            }

            // Only logs availability changes; no state depends on it.
            override fun onLocationAvailability(p0: LocationAvailability) {
                super.onLocationAvailability(p0)
                Timber.d("LOCAVAIL:${p0.isLocationAvailable}")
            }
        }

        // Callbacks are delivered on the main looper, so onLocationResult runs on the main thread.
        // A request still waiting for its fix is replaced by this one.
        locationCallback?.let { locationClient.removeLocationUpdates(it) }
        // Kept so onDestroyView and the next request can remove this callback.
        locationCallback = mCallback
        locationClient.requestLocationUpdates(locationRequest, mCallback, Looper.getMainLooper())

    }


    /**
     * ViewModelProvider(this) keys the view model to this fragment. The cast requires the host to
     * be MainActivity, and setHasOptionsMenu makes onCreateOptionsMenu run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel =
            ViewModelProvider(this).get(StoreViewModel::class.java)

        setHasOptionsMenu(true)
        (activity as MainActivity).setHomeMode(true)
        enterTransition = MaterialFadeThrough()
        returnTransition = MaterialFadeThrough()

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.store_fragment, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Holds the fade-through enter transition until the first layout pass, so it animates a
        // laid-out view.
        postponeEnterTransition()
        view.doOnPreDraw {
            startPostponedEnterTransition()
        }

        // Categories are fetched again on every view creation, and the response goes to
        // ProductCategoriesCallback with the view model.
        viewModel.storeRepository.api.getProductCategories(
            RequestChannels(),
            "https://api.shop.example/app_get_product_categories"
        )
            .enqueue(ProductCategoriesCallback(viewModel))

        viewModel.updateInfo()
        // Built early so the distance observer only needs to show it. The view must already exist,
        // because the snackbar anchors on storeContainer.
        showLocationNotDeliverable()


        // Single selection keeps at most one category chip checked at a time.
        val chipGroup = getCachedView(R.id.categoryGroup) as ChipGroup
        chipGroup.isSingleSelection = true
        storeAdapter = StoreAdapter(requireActivity(), this)
        recyclerViewStore = view.findViewById(R.id.recyclerViewStore)
        recyclerViewStore.run {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = storeAdapter
        }
        (getCachedView(R.id.btnChangeLocation) as MaterialButton).setOnClickListener {
            val pickLocation = Intent(requireContext(), MapsActivity::class.java)
            startActivityForResult(pickLocation, 231)
        }
        viewModel.stores.observe(viewLifecycleOwner) {
            storeAdapter.submitList(it)

            viewModel.searchQuery.value?.length
        }
        // The chips are rebuilt only for a non-empty list; an empty list leaves the old chips.
        // Each chip's id is its categoryId, so the group's checked id is a category id. The
        // checked chip matches the view model's string categoryId: "3" checks the chip with id 3,
        // and null becomes 0.
        viewModel.categories.observe(viewLifecycleOwner) { categories ->

            if (categories.isNotEmpty()) {
                (getCachedView(R.id.categoryGroup) as ChipGroup).removeAllViews()
                categories.forEach {
                    val chip = (layoutInflater.inflate(
                        R.layout.item_chip_category,
                        getCachedView(R.id.categoryGroup) as ChipGroup,
                        false
                    ) as Chip).apply {
                        text = it.name
                        hint = it.categoryId.toString()
                        id = it.categoryId
                        isChecked = (viewModel.categoryId.value?.toInt() ?: 0) == it.categoryId
                    }
                    (getCachedView(R.id.categoryGroup) as ChipGroup).addView(chip)
                }
                Timber.d("STOREFRG:CategoryId ${viewModel.categoryId.value}")
            }

        }
        (getCachedView(R.id.categoryGroup) as ChipGroup).setOnCheckedChangeListener { group, checkedId ->
            viewModel.categoryId.postValue(checkedId.toString())
        }
        // A null or zero limit means no distance rule, so only a closed shop disables ordering.
        // Any other value, negative included, takes the location path, though the distance check
        // itself needs a limit above zero.
        viewModel.maxDeliveryLimit.observe(viewLifecycleOwner) {

            when (it ?: 0) {
                0 -> {
                    if (!handleShopClosed()) {
                        storeAdapter.isStoreAvailable = true
                        storeAdapter.notifyDataSetChanged()
                    }
                }
                else -> {
                    if (!handleShopClosed()) {
                        if (hasLocationPermission()) {
                            val locationManager = requireContext()
                                .getSystemService(Context.LOCATION_SERVICE) as LocationManager
                            // Either the GPS or the network provider is enough to request a fix.
                            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                            ) {
                                requestCurrentLocation()
                            } else {
                                AlertDialog.Builder(requireContext()).apply {
                                    setTitle("Enable Location")
                                    setMessage("Please Enable Location in Your settings")
                                    // The dialog cannot be cancelled, so Ok, which opens the
                                    // location settings screen, is the only way out.
                                    setCancelable(false)
                                    setPositiveButton("Ok") { _, _ ->
                                        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                                    }
                                }.show()
                            }
                        } else {
                            // The rationale always comes before the system prompt on this path,
                            // even when the system would not ask for one.
                            showPermissionRationale {
                                locationPermissionLauncher.launch(
                                    arrayOf(
                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }
        // The sync is tied to the fragment's lifecycleScope, not the view's, and starts again on
        // each view creation.
        DataSynchronizer(requireContext(), LocalStorage(requireContext()), lifecycleScope).sync()
        // The toolbar shows the profile name, falling back to app_name when the name is empty. A
        // null profile leaves the title unchanged.
        viewModel.profileRepository.profileLiveData.observe(viewLifecycleOwner) {
            if (it != null) {
                ((activity) as MainActivity).supportActionBar?.title =
                    if (it.name.isNotEmpty()) it.name else getString(R.string.app_name)
            }
        }
        observeLocationDistance()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }

    /**
     * Search text is wrapped in % on both sides, the shape of a SQL LIKE contains pattern, so
     * "rice" is posted as "%rice%" and cleared text as "%%". Submit returns false, leaving the
     * SearchView's default handling in place.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_search, menu)
        menu.findItem(R.id.action_search).apply {
            (actionView as SearchView).apply {
                queryHint = "Search Products"

                setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(query: String?): Boolean {
                        return false
                    }

                    override fun onQueryTextChange(newText: String?): Boolean {
                        newText?.also {
                            viewModel.searchQuery.postValue("%$it%")
                        }
                        return true
                    }
                })
            }
        }
    }

    /**
     * Runs on every start, so returning from a screen that hid the bottom navigation or the action
     * bar shows them again.
     */
    override fun onStart() {
        super.onStart()
        bottomNav = (activity as MainActivity).getBottomNav()
        bottomNav.visibility = View.VISIBLE
        (activity as AppCompatActivity?)?.supportActionBar?.show()
    }

    override fun onResume() {
        super.onResume()
        observeLocationDistance()
    }

    override fun onRemoveFromCart(store: Store) {
        viewModel.removeFromCart(store)

    }

    override fun onAddToCart(store: Store) {
        viewModel.addToCart(store)
    }

    /**
     * Only the exact string "0" removes the item; any other value is stored as given. Exclusive
     * customers pay exclusive_price when it is set: with a price of 100 and an exclusive_price of
     * 80 they get 80 and others 100, and a null exclusive_price gives 100. The regular price is
     * passed separately as well.
     */
    override fun onQuantityChanged(store: Store, quantity: String) {


        Timber.d("QNTTYCHNGE: ${store.productId}")
        if (quantity == "0") {
            viewModel.removeFromCart(store)
            return
        }
        val cart = Cart(
            store.productId,
            store.name,
            store.measurement,
            store.unit,
            (when (viewModel.isExclusiveCustomer()) {
                true -> {
                    store.exclusive_price ?: store.price
                }
                else -> {
                    store.price
                }
            }),
            store.images,
            quantity,
            store.price,
            store.availableStock
        )
        // Launched in viewModelScope, so the insert is not cancelled when this view is destroyed.
        viewModel.viewModelScope.launch {
            viewModel.db.cartDao().insert(cart)
        }
    }

    /**
     * The tapped row view becomes the shared element under the show-product transition name, and
     * the store is passed as a navigation argument.
     */
    override fun onStoreClick(view: View, store: Store) {
        val sharedElement = view to getString(R.string.show_product_transition_name)
        val extras = FragmentNavigatorExtras(sharedElement)
        val directions = StoreFragmentDirections
            .actionBottomNavStoreToNavigationShowProduct(store)
        findNavController().navigate(directions, extras)
    }


}
