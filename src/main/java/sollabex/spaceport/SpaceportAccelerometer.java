/*
 * Forwards accelerometer readings to native code. Construction registers the listener at game rate
 * and records it statically. Events pass on only after startup, with axes remapped on landscape
 * devices. Unregister detaches the recorded instance.
 */
package sollabex.spaceport;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

class SpaceportAccelerometer implements SensorEventListener
{
	static private SpaceportAccelerometer mSingleton = null;
	
	private SensorManager sensorManager;
	private Sensor accelerometer;
	
	public SpaceportAccelerometer()
	{
		// A second instance replaces the recorded one, so Unregister then detaches only the newest
		// listener.
		mSingleton = this;
		
		sensorManager = (SensorManager)SpaceportActivity.getMyself().getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorManager.registerListener(this, accelerometer , SensorManager.SENSOR_DELAY_GAME );
	}
	
	public void onAccuracyChanged(Sensor sensor, int accuracy) 
	{
		// nothing to do here
	}
	
	public static void Unregister()
	{
		if (mSingleton != null)
		{
			mSingleton.sensorManager.unregisterListener(mSingleton);
			mSingleton = null;
		}
	}

	public void onSensorChanged(SensorEvent event) 
	{
		// Readings that arrive before startup are dropped.
		if (SpaceportStartup.IsStarted())
		{
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			
			// On other devices the axes are swapped: native x gets device y, and native y gets
			// device x negated.
			if (SpaceportActivity.isNaturallyPortraitDevice())
				SpaceportStartup.nativeAppSetAccelerometer( 
						x,
						y,
						z);
			else
				SpaceportStartup.nativeAppSetAccelerometer( 
						y,
						-x, //flip x axis pointing away from display for landscape games
						z);
		}
	}
}
