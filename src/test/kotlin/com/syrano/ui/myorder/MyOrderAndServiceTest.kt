/*
 * Checks the My Orders and My Services screens opened from the drawer, against a stub server whose
 * lists of orders and services each test extends. open signs a user in by writing user_id_logged,
 * builds MainActivity and triggers the drawer item. It then polls until the screen's recycler has
 * the expected number of rows, both in the adapter and laid out. The tall-screen qualifier lets
 * all five rows lay out together, so every position has a holder. The row helpers read texts, text
 * colors and background tints, and the assertions compare them row by row as lists.
 */
package com.syrano.ui.myorder

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.material.navigation.NavigationView
import com.syrano.kkemjobs.R
import com.syrano.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import testutil.TestServer
import testutil.idleUntil

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h2000dp")
class MyOrderAndServiceTest {
    private lateinit var server: StubServer
    private lateinit var activity: MainActivity
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Turns a color resource into its int, which is the form that views report for their colors.
     */
    private fun color(id: Int) = ContextCompat.getColor(context, id)
    private val white get() = color(R.color.colorWhite)
    private val green get() = color(R.color.green)

    @After
    fun tearDown() = TestServer.stop(server)

    /** Signs in `user` (1 is an exclusive customer in its profile) and opens the drawer's hidden `item`. */
    private fun open(item: Int, rows: Int, user: String, edit: (MutableMap<String, Any?>) -> Unit): RecyclerView {
        server = TestServer.start(edit)
        context.getSharedPreferences("AppPreference", Context.MODE_PRIVATE).edit().putString("user_id_logged", user).commit()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Performs the menu action directly, which reaches these hidden items without tapping
        // them.
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        lateinit var list: RecyclerView
        idleUntil("$rows rows") {
            // Read again on each poll, because the destination appears only after navigation has
            // run.
            val screen = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment
            // Until the screen has a view containing the list, the poll returns false and keeps
            // waiting.
            list = screen?.view?.findViewById(R.id.recyclerView) ?: return@idleUntil false
            // Both counts must match, so row() later finds a holder at every position.
            list.adapter?.itemCount == rows && list.childCount == rows
        }
        return list
    }

