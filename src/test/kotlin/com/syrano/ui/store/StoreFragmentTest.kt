/*
 * Runs the store list inside MainActivity against a local test server whose settings each test
 * overrides. The settings cover delivery limits, shop closing, location permission and providers,
 * and the cart. `openStore` tears down any earlier activity and server, starts both again with the
 * given settings, then navigates to the store tab and waits for the products to load. The row,
 * cart and snackbar helpers re-read the current activity on every call. Work runs on network and
 * Room threads while the main looper is paused, so every check polls with `waitFor`, which also
 * moves the looper clock so that animations and delays complete.
 */
package com.syrano.ui.store

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.snackbar.Snackbar
import com.syrano.data.local.AppDatabase
import com.syrano.kkemjobs.R
import com.syrano.ui.MainActivity
import com.syrano.ui.map.MapsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import testutil.TestServer
import testutil.tap
import java.time.Duration

@RunWith(AndroidJUnit4::class)
class StoreFragmentTest {
    /**
     * Nullable because each test starts the server itself through `openStore`; every test must
     * call `openStore` at least once, or tearDown's `!!` throws.
     */
    private var server: StubServer? = null
    private var controller: ActivityController<MainActivity>? = null
    private lateinit var activity: MainActivity
    /**
     * Merged into the server's settings so that `maxDeliveryLimit` is null. The tests that use it
     * expect products to be orderable without any location check.
     */
    private val noLimit = mapOf("maxDeliveryLimit" to null)

    @After
    fun tearDown() = TestServer.stop(server!!)

    /** Runs the main looper (moving its clock, so animations end) until `done`. */
    private fun waitFor(what: String, done: () -> Boolean) {
        // The deadline uses wall-clock time rather than looper time, because the network and Room
        // threads run in real time.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            // Unlike `idleUntil`, this advances the looper clock by 50 ms on each pass, so delayed
            // posts and animations also finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun openStore(settings: Map<String, Any?>, granted: Boolean = false, before: (MainActivity) -> Unit = {}) {
        // Destroys any earlier activity before stopping its server, so that a test can reopen the
        // store under different settings. On the first call both are null and nothing runs.
        controller?.pause()?.stop()?.destroy()
        server?.let { TestServer.stop(it) }
        // Puts the given keys over the data file's existing settings map, so a key that is not
        // passed keeps the file's own value; `emptyMap()` leaves the settings unchanged.
        server = TestServer.start { (it["settings"] as MutableMap<String, Any?>).putAll(settings) }
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller!!.get()
        // Permissions are granted after setup but before navigating, so the store fragment sees
        // them when it first asks.
        if (granted) shadowOf(activity.application).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        // The hook runs on the fresh activity before the store opens, for example to switch
        // location providers off.
        before(activity)
        activity.navController!!.navigate(R.id.bottom_nav_store)
        // The test data has four products, so four names mean the first load has reached the
        // adapter.
        waitFor("4 products") { names().size == 4 }
    }

