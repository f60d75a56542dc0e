/*
 * Collects an order's contact details, delivery type and map location, then hands the total price
 * on to the payment screen. Values live in an OrderViewModel shared across the activity, so the
 * companion function and ClickHandler reach the same state through the fragment reference.
 * Navigation args seed that model with price, discounts, products and an optional starting
 * location. A location picked in MapsActivity sets latitude and longitude, fills txtLoc by reverse
 * geocoding and recomputes the delivery charge from the distance to businessLocation. The dropdown
 * and the model's deliveryTypeChanged signal both go through onDeliveryTypeChanged, which shows or
 * hides the address fields and sets the type code "T" or "D".
 */
package com.syrano.ui.order

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.location.Geocoder
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ProgressBar

import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import timber.log.Timber

import com.google.android.gms.maps.model.LatLng
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.syrano.data.model.order.Product
import com.syrano.kkemjobs.R
import com.syrano.ui.MainActivity
import com.syrano.ui.map.MapsActivity

import app.core.ui.order.OrderFormFragmentDirections
import app.core.ui.order.OrderViewModel
import app.core.ui.order.ServiceFragmentArgs
import app.core.ui.utils.CollectionUtils
import com.syrano.util.distanceBetween

import java.io.IOException

class OrderFormFragment : Fragment() {

    /**
     * Assigned in onCreate, so it must not be read before then; onViewCreated, the click handlers
     * and the observers all depend on it being set.
     */
    lateinit var orderViewModel: OrderViewModel

    /**
     * The order of these entries is relied on elsewhere: position 0 is handled as take away ("T")
     * and position 1 as delivery ("D") by onDeliveryTypeChanged.
     */
    private val deliveryTypes = arrayOf("Take Away","Deliver to address")

    lateinit var deliveryTypeAdapter:ArrayAdapter<String>

