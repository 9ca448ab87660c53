/*
 * Hosts one fragment container driven by a tab group, so checking a tab replaces the container's
 * fragment with the home, menu or status fragment. Location reporting starts on either of two
 * paths, at once when fine location is already granted or later from the permission answer, and
 * both meet in startLocationReport.
 */
package com.alnevel.spirit

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.widget.RadioGroup

/**
 * The app's start: hosts the home, menu and status tabs in one container and switches between them.
 * Once the location permission is granted it starts the per-fix location report (LocationTracker mode 0).
 */
class LauncherActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.launcher)
        supportActionBar!!.hide()
        findViewById<RadioGroup>(R.id.tabs).setOnCheckedChangeListener { _, checkedId ->
            replaceFragment(1, R.id.container, when (checkedId) {
                R.id.tab_menu -> SpiritMenuFragment()
                R.id.tab_status -> StatusFragment()
                else -> HomeFragment()
            })
        }
        // Only on a fresh start; after recreation the fragment manager brings back the fragment
        // that was shown, and adding HomeFragment here would replace it.
        if (savedInstanceState == null) {
            replaceFragment(0, R.id.container, HomeFragment())
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocationReport()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result means the request was cancelled, and then nothing starts; the request
        // code is not checked, and the request above uses 1.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocationReport()
        }
    }

    private fun startLocationReport() {
        // 60 * 1000L is 60 000 ms, one minute; the activity is passed twice, once as the context.
        LocationTracker(this, this).startUpdates(60 * 1000L, 0f)
    }
}
