// Stand-in for the Spaceport engine's host activity: the engine's activity is the one holding its SpaceportView.
package sollabex.spaceport;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

public class SpaceportActivity
{
	public static Context getMyself()
	{
		SpaceportView view = SpaceportView.getInstance();
		return view == null ? null : view.getContext();
	}

	/** Portrait at rotation 0 or 180, or landscape at 90 or 270, means a naturally portrait device. */
	public static boolean isNaturallyPortraitDevice()
	{
		Context context = getMyself();
		int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		boolean upright = rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
		boolean portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		return upright == portrait;
	}
}