    private fun RecyclerView.row(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * The text, the text color and the tint's default color, or null when no tint is set.
     */
    private fun View.status(id: Int) = findViewById<TextView>(id).let { listOf(it.text.toString(), it.currentTextColor, it.backgroundTintList?.defaultColor) }

    /** Orders of `user`, newest first, before its own (user 1: order 1, accepted, paid, 2 guides at 250, exclusive 220). */
    @Suppress("UNCHECKED_CAST")
    private fun orders(user: String): (MutableMap<String, Any?>) -> Unit = { data ->
        val orders = data["orders"] as MutableList<Any?>
        val first = orders[0] as Map<String, Any?>
        val guide = (first["products"] as List<Any?>)[0]
        val notebook = ((orders[2] as Map<String, Any?>)["products"] as List<Map<String, Any?>>)[0] // exclusivePrice null
        fun add(id: String, status: String, vararg more: Pair<String, Any?>) = orders.add(first + mapOf("orderId" to id, "user_id" to user,
            "token" to "100$id", "datetime" to "2021-06-0$id 11:00:00", "status" to status, "paymentMode" to "C") + more)
        add("4", "N", "products" to emptyList<Any>(), "price" to "300", "post_id" to "104")
        add("5", "D", "products" to listOf(guide, notebook + ("measurement" to "")), "discountedPrice" to "50")
        add("6", "C", "products" to listOf(notebook + mapOf("exclusivePrice" to "", "quantity" to "2")), "discountedPercentage" to "10")
        add("7", "S", "products" to emptyList<Any>(), "price" to "80", "isDelivered" to true)
    }

    @Test
    fun myOrdersListsTheUsersOrdersWithTotalsAndStatuses() {
        val list = open(R.id.nav_my_orders, 5, "1", orders("1"))
        val first = list.row(4)
        // The list runs newest first, so row 4 is the template order.
        assertEquals(listOf("Anu", "9847000001", "#1001", "01 Jun 2021, 11:00 AM"),
            listOf(R.id.txtName, R.id.txtMobileNumber, R.id.txtOrderId, R.id.txtTime).map { first.text(it) })
        val red = color(R.color.red)
        assertEquals(listOf(
            listOf("₹80", "Not Paid", listOf("Order Delivered", white, green)), // the delivered flag, an unknown status
            listOf("₹108.0", "Not Paid", listOf("Order Delivered", white, green)), // 2 x 60 (no exclusive price), less 10%
            listOf("₹450.0", "Not Paid", listOf("Order Declined", white, red)), // 2 x 220 + 60, less 50
            listOf("₹300", "Not Paid", listOf("Order Placed", green, color(R.color.colorAsh))), // no products: its price
            listOf("₹440.0", "Paid", listOf("Order Accepted", white, green))
        ), (0..4).map { list.row(it).let { r -> listOf(r.text(R.id.txtAmount), r.text(R.id.txtPaymentStatus), r.status(R.id.txtStatusN)) } })
    }

    @Test
    fun tappingARowShowsItsProductsOrReachesOnOrderClick() {
        val list = open(R.id.nav_my_orders, 5, "2", orders("2")) // not exclusive: regular prices
        // Row 2 is order 5 at regular prices: 2 guides at 250 plus the notebook at 60, less the 50
        // discount, gives 510.
        assertEquals("₹510.0", list.row(2).text(R.id.txtAmount))
        list.row(2).findViewById<View>(R.id.imgPostN).performClick()
        // A tap on the row's post image opens no dialog.
        assertEquals(0, ShadowDialog.getShownDialogs().size)
        list.row(2).performClick()
        // The products list is the first child of the bottom sheet's container.
        val products = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.design_bottom_sheet).getChildAt(0) as RecyclerView
        idleUntil("products") { products.childCount == 2 }
        assertEquals(listOf("Aptitude Guide 250", "Notebook 60"),
            (0..1).map { products.row(it).let { r -> r.text(R.id.txtItemName) + " " + r.text(R.id.txtItemAmount) } })
        // the notebook's row has no measurement to show; its holder bound again to the guide shows the guide's
        val holder = products.findViewHolderForAdapterPosition(1)!!
        assertEquals(View.GONE, holder.itemView.findViewById<View>(R.id.txtQuantity).visibility)
        // Binds the same holder again to position 0, which shows that binding sets the visibility
        // both ways instead of keeping the earlier GONE.
        @Suppress("UNCHECKED_CAST") (products.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).onBindViewHolder(holder, 0)
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.txtQuantity).visibility)
        ShadowDialog.getLatestDialog().dismiss()
        // Row 3 is order 4, which has no products and refers to post 104, so a tap navigates to
        // that post instead of opening a dialog.
        list.row(3).performClick()
        idleUntil("the post") { activity.navController!!.currentDestination!!.id == R.id.navigation_queue }
        assertEquals("104", activity.navController!!.currentBackStackEntry!!.arguments!!.getString("_id"))
    }

    @Test
    fun myServicesListsTheUsersServicesWithTheirStatuses() {
        val list = open(R.id.nav_my_service, 5, "1") { data ->
            @Suppress("UNCHECKED_CAST") val services = data["services"] as MutableList<Any?>
            val first = services[0] as Map<String, Any?>
            "NDCS".forEachIndexed { i, s -> services.add(first + mapOf("serviceId" to "${i + 3}", "status" to "$s")) }
        }
        assertEquals(listOf("Anu", "9847000001", "MG Road, Kochi", "Resume review"),
            listOf(R.id.textViewName, R.id.textViewPhone, R.id.textViewAddress, R.id.textViewPname).map { list.row(4).text(it) })
        // Newest first: S shows no text and no tint, C is completed, D is declined, N is placed,
        // and the original service is accepted.
        assertEquals(listOf("" to null, "Service Completed" to green, "Service Declined" to color(R.color.red),
            "Service Placed" to color(R.color.colorAsh), "Service Accepted" to green),
            (0..4).map { list.row(it).findViewById<TextView>(R.id.txtStatus).let { s -> s.text.toString() to s.backgroundTintList?.defaultColor } })
    }
}
