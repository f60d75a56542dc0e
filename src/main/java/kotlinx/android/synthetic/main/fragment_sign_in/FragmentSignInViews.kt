/*
 * Gives fragments typed getters for the views of fragment_sign_in. Each read looks the view up
 * again through requireView, so it works only while the fragment has a view. The id must belong to
 * that layout and hold the declared view type.
 */
package kotlinx.android.synthetic.main.fragment_sign_in

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputEditText
import com.hbb20.CountryCodePicker
import com.syrano.kkemjobs.R

// The view accessors of fragment_sign_in, by hand: the Kotlin Android Extensions plugin is gone from Kotlin 1.9.
val Fragment.progressBar: ProgressBar get() = requireView().findViewById(R.id.progressBar)
/**
 * grpCode and grpNumber are typed as plain View, so callers get visibility and other View members
 * without a cast.
 */
val Fragment.grpCode: View get() = requireView().findViewById(R.id.grpCode)
val Fragment.grpNumber: View get() = requireView().findViewById(R.id.grpNumber)
val Fragment.btnSignIn: Button get() = requireView().findViewById(R.id.btnSignIn)
/**
 * The six edt_otp fields are separate views, and reading all of them costs six lookups.
 */
val Fragment.edt_otp_1: EditText get() = requireView().findViewById(R.id.edt_otp_1)
val Fragment.edt_otp_2: EditText get() = requireView().findViewById(R.id.edt_otp_2)
val Fragment.edt_otp_3: EditText get() = requireView().findViewById(R.id.edt_otp_3)
val Fragment.edt_otp_4: EditText get() = requireView().findViewById(R.id.edt_otp_4)
val Fragment.edt_otp_5: EditText get() = requireView().findViewById(R.id.edt_otp_5)
val Fragment.edt_otp_6: EditText get() = requireView().findViewById(R.id.edt_otp_6)
val Fragment.txt_welcome: TextView get() = requireView().findViewById(R.id.txt_welcome)
val Fragment.edtPhone: TextInputEditText get() = requireView().findViewById(R.id.edtPhone)
val Fragment.btnSkip: Button get() = requireView().findViewById(R.id.btnSkip)
val Fragment.txtEditNumber: TextView get() = requireView().findViewById(R.id.txtEditNumber)
val Fragment.countryCodeSelector: CountryCodePicker get() = requireView().findViewById(R.id.countryCodeSelector)
