/*
 * Runs phone-number sign-in in two steps: the user types a number whose allowed length depends on
 * the selected country, a Firebase verification request starts, and a six-digit code is then
 * typed, pasted or auto-filled into six single-character fields and turned into a credential. The
 * codeSent flag switches the one sign-in button between sending and verifying, and the show*
 * methods swap among the number group, the code group and the progress bar. Verification callbacks
 * store the verification id and resend token, start a 60-second timer that returns to number
 * entry, and hand credentials to signInWithCredential. On success, that method passes the typed
 * number to the activity-scoped SignUpViewModel.
 */
package com.syrano.ui.signup

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.activity.OnBackPressedCallback
import androidx.core.content.getSystemService
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.core.ui.utils.CollectionUtils
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskExecutors
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.FirebaseException
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.auth.PhoneAuthProvider.OnVerificationStateChangedCallbacks
import com.syrano.kkemjobs.R
import com.syrano.ui.MainActivity
import com.syrano.ui.channel.ChannelActivity
import kotlinx.android.synthetic.main.fragment_sign_in.*
import timber.log.Timber
import java.util.concurrent.TimeUnit

class SignInFragment : Fragment() {

    /**
     * Obtained from the activity's ViewModelProvider in onCreate, so any fragment of the same
     * activity that asks that provider gets this same instance.
     */
    lateinit var signUpViewModel: SignUpViewModel
    lateinit var firebaseAuth: FirebaseAuth

    private val args: SignInFragmentArgs by navArgs()

    /**
     * False while a number is being entered; onCodeSent sets it and showNumberInput clears it. It
     * chooses the branch of the sign-in click and, when true, keeps the button enabled whatever
     * the phone field holds.
     */
    var codeSent: Boolean = false

    /**
     * Created in onViewCreated and started only by onCodeSent; both onDestroyView and onDetach
     * cancel it.
     */
    lateinit var countDownTimer: CountDownTimer

    /**
     * Token from the last onCodeSent, passed to the next verification request so a repeat request
     * for a number resends the code.
     */
    var resendToken: PhoneAuthProvider.ForceResendingToken? = null

    /**
     * Empty until onCodeSent fills it, and emptied again by the edit-number click; the verify
     * branch refuses to build a credential while it is empty.
     */
    private var verificationId: String = ""
    /**
     * The number as typed, without the country code; set when a code is requested, restored by the
     * edit-number click, and stored in the view model after a successful sign-in.
     */
    private var phoneNumber: String = ""

    /**
     * Leaves the button text unchanged, so its caller decides whether it reads "Verify".
     */
    private fun showCodeInput() {
        progressBar.visibility = View.GONE
        grpCode.visibility = View.VISIBLE
        grpNumber.visibility = View.GONE
        btnSignIn.visibility = View.VISIBLE
    }

    private fun showNumberInput() {
        grpNumber.visibility = View.VISIBLE
        grpCode.visibility = View.GONE
        btnSignIn.text = "Send OTP"
        codeSent = false
    }