    /**
     * Looked up on every use, because `openStore` replaces the activity.
     */
    private val recycler get() = activity.findViewById<RecyclerView>(R.id.recyclerViewStore)
    private val adapter get() = recycler.adapter as StoreAdapter
    /**
     * Returns an empty list while the store view or its list is missing, so `waitFor` can poll
     * before the store opens.
     */
    private fun names() = recycler?.let { adapter.currentList?.map { it!!.name } } ?: emptyList()
    private fun row(name: String): View {
        val position = adapter.currentList!!.indexOfFirst { it!!.name == name }
        recycler.scrollToPosition(position)
        // A view holder exists only for a row that has been laid out, so the test scrolls first
        // and then waits for layout.
        waitFor("row $name") { recycler.findViewHolderForAdapterPosition(position) != null }
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView
    }
    /**
     * Both the row and the button are found fresh at tap time, so a rebound row is never clicked
     * through a stale view.
     */
    private fun tap(name: String, id: Int) = row(name).findViewById<View>(id).performClick()
    /** The cart quantity that the list shows for the product. */
    private fun shown(name: String) = adapter.currentList!!.first { it!!.name == name }!!.quantity
    /**
     * The add button's enabled state is what shows whether the product can be ordered at the
     * current location and shop state.
     */
    private fun canOrder(name: String) = row(name).findViewById<View>(R.id.btnAddtoCart).isEnabled
    private fun snackbar(text: String) = activity.findViewById<ViewGroup>(R.id.storeContainer).children
        .any { it is Snackbar.SnackbarLayout && it.findViewById<TextView>(R.id.snackbar_text).text == text }
    /**
     * Reads the cart table directly through Room's SQLite helper. It returns "quantity priceUnit
     * actual_price", such as "1 220 250", or null when the product has no cart row.
     */
    private fun cart(id: String): String? = AppDatabase.getInstance(activity).openHelper.readableDatabase
        .query("SELECT quantity, priceUnit, actual_price FROM cart WHERE productId = ?", arrayOf(id))
        .use { if (it.moveToFirst()) "${it.getString(0)} ${it.getString(1)} ${it.getString(2)}" else null }
    /**
     * Uses submit = false, so the list must filter as the query text changes rather than on
     * submit.
     */
    private fun search(text: String) = (activity.findViewById<Toolbar>(R.id.toolbar).menu
        .findItem(R.id.action_search).actionView as SearchView).setQuery(text, false)

    @Test
    fun categoriesAsChipsFilterTheListAndSearchFiltersByName() {
        openStore(noLimit)
        val chips = activity.findViewById<ChipGroup>(R.id.categoryGroup)
        // The first chip is "All", followed by one chip per category in the data.
        waitFor("category chips") { chips.children.map { (it as Chip).text.toString() }.toList() == listOf("All", "Books", "Stationery") }
        // Checking the chip with id 2 must narrow the list to the two stationery products.
        chips.check(2)
        waitFor("stationery") { names() == listOf("Notebook", "Pen") }
        // Search narrows the category-filtered list by name, ignoring case: "note" matches
        // "Notebook".
        search("note")
        waitFor("search") { names() == listOf("Notebook") }
        search("")
        // Both the search and the chip must be cleared before all four products return.
        chips.clearCheck()
        waitFor("all again") { names().size == 4 }
    }

