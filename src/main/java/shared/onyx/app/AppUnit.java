package shared.onyx.app;

/** A unit of the app that has help (a menu entry's command). */
public interface AppUnit extends Unit {
	default Info getDescriptor() {
		return getInfo();
	}
}
