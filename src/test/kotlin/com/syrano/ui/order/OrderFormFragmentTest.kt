/*
 * Tests the order form, reached either from the drawer's service destination or from the cart,
 * with a stub server supplying the settings. open starts the server, builds MainActivity,
 * navigates to the form and waits until the fragment shows and its view model has a delivery-type
 * value, so the settings have been applied. The helpers fill the required fields, pick a delivery
 * type by calling the dropdown's item listener, and return a location through an activity result.
 * Assertions read deliveryType, deliveryCharge and the coordinates straight from the form's view
 * model, and the geocoder shadow makes the location field's text predictable.
 */
package com.syrano.ui.order

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.gms.maps.MapView
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.syrano.data.local.AppDatabase
import com.syrano.data.model.Cart
import com.syrano.data.model.RequestMyOrder
import com.syrano.data.remote.ApiClient
import com.syrano.kkemjobs.R
import com.syrano.ui.MainActivity
import com.syrano.ui.map.MapsActivity
import data.repository.OrderRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import stubserver.StubServer
import testutil.TestServer
import testutil.idleUntil
import java.util.Locale

@RunWith(AndroidJUnit4::class)
class OrderFormFragmentTest {
    private lateinit var server: StubServer
    private lateinit var activity: MainActivity
    /**
     * Cast again on each access, so it throws if another screen is showing.
     */
    private val form get() = current() as OrderFormFragment
    /**
     * The fields that appear only for delivery.
     */
    private val delivery = listOf(R.id.layoutAddress, R.id.layoutProductName, R.id.layoutLocation)

