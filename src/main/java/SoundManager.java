/*
 * Plays short sounds and a looping MIDI tune through MIDP Player objects. Only one sound player is
 * kept loaded: startSound releases the previous sound and loads a new one whenever a different
 * index is asked for. Tunes use a separate player, and starting a tune stops every sound first.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

final class SoundManager
{
	SoundResources resources;
	private Player[] players;
	private Player tunePlayer;
	private boolean soundEnabled = true;
	private boolean musicEnabled = true;
	/**
	 * Index of the loaded sound; it is static, so all instances share it.
	 */
	public static int currentSound = -1; //-1 = nothing

	SoundManager() {
		players = new Player[16];
		
	}

	public final void setResources(SoundResources res)
	{
		resources = res;

	}

	public final void prefetch()
	{
		stopAll();

	}

	/**
	 * Picks the MIME type from the file extension; any other extension leaves the slot null, which
	 * startSound then treats as silence.
	 */
	private void loadSound(int index)
	{
		String soundPath = SoundResources.getSoundPath(index);
        try {
			InputStream input = getClass().getResourceAsStream(soundPath);			
			if (soundPath.endsWith(".wav")) {
				players[index] = Manager.createPlayer(input, "audio/x-wav");
				players[index].realize();
			} else if (soundPath.endsWith(".amr")) {
				players[index] = Manager.createPlayer(input, "audio/amr");
				players[index].realize();
			} else if (soundPath.endsWith(".mid")) {
				players[index] = Manager.createPlayer(input, "audio/midi");
				players[index].realize();
			}
		} catch (Exception e) {
			System.out.println("Failed to load: " + soundPath + " - " + e);
		}
    }

	public final void setSoundEnabled(boolean enabled)
	{
		stopAll();
		soundEnabled = enabled;

	}

	public final void setMusicEnabled(boolean enabled)
	{
		stopTune();
		musicEnabled = enabled;

	}

	public final void play(int soundID)
	{
		startSound(soundID);

	}

    private void startSound(int soundIndex)
	{
        if (!soundEnabled)
            return;

		if(soundIndex==-1)
			return;
        try {
			// A repeated index skips loading and calls start on the player already in its slot.
			if (currentSound != soundIndex) {
				if (currentSound >= 0)
					releaseSound(currentSound);
                currentSound = -1;
                loadSound(soundIndex);
            }
			if (players[soundIndex] == null)
                return;
			System.out.println("Here 1");
			players[soundIndex].start();
			currentSound = soundIndex;
		} catch (Exception e) {
			System.out.println("playSound(" + soundIndex + ") error: " + e);
		}
    }

    private void releaseSound(int index)
	{
        if (index == -1)
            return;
        if (players[index] == null)
            return;
        try {
			players[index].stop();
			players[index].close();
			players[index] = null;
            currentSound = -1;
		} catch (Exception e) {	}
    }

	public final void stopAll()
	{
		// Covers slots 0 to 15 of the array, which is the range sound indices must stay in.
		for (int i = 0; i < 16; i++)
		{
			releaseSound(i);

		}

	}

	public final void playTune(int index, int count)
	{
		System.out.println("playTune(" + index + ")");
		if (!musicEnabled || index == -1)
		{
			System.out.println("no sound available");
			return;

		}

		if (index >= SoundResources.getTuneCount())
		{
			System.out.println("no tune");
			return;

		}

		stopAll();
		stopTune();
		String tunePath = SoundResources.getTunePath(index);
		try {
			if (tunePath != "") {
				tunePlayer = Manager.createPlayer(getClass().getResourceAsStream(tunePath), "audio/midi");
				tunePlayer.realize();
				// count goes straight to setLoopCount, where -1 means loop without end.
				tunePlayer.setLoopCount(count);
				tunePlayer.start();
			}
		} catch (Exception e) { }
    }

	public final void stopTune()
	{
		if (tunePlayer != null)
		{
			try {
				tunePlayer.stop();
				tunePlayer.close();
			} catch (Exception e) { }
			tunePlayer = null;
		}

	}
}
