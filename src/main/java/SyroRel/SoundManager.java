/*
 * Plays looping background music and short AMR sound effects through MMAPI players, gated by the
 * AudioFlags switches. Music uses one static player, which playMusic replaces after
 * stopMusicPlayer frees the old one. Effects keep one player per slot, created on first use and
 * reused by rewinding. A shared last-sound record lets a new effect play only once the previous
 * one's listed duration has passed, or if its priority is at least as high. pauseAll and resumeAll
 * mute, stop and restart the players, and playerUpdate tracks device loss through the listener.
 */
package SyroRel;

import java.io.InputStream;

import javax.microedition.lcdui.AlertType;
import javax.microedition.media.Manager;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager implements PlayerListener {
	public static final String[] soundPaths = new String[10];

	private static int lastSoundId;
	private static long lastPlayTime;
	/**
	 * Durations, in milliseconds, and priorities are indexed by sound ID, the same index used by
	 * soundPaths and sfxPlayers.
	 */
	private static final long soundDurations[] = { 1663, 1542, 297, 551, 50, 790, 2147, 3087, 576, 884, 892, 3194,
			1697, 215 };

	private static short soundPriorities[] = { 100, 95, 60, 70, 50, 80, 100, 100, 60, 60, 60, 100, 100, 80 };

	private boolean deviceUnavailable;

	private VolumeControl volumeControl;
	private static javax.microedition.media.Player musicPlayer;
	public javax.microedition.media.Player sfxPlayers[]; /* Sound effects. */
	private int savedVolume;
	private int musicVolume;
	private int sfxVolume;

	public SoundManager() {

		// One player slot per sound path, filled on first use in playSfx.
		sfxPlayers = new javax.microedition.media.Player[soundPaths.length];

		deviceUnavailable = false;
	}

	public final void setMusicVolume(int volume) {
		// The level is applied at once only to a live player; the stored value is used when
		// playMusic starts the next track.
		if (musicPlayer != null && musicPlayer.getState() != javax.microedition.media.Player.CLOSED) {
			volumeControl = (VolumeControl) musicPlayer.getControl("VolumeControl");

			/* To set, use value from 0 is mute - 100. */

			volumeControl.setLevel(volume);
		}
		musicVolume = volume;
	}

	public final void setSfxVolume(int volume) {
		if (sfxPlayers != null) {
			for (int i = 0; i < sfxPlayers.length; i++) {
				if (sfxPlayers[i] != null && sfxPlayers[i].getState() != javax.microedition.media.Player.CLOSED) {
					volumeControl = (VolumeControl) sfxPlayers[i].getControl("VolumeControl");
					volumeControl.setLevel(volume);
				}
			}
		}

		sfxVolume = volume;

	}

	public final int getMusicVolume() {
		return musicVolume;
	}

	public final void releaseMusic() {
		if (musicPlayer != null) {
			if (musicPlayer.getState() != javax.microedition.media.Player.CLOSED) {
				musicPlayer.deallocate();
			}
			musicPlayer.close();
			// Nulling the reference lets playMusic and isMusicPlaying treat music as absent.
			musicPlayer = null;
		}
		volumeControl = null;
	}
	
	public static boolean isMusicPlaying() {
		
		// isMusicPlaying reports false whenever music is switched off, whatever the player's
		// state.
		if (!AudioFlags.musicEnabled) {
			
			return false;
		}
		
		if (musicPlayer != null && musicPlayer.getState() == musicPlayer.STARTED) {
			
			return true;
		}
		
		return false;
	}	

	public final void playMusic(String path) {

		try {
			if (AudioFlags.musicEnabled) {
				stopMusicPlayer();
				InputStream is = getClass().getResourceAsStream(path);
				musicPlayer = Manager.createPlayer(is, getMimeType(path));
				musicPlayer.addPlayerListener(this);
				// A loop count of -1 repeats the track until it is stopped.
				musicPlayer.setLoopCount(-1);
				musicPlayer.start();
				VolumeControl volume = (VolumeControl) musicPlayer.getControl("VolumeControl");
				volume.setLevel(musicVolume);
				volume.setMute(false);
			}
		} catch (Exception exception) {
			// Any failure while creating or starting the player frees and drops it, so
			// isMusicPlaying then reports false.
			if (musicPlayer != null) {
				musicPlayer.deallocate();
				musicPlayer.close();
			}
			musicPlayer = null;
		}
	}

	/**
	 * Play sound effect if sound effects are enabled.
	 * 
	 * @param sfx
	 *            Sound effect, use constants.
	 * @param volume
	 *            Volume to use for this sound effect.
	 */

	public final void playSfx(int sfx, int volume) {
		if (!AudioFlags.effectsEnabled) {
			return;
		}

		// Say the last sound has priority 60, started at time 1000 and lasts 297 ms. A priority 50
		// sound is then refused until after 1297, while a sound of priority 60 or higher plays at
		// once.
		if (System.currentTimeMillis() > (lastPlayTime + soundDurations[lastSoundId])
				|| soundPriorities[sfx] >= soundPriorities[lastSoundId]) {
			try {
				if (sfxPlayers[sfx] == null) {

					try {

						InputStream is = getClass().getResourceAsStream(soundPaths[sfx]);

						sfxPlayers[sfx] = Manager.createPlayer(is, "audio/amr");
						sfxPlayers[sfx].setLoopCount(1);
						sfxPlayers[sfx].prefetch(); /* Fills the buffer and gets resources needed for playback. */
					} catch (Exception exception) {
						exception.printStackTrace();
					}

				}
				VolumeControl vc = (VolumeControl) sfxPlayers[sfx].getControl("VolumeControl");
				// Effects play at two thirds of the requested level by integer division: 90
				// becomes 90 - 30 = 60.
				vc.setLevel(volume - volume / 3);
				// Stopping and rewinding lets the same effect restart from the beginning even
				// while it is still playing.
				sfxPlayers[sfx].stop(); /* Stop previous play. */
				sfxPlayers[sfx].setMediaTime(0); /* Restart media. */
				sfxPlayers[sfx].start();
				lastSoundId = sfx;
				lastPlayTime = System.currentTimeMillis();
			} catch (Exception exception) {
				exception.printStackTrace();
			}

		}

	}

	public final void playSfxDefault(int type) {
		playSfx(type, sfxVolume);
	}

	public final void pauseAll() {
		try {
			// Saving the level before muting lets resumeAll restore it.
			try {

				VolumeControl vc = (VolumeControl) musicPlayer.getControl("VolumeControl");
				savedVolume = vc.getLevel();
				vc.setMute(true);
			} catch (Exception exception) {
			}
			musicPlayer.stop(); /* Stop the player. */

			for (int i = 0; i < sfxPlayers.length; i++) {
				if (sfxPlayers[i] != null) {

					sfxPlayers[i].stop();
				}
			}
		} catch (Exception exception) {
		}
	}

	public final void resumeAll() {
		try {
			if (AudioFlags.musicEnabled) {
				try {

					VolumeControl vc = (VolumeControl) musicPlayer.getControl("VolumeControl");
					vc.setMute(false);
					AlertType.ERROR.playSound(SilentEvil.display);
					vc.setLevel(savedVolume);
				} catch (Exception exception) {
				}
				musicPlayer.start();
			}
			// A resume without errors clears deviceAvailable; any failure sets it and frees the
			// music player.
			AudioFlags.deviceAvailable = false;
		} catch (Exception exception) {		

			AudioFlags.deviceAvailable = true;
			if (musicPlayer != null) {
				try {
					musicPlayer.deallocate();
					musicPlayer.close();
				} catch (Exception ex) {

				}
			}
			musicPlayer = null;
		}

	}

	/**
	 * A started player is stopped; any player is then freed and closed, and the static reference
	 * dropped, so playMusic never takes the old player for its new one. A null player or any error
	 * is swallowed.
	 */
	public static void  stopMusicPlayer() {
		/* Stops and frees the music player. */
		try {

			if (musicPlayer.getState() == javax.microedition.media.Player.STARTED) {

				musicPlayer.stop();
			}
			musicPlayer.deallocate();
			musicPlayer.close();
			musicPlayer = null;
		} catch (Exception exception) {

		}
	}
	
	/*
	 * Handle state updates for music or sound.
	 */

	public final void playerUpdate(javax.microedition.media.Player player, String str, Object obj) {
		// Device loss is recorded only while a music player is open; a later deviceAvailable event
		// then sets AudioFlags.deviceAvailable once.
		if (str.compareTo("deviceUnavailable") == 0) {

			if (musicPlayer != null && musicPlayer.getState() != javax.microedition.media.Player.CLOSED) {

				deviceUnavailable = true;
			}
		}
		if (str.compareTo("deviceAvailable") == 0) {

			if (deviceUnavailable == true) {

				deviceUnavailable = false;
				AudioFlags.deviceAvailable = true;
			}

		}

	}

	public String getMimeType(String music) {
		// Matching is case-insensitive, so Theme.MID maps to audio/midi.
		String name = music.toLowerCase();
		String type = "";
		if (name.endsWith(".wav") || name.endsWith(".wave")) {
			type = "audio/X-wav";
		}
		if (name.endsWith(".midi") || name.endsWith(".mid")) {
			type = "audio/midi";
		}
		if (name.endsWith(".mp3")) {
			type = "audio/mpeg";
		}
		if (name.endsWith(".jts")) {
			type = "audio/x-tone-seq";
		}
		if (name.endsWith(".ac3")) {
			type = "audio/ac3";
		}
		if (name.endsWith(".ogg")) {
			type = "audio/ogg";
		}
		if (name.endsWith(".vorbis")) {
			type = "audio/vorbis";
		}
		if (name.endsWith(".xmf")) {
			type = "audio/mobile-xmf";
		}
		if (name.endsWith(".mmf")) {
			type = "application/vnd.yamaha.smaf-audio";
		}
		if (name.endsWith(".amr")) {
			type = "audio/amr";
		}
		if (name.endsWith(".aac")) {
			type = "audio/aac";
		}
		return type;
	}

	static {
		soundPaths[0] = "/sounds/effects/fx_axe.amr";

		soundPaths[1] = "/sounds/effects/fx_pistol.amr";

		soundPaths[2] = "/sounds/effects/fx_crossbow.amr";

		soundPaths[3] = "/sounds/effects/fx_rifle.amr";

		soundPaths[4] = "/sounds/effects/fx_shotgun.amr";

		soundPaths[6] = "/sounds/effects/fx_reload.amr";

	}

}