    /** Names the point it is asked about, in place of the platform geocoder. */
    @Implements(Geocoder::class)
    class NamingGeocoder {
        // Returns one address whose first line names the coordinates it was given, so the tests
        // can check the location text exactly.
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int) =
            listOf(Address(Locale.ENGLISH).apply { setAddressLine(0, "Near $latitude, $longitude") })
    }

    @After
    fun tearDown() = TestServer.stop(server)

    private fun current() =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment

    /** The form as the drawer's service item opens it, once the settings have arrived. */
    private fun open(edit: (MutableMap<String, Any?>) -> Unit = {}) {
        server = TestServer.start(edit)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.navController!!.navigate(R.id.navigation_service)
        // Waiting for a delivery-type value as well makes the assertions run only after the
        // settings answer has been applied.
        idleUntil("form and settings") { current() is OrderFormFragment && form.orderViewModel.deliveryTypeChanged.value != null }
    }

    private fun field(id: Int) = activity.findViewById<TextInputEditText>(id)
    private fun visibility(id: Int) = activity.findViewById<View>(id).visibility
    private fun fill() =
        listOf(R.id.txtName to "Anu", R.id.txtPhone to "9847000009", R.id.txtAddress to "Beach Road").forEach { (id, text) -> field(id).setText(text) }
    private fun placeOrder() = activity.findViewById<View>(R.id.btnPlaceOrder).performClick()

    private fun chooseDeliveryType(position: Int) {
        val dropDown = activity.findViewById<MaterialAutoCompleteTextView>(R.id.txtDeliveryTypeDropDown)
        // Calls the item listener with a ListView over the dropdown's own adapter, which picks an
        // entry without opening the popup. In these tests 0 is take-away and 1 is delivery.
        dropDown.onItemClickListener.onItemClick(ListView(activity).apply { adapter = dropDown.adapter }, null, position, 0)
    }

    /** A tap on the location field opens MapsActivity, which hands back `result`. */
    private fun pickLocation(result: (Intent) -> Intent) {
        field(R.id.txtLoc).performClick()
        // Takes the intent that the form started for a result, and answers it with whatever result
        // the caller builds from it.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result(request))
    }

    @Test
    fun emptyNameThenPhoneThenAddressStopTheOrderOneErrorPerTap() {
        open()
        placeOrder()
        // Validation stops at the first empty field, so only the name gets an error on this tap.
        assertEquals("Name Cannot be empty", field(R.id.txtName).error)
        assertNull(field(R.id.txtPhone).error)
        field(R.id.txtName).setText("Anu")
        placeOrder()
        assertEquals("Phone number needed", field(R.id.txtPhone).error)
        assertNull(field(R.id.txtAddress).error)
        field(R.id.txtPhone).setText("9847000009")
        placeOrder()
        assertEquals("Address required", field(R.id.txtAddress).error)
        // After three rejected taps the app is still on the form.
        assertEquals(R.id.navigation_service, activity.navController!!.currentDestination?.id)
    }

    @Test
    fun takeAwayHidesTheDeliveryFieldsAndDropsTheChargeWhileDeliveryShowsThem() {
        open()
        // Sets a charge first, so the test can show that take-away clears it.
        form.orderViewModel.deliveryCharge = 30
        chooseDeliveryType(0)
        delivery.forEach { assertEquals(View.GONE, visibility(it)) }
        assertEquals("T" to 0, form.orderViewModel.deliveryType to form.orderViewModel.deliveryCharge)
        chooseDeliveryType(1)
        delivery.forEach { assertEquals(View.VISIBLE, visibility(it)) }
        assertEquals("D", form.orderViewModel.deliveryType)
        assertTrue(activity.findViewById<View>(R.id.txtDeliveryTypeDropDown).isEnabled)
    }

    @Test
    fun theSettingsAnswerCanForceTakeAwayAndLockTheDropdown() {
        // A homedeliveryNeeded value of 0 in the settings forces take-away.
        open { @Suppress("UNCHECKED_CAST") (it["settings"] as MutableMap<String, Any?>)["homedeliveryNeeded"] = 0 }
        val dropDown = activity.findViewById<TextView>(R.id.txtDeliveryTypeDropDown)
        assertEquals("Take Away", dropDown.text.toString())
        assertFalse(dropDown.isEnabled)
        delivery.forEach { assertEquals(View.GONE, visibility(it)) }
        assertEquals("T", form.orderViewModel.deliveryType)
    }

    @Test
    @Config(shadows = [NamingGeocoder::class])
    fun aPickedLocationSetsTheCoordinatesTheAddressAndTheChargeBeyondTheThreshold() {
        open()
        var picked = Intent()
        pickLocation { request ->
            val maps = Robolectric.buildActivity(MapsActivity::class.java, request).setup().get()
            // Runs the queued work so the map is ready before it is touched.
            shadowOf(Looper.getMainLooper()).idle()
            val map = maps.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as MapView
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
                // A tap 50 px right of the map's centre and 50 px above it.
                map.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, map.width / 2f + 50, map.height / 2f - 50, 0))
            }
            assertTrue(maps.isFinishing)
            assertEquals(Activity.RESULT_OK, shadowOf(maps).resultCode)
            shadowOf(maps).resultIntent.also { picked = it }
        }
        val (latitude, longitude) = picked.getDoubleExtra("latitude", 0.0) to picked.getDoubleExtra("longitude", 0.0)
        // The same pixel offset on both axes around a centre at (0, 0) gives equal, positive
        // coordinates.
        assertTrue("north-east of (0, 0): $latitude, $longitude", latitude > 0 && latitude == longitude)
        assertEquals(latitude to longitude, form.orderViewModel.latitude to form.orderViewModel.longitude)
        assertEquals("Near $latitude, $longitude", field(R.id.txtLoc).text.toString())
        // The picked point lies beyond the free distance, so the charge of 30 applies.
        assertEquals(30, form.orderViewModel.deliveryCharge)
        // take-away drops the charge, delivery to the place kept brings it back
        chooseDeliveryType(0)
        chooseDeliveryType(1)
        assertEquals(30, form.orderViewModel.deliveryCharge)
        // and so does coming back to the form from payment
        fill()
        // Placing the order moves to payment, and pressing back returns to the form, which must
        // still show the charge.
        placeOrder()
        idleUntil("payment") { current() is PaymentFragment && activity.findViewById<View?>(R.id.btnPay) != null }
        activity.onBackPressedDispatcher.onBackPressed()
        idleUntil("form again") { (current() as? OrderFormFragment)?.view != null }
        assertEquals(30, form.orderViewModel.deliveryCharge)
        // 5.9 km north of the business counts as 5 whole km: not beyond the threshold of 5
        pickLocation { Intent().putExtra("latitude", 10.0159 + 5.9 / 111.195).putExtra("longitude", 76.3419) }
        assertEquals(0, form.orderViewModel.deliveryCharge)
    }

    @Test
    @Config(shadows = [NamingGeocoder::class])
    fun aValidFormFromTheCartWithTheStoresLocationOpensPaymentWhichSendsTheOrderOnceAndEmptiesTheCart() {
        open()
        // Granting the permissions lets the store screen ask for GPS updates.
        shadowOf(activity.application).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        activity.navController!!.navigate(R.id.bottom_nav_store)
        val locations = shadowOf(activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        // Waits for the GPS request, so the simulated fix below has a listener to reach.
        idleUntil("location asked") { locations.getLocationRequests(LocationManager.GPS_PROVIDER).isNotEmpty() }
        // about 9 km north of the business: deliverable, and beyond the free 5 km
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 10.1; longitude = 76.3419; accuracy = 10f })
        // Puts one cart item straight into the database. Its price of 120.5 is what payment totals
        // below.
        runBlocking { AppDatabase.getInstance(activity).cartDao().insert(Cart("3", "Notebook", "200", "pg", "120.5", listOf(), "1", "120.5", 40)) }
        activity.navController!!.navigate(R.id.bottom_nav_cart)
        // Checkout becomes enabled once the cart has loaded its item.
        idleUntil("checkout") { activity.findViewById<View?>(R.id.btnCheckout)?.isEnabled == true }
        activity.findViewById<View>(R.id.btnCheckout).performClick()
        // The isFromEkart argument marks the form as opened from the cart.
        idleUntil("form from the cart") { (current() as? OrderFormFragment)?.args?.isFromEkart == true }
        assertEquals("Near 10.1, 76.3419", field(R.id.txtLoc).text.toString())
        // The store's fix is about 9 km away, which is beyond the free distance, so the charge is
        // 30.
        assertEquals(30, form.orderViewModel.deliveryCharge)
        fill()
        placeOrder()
        idleUntil("payment") { current() is PaymentFragment && activity.findViewById<View?>(R.id.btnPay) != null }
        // 120.5 for the notebook plus the delivery charge of 30 gives 150.5.
        assertEquals("₹ 150.5", activity.findViewById<TextView>(R.id.txtAmount).text.toString())
        // Two taps in a row, yet the server must receive only one order.
        repeat(2) { activity.findViewById<View>(R.id.btnPay).performClick() }
        val status = activity.findViewById<TextView>(R.id.txtPaymentStatus)
        idleUntil("sent") { status.text.isNotEmpty() }
        assertEquals(1, server.requests.count { it == "app_place_order" })
        // Asks the stub server directly, through the app's API client, for the orders placed under
        // the entered phone number.
        val listed = ApiClient.apiService.getMyOrders("app_get_myorders", RequestMyOrder("", listOf("9847000009"), "")).execute().body()!!.data
        assertEquals(listOf("150.5:D:Notebook"), listed.map { "${it.price}:${it.deliveryType}:${it.products.joinToString { p -> p.name }}" })
        assertEquals("Order placed. Token ${listed[0].token}", status.text.toString())
        // The phone number used for the order is cached for later order lookups.
        assertEquals(listOf("9847000009"), OrderRepository(activity).getCachedNumberIds())
        // observeForever makes the cart LiveData load without a lifecycle owner, so the poll sees
        // it empty once the order is sent.
        val cart = AppDatabase.getInstance(activity).cartDao().getCart().also { it.observeForever {} }
        idleUntil("cart emptied") { cart.value?.isEmpty() == true }
    }
}
