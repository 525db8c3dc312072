/*
 * Feeds sensor samples through the shadow SensorManager to a DeviceOrientation with handle 7, then
 * reads the angles it reports from the logged nativeUpdateOrientation calls. Each reported angle
 * moves a fifth of the way toward the new reading. A steady yaw of YAW therefore reports 0.2, 0.36
 * and 0.488 times YAW on successive updates.
 */
package com.galvarex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Surface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import engine.EngineLog;

@RunWith(RobolectricTestRunner.class)
public class DeviceOrientationTest {
    static final float YAW = (float) Math.PI / 2; // flat, top edge to the east
    ActivityController<SIFActivity> app;
    ShadowSensorManager sensors;

    @Before
    public void start() throws Exception {
        app = App.launch();
        sensors = shadowOf((SensorManager) app.get().getSystemService(Context.SENSOR_SERVICE));
        // The three sensors are added before any registerListeners call, so there is something to
        // register against.
        for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GRAVITY}) {
            sensors.addSensor(ShadowSensor.newInstance(type));
        }
    }

    void send(int type, float... values) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(type)).setValues(values).build());
    }

    /** The next orientation update's yaw, pitch and roll. */
    static float[] update() {
        String call = EngineLog.await("nativeUpdateOrientation(7, ", 5000);
        EngineLog.clear();
        // Keeps only digits, points, commas, E and minus, then splits. "nativeUpdateOrientation(7,
        // 1.2E-5, 0.0, 0.0)" becomes 7, 1.2E-5, 0.0, 0.0, and args[0] is the handle.
        String[] args = call.replaceAll("[^0-9.,E-]", "").split(",");
        return new float[] {Float.parseFloat(args[1]), Float.parseFloat(args[2]), Float.parseFloat(args[3])};
    }

    @Test
    public void samplesGiveSmoothedAnglesWhileRegistered() {
        DeviceOrientation orientation = new DeviceOrientation(7);
        orientation.registerListeners();
        send(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.8f);
        send(Sensor.TYPE_MAGNETIC_FIELD, -20, 0, -40);
        assertArrayEquals(new float[] {0.2f * YAW, 0, 0}, update(), 1e-4f);
        send(Sensor.TYPE_MAGNETIC_FIELD, -20, 0, -40);
        // 0.36 = 0.2 + 0.2 × (1 − 0.2): the second sample closes a fifth of the remaining gap.
        assertArrayEquals(new float[] {0.36f * YAW, 0, 0}, update(), 1e-4f);

        // Pause drops the listener and resume restores it, but only while it is registered. After
        // unregisterListeners a resume adds nothing, and destroy drops it as well.
        app.pause();
        assertFalse(sensors.hasListener(orientation));
        app.resume();
        assertTrue(sensors.hasListener(orientation));
        orientation.unregisterListeners();
        app.pause().resume();
        assertFalse(sensors.hasListener(orientation));
        orientation.registerListeners();
        app.destroy();
        assertFalse(sensors.hasListener(orientation));
    }

    @Test
    public void gravityOverAccelerometerAndRotationAtRegistration() {
        DeviceOrientation orientation = new DeviceOrientation(7);
        orientation.registerListeners();
        send(Sensor.TYPE_MAGNETIC_FIELD, -20, 0, -40); // no accelerometer reading yet
        send(Sensor.TYPE_ACCELEROMETER, 0, 0, 0);
        send(Sensor.TYPE_MAGNETIC_FIELD, -20, 0, -40); // unusable: no rotation matrix
        send(Sensor.TYPE_GRAVITY, 0, 0, 9.8f);
        send(Sensor.TYPE_ACCELEROMETER, 0, 0, 0); // ignored once gravity came
        send(Sensor.TYPE_MAGNETIC_FIELD, -20, 0, -40);
        // The first update here comes only from the last magnetic sample, paired with gravity, so
        // it is again 0.2 × YAW.
        assertArrayEquals(new float[] {0.2f * YAW, 0, 0}, update(), 1e-4f);

        shadowOf(app.get().getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        send(Sensor.TYPE_MAGNETIC_FIELD, -20, 0, -40); // rotation not read yet
        assertArrayEquals(new float[] {0.36f * YAW, 0, 0}, update(), 1e-4f);
        orientation.registerListeners();
        send(Sensor.TYPE_MAGNETIC_FIELD, -20, 0, -40); // landscape: top edge to the north
        // With ROTATION_270 read at registration the target yaw is 0, so the update is 0.36 + 0.2
        // × (0 − 0.36) = 0.288.
        assertArrayEquals(new float[] {0.288f * YAW, 0, 0}, update(), 1e-4f);
    }
}
