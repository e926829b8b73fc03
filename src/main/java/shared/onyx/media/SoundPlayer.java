package shared.onyx.media;

/** The host's player of sound files, as AppHost hands it out; nothing in the app plays through it. */
public class SoundPlayer {
}
