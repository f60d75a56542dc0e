// Stand-in for the RateBottomSheet library's RateBottomSheetManager (com.mikhaellopez.ratebottomsheet), not the real
// library: it counts launches and install days in a preferences file of its own.
package com.mikhaellopez.ratebottomsheet

import android.content.Context
import java.util.concurrent.TimeUnit

class RateBottomSheetManager(context: Context) {

    private val prefs = context.getSharedPreferences("rate_bottom_sheet", Context.MODE_PRIVATE)

    fun setInstallDays(days: Int) = apply { settings.installDays = days }
    fun setLaunchTimes(times: Int) = apply { settings.launchTimes = times }

    /** Days to wait after "Later" before asking again. */
    fun setRemindInterval(days: Int) = apply { settings.remindInterval = days }

    /** Ask "Do you like the app?" before asking for a rating. */
    fun setShowAskBottomSheet(show: Boolean) = apply { settings.showAsk = show }
    fun setShowLaterButton(show: Boolean) = apply { settings.showLater = show }
    fun setShowCloseButtonIcon(show: Boolean) = apply { settings.showClose = show }

    /** Show the sheet on every check, whatever the counts. */
    fun setDebugForceOpen(force: Boolean) = apply { settings.debugForceOpen = force }

    /** Counts a launch; the first one also stores the install date. */
    fun monitor() {
        prefs.edit()
            .putLong(INSTALL_DATE, prefs.getLong(INSTALL_DATE, System.currentTimeMillis()))
            .putInt(LAUNCH_TIMES, prefs.getInt(LAUNCH_TIMES, 0) + 1)
            .apply()
    }

    internal fun meetsConditions(): Boolean {
        val now = System.currentTimeMillis()
        val remindDate = prefs.getLong(REMIND_DATE, 0L)
        return settings.debugForceOpen || (prefs.getBoolean(AGREE_SHOW, true) &&
                prefs.getInt(LAUNCH_TIMES, 0) >= settings.launchTimes &&
                now - prefs.getLong(INSTALL_DATE, now) >= TimeUnit.DAYS.toMillis(settings.installDays.toLong()) &&
                (remindDate == 0L || now - remindDate >= TimeUnit.DAYS.toMillis(settings.remindInterval.toLong())))
    }

    /** "Later": ask again once the remind interval has passed. */
    internal fun remindLater() = prefs.edit().putLong(REMIND_DATE, System.currentTimeMillis()).apply()

    /** Rated or refused: never ask again. */
    internal fun neverAgain() = prefs.edit().putBoolean(AGREE_SHOW, false).apply()

    internal class Settings(
        var installDays: Int = 0,
        var launchTimes: Int = 0,
        var remindInterval: Int = 1,
        var showAsk: Boolean = true,
        var showLater: Boolean = true,
        var showClose: Boolean = true,
        var debugForceOpen: Boolean = false,
    )

    internal companion object {
        private const val INSTALL_DATE = "install_date"
        private const val LAUNCH_TIMES = "launch_times"
        private const val REMIND_DATE = "remind_date"
        private const val AGREE_SHOW = "agree_show"

        /** What the app set last; the sheet reads it. */
        val settings = Settings()
    }
}
