/*
 * Carries the order form's inputs between screens. toBundle writes each property under its own
 * name, and fromBundle reads the same keys back, using the constructor defaults where a value is
 * absent.
 */
package app.core.ui.order

import android.os.Bundle
import androidx.navigation.NavArgs
import com.syrano.data.model.order.Product

/** The order form's arguments (navigation_service), written by hand in the shape Safe Args generates. */
data class ServiceFragmentArgs(
    val price: String = "0",
    val isFromEkart: Boolean = false,
    val postDesc: String = "",
    val discountPrice: String = "",
    val discountPercent: String = "",
    val products: Array<Product>? = null,
    val latitude: String = "0",
    val longitude: String = "0",
    val imagePath: String = "",
    val postId: String = "",
    val orderProducts: Array<Product>? = null,
    val couponApplied: Boolean = false
) : NavArgs {
    fun toBundle(): Bundle = Bundle().apply {
        putString("price", price)
        putBoolean("isFromEkart", isFromEkart)
        putString("postDesc", postDesc)
        putString("discountPrice", discountPrice)
        putString("discountPercent", discountPercent)
        // The product arrays are stored as Serializable; a null array is stored as null and read
        // back as null.
        putSerializable("products", products)
        putString("latitude", latitude)
        putString("longitude", longitude)
        putString("imagePath", imagePath)
        putString("postId", postId)
        putSerializable("orderProducts", orderProducts)
        putBoolean("couponApplied", couponApplied)
    }

    companion object {
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun fromBundle(bundle: Bundle): ServiceFragmentArgs {
            // Setting the class loader lets the bundle rebuild the Product arrays, so it has to
            // come before the first read.
            bundle.classLoader = ServiceFragmentArgs::class.java.classLoader
            // getString with a default returns that default for a missing or null value, so a
            // bundle without latitude yields "0".
            return ServiceFragmentArgs(
                bundle.getString("price", "0"),
                bundle.getBoolean("isFromEkart", false),
                bundle.getString("postDesc", ""),
                bundle.getString("discountPrice", ""),
                bundle.getString("discountPercent", ""),
                bundle.getSerializable("products") as Array<Product>?,
                bundle.getString("latitude", "0"),
                bundle.getString("longitude", "0"),
                bundle.getString("imagePath", ""),
                bundle.getString("postId", ""),
                bundle.getSerializable("orderProducts") as Array<Product>?,
                bundle.getBoolean("couponApplied", false)
            )
        }
    }
}
