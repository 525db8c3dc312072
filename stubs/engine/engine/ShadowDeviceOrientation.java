/* Engine stand-in for DeviceOrientation's native methods: records each call in EngineLog. */
package engine;

import com.galvarex.DeviceOrientation;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DeviceOrientation.class)
public class ShadowDeviceOrientation {
    @Implementation
    protected void nativeUpdateOrientation(long obj, float yaw, float pitch, float roll) {
        EngineLog.record("nativeUpdateOrientation", obj, yaw, pitch, roll);
    }
}
