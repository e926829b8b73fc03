package fendelor.apps.common;

/** The map preferences of the app (app.map.MapPreferences). */
public interface MapPreferencesAccess {
}
