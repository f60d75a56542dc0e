/*
 * Drives the phone sign-in screen through Robolectric against a local test server and checks each
 * visible step. The screen goes from number entry, through sending the code, to six one-digit code
 * boxes, and then to a signed-in state saved in shared preferences. The field `f` always holds the
 * SignInFragment being driven, and the helpers `send`, `enter` and `showsCodeInput` all act on it,
 * so `f` must be reassigned whenever a new fragment instance appears. Nothing advances unless the
 * main looper is run, so the tests call `idle()` or `idleUntil` after each action that posts work.
 * The last two tests check the screen when it is hosted by SignupActivity and when it is hosted by
 * MainActivity.
 */
package com.syrano.ui.signup

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.ContextMenu
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.fragment.NavHostFragment
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.auth.PhoneAuthProvider
import com.syrano.kkemjobs.R
import com.syrano.ui.MainActivity
import com.syrano.ui.channel.ChannelActivity
import kotlinx.android.synthetic.main.activity_main.drawer_layout
import kotlinx.android.synthetic.main.fragment_sign_in.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import testutil.TestServer
import testutil.idleUntil
import java.time.Duration

@RunWith(AndroidJUnit4::class)
class SignInFragmentTest {
    /**
     * Started fresh for every test in setUp and stopped in tearDown, so no test sees another's
     * server data or Room database.
     */
    private lateinit var server: StubServer
    private lateinit var activity: SignupActivity
    private lateinit var f: SignInFragment

