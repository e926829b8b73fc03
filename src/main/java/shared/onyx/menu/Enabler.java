package shared.onyx.menu;

/** Decides whether a menu entry can be chosen now (else it is greyed). */
public interface Enabler {
	boolean isEnabled();
}
