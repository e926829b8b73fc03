/*
 * Checked exception of the location API; it declares no members of its own.
 */
package javax.microedition.location;

@SuppressWarnings("serial")
public class LocationException extends Exception {

}
