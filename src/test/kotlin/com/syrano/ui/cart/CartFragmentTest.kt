/*
 * Opens the cart screen inside MainActivity, with cart rows stored in Room and offers from the
 * stub server. It checks the rows, the plus and minus buttons, the empty cart, the offers list and
 * checkout. openCart inserts the rows, navigates to the cart and waits until every row is laid
 * out. stored holds an observed LiveData of the cart table, so tests can wait on stored
 * quantities. Rows and the stored cart update asynchronously, so each change is followed by
 * waiting first on the stored value, then on the rebound row.
 */
package com.syrano.ui.cart

import android.graphics.Paint
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.core.ui.order.ServiceFragmentArgs
import com.github.islamkhsh.CardSliderViewPager
import com.syrano.data.local.AppDatabase
import com.syrano.data.model.Cart
import com.syrano.kkemjobs.R
import com.syrano.ui.MainActivity
import com.syrano.ui.order.OrderFormFragment
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import stubserver.StubServer
import testutil.TestServer
import testutil.idleUntil
import testutil.tap

@RunWith(AndroidJUnit4::class)
class CartFragmentTest {
    private lateinit var server: StubServer
    private lateinit var activity: MainActivity
    /**
     * The asserts read these as id, name, amount and unit, exclusive price, images, quantity,
     * price and stock. The guide shows 1pc, quantity 2, 250 struck through and 220, with 12 in
     * stock.
     */
    private val guide = Cart("1", "Aptitude Guide", "1", "pc", "220", listOf("/products/guide.jpg"), "2", "250", 12)
    /**
     * The handbook has quantity 3 with a stock of 3, and equal prices of 180.
     */
    private val handbook = Cart("2", "Interview Handbook", "1", "pc", "180", listOf("/products/handbook.jpg"), "3", "180", 3)
    /**
     * The notebook has quantity 5, above its stock of 4, and two images.
     */
    private val notebook = Cart("3", "Notebook", "200", "pg", "60", listOf("/n1.jpg", "/n2.jpg"), "5", "60", 4)

    @Before
    fun setUp() {
        server = TestServer.start { data ->
            @Suppress("UNCHECKED_CAST")
            val offers = data["offers"] as MutableList<MutableMap<String, Any?>>
            // A copy of the first offer, renamed Pen Set with a null quantity, becomes a second
            // offer; LinkedHashMap keeps its key order.
            offers.add(LinkedHashMap(offers[0]).apply { put("productId", "6"); put("name", "Pen Set"); put("quantity", null) })
            // The first offer's quantity is set to 2, which shows as x2.
            offers[0]["quantity"] = "2"
        }
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = TestServer.stop(server)

    /**
     * It is lazy so the database is opened for an existing activity, and the forever observer
     * keeps value updated.
     */
    private val stored by lazy { AppDatabase.getInstance(activity).cartDao().getCart().also { it.observeForever {} } }

    private fun openCart(vararg carts: Cart): RecyclerView {
        runBlocking { carts.forEach { AppDatabase.getInstance(activity).cartDao().insert(it) } }
        activity.navController!!.navigate(R.id.bottom_nav_cart)
        idleUntil("cart") { activity.findViewById<RecyclerView?>(R.id.recyclerViewCart) != null }
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewCart)
        // An empty cart still has one row, the empty-cart view, hence the minimum of 1. Waiting
        // for childCount to match waits until all rows are laid out.
        idleUntil("cart rows") { list.adapter!!.itemCount == maxOf(carts.size, 1) && list.childCount == list.adapter!!.itemCount }
        return list
    }

