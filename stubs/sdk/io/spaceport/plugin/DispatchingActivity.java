// Stand-in for the Spaceport engine plug-in's base activity; no registry serves it.
package io.spaceport.plugin;

import android.app.Activity;

public class DispatchingActivity extends Activity {
}
