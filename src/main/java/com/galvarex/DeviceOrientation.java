package com.galvarex;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Combines magnetometer readings with accelerometer or gravity readings into yaw, pitch and roll.
 * Results go to the native object thiz on the render thread.
 */
public class DeviceOrientation implements SensorEventListener
{        
    private long thiz;  
    private MabActivity activity;
    
    boolean enabled = false;
    
    
    // First, declare the compass variables.
    SensorManager        m_sensorManager;
    float[] m_lastAccels;
    float[] m_lastMagFields;
    boolean m_useGravity = false;

    // we'll set the LPF coefficient to a whopping 0.2
    static final float ALPHA = 0.2f;

    static final float EPSILON = 0.05f;

    /**
     * Holds a Surface.ROTATION_* value.
     */
    private int rotation = 0;
    private float[] m_rotationMatrix = new float[16], m_finalRotationMatrix = new float[16];
    private float[] m_orientation = new float[4];

    // And our original angle value
   float m_lastPitch = 0;
   float m_lastYaw = 0;
   float m_lastRoll = 0;
    
    /**
     * obj is passed back in every nativeUpdateOrientation call. Lifecycle callbacks are registered
     * by method name, so these strings must match the method names below.
     */
    public DeviceOrientation(long obj)
    {        
        thiz = obj;  
        activity = MabActivity.getInstance();
        // Set up our sensor manager and hook into the activity lifecycle callbacks.
        m_sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        
        MabActivity.OnPause.add(this, "onPause");
        MabActivity.OnResume.add(this, "onResume");
        MabActivity.OnDestroy.add(this, "onDestroy");                
    }
    
    void Destroy() 
    {    	
    	// Queued runnables read thiz only when they run, so any that run after this point pass 0.
    	thiz = 0;
    	
    	MabActivity.OnPause.remove(this, "onPause");
        MabActivity.OnResume.remove(this, "onResume");
        MabActivity.OnDestroy.remove(this, "onDestroy");
    	
    	unregisterListeners();
    }

	public void registerListeners() 
    {    	
		// onResume re-registers only while enabled is true; onPause leaves the flag set.
		enabled = true;    
		
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);        
		Display d = wm.getDefaultDisplay();                                  
		
		// The display rotation is read only here. A later screen rotation is picked up only when
		// the listeners are registered again, for example on resume.
		rotation = d.getRotation();               
		