    @Test
    fun addPlusMinusAndTypedZeroChangeTheCart() {
        // `commit` writes the logged-in id synchronously, before the activity starts, so the
        // profile request made at startup already uses it.
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("AppPreference", Context.MODE_PRIVATE).edit().putString("user_id_logged", "1").commit()
        openStore(noLimit)
        // The toolbar title changes to the user's name once that user's profile has loaded.
        waitFor("profile") { activity.supportActionBar?.title == "Anu" }
        tap("Aptitude Guide", R.id.btnAddtoCart)
        // The first add creates a cart row with quantity 1 and the product's two prices, and the
        // list then shows quantity "1".
        waitFor("added") { cart("1") == "1 220 250" && shown("Aptitude Guide") == "1" }
        tap("Aptitude Guide", R.id.btnPAdd)
        waitFor("plus") { cart("1") == "2 220 250" && shown("Aptitude Guide") == "2" }
        tap("Aptitude Guide", R.id.btnPMin)
        waitFor("minus") { cart("1") == "1 220 250" && shown("Aptitude Guide") == "1" }
        tap("Aptitude Guide", R.id.btnPMin)
        // Minus at quantity 1 deletes the cart row instead of storing 0.
        waitFor("removed at 1") { cart("1") == null }
        tap("Pen", R.id.btnAddtoCart)
        waitFor("pen") { cart("4") == "1 8 10" && shown("Pen") == "1" }
        // A typed quantity is applied only on the IME done action, and 0 removes the row.
        row("Pen").findViewById<EditText>(R.id.edtQty).run { setText("0"); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        waitFor("typed 0 removes") { cart("4") == null }
    }

    @Test
    fun aFarLocationStopsOrderingUntilANearerPlaceIsPicked() {
        // With empty settings, the data file's own delivery limit stays in force, and granted
        // permission lets the store request a location.
        openStore(emptyMap(), granted = true)
        val locations = shadowOf(activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        waitFor("location asked") { locations.getLocationRequests(LocationManager.GPS_PROVIDER).isNotEmpty() }
        // This simulated GPS fix must lie outside the delivery limit; it produces the
        // not-deliverable snackbar and disables ordering.
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 12.97; longitude = 77.59; accuracy = 10f })
        val notDeliverable = activity.getString(R.string.location_not_deliverable)
        waitFor("not deliverable") { snackbar(notDeliverable) && !canOrder("Pen") }
        activity.findViewById<View>(R.id.btnChangeLocation).performClick()
        // Changing location starts MapsActivity for a result, and the store reads the chosen place
        // from the latitude and longitude extras.
        val picking = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MapsActivity::class.java.name, picking.intent.component!!.className)
        shadowOf(activity).receiveResult(picking.intent, Activity.RESULT_OK,
            Intent().putExtra("latitude", 10.02).putExtra("longitude", 76.35))
        // A place within the limit both dismisses the snackbar and enables ordering again.
        waitFor("deliverable") { !snackbar(notDeliverable) && canOrder("Pen") }
    }

    @Test
    fun withoutPermissionTheRationaleAsksFirst_withLocationOffTheSettingsDialogShows() {
        openStore(emptyMap())
        // Without granted permission, the store shows a rationale dialog before asking for
        // anything.
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.ask_for_location_message), dialog.findViewById<TextView>(android.R.id.message)!!.text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("location permission asked") {
            // The positive button requests fine and then coarse location, in that order.
            shadowOf(activity).lastRequestedPermission.requestedPermissions.toList() == listOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        }

        openStore(emptyMap(), granted = true) {
            val locations = shadowOf(it.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            // With both providers off and permission granted, the store shows the settings dialog
            // instead of requesting a location.
            locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
            locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        }
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Please Enable Location in Your settings", dialog.findViewById<TextView>(android.R.id.message)!!.text)
    }

    @Test
    fun aClosedShopIsUnavailableWithItsMessage_anOpenShopWithoutLimitIsAvailable() {
        // `shopClosed` set to 1 closes the shop, and `closedMessage` supplies the text that the
        // snackbar shows.
        openStore(mapOf("shopClosed" to 1, "closedMessage" to "Closed for Onam"))
        waitFor("closed") { snackbar("Closed for Onam") && !canOrder("Pen") }
        // back from a product's screen the new view shows the message too
        tap(row("Notebook").findViewById(R.id.viewPager))
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager
        waitFor("product screen") { (host.primaryNavigationFragment as? ShowProductFragment)?.view != null }
        activity.onBackPressedDispatcher.onBackPressed()
        // Going back rebuilds the store view, and the closed state and message must be applied to
        // the new view as well.
        waitFor("closed again") { names().size == 4 && snackbar("Closed for Onam") && !canOrder("Pen") }
        // a deliverable place does not open it
        activity.findViewById<View>(R.id.btnChangeLocation).performClick()
        val picking = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(picking.intent, Activity.RESULT_OK, Intent().putExtra("latitude", 10.02).putExtra("longitude", 76.35))
        // Waits a fixed 500 ms because the check is that nothing changes, so there is no condition
        // to poll for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(false, canOrder("Pen"))
        // A fresh server without `shopClosed` and without a limit makes the same product
        // orderable.
        openStore(noLimit)
        waitFor("open") { canOrder("Pen") }
    }

    @Test
    fun tappingAProductsImagesOpensItsScreen() {
        openStore(noLimit)
        tap(row("Notebook").findViewById(R.id.viewPager))
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager
        waitFor("product screen") { (host.primaryNavigationFragment as? ShowProductFragment)?.view != null }
        val screen = host.primaryNavigationFragment!!.requireView()
        // The product screen shows the tapped product's name and description, joined here as "name
        // description".
        assertEquals("Notebook 200 ruled pages", screen.findViewById<TextView>(R.id.txtItemName).text.toString() + " " +
            screen.findViewById<TextView>(R.id.txtItemDescription).text)
    }
}
