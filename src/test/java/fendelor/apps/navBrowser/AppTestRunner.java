package fendelor.apps.navBrowser;

import java.lang.reflect.Field;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with the app's own javax.microedition and javax.a classes loaded in the sandbox:
 * Robolectric leaves javax.* to the JVM's class loader, where they would not see the sandbox's
 * Android classes that they extend (MIDlet is an Activity, DialogScreen an AlertDialog ...).
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new AppConfig(super.createClassLoaderConfig(method));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static class AppConfig extends InstrumentationConfiguration {

		AppConfig(InstrumentationConfiguration base) {
			super((java.util.Map) get(base, "classNameTranslations"), (java.util.Collection) get(base, "interceptedMethods"),
					(java.util.Collection) get(base, "instrumentedPackages"), (java.util.Collection) get(base, "instrumentedClasses"),
					(java.util.Collection) get(base, "classesToNotAcquire"), (java.util.Collection) get(base, "packagesToNotAcquire"),
					(java.util.Collection) get(base, "classesToNotInstrument"), (java.util.Collection) get(base, "packagesToNotInstrument"),
					(String) get(base, "classesToNotInstrumentRegex"));
		}

		private static Object get(InstrumentationConfiguration base, String name) {
			try {
				Field f = InstrumentationConfiguration.class.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(base);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public boolean shouldAcquire(String name) {
			return name.startsWith("javax.microedition.") || name.startsWith("javax.a.") || super.shouldAcquire(name);
		}
	}
}