    val args: ServiceFragmentArgs by navArgs()
    lateinit var amount:String
    lateinit var preference: SharedPreferences

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 567 matches the one ClickHandler passes to startActivityForResult; a
        // cancelled pick leaves the stored location untouched.
        if(requestCode == 567 && resultCode == Activity.RESULT_OK){
            // Missing extras fall back to 0.0, which the rest of the class reads as no location,
            // so updateDeliveryCharge then does nothing.
            val latitude = data?.getDoubleExtra("latitude",0.0)?:0.0
            val longitude = data?.getDoubleExtra("longitude",0.0)?:0.0
            orderViewModel.latitude = latitude
            orderViewModel.longitude = longitude
            // The charge is recomputed before geocoding, so a failed address lookup cannot leave
            // it stale.
            updateDeliveryCharge()
            try{
                val geocoder = Geocoder(requireContext())
                // At most one result is asked for, and only its first address line is shown; an
                // IOException from the lookup is logged and txtLoc keeps its previous text.
                val addresses = geocoder.getFromLocation(latitude, longitude, 1)
                if(!addresses.isNullOrEmpty()) {
                    val address = addresses[0]
                    requireView().findViewById<TextInputEditText>(R.id.txtLoc)
                        .setText(address.getAddressLine(0))
                }
            }catch (e: IOException){
                Timber.e(e)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity rather than the fragment, so name, phone, address and delivery
        // type survive leaving and re-entering this screen.
        orderViewModel = ViewModelProvider(requireActivity()).get(OrderViewModel::class.java)
        preference = requireContext().getSharedPreferences("AppPreference",
            Context.MODE_PRIVATE)
        deliveryTypeAdapter = ArrayAdapter(requireContext(),R.layout.dropdown_menu_popup_item,deliveryTypes)

        // The callback is tied to this fragment's lifecycle, so it stops intercepting back once
        // the fragment is destroyed; while active, back goes to navigation_home instead of popping
        // the stack.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,  // LifecycleOwner
            false
        ) {
            findNavController().navigate(R.id.navigation_home)
        }.isEnabled = true
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_order_form, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    override fun onDetach() {
        super.onDetach()
        // Hides the soft keyboard on detach so it does not stay open over the next screen.
        CollectionUtils.hideKeyboard(this)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs first, so the location from args and the charge recomputations below are applied
        // after it and are the values that stand.
        orderViewModel.resetDelivery()
        requireView().findViewById<TextInputEditText>(R.id.txtName).setText(orderViewModel.name)
        requireView().findViewById<TextInputEditText>(R.id.txtPhone).setText(orderViewModel.phone)
        requireView().findViewById<TextInputEditText>(R.id.txtAddress).setText(orderViewModel.address)
        requireView().findViewById<TextInputEditText>(R.id.txtProductName).setText(orderViewModel.productName)
        // Args are copied into the view model each time the view is created, overwriting what an
        // earlier visit stored in these fields.
        amount = args.price
        orderViewModel.isFromEkart = args.isFromEkart
        orderViewModel.description = args.postDesc
        orderViewModel.discountPrice = args.discountPrice
        orderViewModel.discountPercent = args.discountPercent
        orderViewModel.allProducts = args.products ?: arrayOf<Product>()
        if(args.latitude != "0" && args.latitude != "0.0"){
            orderViewModel.latitude = args.latitude.toDouble()
            orderViewModel.longitude = args.longitude.toDouble()
            updateDeliveryCharge()
        }

        // ClickHandler codes 0, 1 and 2 all open the map picker; only code 3 places the order.
        requireView().findViewById<TextInputLayout>(R.id.layoutLocation).setEndIconOnClickListener(ClickHandler(0,this))
        requireView().findViewById<TextInputLayout>(R.id.layoutLocation)
            .setOnClickListener(ClickHandler(1,this))
        requireView().findViewById<TextInputEditText>(R.id.txtLoc)
            .setOnClickListener(ClickHandler(2,this))
        // Fires only on a user pick from the dropdown; the position decides the type, and the text
        // is only logged.
        requireView().findViewById<MaterialAutoCompleteTextView>(R.id.txtDeliveryTypeDropDown).onItemClickListener  = AdapterView.OnItemClickListener { parent, _, position, _ ->
            val text = parent.getItemAtPosition(position) as String
            onDeliveryTypeChanged(this, position, text)
        }

        // Restores the form from the stored type; passing false to setText stops the dropdown from
        // filtering its list to the shown text.
        if(orderViewModel.deliveryType == "T"){
            requireView().findViewById<TextInputLayout>(R.id.layoutAddress).visibility  = View.GONE
            requireView().findViewById<TextInputLayout>(R.id.layoutProductName).visibility  = View.GONE
            requireView().findViewById<TextInputLayout>(R.id.layoutLocation).visibility  = View.GONE

            requireView().findViewById<MaterialAutoCompleteTextView>(R.id.txtDeliveryTypeDropDown).setText(deliveryTypes[0],false)
        }else{
            requireView().findViewById<MaterialAutoCompleteTextView>(R.id.txtDeliveryTypeDropDown).setText(deliveryTypes[1],false)
            if(orderViewModel.latitude != 0.0){
                // resetDelivery above dropped the charge of a place kept from before.
                updateDeliveryCharge()
                try{
                    val geocoder = Geocoder(requireContext())
                    val addresses = geocoder.getFromLocation(orderViewModel.latitude, orderViewModel.longitude, 1)
                    if(!addresses.isNullOrEmpty()) {
                        val address = addresses[0]
                        requireView().findViewById<TextInputEditText>(R.id.txtLoc)
                            .setText(address.getAddressLine(0))
                    }
                }catch (e: IOException){
                    Timber.e(e)
                }
            }
        }
        // The elvis fallbacks guard against a null from the platform getString, keeping "" and "0"
        // as the values when the keys are missing.
        orderViewModel.userId = preference.getString("user_id_logged","") ?: ""
        orderViewModel.tempUid = preference.getString("temp_uid","0") ?: "0"
        val builder = SpannableStringBuilder()
        // Append the hint text
        builder.append("Name")
        // Append the required symbol with a different color
        val start = builder.length
        // With "Name" the span covers indices 4 to 6, so only the " *" is drawn red and the label
        // keeps its normal color.
        builder.append(" *")
        val end = builder.length
        builder.setSpan(ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextInputLayout>(R.id.layoutTxtName).hint = builder

        val builder1 = SpannableStringBuilder()
        builder1.append("Phone")
        val start0 = builder1.length
        builder1.append(" *")
        val end0 = builder1.length
        builder1.setSpan(ForegroundColorSpan(Color.RED), start0, end0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextInputLayout>(R.id.layoutPhone).hint = builder1

        val builder2 = SpannableStringBuilder()
        builder2.append("Address")
        val start1 = builder2.length
        builder2.append(" *")
        val end1 = builder2.length
        builder2.setSpan(ForegroundColorSpan(Color.RED), start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextInputLayout>(R.id.layoutAddress).hint = builder2

        val imagePath = args.imagePath
        orderViewModel.postId = args.postId
        // An empty path leaves any image already in the view model in place.
        if(imagePath.isNotEmpty()){
            orderViewModel.image = imagePath
        }
        // Products are taken only for this source and only when non-null, so an earlier list
        // survives a null argument.
        if(args.isFromEkart){
            val products = args.orderProducts
            if (products != null) {
                Timber.i("Products: ${products.size}")
                orderViewModel.orderProducts = products
            }
        }

        requireView().findViewById<AppCompatButton>(R.id.btnPlaceOrder).setOnClickListener(ClickHandler(3,this))
        // The button is disabled while loading; ClickHandler also checks isLoading, covering a
        // click that lands before this observer runs.
        orderViewModel.isLoading.observe(viewLifecycleOwner, Observer {
            if (it){
                requireView().findViewById<ProgressBar>(R.id.loading).visibility  = View.VISIBLE
                requireView().findViewById<AppCompatButton>(R.id.btnPlaceOrder).isEnabled = false
            } else{
                requireView().findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
                requireView().findViewById<AppCompatButton>(R.id.btnPlaceOrder).isEnabled = true
            }
        })
        // 0 forces take away and 1 forces delivery, each locking the dropdown; 2 unlocks it
        // without changing the type; null and any other value are ignored.
        orderViewModel.deliveryTypeChanged.observe(viewLifecycleOwner, Observer {
            if(it!=null){
                if(it == 0){
                    requireView().findViewById<MaterialAutoCompleteTextView>(R.id.txtDeliveryTypeDropDown).setText(deliveryTypes[0])
                    requireView().findViewById<MaterialAutoCompleteTextView>(R.id.txtDeliveryTypeDropDown).isEnabled = false
                    onDeliveryTypeChanged(this, 0,"Take Away")
                }else if(it == 1){
                    requireView().findViewById<MaterialAutoCompleteTextView>(R.id.txtDeliveryTypeDropDown).setText(deliveryTypes[1])
                    requireView().findViewById<MaterialAutoCompleteTextView>(R.id.txtDeliveryTypeDropDown).isEnabled = false
                    onDeliveryTypeChanged(this, 1,"Deliver to Address")
                }else if(it == 2) {
                    requireView().findViewById<MaterialAutoCompleteTextView>(R.id.txtDeliveryTypeDropDown).isEnabled = true
                }
            }
        })

    }


    /**
     * Does nothing while latitude is 0.0. If businessLocation already has a value, the charge is
     * set at once; otherwise an observer sets it when the location arrives and again on each later
     * emission, using whatever coordinates the view model holds then.
     */
    fun updateDeliveryCharge(){

        if(orderViewModel.latitude!=0.0) {
            if (orderViewModel.businessLocation.value != null) {
                val businessLocation = orderViewModel.businessLocation.value as LatLng
                val distance = distanceBetween(
                    businessLocation.latitude,
                    orderViewModel.latitude,
                    businessLocation.longitude,
                    orderViewModel.longitude
                )

                val intDistance = distance.toInt()
                // The distance is truncated before comparing: with threshold 5, a distance of 5.9
                // becomes 5, which is not greater, so the charge is 0, while 6.2 becomes 6 and
                // gets chargeAmount.
                orderViewModel.deliveryCharge = if (intDistance > orderViewModel.threshold) orderViewModel.chargeAmount else 0
            } else {
                orderViewModel.businessLocation.observe(viewLifecycleOwner, Observer {
                    val businessLocation = it as LatLng
                    val distance = distanceBetween(
                        businessLocation.latitude,
                        orderViewModel.latitude,
                        businessLocation.longitude,
                        orderViewModel.longitude
                    )

                    val intDistance = distance.toInt()
                    orderViewModel.deliveryCharge = if (intDistance > orderViewModel.threshold) orderViewModel.chargeAmount else 0
                })
            }
        }
    }

    companion object{
        /**
         * Kept in the companion with an explicit fragment so the dropdown listener and the
         * deliveryTypeChanged observer share one path. Positions other than 0 and 1 change nothing
         * but are still logged.
         */
        fun onDeliveryTypeChanged(fragment: OrderFormFragment,position: Int, text: String) {
            if(position == 0){
                fragment.requireView().findViewById<TextInputLayout>(R.id.layoutAddress).visibility  = View.GONE
                fragment.requireView().findViewById<TextInputLayout>(R.id.layoutProductName).visibility  = View.GONE
                fragment.requireView().findViewById<TextInputLayout>(R.id.layoutLocation).visibility  = View.GONE
                // Take away clears the stored address and product name and zeroes the charge, so
                // none of them carry into the payment total.
                fragment.orderViewModel.address = ""
                fragment.orderViewModel.productName = ""
                fragment.orderViewModel.deliveryType = "T"
                fragment.orderViewModel.deliveryCharge = 0
            }else if(position == 1){
                fragment.orderViewModel.resetDelivery()
                fragment.requireView().findViewById<TextInputLayout>(R.id.layoutAddress).visibility  = View.VISIBLE
                fragment.requireView().findViewById<TextInputLayout>(R.id.layoutLocation).visibility  = View.VISIBLE
                fragment.requireView().findViewById<TextInputLayout>(R.id.layoutProductName).visibility  = View.VISIBLE
                fragment.orderViewModel.deliveryType = "D"
                // The charge is worked out again for a place picked before.
                fragment.updateDeliveryCharge()
                // The geocoding mirrors onActivityResult, so switching back to delivery shows the
                // earlier picked place in txtLoc again.
                if(fragment.orderViewModel.latitude != 0.0){
                    try{
                        val geocoder = Geocoder(fragment.requireContext())
                        val addresses = geocoder.getFromLocation(fragment.orderViewModel.latitude, fragment.orderViewModel.longitude, 1)
                        if(!addresses.isNullOrEmpty()) {
                            val address = addresses[0]
                            fragment.requireView().findViewById<TextInputEditText>(R.id.txtLoc)
                                .setText(address.getAddressLine(0))
                        }
                    }catch (e: IOException){
                        Timber.e(e)
                    }
                }
            }
            Timber.d("ChangedTo:${fragment.orderViewModel.deliveryType}")
            Timber.d("ChangedToType:${text}")
        }
    }

    /**
     * The button code picks the action: 3 validates and submits, and every other code opens the
     * map picker.
     */
    class ClickHandler(private val button:Int,private val fragment: OrderFormFragment) :View.OnClickListener{
        override fun onClick(v: View?) {
            if(button == 3){
                // Ignores taps while a request is loading, so one order cannot be submitted twice.
                if(fragment.orderViewModel.isLoading.value == true){
                    return
                }
                var error = false
                val txtName = fragment.requireView().findViewById<TextInputEditText>(R.id.txtName)
                val txtPhone = fragment.requireView().findViewById<TextInputEditText>(R.id.txtPhone)
                val txtAddress = fragment.requireView().findViewById<TextInputEditText>(R.id.txtAddress)
                // The checks form an else-if chain, so only the first failing field is marked:
                // with both name and phone empty only the name shows an error. Address is checked
                // only for delivery, and only once name and phone are filled.
                if(txtName.text == null || txtName.text!!.isEmpty()){
                    txtName.error = "Name Cannot be empty"
                    error= true
                }
                else if(txtPhone.text==null || txtPhone.text!!.isEmpty()){
                    txtPhone.error = "Phone number needed"
                    error = true
                }
                else if(fragment.orderViewModel.deliveryType == "D") {
                    if (txtAddress.text == null || txtAddress.text!!.isEmpty()) {
                        txtAddress.error = "Address required"
                        error = true
                    }
                }
                if(!error) {
                    fragment.orderViewModel.name =
                        fragment.requireView().findViewById<TextInputEditText>(R.id.txtName).text.toString()
                    fragment.orderViewModel.phone =
                        fragment.requireView().findViewById<TextInputEditText>(R.id.txtPhone).text.toString()
                    fragment.orderViewModel.address =
                        fragment.requireView().findViewById<TextInputEditText>(R.id.txtAddress).text.toString()
                    fragment.orderViewModel.productName =
                        fragment.requireView().findViewById<TextInputEditText>(R.id.txtProductName).text.toString()
                    // Price plus delivery charge, passed on as a string: a price of "120.0" with a
                    // charge of 30 gives "150.0".
                    val amount = (fragment.amount.toDouble() + fragment.orderViewModel.deliveryCharge).toString()
                    val action = OrderFormFragmentDirections.navigateToPayment(amount)
                    action.isFromEkart = fragment.args.isFromEkart
                    action.isCouponApplied = fragment.args.couponApplied
                    fragment.findNavController().navigate(action)
                }
            }else{
                // Sends the current coordinates, 0.0 when none are picked, as "lat" and "lon"; the
                // result comes back to onActivityResult under the same request code 567.
                fragment.startActivityForResult(Intent(fragment.requireActivity(),MapsActivity::class.java).putExtra("lat",fragment.orderViewModel.latitude).putExtra("lon",fragment.orderViewModel.longitude),567 )
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // The adapter is attached on every resume, so the dropdown's list of types is in place
        // again whenever the fragment returns to the foreground.
        requireView().findViewById<MaterialAutoCompleteTextView>(R.id.txtDeliveryTypeDropDown).setAdapter(deliveryTypeAdapter)
        deliveryTypeAdapter.notifyDataSetChanged()
    }

    override fun onStart() {
        super.onStart()
        (activity as MainActivity).setDrawerLocked(false)
        (activity as MainActivity).getBottomNav().visibility = View.GONE
    }

}
