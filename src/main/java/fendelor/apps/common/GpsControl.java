package fendelor.apps.common;

/** The GPS of the app (fendelor.location.GpsManager). */
public interface GpsControl {
}
