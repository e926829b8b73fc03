package fendelor.apps.common;

/** A service the app runs for its parts (the location provider). */
public interface AppService {
}
