package com.syrano.ui.home

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.syrano.kkemjobs.R
import com.syrano.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import stubserver.StubServer
import testutil.TestServer
import testutil.idleUntil

@RunWith(AndroidJUnit4::class)
class HomeFragmentTest {
    private lateinit var server: StubServer

    @After
    fun tearDown() = TestServer.stop(server)

    @Test
    fun smoke() {
        server = TestServer.start()
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("AppPreference", 0).edit()
            .putStringSet("channels", setOf("1", "2", "3")).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val recycler = activity.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("rows") { recycler.adapter?.itemCount == 6 }
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment
        assertTrue(fragment is HomeFragment)
        assertEquals(R.id.navigation_home, activity.navController!!.currentDestination!!.id)
        println("children " + recycler.childCount)
    }
}
