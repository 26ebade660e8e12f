/*
 * The step counter. Started by MainActivity and each midnight by the walk alarm, it listens to the
 * step-counter sensor (steps since boot) and adds the steps taken since its last reading to today's
 * walk row (DatabaseHelper, TotalSteps = the goal Prefs.stepsCount), then hands today's count to the
 * listener that MainActivity keeps.
 */
package com.fenraria.thirtydayabchallengefree.steps

import android.app.Service
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.IBinder
import com.fenraria.thirtydayabchallengefree.MainActivity
import com.fenraria.thirtydayabchallengefree.database.DatabaseHelper
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class StepService : Service(), SensorEventListener {
    private lateinit var sensorManager: SensorManager
    private lateinit var settings: PedometerSettings
    private lateinit var db: DatabaseHelper
    private var listening = false

    override fun onCreate() {
        super.onCreate()
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        settings = PedometerSettings(getSharedPreferences("pedometer", Context.MODE_PRIVATE))
        db = DatabaseHelper(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)
        if (sensor == null) {
            stopSelf()
            return START_NOT_STICKY
        }
        if (!listening) listening = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)
        return START_STICKY
    }

    override fun onSensorChanged(event: SensorEvent) {
        val counter = event.values[0].toLong()
        val last = settings.lastCounter
        // The sensor starts again from 0 after a reboot.
        val walked = when {
            last < 0 -> 0L
            counter >= last -> counter - last
            else -> counter
        }
        settings.lastCounter = counter
        val today = SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(Date())
        val steps = (db.getAllWalkDataDateWise(today)?.todaySteps?.toLongOrNull() ?: 0L) + walked
        db.insertOrUpdateWalk(today, steps.toString(), Prefs(this).stepsCount)
        MainActivity.updateStepCount?.onStepsChanged(steps.toInt())
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    override fun onDestroy() {
        sensorManager.unregisterListener(this)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
