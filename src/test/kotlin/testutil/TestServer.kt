/*
 * Gives each test its own local HTTP server on a fresh copy of the data file, together with
 * helpers that drive Robolectric's paused main looper. `start` resets a cached ViewModel factory,
 * applies the test's edits to the parsed data, writes them to a temp file, serves that file and
 * publishes the address through a system property. `stop` undoes each of those steps and also
 * resets the Room database. `idleUntil` and `tap` let tests wait on background work and send real
 * touches.
 */
package testutil

import androidx.lifecycle.ViewModelProvider
import com.syrano.data.local.AppDatabase
import com.syrano.data.remote.ApiClient
import stubserver.StubServer
import java.nio.file.Files
import java.nio.file.Path

/** Runs the server stand-in for a test: start() in @Before, stop() in @After. */
object TestServer {
    /**
     * Serves a temp copy of stubs/server/data.json (first changed by `edit`), and its images, on a free 127.0.0.1 port
     * and points the app's HTTP client at it.
     */
    @Suppress("UNCHECKED_CAST")
    fun start(edit: (MutableMap<String, Any?>) -> Unit = {}): StubServer {
        // lifecycle 2.4 keeps the first Application it saw in a static factory: forget it for this test's
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // The path is relative to the working directory in which the tests run.
        val data = StubServer.Json.parse(Files.readString(Path.of("stubs/server/data.json"))) as MutableMap<String, Any?>
        // Edits are applied to the parsed map before it is written, so the server only ever serves
        // the edited data.
        edit(data)
        // A new temp file per start means the checked-in data file is never changed, even when the
        // server writes updates.
        val file = Files.createTempFile("data", ".json")
        Files.writeString(file, StubServer.Json.write(data, ""))
        // Port 0 lets the system pick a free port. The actual port is then read back from the
        // started server to build the address.
        return StubServer.start(0, file, Path.of("stubs/server/images")).also { System.setProperty(ApiClient.SERVER_PROPERTY, "http://127.0.0.1:${it.port()}") }
    }

    /** Stops the server, forgets the setting and the Room database. */
    fun stop(server: StubServer) {
        server.stop()
        // The temp file is deleted after the server stops, so a running server never loses its
        // file.
        Files.deleteIfExists(server.file)
        System.clearProperty(ApiClient.SERVER_PROPERTY)
        AppDatabase.reset()
    }

    /** The server's data as it is now in its file. */
    @Suppress("UNCHECKED_CAST")
    fun data(server: StubServer) = StubServer.Json.parse(Files.readString(server.file)) as Map<String, Any?>
}

/** Runs the main looper until `done`, while the server, OkHttp and Room work on their own threads. */
fun idleUntil(what: String, timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        // Runs only tasks that are already due and does not move the clock, so timed events do not
        // fire while waiting.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** A tap as a user makes it: a touch down and up at the middle of `view`, dispatched to its window. */
fun tap(view: android.view.View) {
    // Finds the view's top-left corner in window coordinates, because the events go to the root
    // view.
    val at = IntArray(2).also { view.getLocationInWindow(it) }
    for (action in listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP))
        // Sent through the root view, so parents can intercept as they would on a device. A view
        // at (100, 40) of size 200×60 gets both events at (200, 70).
        view.rootView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0))
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
}
