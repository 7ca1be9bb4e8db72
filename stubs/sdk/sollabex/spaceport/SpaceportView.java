// Stand-in for the Spaceport animation engine's view: load() reports the scene loaded, then ticks frames while attached.
package sollabex.spaceport;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class SpaceportView extends View
{
	private static final long FRAME_MS = 33;

	private static SpaceportView mInstance = null;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private ISpaceportApp mApp;
	private boolean mLoaded;

	private final Runnable mFrame = new Runnable()
	{
		public void run()
		{
			mApp.onEnterFrame();
			mHandler.postDelayed(this, FRAME_MS);
		}
	};

	private SpaceportView(Context context)
	{
		super(context);
	}

	public static SpaceportView getInstance(Context context)
	{
		if (mInstance == null)
			mInstance = new SpaceportView(context);
		return mInstance;
	}

	public static SpaceportView getInstance()
	{
		return mInstance;
	}

	public static void destroyInstance()
	{
		if (mInstance != null)
		{
			mInstance.mHandler.removeCallbacks(mInstance.mFrame);
			mInstance = null;
		}
	}

	public void setSpaceportApp(ISpaceportApp app)
	{
		mApp = app;
	}

	public void load()
	{
		mLoaded = true;
		mApp.onAnimationLoaded();
		startFrames();
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		startFrames();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		mHandler.removeCallbacks(mFrame);
		super.onDetachedFromWindow();
	}

	private void startFrames()
	{
		mHandler.removeCallbacks(mFrame);
		if (mLoaded && isAttachedToWindow() && mInstance == this)
			mHandler.postDelayed(mFrame, FRAME_MS);
	}
}