    private fun RecyclerView.row(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun rowsShowTheStoredCartWithPricesStockAndImages() {
        val list = openCart(guide, handbook, notebook)
        // The stored 5 exceeds the stock of 4, so the stored quantity is lowered to 4 and the row
        // then rebinds.
        idleUntil("quantity brought down to the stock") { stored.value?.find { it.productId == "3" }?.quantity == "4" }
        idleUntil("rebound") { list.row(2).text(R.id.edtQty) == "4" }
        list.row(0).apply {
            assertEquals("Aptitude Guide", text(R.id.txtItemName))
            assertEquals("₹ 250", text(R.id.txtItemAmount))
            assertTrue(findViewById<TextView>(R.id.txtItemAmount).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
            assertEquals("₹ 220", text(R.id.txtItemExAmount))
            assertEquals("1pc", text(R.id.txtQuantity))
            assertEquals("2", text(R.id.edtQty))
            assertEquals(View.GONE, findViewById<View>(R.id.txtAvailableStock).visibility)
            // At 2 of 12 in stock plus stays enabled; at 3 of 3 and at 4 of 4 it is disabled.
            assertTrue(findViewById<View>(R.id.btnPAdd).isEnabled)
            // One image gives one slider page and no indicator, while the notebook's two images
            // show the indicator.
            assertEquals(1, findViewById<CardSliderViewPager>(R.id.viewPager).adapter!!.itemCount)
            assertEquals(View.GONE, findViewById<View>(R.id.indicator).visibility)
        }
        list.row(1).apply {
            // With the price and the exclusive price equal, only one price shows, and it is not
            // struck through.
            assertEquals(0, findViewById<TextView>(R.id.txtItemAmount).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG)
            assertEquals(View.GONE, findViewById<View>(R.id.txtItemExAmount).visibility)
            assertEquals("Only 3 left in stock", text(R.id.txtAvailableStock))
            assertFalse(findViewById<View>(R.id.btnPAdd).isEnabled)
        }
        list.row(2).apply {
            assertEquals("Only 4 left in stock", text(R.id.txtAvailableStock))
            assertFalse(findViewById<View>(R.id.btnPAdd).isEnabled)
            assertEquals(View.VISIBLE, findViewById<View>(R.id.indicator).visibility)
        }
        // the handbook's stock is no longer known: its plus button, disabled at 3 of 3, is enabled again
        runBlocking { AppDatabase.getInstance(activity).cartDao().insert(handbook.copy(availableStock = null)) }
        idleUntil("rebound without stock") { list.row(1).findViewById<View>(R.id.txtAvailableStock).visibility == View.GONE }
        assertTrue(list.row(1).findViewById<View>(R.id.btnPAdd).isEnabled)
    }

    @Test
    fun aClearedQuantityCountsAsNoneSoPlusMakesOneAndMinusRemoves() {
        val list = openCart(guide.copy(quantity = "3"))
        // A cleared quantity counts as zero, so plus stores 1.
        list.row(0).findViewById<EditText>(R.id.edtQty).setText("")
        tap(list.row(0).findViewById(R.id.btnPAdd))
        idleUntil("1 stored") { stored.value?.singleOrNull()?.quantity == "1" }
        // the row shows "1" at once; the list is rebound from the stored cart (its total follows) before the next tap
        idleUntil("rebound") { activity.findViewById<TextView>(R.id.txtTotal).text.toString() == "Total: ₹ 220.0" && !list.isLayoutRequested }
        // Minus on text that is not a number removes the item.
        list.row(0).findViewById<EditText>(R.id.edtQty).setText("x")
        tap(list.row(0).findViewById(R.id.btnPMin))
        idleUntil("removed") { stored.value?.isEmpty() == true }
    }

    @Test
    fun plusAndMinusChangeTheStoredQuantityAndTheEmptyCartOpensTheStore() {
        val list = openCart(guide.copy(quantity = "1"))
        list.row(0).findViewById<View>(R.id.btnPAdd).performClick()
        idleUntil("2 stored") { stored.value?.singleOrNull()?.quantity == "2" }
        idleUntil("rebound") { list.row(0).findViewById<EditText>(R.id.edtQty).text.toString() == "2" }
        list.row(0).findViewById<View>(R.id.btnPMin).performClick()
        idleUntil("1 stored") { stored.value?.singleOrNull()?.quantity == "1" }
        idleUntil("rebound") { list.row(0).findViewById<EditText>(R.id.edtQty).text.toString() == "1" }
        list.row(0).findViewById<View>(R.id.btnPMin).performClick()
        // Removing the last item leaves one row, the empty-cart view, and checkout is disabled.
        idleUntil("empty row") { stored.value?.isEmpty() == true && list.row(0).findViewById<View?>(R.id.emptyCart) != null }
        assertEquals(View.VISIBLE, list.row(0).findViewById<View>(R.id.emptyCart).visibility)
        assertFalse(activity.findViewById<View>(R.id.btnCheckout).isEnabled)
        list.row(0).findViewById<View>(R.id.btnAddProducts).performClick()
        idleUntil("store") { activity.navController!!.currentDestination?.id == R.id.bottom_nav_store }
    }

    @Test
    fun offersAreListedWithTheirQuantity() {
        openCart()
        val offers = activity.findViewById<RecyclerView>(R.id.recyclerViewOffers)
        idleUntil("offers") { offers.childCount == 2 }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.txtOffers).visibility)
        // Quantity 2 shows as x2, and the null quantity as x1.
        assertEquals(listOf("Exam Kit x2", "Pen Set x1"), (0..1).map { offers.row(it).text(R.id.txtItemName) + " " + offers.row(it).text(R.id.txtQty) })
        assertEquals("Aptitude Guide with two pens", offers.row(0).text(R.id.txtItemDescription))
    }

    @Test
    fun checkoutOpensTheOrderFormWithTheTotalAndTheProducts() {
        openCart(guide, handbook)
        // 980 is the guide's 2 × 220 plus the handbook's 3 × 180, using the exclusive prices.
        assertEquals("Total: ₹ 980.0", activity.findViewById<TextView>(R.id.txtTotal).text.toString())
        activity.findViewById<View>(R.id.btnCheckout).performClick()
        // The nav host's primary navigation fragment is the current destination.
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager
        idleUntil("order form") { host.primaryNavigationFragment is OrderFormFragment }
        val form = host.primaryNavigationFragment as OrderFormFragment
        val args = ServiceFragmentArgs.fromBundle(form.requireArguments())
        assertEquals("980.0", args.price)
        assertTrue(args.isFromEkart)
        // Each product reads as id:quantity:price:exclusivePrice, carried over from the cart rows.
        assertEquals(listOf("1:2:250:220", "2:3:180:180"), form.orderViewModel.orderProducts.map { "${it.productId}:${it.quantity}:${it.price}:${it.exclusivePrice}" })
    }
}
