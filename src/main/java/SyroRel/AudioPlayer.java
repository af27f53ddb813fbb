/*
 * Plays one audio resource from the class path through a MIDP media player, picking the MIME type
 * from the file extension (.awb, .mid or .midi, .amr); any other extension passes an empty type.
 * The constructor opens and readies the player, play rewinds and starts it, stop halts it and
 * frees its resources, and release closes player and stream and nulls both. After release a second
 * release returns at once, while play and stop would throw.
 */
package SyroRel;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

public final class AudioPlayer {
	private InputStream stream;
	private javax.microedition.media.Player player;

	static {
		Static.regClass(4);
		initStatics();
	}

	public AudioPlayer(String aResourcePath) throws IOException, MediaException {
		String lLower = aResourcePath.toLowerCase();
		String lMimeType = "";
		if (lLower.endsWith(".awb")) {
			lMimeType = "audio/amr-wb";
		}
		if (lLower.endsWith(".midi") || lLower.endsWith(".mid")) {
			lMimeType = "audio/midi";
		}
		if (lLower.endsWith(".amr")) {
			lMimeType = "audio/amr";
		}
		// The stream stays open as long as the player does; release closes it.
		stream = getClass().getResourceAsStream(aResourcePath);
		player = Manager.createPlayer(stream, lMimeType);
		// Realizing and prefetching here moves resource acquisition out of play(). A loop count of
		// 1 plays once. A failure closes the player and the stream before it reaches the caller.
		try {
			player.realize();
			player.prefetch();
		} catch (MediaException me) {
			player.close();
			stream.close();
			throw me;
		}
		player.setLoopCount(1);
	}

	public final void setLooping(int aLoop) {
		player.setLoopCount(-1);
	}

	public final void play() {
		try {
			// Rewinding first makes play restart from the top even when the player is already
			// running, in which case start is skipped.
			player.setMediaTime(0L);
			if (player.getState() != javax.microedition.media.Player.STARTED) {
				player.start();
			}
		} catch (MediaException me) {
			me.printStackTrace();
		}
	}

	public final void stop() {
		try {
			player.stop();
			player.deallocate();
		} catch (MediaException me) {
			me.printStackTrace();
		}
	}

	public final void release() {
		try {
			if (player == null) {
				return;
			}
			stop();
			stream.close();
			player.close();
			stream = null;
			player = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void initStatics() {
		String lProp = System.getProperty("supports.mixing");
		boolean lMixing = lProp != null && lProp.endsWith("true");
	}

	public static void clearStatics() {}
}
