/*
 * Exercises ProfileRepository against the stub server. One part sends a notification token through
 * apiService, with NotificationUpdateObserver storing the answer. The other fetches the signed-in
 * user's profile. updateToken sends a user id and a token, then waits until the observer has
 * stored that token in preferences.
 */
package com.app.data.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.syrano.data.model.Profile
import com.syrano.data.model.RequestUpdateNotification
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import stubserver.StubServer
import testutil.TestServer
import testutil.idleUntil

@RunWith(AndroidJUnit4::class)
class ProfileRepositoryTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val preferences = context.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = TestServer.start()
    }

    @After
    fun tearDown() = TestServer.stop(server)

    private fun updateToken(uid: String, token: String) {
        ProfileRepository(context).apiService
            .updateNotification("https://web.company.example/update_notification", RequestUpdateNotification(uid, token))
            .subscribeWith(NotificationUpdateObserver(preferences, token))
        idleUntil("token stored") { preferences.getString("firebase_instance_id", null) == token }
    }

    @Test
    fun theTokenAndTheUserIdTheServerAnswersAreStored() {
        // Sent with user id 0, the token gets a temp_uid back from the server. That id is stored,
        // and the server records it with the token in its devices list.
        updateToken("0", "token-1")
        val uid = preferences.getString("temp_uid", null)!!
        assertEquals(listOf(mapOf("temp_uid" to uid, "token" to "token-1")), TestServer.data(server)["devices"])
        // a new token under the stored user id keeps that id
        updateToken(uid, "token-2")
        assertEquals(uid, preferences.getString("temp_uid", null))
        assertEquals(listOf(mapOf("temp_uid" to uid, "token" to "token-2")), TestServer.data(server)["devices"])
    }

    @Test
    fun theSignedInUsersProfileIsFetched() {
        preferences.edit().putString("user_id_logged", "1").commit()
        var profile: Profile? = null
        // The forever observer starts the fetch, and the user_id_logged set above picks the
        // profile the server returns.
        ProfileRepository(context).profileLiveData.observeForever { profile = it }
        idleUntil("profile") { profile != null }
        assertEquals("Anu" to "Public", profile!!.name to profile!!.photo_privacy)
    }
}
