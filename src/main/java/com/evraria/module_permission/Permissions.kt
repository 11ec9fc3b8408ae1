package com.evraria.module_permission

import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.hjq.permissions.XXPermissions
import java.util.concurrent.atomic.AtomicInteger

private val nextKey = AtomicInteger()

/**
 * Runs job once every permission asked for is granted: at once when they already are, otherwise
 * after the system request grants them all. Each pair is (permission, why it is asked for); the
 * first non-empty explanation is shown with the request.
 */
fun requestPermission(activity: FragmentActivity, permissions: MutableList<Pair<String, String>>, job: () -> Unit) {
    val names = permissions.map { it.first }
    if (XXPermissions.isGranted(activity, names)) {
        job()
        return
    }
    permissions.firstOrNull { it.second.isNotEmpty() }?.let {
        Toast.makeText(activity, it.second, Toast.LENGTH_LONG).show()
    }
    val contract = ActivityResultContracts.RequestMultiplePermissions()
    var launcher: ActivityResultLauncher<Array<String>>? = null
    launcher = activity.activityResultRegistry.register("permission#" + nextKey.getAndIncrement(), contract) {
        launcher?.unregister()
        if (XXPermissions.isGranted(activity, names)) job()
    }
    launcher.launch(names.toTypedArray())
}

fun requestPermission(fragment: Fragment, permissions: MutableList<Pair<String, String>>, job: () -> Unit) {
    requestPermission(fragment.requireActivity(), permissions, job)
}

@JvmName("requestPermissionOf")
fun FragmentActivity.requestPermission(permissions: MutableList<Pair<String, String>>, job: () -> Unit) {
    requestPermission(this, permissions, job)
}

@JvmName("requestPermissionOf")
fun Fragment.requestPermission(permissions: MutableList<Pair<String, String>>, job: () -> Unit) {
    requestPermission(this, permissions, job)
}

/** As above, with explanation shown while the request is made. */
fun FragmentActivity.requestPermission(
    permissions: MutableList<Pair<String, String>>,
    explanation: String,
    job: () -> Unit
) {
    requestPermission(this, permissions.map { it.first to explanation }.toMutableList(), job)
}
