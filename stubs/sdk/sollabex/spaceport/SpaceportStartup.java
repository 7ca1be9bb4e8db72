// Stand-in for the Spaceport engine's native entry points: each native call records its last values.
package sollabex.spaceport;

public class SpaceportStartup
{
	public static float[] lastAccelerometer;
	public static Object lastRestartSpeaker;
	public static int lastRestartPosMs;
	public static Object lastMouthSpeaker;
	public static Object lastMouthFrame;

	/** The engine runs while a SpaceportView exists. */
	public static boolean IsStarted()
	{
		return SpaceportView.getInstance() != null;
	}

	public static void nativeAppSetAccelerometer(float x, float y, float z)
	{
		lastAccelerometer = new float[] { x, y, z };
	}

	public static void nativeRestartSpeaker(Object speaker, int posMs)
	{
		lastRestartSpeaker = speaker;
		lastRestartPosMs = posMs;
	}

	public static void nativeAppGotoMouthFrame(Object speaker, Object frame)
	{
		lastMouthSpeaker = speaker;
		lastMouthFrame = frame;
	}
}
