package app.core.ui.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.syrano.data.model.Queue
import com.syrano.data.remote.ApiClient
import okhttp3.Request
import java.io.File
import kotlin.concurrent.thread

/** Small helpers that the screens, adapters and listeners share. */
object CollectionUtils {
    private val youtubeId = Regex("(?:youtu\\.be/|[?&]v=|/embed/|/shorts/)([A-Za-z0-9_-]{11})")

    /** The channel ids picked in ChannelActivity, stored under "channels" in "AppPreference". */
    @JvmStatic
    fun getChannels(context: Context): List<String> =
        context.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
            .getStringSet("channels", emptySet())!!.sorted()

    @JvmStatic
    fun isPackageInstalled(fragment: Fragment, packageName: String, packageManager: PackageManager): Boolean =
        try {
            packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

    /** The YouTube video id of a link, or "" when the link names none. */
    @JvmStatic
    fun sanitize(link: String?): String = link?.let { youtubeId.find(it)?.groupValues?.get(1) } ?: ""

    @JvmStatic
    fun shareQueue(activity: Activity, queue: Queue) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, queue.post_desc)
        activity.startActivity(Intent.createChooser(intent, "Share with"))
    }

    @JvmStatic
    fun shareImage(activity: Activity, queue: Queue) {
        val image = queue.attachments?.firstOrNull { it.type == "image" } ?: return shareQueue(activity, queue)
        shareFile(activity, queue, image.link, "image/*")
    }

    @JvmStatic
    fun shareDocument(activity: Activity, queue: Queue) {
        val document = queue.attachments?.firstOrNull { it.type == "pdf" || it.type == "doc" } ?: return shareQueue(activity, queue)
        shareFile(activity, queue, document.link, if (document.type == "pdf") "application/pdf" else "application/msword")
    }

    /** Downloads the attachment into the cache, then shares it with the post's text. */
    private fun shareFile(activity: Activity, queue: Queue, link: String, mimeType: String) {
        thread {
            val file = File(activity.cacheDir, "shared/" + Uri.parse(link).lastPathSegment)
            try {
                file.parentFile!!.mkdirs()
                // posts name their attachments by path in the app's file storage, as the feed rows load them
                val url = if (link.startsWith("/")) "https://s3.amazonaws.com/media.example/files$link" else link
                ApiClient.okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful) throw java.io.IOException("HTTP " + response.code())
                    file.outputStream().use { response.body()!!.byteStream().copyTo(it) }
                }
            } catch (e: Exception) {
                activity.runOnUiThread { showToast(activity, "Download failed") }
                return@thread
            }
            activity.runOnUiThread {
                val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
                val intent = Intent(Intent.ACTION_SEND).setType(mimeType)
                    .putExtra(Intent.EXTRA_STREAM, uri)
                    .putExtra(Intent.EXTRA_TEXT, queue.post_desc)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                activity.startActivity(Intent.createChooser(intent, "Share with"))
            }
        }
    }

    @JvmStatic
    fun openUrl(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    @JvmStatic
    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun hideKeyboard(fragment: Fragment) {
        val view = fragment.activity?.currentFocus ?: fragment.view ?: return
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun <T> collectionSizeOrDefault(items: Iterable<T>, default: Int): Int =
        if (items is Collection<*>) items.size else default
}
