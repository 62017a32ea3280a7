/**
 * Looks up fixed tune and sound resource paths by index and reports how many tunes exist.
 */
final class SoundResources
{
	public static final String tunePaths[] = {
        "/pool.mid"
    };

    public static final String soundPaths[] = {
       "/pot.mid"
    };

    public static String getSoundPath(int index)
	{
		// With one entry, only index 0 works; other indices throw ArrayIndexOutOfBoundsException.
		return soundPaths[index];
	}

	public static int getTuneCount()
	{
		return tunePaths.length;
	}

	public static String getTunePath(int index)
	{
		return tunePaths[index];
	}
}