    @Before
    fun setUp() {
        server = TestServer.start()
        // The server must already be running here, because the activity's first requests go to the
        // address that TestServer.start sets.
        activity = Robolectric.buildActivity(SignupActivity::class.java).setup().get()
        // The navigation host only attaches its start fragment once posted work runs, so the
        // looper is idled before the fragment is looked up.
        idle()
        // The sign-in screen is the navigation host's primary fragment, not a direct child of the
        // activity, so the lookup goes through the host's childFragmentManager.
        f = (activity.supportFragmentManager.findFragmentById(R.id.signup_host) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment as SignInFragment
    }

    @After
    fun tearDown() = TestServer.stop(server)

    /**
     * Runs only tasks that are already due on the paused main looper and does not move its clock,
     * so timed events such as the code timeout do not fire here.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Checks the in-flight state (progress bar shown, number group hidden) right after the click
     * and before idling; the send finishes only when `idle()` runs.
     */
    private fun send(number: String) {
        f.edtPhone.setText(number)
        f.btnSignIn.performClick()
        assertEquals(View.VISIBLE, f.progressBar.visibility)
        assertEquals(View.GONE, f.grpNumber.visibility)
        idle()
    }

    /**
     * The code must have at least six characters, one per box in order. Setting each box in turn
     * also triggers the focus stepping between boxes.
     */
    private fun enter(code: String) =
        listOf(f.edt_otp_1, f.edt_otp_2, f.edt_otp_3, f.edt_otp_4, f.edt_otp_5, f.edt_otp_6)
            .forEachIndexed { i, edt -> edt.setText(code[i].toString()) }

    /**
     * All five values go into one list so that a failed assertion prints the whole screen state at
     * once. After a code is sent, the same button is relabelled "Verify".
     */
    private fun showsCodeInput() {
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, "Verify"), listOf(f.grpCode.visibility,
            f.grpNumber.visibility, f.progressBar.visibility, f.btnSignIn.visibility, f.btnSignIn.text.toString()))
    }

    @Test
    fun signInEnablesAtTwelveDigitsWithTheCountryCode() {
        assertEquals("Welcome to Job Updates", f.txt_welcome.text.toString())
        // The space-containing input has only nine digits, so with the default +91 code the total
        // stays below twelve.
        f.edtPhone.setText("98470 0000")
        assertFalse(f.btnSignIn.isEnabled)
        f.edtPhone.setText("98470000011")
        // With the two-digit +91 code the field keeps at most ten digits, so the eleventh typed
        // digit is dropped: 2 + 10 = 12.
        assertEquals("9847000001", f.edtPhone.text.toString())
        assertTrue(f.btnSignIn.isEnabled)
        f.countryCodeSelector.setCountryForNameCode("US")
        f.edtPhone.setText("2025550100")
        assertFalse(f.btnSignIn.isEnabled)
        // With the one-digit +1 code the field keeps at most eleven digits: "202555010099" becomes
        // "20255501009", again 1 + 11 = 12 digits.
        f.edtPhone.setText("202555010099")
        assertEquals("20255501009", f.edtPhone.text.toString())
        assertTrue(f.btnSignIn.isEnabled)
    }

    @Test
    fun sendingShowsTheCodeFieldsThatStepAndPaste() {
        send("9847000001")
        // The number the server sees has the selected country code in front of the ten typed
        // digits.
        assertTrue(PhoneAuthProvider.lastCodeSentTo("+919847000001") != null)
        showsCodeInput()
        f.edt_otp_1.setText("1")
        f.edt_otp_2.setText("2")
        // Typing one digit into a box moves focus to the next box, so after filling boxes 1 and 2
        // the focus is on box 3.
        assertTrue(f.edt_otp_3.isFocused)
        // Delete pressed on an empty box clears the previous box and moves focus back to it.
        f.edt_otp_3.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        assertEquals("", f.edt_otp_2.text.toString())
        assertTrue(f.edt_otp_2.isFocused)

        // The clipboard holds seven digits; only the first six fill the boxes, and the seventh is
        // dropped.
        activity.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("sms", "6543210"))
        // Robolectric gives no public way to build a ContextMenu, so the platform's own builder
        // class is created by reflection to hold the edit box's menu items.
        val menu = Class.forName("com.android.internal.view.menu.ContextMenuBuilder")
            .getConstructor(Context::class.java).newInstance(activity) as ContextMenu
        f.edt_otp_4.createContextMenu(menu)
        // Running the item with id 0 must take the clipboard text and spread it across all six
        // boxes, even though the menu was opened on box 4.
        menu.performIdentifierAction(0, 0)
        assertEquals("654321", listOf(f.edt_otp_1, f.edt_otp_2, f.edt_otp_3, f.edt_otp_4, f.edt_otp_5, f.edt_otp_6)
            .joinToString("") { it.text })
        assertTrue(f.edt_otp_6.isFocused)
    }

    @Test
    fun theRightCodeSignsInAndRegistersThePhone() {
        // While `codeSent` is true, a click only shows the "sending" toast and does not start a
        // new send, so the progress bar stays hidden; the flag is reset so the real send below can
        // run.
        f.codeSent = true
        f.btnSignIn.performClick()
        assertEquals("Verification Code Sending...", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, f.progressBar.visibility)
        f.codeSent = false

        send("9847000002")
        val code = PhoneAuthProvider.lastCodeSentTo("+919847000002")!!
        // Builds a wrong code by moving only the first digit up by one, wrapping 9 to 0: "482913"
        // becomes "582913", and "903100" becomes "003100".
        enter(((code[0] - '0' + 1) % 10).toString() + code.drop(1))
        f.btnSignIn.performClick()
        idle()
        // A rejected code leaves the code boxes showing so that the user can try again.
        showsCodeInput()

        enter(code)
        f.btnSignIn.performClick()
        val preferences = activity.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
        // Sign-in and registration run on network and Room threads, so the looper is idled
        // repeatedly until the logged-in flag is written.
        idleUntil("signed in") { preferences.getBoolean("is_logged_in", false) }
        // The stored user id and name are the values that the test server holds for this phone
        // number.
        assertEquals("2" to "Rahul", preferences.getString("user_id_logged", "") to preferences.getString("user_name", ""))
    }

    @Test
    fun editNumberAndTheTimeoutReturnToTheNumber() {
        send("9847000003")
        // Editing the number returns to number entry with the number still filled in and the
        // button labelled "Send OTP" again.
        f.txtEditNumber.performClick()
        assertEquals(listOf(View.VISIBLE, View.GONE, "9847000003", "Send OTP"), listOf(f.grpNumber.visibility,
            f.grpCode.visibility, f.edtPhone.text.toString(), f.btnSignIn.text.toString()))
        f.codeSent = true
        f.btnSignIn.performClick()
        assertEquals("Verification Code Sending...", ShadowToast.getTextOfLatestToast())
        f.codeSent = false

        send("9847000003")
        showsCodeInput()
        // Moving the looper clock forward by 60 seconds lets the code timeout fire, and that
        // timeout switches the screen back to number entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals(View.VISIBLE to View.GONE, f.grpNumber.visibility to f.grpCode.visibility)
    }

    @Test
    fun inSignupActivitySkipOpensChannelsAndBackFinishes() {
        val skip = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_skip)
        assertTrue(skip.isVisible)
        // In SignupActivity, skipping opens the channel screen with a first-time flag and closes
        // the sign-up activity.
        shadowOf(activity).clickMenuItem(R.id.action_skip)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ChannelActivity::class.java.name, started.component!!.className)
        assertTrue(started.getBooleanExtra("isFirstTime", false))
        assertTrue(activity.isFinishing)

        // A second, fresh SignupActivity is used because the first one is already finishing after
        // skip.
        val other = Robolectric.buildActivity(SignupActivity::class.java).setup().get()
        other.onBackPressedDispatcher.onBackPressed()
        assertTrue(other.isFinishing)
    }

    @Test
    fun inTheMainScreenTheBottomBarHidesAndSkipGoesBack() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // In MainActivity, the profile image in the drawer header navigates to the profile
        // destination, and that destination shows the sign-in screen.
        main.getNavView().getHeaderView(0).findViewById<View>(R.id.imageViewProfile).performClick()
        idle()
        assertEquals(R.id.navigation_profile, main.navController!!.currentDestination!!.id)
        assertEquals(View.GONE, main.getBottomNav().visibility)
        // Unlike in SignupActivity, the drawer stays usable and the toolbar's skip item is hidden;
        // the fragment's own skip button is used instead.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, main.drawer_layout.getDrawerLockMode(GravityCompat.START))
        assertFalse(main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_skip).isVisible)
        val signIn = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment as SignInFragment
        // Here skip navigates back to home instead of starting another activity.
        signIn.btnSkip.performClick()
        idle()
        assertEquals(R.id.navigation_home, main.navController!!.currentDestination!!.id)

        // the screen left from the drawer while the code is being sent, then while signing in with it
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager
        fun openSignIn(): SignInFragment {
            main.getNavView().getHeaderView(0).findViewById<View>(R.id.imageViewProfile).performClick()
            idle()
            // Each visit makes a new fragment instance, so it is read again from the host after
            // navigating.
            return host.primaryNavigationFragment as SignInFragment
        }
        fun leave() {
            main.getNavView().menu.performIdentifierAction(R.id.nav_service, 0)
            // Runs the navigation at once, so the old sign-in fragment is gone before the looper
            // delivers the pending send or sign-in results.
            host.executePendingTransactions()
            idle()
            assertEquals(R.id.navigation_service, main.navController!!.currentDestination!!.id)
        }
        // `f` is reassigned because `send` and `enter` act on the field, and the earlier fragment
        // is no longer shown.
        f = openSignIn()
        f.edtPhone.setText("9847000004")
        // The click starts a send that is deliberately not idled, so its result arrives after the
        // screen has been left. The test passes as long as nothing throws.
        f.btnSignIn.performClick()
        leave()
        f = openSignIn()
        send("9847000004")
        enter(PhoneAuthProvider.lastCodeSentTo("+919847000004")!!)
        f.btnSignIn.performClick()
        // Leaves while sign-in with the correct code is still in progress.
        leave()
    }
}
