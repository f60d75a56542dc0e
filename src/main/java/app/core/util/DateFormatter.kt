/*
 * Converts server date-time text to a Date and a Date to display text. A fresh SimpleDateFormat on
 * each call avoids sharing one formatter across threads.
 */
package app.core.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Reads the server's date-times and writes them for the rows. */
object DateFormatter {
    private const val SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss"
    private const val SHOWN_PATTERN = "dd MMM yyyy, hh:mm a"

    @JvmStatic
    fun parse(text: String): Date = SimpleDateFormat(SERVER_PATTERN, Locale.US).parse(text)!!

    @JvmStatic
    fun format(date: Date): String = SimpleDateFormat(SHOWN_PATTERN, Locale.US).format(date)
}