		m_sensorManager.registerListener( this, m_sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME );
    	m_sensorManager.registerListener( this, m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME );                    
    	// Once any gravity event arrives, m_useGravity stays true and accelerometer samples are
    	// ignored from then on.
    	m_sensorManager.registerListener( this, m_sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY), SensorManager.SENSOR_DELAY_GAME );                     	
    }
	
	public void unregisterListeners() 
    {    	
    	m_sensorManager.unregisterListener(this);         
    	enabled = false;
    }


    public void onDestroy()
    {
        m_sensorManager.unregisterListener(this);      
    }

    public void onPause()
    {
        m_sensorManager.unregisterListener(this);    	        
    }

    public void onResume()
    {        
    	if(enabled) 
    	{
    		registerListeners();
    	}
    }	   

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) 
    {             
                
    }
    
   
    @Override
    public void onSensorChanged(SensorEvent e)
    {
        // Dispatch to the handler for this sensor type.
        
        if (e.sensor.getType() == Sensor.TYPE_ACCELEROMETER) 
        {
            accel(e);
        }
        
        if (e.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) 
        {                	            	
            mag(e);
        }
        
        if (e.sensor.getType() == Sensor.TYPE_ORIENTATION) 
        {                	            	
            ori(e);
        }
        if (e.sensor.getType() == Sensor.TYPE_GRAVITY) 
        {                	                	
        	grav(e);
        }
    }

    // Called whenever we've got an updated value off the accelerometer.
    private void accel(SensorEvent event) {

        // We only want to operate when we aren't getting gravity data.
        if(!m_useGravity) {
            // m_lastAccels stays null until the first accelerometer or gravity sample; mag()
            // checks for that.
            if(m_lastAccels == null) m_lastAccels = new float[3];
            System.arraycopy(event.values,0,m_lastAccels,0,3);
            
        }
    }

    // Called whenever we've gotten new mag data.
    private void mag(SensorEvent event) 
    {
        // Copy the event lvalues into our compass field for processing.
        if(m_lastMagFields == null) m_lastMagFields = new float[3];
        System.arraycopy(event.values,0,m_lastMagFields,0,3);

        // If we have a previous accel value, we're good to go.
        if(m_lastAccels != null) 
        {
            computeOrientation();
        }
    }
    
    private void ori(SensorEvent event) 
    {
        // Orientation sensor values are in degrees; convert to radians.
    	m_lastYaw = event.values[0]*0.01745328f;
    	m_lastPitch = event.values[1]*0.01745328f;
    	m_lastRoll = event.values[2]*0.01745328f;
    			
    	activity.runOnRenderThread(new Runnable() { public void run(){ nativeUpdateOrientation(thiz, m_lastYaw, m_lastPitch, m_lastRoll);	}});


    }

    // If we have a gravity sensor, its values replace the accelerometer
    // data for the compass calculations.
    private void grav(SensorEvent e) {
        m_useGravity = true;
        if(m_lastAccels == null)
            m_lastAccels = new float[3];
        System.arraycopy(e.values,0,m_lastAccels,0,3);
        
    }

    // A very simple lowpass filter moving the previous value b
    // towards the new value a, giving a smooth transition.
    private float lowPass(float a, float b) {
        // With ALPHA 0.2, each call closes 20% of the gap: b = 0, a = 1 gives 0.2. Angles do not
        // wrap at ±π, so going from b = 3.1 toward a = -3.1 gives 1.86.
        return b + ALPHA * (a - b );
    }

    // And this bad boy is where we put our filtered values
    // back into our member variable float array
    private void computeOrientation() {
        
        // getRotationMatrix returns false when the readings are unusable; no update is sent then.
        if(SensorManager.getRotationMatrix(m_rotationMatrix,null,m_lastAccels,m_lastMagFields)) 
        {
        	
            // Remaps the axes so they follow the screen rotation captured at registration.
            switch ( rotation )
            {
                case Surface.ROTATION_90:
                    SensorManager.remapCoordinateSystem( m_rotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, m_finalRotationMatrix);
                    SensorManager.getOrientation(m_finalRotationMatrix, m_orientation);
                    // The third value is a raw matrix entry in [-1, 1], not an angle in radians,
                    // and it is what gets smoothed as roll.
                    m_orientation[2] = m_finalRotationMatrix[8]; // theta between X,Y surface
                    break;

                case Surface.ROTATION_270:
                    SensorManager.remapCoordinateSystem( m_rotationMatrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, m_finalRotationMatrix);
                    SensorManager.getOrientation(m_finalRotationMatrix, m_orientation);
                    m_orientation[2] = m_finalRotationMatrix[8]; // theta between X,Y surface
                    break;

                case Surface.ROTATION_180:
                    SensorManager.remapCoordinateSystem( m_rotationMatrix, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, m_finalRotationMatrix);
                    SensorManager.getOrientation(m_finalRotationMatrix, m_orientation);
                    m_orientation[2] = m_finalRotationMatrix[8]; // theta between X,Y surface
                    break;

                default:
                    SensorManager.getOrientation(m_rotationMatrix, m_orientation);
                    m_orientation[2] = m_rotationMatrix[8]; // theta between X,Y surface
                    break;
            }
        	                	
        	// The previous values are read before being overwritten, because each one is the
        	// lowPass starting point.
        	float pitch = m_lastPitch;
            float yaw = m_lastYaw;
            float roll = m_lastRoll;

            m_lastYaw = lowPass(m_orientation[0], yaw);
            m_lastPitch = lowPass(m_orientation[1], pitch);
            m_lastRoll = lowPass(m_orientation[2], roll);
            
            // The runnable reads the fields when it runs, so it may send values from a newer
            // sample.
            activity.runOnRenderThread(new Runnable() { public void run(){ nativeUpdateOrientation(thiz, m_lastYaw, m_lastPitch, m_lastRoll);	}});            
           
        }
            	        
    }
     
    private native void nativeUpdateOrientation(long obj, float yaw, float pitch, float roll);

}
