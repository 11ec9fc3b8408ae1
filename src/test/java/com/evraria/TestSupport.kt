package com.evraria

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper, and lets background threads work, until condition holds. */
fun waitFor(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (condition()) return
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        Thread.sleep(20)
    }
}

/** Lays the list out so that its rows exist as views. */
fun RecyclerView.layOut(): RecyclerView {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 20000)
    return this
}

fun RecyclerView.row(position: Int): View = layOut().findViewHolderForAdapterPosition(position)!!.itemView

/** Every view under root, depth first. */
fun View.allViews(): List<View> =
    listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).allViews() } else emptyList()

/** Presses the title bar's right button (select all / clear all). */
fun com.hjq.bar.TitleBar.pressRight() {
    getChildAt(1).performClick()
}

/** The text the title bar shows. */
val com.hjq.bar.TitleBar.shownTitle: String
    get() = (getChildAt(0) as android.widget.TextView).text.toString()

/** Grants permissions and answers the activity's last permission request with the grant. */
fun answerPermissionRequest(activity: android.app.Activity, vararg permissions: String) {
    val shadowActivity = shadowOf(activity)
    val request = shadowActivity.lastRequestedPermission
    // The system's permission screen, started by the request.
    shadowActivity.nextStartedActivity
    shadowOf(activity.application).grantPermissions(*permissions)
    val requested = request.requestedPermissions
    activity.onRequestPermissionsResult(request.requestCode, requested,
        IntArray(requested.size) { android.content.pm.PackageManager.PERMISSION_GRANTED })
}

/** The texts shown under view, in order. */
fun View.texts(): List<String> = allViews().filter { it.isShown }.filterIsInstance<android.widget.TextView>().map { it.text.toString() }
