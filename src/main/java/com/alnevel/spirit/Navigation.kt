/*
 * Helpers shared by the screens for starting an activity only when it is not already on top,
 * passing a string array under "param" or an int under "resultCode", returning a boolean result,
 * swapping fragments, reading the app's label and version name, and focusing an EditText. Every
 * launch helper first asks isActivityRunning using the package context, then builds an explicit
 * Intent for the class. The screens read the "param" array back with getStringArrayExtra.
 */
package com.alnevel.spirit

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.widget.EditText

/**
 * Counts an activity as running only when its class name equals the top activity of the first
 * task, so an activity lower in the stack or in another task gives false.
 */
private fun isActivityRunning(context: Context, activityClass: Class<out AppCompatActivity>): Boolean {
    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // From Lollipop on, appTasks lists this app's own tasks; older versions ask getRunningTasks
    // for just the single most recent task.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        val appTasks = activityManager.appTasks
        if (appTasks != null && appTasks.size > 0) {
            val task = appTasks[0]
            val top = task.taskInfo.topActivity
            if (activityClass.name == top.className) return true
        }
    } else {
        val tasks = activityManager.getRunningTasks(1)
        if (tasks != null && tasks.size > 0) {
            val top = tasks[0].topActivity
            if (activityClass.name == top.className) return true
        }
    }
    return false
}

fun Context.startActivityIfNotRunning(packageContext: Context, activityClass: Class<out AppCompatActivity>) {
    // The check and the Intent use packageContext, while the start itself goes through the
    // receiver context.
    if (!isActivityRunning(packageContext, activityClass)) {
        startActivity(Intent(packageContext, activityClass))
    }
}

fun Context.startActivityWithParams(packageContext: Context, activityClass: Class<out AppCompatActivity>, params: Array<String>) {
    if (!isActivityRunning(packageContext, activityClass)) {
        val intent = Intent(packageContext, activityClass)
        // Target screens read this back with getStringArrayExtra("param") and index into it
        // directly, so the array must be as long as the target expects.
        intent.putExtra("param", params)
        startActivity(intent)
    }
}

// The same two launches in the (context, packageContext, class[, params]) form that the screens call.
@JvmName("startActivityIfNotRunningFrom")
fun startActivityIfNotRunning(context: Context, packageContext: Context, activityClass: Class<out AppCompatActivity>) =
    context.startActivityIfNotRunning(packageContext, activityClass)

/**
 * Without these JVM names the top-level functions would compile to the same static signature as
 * the extension functions above, whose receiver becomes the first parameter.
 */
@JvmName("startActivityWithParamsFrom")
fun startActivityWithParams(context: Context, packageContext: Context, activityClass: Class<out AppCompatActivity>, params: Array<String>) =
    context.startActivityWithParams(packageContext, activityClass, params)

/**
 * requestCode comes back in onActivityResult, while resultCode only travels as the "resultCode"
 * extra for the started screen to read.
 */
fun AppCompatActivity.startActivityForResultIfNotRunning(packageContext: Context, activityClass: Class<out AppCompatActivity>, requestCode: Int, resultCode: Int) {
    if (!isActivityRunning(packageContext, activityClass)) {
        val intent = Intent(packageContext, activityClass)
        intent.putExtra("resultCode", resultCode)
        startActivityForResult(intent, requestCode)
    }
}

fun AppCompatActivity.finishWithResult(resultCode: Int, key: String, value: Boolean) {
    val intent = Intent()
    intent.putExtra(key, value)
    // The result is set before finish so that it is delivered to the calling activity.
    setResult(resultCode, intent)
    finish()
}

fun AppCompatActivity.replaceFragment(mode: Int, containerId: Int, fragment: Fragment) {
    val transaction = supportFragmentManager.beginTransaction()
    // Mode 0 adds and mode 1 replaces; any other value commits an empty transaction.
    when (mode) {
        0 -> transaction.add(containerId, fragment)
        1 -> transaction.replace(containerId, fragment)
    }
    transaction.commit()
}

fun Context.getAppName(): String {
    var name = ""
    try {
        val packageManager = applicationContext.packageManager
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        val labelRes = packageInfo.applicationInfo.labelRes
        // The label resource is resolved through this context's resources; when the package lookup
        // fails, the initial empty name is returned.
        name = resources.getString(labelRes)
    } catch (e: PackageManager.NameNotFoundException) {
    }
    return name
}

fun Context.getAppVersion(): String {
    var version = ""
    try {
        val packageManager = applicationContext.packageManager
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        version = packageInfo.versionName
    } catch (e: PackageManager.NameNotFoundException) {
    }
    return version
}

fun EditText.focusEditText() {
    // Both focusable flags are set first because requestFocus has no effect on a view that cannot
    // take focus.
    isFocusable = true
    isFocusableInTouchMode = true
    requestFocus()
}
