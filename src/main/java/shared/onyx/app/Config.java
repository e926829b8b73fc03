package shared.onyx.app;

/** The configuration the host hands to shared code (the settings). */
public interface Config {
}