    /**
     * Hides the button too, so no second request or verify can be started while one is pending.
     */
    private fun showProgress() {
        progressBar.visibility = View.VISIBLE
        grpCode.visibility = View.GONE
        grpNumber.visibility = View.GONE
        btnSignIn.visibility = View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops a running countdown so its onFinish does not fire after the view is gone.
        countDownTimer.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showNumberInput()
        // Sixty seconds matches the timeout given to verifyPhoneNumber; ticks are ignored and only
        // onFinish acts, sending the user back to number entry.
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                // Synthetic view references become null once the fragment's view is destroyed, so
                // this guards against a late finish.
                if (edt_otp_1 != null) {
                    showNumberInput()
                }
            }
        }
        // Each watcher moves focus to the next field once its own field holds one character; the
        // sixth field has no next field.
        edt_otp_1.addTextChangedListener(OtpTextWatcher(edt_otp_1, edt_otp_2))
        edt_otp_2.addTextChangedListener(OtpTextWatcher(edt_otp_2, edt_otp_3))
        edt_otp_3.addTextChangedListener(OtpTextWatcher(edt_otp_3, edt_otp_4))
        edt_otp_4.addTextChangedListener(OtpTextWatcher(edt_otp_4, edt_otp_5))
        edt_otp_5.addTextChangedListener(OtpTextWatcher(edt_otp_5, edt_otp_6))
        edt_otp_6.addTextChangedListener(OtpTextWatcher(edt_otp_6, null))

        // Each listener steps backward on backspace; the first field has no previous field.
        edt_otp_1.setOnKeyListener(OtpKeyListener(edt_otp_1, null))
        edt_otp_2.setOnKeyListener(OtpKeyListener(edt_otp_2, edt_otp_1))
        edt_otp_3.setOnKeyListener(OtpKeyListener(edt_otp_3, edt_otp_2))
        edt_otp_4.setOnKeyListener(OtpKeyListener(edt_otp_4, edt_otp_3))
        edt_otp_5.setOnKeyListener(OtpKeyListener(edt_otp_5, edt_otp_4))
        edt_otp_6.setOnKeyListener(OtpKeyListener(edt_otp_6, edt_otp_5))

        // All six fields share one menu listener that adds a Paste entry spreading the clipboard
        // over the fields.
        edt_otp_1.setOnCreateContextMenuListener(contextMenuListener)
        edt_otp_2.setOnCreateContextMenuListener(contextMenuListener)
        edt_otp_3.setOnCreateContextMenuListener(contextMenuListener)
        edt_otp_4.setOnCreateContextMenuListener(contextMenuListener)
        edt_otp_5.setOnCreateContextMenuListener(contextMenuListener)
        edt_otp_6.setOnCreateContextMenuListener(contextMenuListener)

        txt_welcome.text = getString(R.string.welcome_to_app, getString(R.string.app_name))

        edtPhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                Timber.d("OnTextChangedListener:$s")
                // In number mode the button is enabled only at the exact length, after spaces are
                // removed: with a two-digit country code, "98765 43210" strips to 10 characters
                // and enables it, and 9 characters disables it.
                btnSignIn.isEnabled = if (codeSent) true else {
                    s?.toString().orEmpty().replace(" ", "").length == getPhoneNumberLength()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        btnSignIn.setOnClickListener(ClickHandler(0, this))
        btnSkip.setOnClickListener(ClickHandler(1, this))
        txtEditNumber.setOnClickListener(ClickHandler(2, this))
        // The allowed length depends on the country code, so the length filter is rebuilt on every
        // change and once at start.
        countryCodeSelector.setOnCountryChangeListener {
            applyPhoneLengthFilter()
        }
        applyPhoneLengthFilter()
    }

    private fun applyPhoneLengthFilter() {
        // Drops any existing LengthFilter and appends one for the current length, while every
        // other input filter is kept in its original order.
        edtPhone.filters = edtPhone.filters.filterNot { it is InputFilter.LengthFilter }.toMutableList().apply {
            add(InputFilter.LengthFilter(getPhoneNumberLength()))
        }.toTypedArray()
    }

    /**
     * The paste handler reads the first clip item's text and copies at most its first six
     * characters, one per field in order. For example, "1234567" fills fields one to six with 1 to
     * 6, while "12" fills only the first two fields and leaves the rest unchanged.
     */
    private val contextMenuListener = View.OnCreateContextMenuListener { menu, _, _ ->
        val pasteOpt = menu.add("Paste")
        pasteOpt.setOnMenuItemClickListener {
            val clipboard: ClipboardManager? = requireContext().getSystemService()
            clipboard?.let { clip ->
                if (clip.hasPrimaryClip()) {
                    val primaryClip = clip.primaryClip?.getItemAt(0)?.text
                    val pasteText = primaryClip ?: ""
                    val edt = arrayListOf<EditText>()
                    for (i in 0..<if(pasteText.length > 6) 6 else pasteText.length) {
                        with(pasteText[i].toString()) {
                            when (i) {
                                0 -> edt.add(requireView().findViewById(R.id.edt_otp_1))
                                1 -> edt.add(requireView().findViewById(R.id.edt_otp_2))
                                2 -> edt.add(requireView().findViewById(R.id.edt_otp_3))
                                3 -> edt.add(requireView().findViewById(R.id.edt_otp_4))
                                4 -> edt.add(requireView().findViewById(R.id.edt_otp_5))
                                5 -> edt.add(requireView().findViewById(R.id.edt_otp_6))
                            }
                            // Each setText also fires that field's OtpTextWatcher, so focus moves
                            // forward as characters land.
                            edt.last().setText(this)
                        }
                    }
                }
            }
            true
        }
    }

    /**
     * Expects at least six characters; a shorter code throws when indexed.
     */
    private fun fillOtpFields(code: String) {
        edt_otp_1.setText(code[0].toString())
        edt_otp_2.setText(code[1].toString())
        edt_otp_3.setText(code[2].toString())
        edt_otp_4.setText(code[3].toString())
        edt_otp_5.setText(code[4].toString())
        edt_otp_6.setText(code[5].toString())
    }

    private val phoneAuthCallbacks = object : OnVerificationStateChangedCallbacks() {
        // Each callback is dropped once the screen has been left: its view is gone then.
        override fun onVerificationCompleted(credential: PhoneAuthCredential) {
            if (view == null) return
            // The credential's SMS code can be null, in which case no fields are filled, but the
            // credential is still used to sign in.
            credential.smsCode?.let {
                fillOtpFields(it)
            }
            showProgress()
            signInWithCredential(credential)
        }

        override fun onVerificationFailed(e: FirebaseException) {
            if (view == null) return
            CollectionUtils.showToast(requireContext(), e.localizedMessage.orEmpty())
            // showCodeInput hides the progress bar and shows the button, and showNumberInput then
            // swaps back to the number group and clears codeSent, so the user can request again.
            showCodeInput()
            showNumberInput()

        }

        override fun onCodeSent(
            receivedVerficationId: String,
            forceResendingToken: PhoneAuthProvider.ForceResendingToken
        ) {
            Timber.d("CodeSent:$receivedVerficationId")
            if (view == null) return
            // The id and token must be stored before the button switches to verify mode, because
            // the verify click reads verificationId.
            verificationId = receivedVerficationId
            resendToken = forceResendingToken
            showCodeInput()
            btnSignIn.text = "Verify"
            codeSent = true
            // Starts the 60-second window; when it runs out, the screen returns to number entry.
            countDownTimer.start()
        }

        override fun onCodeAutoRetrievalTimeOut(verficationId: String) {
            super.onCodeAutoRetrievalTimeOut(verficationId)
        }
    }

    /**
     * kind selects the action: 0 is the sign-in button, 1 is the skip button and 2 is the
     * edit-number text. Any other value throws.
     */
    private inner class ClickHandler(
        private val kind: Int,
        private val owner: SignInFragment,
    ): View.OnClickListener {
        override fun onClick(v: View) {
            when(kind) {
                0 -> {
                    CollectionUtils.hideKeyboard(owner)
                    with(owner) {
                        // Send branch: the full number is the selected code with a plus sign
                        // followed by the typed digits, such as "+91" plus "9876543210".
                        if (!codeSent) {
                            signUpViewModel.setCountryCode(countryCodeSelector.selectedCountryNameCode)
                            // Posted rather than set, so the value reaches observers on the main
                            // thread even if posted from elsewhere.
                            signUpViewModel.countryIndex.postValue(-1)
                            phoneNumber = edtPhone.text.toString()
                            Timber.d("phoneNumber:${countryCodeSelector.selectedCountryCodeWithPlus}$phoneNumber")
                            (countryCodeSelector.selectedCountryCodeWithPlus + phoneNumber)
                                .let {
                                    val optionsBuilder = PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance())
                                        .setPhoneNumber(it)
                                        .setTimeout(60L, TimeUnit.SECONDS)
                                        .setActivity(requireActivity())
                                        .setCallbacks(phoneAuthCallbacks)
                                    // The token is present only after an earlier onCodeSent, so
                                    // the first request goes without it.
                                    resendToken?.let { token ->
                                        optionsBuilder.setForceResendingToken(token)
                                    }
                                    PhoneAuthProvider.verifyPhoneNumber(optionsBuilder.build())
                                    showProgress()
                                }
                        } else {
                            // Empty fields add nothing, so an incomplete entry yields a code
                            // shorter than six characters.
                            val mCode = requireView().findViewById<EditText>(R.id.edt_otp_1).text.toString()
                                .plus(requireView().findViewById<EditText>(R.id.edt_otp_2).text.toString())
                                .plus(requireView().findViewById<EditText>(R.id.edt_otp_3).text.toString())
                                .plus(requireView().findViewById<EditText>(R.id.edt_otp_4).text.toString())
                                .plus(requireView().findViewById<EditText>(R.id.edt_otp_5).text.toString())
                                .plus(requireView().findViewById<EditText>(R.id.edt_otp_6).text.toString())
                            if (verificationId.isNotEmpty()) {
                                showProgress()
                                val credential = PhoneAuthProvider.getCredential(verificationId, mCode)
                                signInWithCredential(credential)
                            } else {
                                // Reached when a code is submitted before onCodeSent has delivered
                                // an id, or after the number was edited.
                                CollectionUtils.showToast(requireContext(), "Verification Code Sending...")
                                Timber.e("verifyCode:verficationCode is Empty")
                            }
                        }
                    }
                }

                1 -> {
                    owner.findNavController().navigateUp()
                }

                // Returns to number entry with the earlier number restored. Clearing
                // verificationId makes a code entered before the next onCodeSent get refused,
                // while resendToken is kept for the next request.
                2 -> {
                    owner.showNumberInput()
                    requireView()
                        .findViewById<TextInputEditText>(R.id.edtPhone)
                        .setText(owner.phoneNumber)
                    owner.verificationId = ""
                }

                else -> throw IllegalStateException()
            }
        }
    }

    private fun signInWithCredential(credential: PhoneAuthCredential) {
        firebaseAuth.signInWithCredential(credential)
            .addOnCompleteListener(TaskExecutors.MAIN_THREAD, object : OnCompleteListener<AuthResult> {
                override fun onComplete(task: Task<AuthResult>) {
                    // The screen may have been left while signing in: its view is gone then.
                    if (this@SignInFragment.view == null) return
                    if (task.isSuccessful) {
                        // The observation below is bound to viewLifecycleOwner, so it ends when
                        // this view is destroyed.
                        signUpViewModel.setPhone(this@SignInFragment.phoneNumber)
                        signUpViewModel.nextPage.observe(viewLifecycleOwner, Observer {
                        })
                    } else {
                        // On failure the code fields and button reappear, so the user can correct
                        // the code and retry.
                        showCodeInput()
                        Timber.e(task.exception?.localizedMessage)
                        Timber.e(task.exception?.cause)
                    }
                }
            })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The callback is tied to this fragment's lifecycle and finishes the whole activity
        // instead of popping the navigation stack.
        val backCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                activity?.supportFinishAfterTransition()
                Timber.e("HERE:::")
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(this, backCallback)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Casting to MainActivity means the fragment must be hosted by that activity whenever
        // isLoggedIn is false.
        if (!args.isLoggedIn) {
            (activity as MainActivity).setDrawerLocked(false)
            (activity as MainActivity).getBottomNav().visibility =
                View.GONE
        }
        signUpViewModel = ViewModelProvider(requireActivity()).get(SignUpViewModel::class.java)
        firebaseAuth = FirebaseAuth.getInstance()
        // Without this call, onCreateOptionsMenu would not be invoked for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_signup, menu)
        val skipItem = menu.findItem(R.id.action_skip)
        // The skip action is offered only when the navigation argument says the user is logged in.
        skipItem.isVisible = args.isLoggedIn
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_sign_in, container, false)

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_skip) {
            // Skip opens ChannelActivity flagged as a first visit and finishes the current
            // activity; the superclass result is still returned.
            val intent = Intent(requireActivity(), ChannelActivity::class.java)
            intent.putExtra("isFirstTime", true)
            startActivity(intent)
            activity?.finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Only fields one to five advance focus; the sixth matches no branch, so its null next view is
     * never touched.
     */
    class OtpTextWatcher(private val currentView: View, private val nextView: View?) : TextWatcher {

        override fun beforeTextChanged(arg0: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(arg0: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(editable: Editable) {
            val text = editable.toString()
            when (currentView.id) {
                R.id.edt_otp_1, R.id.edt_otp_2, R.id.edt_otp_3, R.id.edt_otp_4, R.id.edt_otp_5 -> {
                    // Advances only at exactly one character, so clearing a field or a longer text
                    // leaves focus where it is.
                    if (text.length == 1) {
                        nextView!!.requestFocus()
                    }
                }
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        countDownTimer.cancel()
        // Hides the soft keyboard as the fragment leaves its activity.
        CollectionUtils.hideKeyboard(this)
    }

    class OtpKeyListener(private val currentEditText: EditText, private val previousEditText: EditText?) : View.OnKeyListener {
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
            // Backspace on an empty field clears the previous field and moves focus back to it
            if (event!!.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL && currentEditText.id != R.id.edt_otp_1) {
                // A non-empty field returns false below, so the key goes on to the platform's
                // normal delete of its own character.
                if (currentEditText.text.isEmpty()) {
                    previousEditText!!.setText(null)
                    previousEditText.requestFocus()
                    return true
                }
            }
            return false
        }
    }

    private fun getPhoneNumberLength(): Int {
        val countryCode = countryCodeSelector.selectedCountryCode
        // The fixed total of 12 is split between country code and local number. A two-digit code
        // such as "91" leaves 10 digits, and a three-digit code leaves 9.
        return 12 - countryCode.length
    }
}
