/*
 * Callbacks for animation load and each frame, plus an asset name.
 */
package sollabex.spaceport;

public interface ISpaceportApp
{
	public void onAnimationLoaded();
	
	public void onEnterFrame();
	
	public String getAssetName();
}
