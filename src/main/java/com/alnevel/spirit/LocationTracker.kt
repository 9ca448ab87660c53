/*
 * Tracks the device location through LocationManager, using the GPS and network providers, in one
 * of two ways chosen by mode. With mode 0, each fix is handled as one reading: it is compared with
 * the last GPS fix and passed to SpiritNative.jjjj together with the distance from the previous
 * reading. With any other mode, fixes are gathered 3 s apart until ten sufficiently accurate ones
 * exist, and their averages are then broadcast once. The gpsEnabled and networkEnabled flags are
 * set at construction, kept current by the listener's callbacks, and decide which providers the
 * request methods register with.
 */
package com.alnevel.spirit

import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.location.LocationProvider
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.ProgressBar
import android.widget.TextView

/**
 * mode 0 means single-fix handling. progressBar and statusText are touched only in collecting
 * mode, and only when progressBar is non-null.
 */
class LocationTracker (
    private var activity: AppCompatActivity,
    private var context: Context,
    private var mode: Int = 0,
    private var progressBar: ProgressBar? = null,
    private var statusText: TextView? = null
) {
    private var locationManager: LocationManager
    /**
     * Both start at 0.0, so the first single-fix distance is measured from latitude 0, longitude
     * 0.
     */
    private var lastLatitude: Double = 0.0
    private var lastLongitude: Double = 0.0
    /**
     * Set after the first broadcast, so each tracker broadcasts its averages at most once.
     */
    private var dataSent: Boolean = false
    private var networkEnabled = true
    private var gpsEnabled = true
    /**
     * Each entry holds latitude, longitude, altitude, accuracy and a fifth value that is always
     * 0.0.
     */
    private val samples = ArrayList<Array<Double>>()

    /**
     * Removes the listener from every provider it was registered with.
     */
    fun stopUpdates() {
        locationManager.removeUpdates(locationListener)
    }

    /**
     * Reads each provider's current enabled state, which overwrites the true defaults set just
     * above.
     */
    init {
        networkEnabled = true
        gpsEnabled = true
        locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // 判断Gps是否可用
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        // 判断网络是否可用
        networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * One shared listener instance, so removeUpdates(locationListener) cancels the registrations
     * made by all three request methods.
     */
    val locationListener: LocationListener = object : LocationListener {
        override fun onLocationChanged(loc: Location?) {
            if (mode == 0) {
                handleSingleFix(loc)
            } else {
                collectLocation(loc)
            }
        }

        // A provider equal to oooo(9, 54) is checked against GPS, and any other provider against
        // network. The flag is cleared only if the manager confirms the provider is now off.
        override fun onProviderDisabled(provider: String) {
            if (provider == SpiritNative().oooo(9, 54)) {
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    gpsEnabled = false
                }
            } else {
                if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    networkEnabled = false
                }
            }
        }

        // Mirrors onProviderDisabled: the flag is set only if the manager confirms the provider is
        // on.
        override fun onProviderEnabled(provider: String) {
            if (provider == SpiritNative().oooo(9, 54)) {
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    gpsEnabled = true
                }
            } else {
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    networkEnabled = true
                }
            }
        }

        // OUT_OF_SERVICE and TEMPORARILY_UNAVAILABLE clear the flag, while AVAILABLE sets it only
        // when the provider is also enabled. The flags affect later request calls only and do not
        // remove registrations already made.
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
            if (provider == SpiritNative().oooo(9, 54)) {
                when (status) {
                    LocationProvider.OUT_OF_SERVICE -> {
                        gpsEnabled = false
                    }
                    LocationProvider.TEMPORARILY_UNAVAILABLE -> {
                        gpsEnabled = false
                    }
                    LocationProvider.AVAILABLE -> {
                        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            gpsEnabled = true
                        }
                    }
                }
            } else {
                when (status) {
                    LocationProvider.OUT_OF_SERVICE -> {
                        networkEnabled = false
                    }
                    LocationProvider.TEMPORARILY_UNAVAILABLE -> {
                        networkEnabled = false
                    }
                    LocationProvider.AVAILABLE -> {
                        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                            networkEnabled = true
                        }
                    }
                }
            }
        }
    }

    /**
     * When no usable location exists, the code reports -10 through iiii and skips the update.
     */
    private fun handleSingleFix(fix: Location?) {
        val loc = pickBestLocation(fix)
        if (loc == null) {
            SpiritNative().iiii(context, -10)
            return
        }

        val latitude = loc.latitude
        val longitude = loc.longitude
        val accuracy = loc.accuracy
        // Computed before lastLatitude and lastLongitude are overwritten, so it is the distance in
        // metres from the previous reading.
        val distance = distanceTo(lastLatitude, lastLongitude, latitude, longitude)
        var src = loc.provider
        // A provider name equal to oooo(9, 52) is passed on as oooo(9, 53). Every other name is
        // passed unchanged.
        if (src == SpiritNative().oooo(9, 52)) src = SpiritNative().oooo(9, 53)
        lastLatitude = latitude
        lastLongitude = longitude
        SpiritNative().jjjj(
            context,
            activity.application as Global,
            latitude,
            longitude,
            accuracy,
            distance,
            src
        )
    }

    /**
     * Registers the given manager and listener rather than this tracker's own fields, but gates
     * each provider on this tracker's flags.
     */
    fun requestUpdates(locationManager: LocationManager, locationListener: LocationListener, timeBetween: Long, distanceBetween: Float) {
        if (gpsEnabled) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, timeBetween/* 间隔时间(ms) */, distanceBetween, locationListener)
        }
        if (networkEnabled) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, timeBetween/* 间隔时间(ms) */, distanceBetween, locationListener)
        }
    }

    /**
     * Registers the tracker's own listener with each provider whose flag is currently set.
     */
    fun startUpdates(timeBetween: Long, distanceBetween: Float) {
        if (gpsEnabled) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, timeBetween/* 间隔时间(ms) */, distanceBetween, locationListener)
        }
        if (networkEnabled) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, timeBetween/* 间隔时间(ms) */, distanceBetween, locationListener)
        }
    }

    /**
     * A zero interval and zero distance ask for fixes as often as the provider delivers them.
     * collectLocation uses this to restart sampling.
     */
    fun requestUpdatesNow() {
        if (gpsEnabled) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0.toLong(), 0.toFloat(), locationListener)
        }
        if (networkEnabled) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0.toLong(), 0.toFloat(), locationListener)
        }
    }

    /**
     * Location.distanceBetween writes the distance in metres into element 0 of the array, and that
     * value is widened to Double.
     */
    fun distanceTo(latitude1: Double, longitude1: Double, latitude2: Double, longitude2: Double): Double {
        val distance = FloatArray(1)
        Location.distanceBetween(latitude1, longitude1, latitude2, longitude2, distance)
        return distance[0].toDouble()
    }

    /**
     * These read and write helpers only forward to Global with the given code.
     */
    fun readInt(global: Global, code: Int): Int {
        return global.getIntValue(code)
    }

    fun writeInt(global: Global, code: Int, value: Int) {
        global.setIntValue(code, value)
    }

    fun readDouble(global: Global, code: Int): Double {
        return global.getDoubleValue(code)
    }

    fun readBoolean(global: Global, code: Int): Boolean {
        return global.getBoolValue(code)
    }

    fun writeDouble(global: Global, code: Int, value: Double) {
        global.setDoubleValue(code, value)
    }

    fun readString(global: Global, code: Int): String {
        return global.getStringValue(code)
    }

    fun writeString(global: Global, code: Int, value: String) {
        global.setStringValue(code, value)
    }

    private fun showMessage(msg: String) {
        DialogHelper.showTitledMessage(context, 0, msg)
    }

    /**
     * While fewer than 10 samples exist, each non-null fix first shows progress as 10 times the
     * current count (3 samples show 30). The fix is kept only if its accuracy is at most 200.
     * Listening then stops and restarts after 3000 ms, so samples are at least 3 s apart. A fix
     * with accuracy 250 is dropped but still triggers the restart.
     */
    private fun collectLocation(loc: Location?) {
        if (loc != null) {
            if (samples.size < 10) {
                if (progressBar != null) {
                    progressBar!!.progress = 10 * samples.size
                    statusText!!.text = "" + progressBar!!.progress + SpiritNative().oooo(9, 55)
                }
                if (loc.accuracy <= 200) {
                    samples.add(
                        arrayOf(
                            loc.latitude,
                            loc.longitude,
                            loc.altitude,
                            loc.accuracy.toDouble(),
                            0.toDouble()
                        )
                    )
                }
                locationManager.removeUpdates(locationListener)
                android.os.Handler().postDelayed({ requestUpdatesNow() }, 3000)
            } else {
                locationManager.removeUpdates(locationListener)
                if (progressBar != null) {
                    progressBar!!.progress = 10 * samples.size
                    statusText!!.text = "" + progressBar!!.progress + SpiritNative().oooo(9, 55)
                }
                // Fixes can still arrive after this point, and dataSent keeps the broadcast from
                // repeating.
                if (!dataSent) {
                    var lat = 0.0
                    var lng = 0.0
                    var alt = 0.0
                    var acc = 0.0
                    var speed = 0.0
                    for (datum in samples) {
                        lat += datum[0]
                        lng += datum[1]
                        alt += datum[2]
                        acc += datum[3]
                        speed += datum[4]
                    }
                    // Dividing by 10 gives the mean because exactly ten samples exist here. For
                    // example, latitudes summing to 301.5 give 30.15.
                    lat /= 10
                    lng /= 10
                    alt /= 10
                    acc /= 10
                    // The fifth sample value is always 0.0, so the averaged speed is 0.0.
                    speed /= 10

                    val intent = Intent()
                    intent.action = "com.alnevel.spirit.refresh"
                    // mode 1 sends code 200000 and mode 2 sends 200001. Any other non-zero mode
                    // sends no code.
                    if (mode == 1) {
                        intent.putExtra("code", 200000)
                    } else if (mode == 2) {
                        intent.putExtra("code", 200001)
                    }
                    // The array order is latitude, longitude, altitude, accuracy, speed, and
                    // receivers must read it in that order.
                    intent.putExtra(
                        "param",
                        doubleArrayOf(lat, lng, alt, acc, speed)
                    )
                    context.sendBroadcast(intent)
                    dataSent = true
                }
            }
        }
    }

    /**
     * Blocks the calling thread for duration ms and ignores an interrupt.
     */
    private fun pause(duration: Long) {
        try {
            Thread.sleep(duration)
        } catch (e: InterruptedException) {
        }
    }

    /**
     * Chooses between the incoming fix and the last known GPS location. A null fix falls back to a
     * last known location, or to null when none is available.
     */
    private fun pickBestLocation(fix: Location?): Location? {
        var bestLocation: Location? = null
        if (fix == null) {
            if (fix?.provider == SpiritNative().oooo(9, 54)) {
                if (networkEnabled) {
                    bestLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                }
            } else {
                if (gpsEnabled) {
                    bestLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                }
            }
            return bestLocation
        }

        // A fix from the oooo(9, 54) provider is used as it is. So is any fix when GPS is flagged
        // off.
        if (fix.provider == SpiritNative().oooo(9, 54)) return fix
        if (!gpsEnabled) return fix

        val lastGps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        if (lastGps == null) return fix
        // The strictly newer fix wins. For example, a fix at time 5000 beats a GPS fix at 4000,
        // while equal times return lastGps.
        if (fix.time > lastGps.time) return fix // gps 已过期
        return lastGps // gps 未过期
    }
}
