package SyroRel;

/**
 * Sound switches SoundManager reads. SilentEvil.setSound sets both enabled flags.
 */
public final class AudioFlags {
   public static boolean musicEnabled;
   public static boolean effectsEnabled;
   /** Raised when the audio device came back after being taken away while music was open. */
   public static boolean deviceAvailable;
}
