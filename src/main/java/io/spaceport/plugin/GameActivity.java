/*
 * Abstract base activity that stores the latest created instance statically for getInstance and
 * declares hooks that subclasses must supply.
 */
package io.spaceport.plugin;

import android.os.Bundle;

public abstract class GameActivity extends DispatchingActivity {
    private static GameActivity sInstance;
    
    public static GameActivity getInstance() { return sInstance; }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so getInstance already returns this activity during the
		// superclass's creation.
		sInstance = this;
		super.onCreate(savedInstanceState);
	}

	public abstract String getApplicationName();

    public abstract void queueRunnable(Runnable run);

    public abstract String getDeviceId_2();

}
