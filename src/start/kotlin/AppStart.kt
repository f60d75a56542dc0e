/*
 * Drives one app start end to end. It seeds the shared preferences, builds MainActivity and waits
 * for the feed's first rows. It then draws the whole window into a bitmap and walks the view tree
 * for the visible texts. NATIVE graphics mode makes drawing produce real pixels. The qualifiers
 * give a 360 by 640 dp screen at xhdpi, which is 720 by 1280 pixels.
 */
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.syrano.kkemjobs.R
import com.syrano.ui.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import testutil.TestServer
import testutil.idleUntil
import java.io.File

/**
 * The app's start under Robolectric (its host here), run by ./start: the server stand-in with its data, the
 * channels picked, MainActivity launched until the home feed shows; writes target/start.png (the screen) and
 * target/start.txt (the texts on it).
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        val server = TestServer.start()
        println("Server stand-in on http://127.0.0.1:${server.port()}")
        // commit writes synchronously, so the channel set is in place before MainActivity is
        // created.
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
            .edit().putStringSet("channels", setOf("1", "2", "3")).commit()
        // setup takes the activity through create, start, resume and becoming visible, so its
        // views are laid out.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val feed = activity.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("the home feed", 30_000) { feed.childCount > 0 }

        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        File("target").mkdirs()
        // PNG is lossless, so the quality of 100 has no effect.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val texts = mutableListOf<String>()
        fun collect(view: View) {
            // Hidden views and their subtrees are skipped. Texts are listed in depth-first tree
            // order, and blank ones are dropped.
            if (!view.isShown) return
            if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
            if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it)) }
        }
        collect(screen)
        File("target/start.txt").writeText(texts.joinToString("\n", postfix = "\n"))
        println("Wrote target/start.png and target/start.txt:\n" + texts.joinToString("\n"))
        TestServer.stop(server)
    }
}
