package fendelor.rating;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import android.content.Context;
import android.content.SharedPreferences;

import shared.onyx.app.Log;
import shared.onyx.app.PropertyDescriptor;
import shared.onyx.app.PropertyListener;
import shared.onyx.app.PropertyStore;

/**
 * The app's settings: a persistent key/value store (Android SharedPreferences "settings", kept in
 * memory until the app has a context) and the descriptors of the registered settings. A change
 * of value is told to the setting's listener.
 */
public class Settings implements PropertyStore, shared.onyx.microedition.lcdui.PropertiesSource, shared.onyx.app.Config,
		shared.onyx.app.Store {

	/** The listener of settings that need no reaction of their own: the change is logged. */
	public static final PropertyListener DEFAULT_LISTENER = new PropertyListener() {
		public void propertyChanged(String key) {
			Log.logInfo("Einstellung " + key + " = " + getInstance().get(key), 16);
		}
	};

	private static Settings instance;

	/** The descriptor of values that were stored without being registered (hidden). */
	public final PropertyDescriptor internalProperty = new PropertyDescriptor(0, 1, 1, null, null);

	/** The icon theme (the app has one icon set). */
	public final String theme = "default";

	/** The most results a tour search asks for. */
	public int maxSearchResults = 50;

	private final Hashtable<String, String> values = new Hashtable<String, String>();
	private final Hashtable<String, String> defaults = new Hashtable<String, String>();
	private final LinkedHashMap<String, PropertyDescriptor> properties = new LinkedHashMap<String, PropertyDescriptor>();
	private SharedPreferences prefs;

	public static synchronized Settings getInstance() {
		if (instance == null)
			instance = new Settings();
		return instance;
	}

	public static Settings getInst() {
		return getInstance();
	}

	/**
	 * The store, once the app has a context. Values set before are written to it then; the stored
	 * ones fill in the rest.
	 */
	private synchronized SharedPreferences prefs() {
		Context ctx = MIDlet.getActivityContext();
		if (prefs == null && ctx != null) {
			prefs = ctx.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
			SharedPreferences.Editor e = prefs.edit();
			for (Map.Entry<String, String> v : values.entrySet())
				e.putString(v.getKey(), v.getValue());
			e.apply();
			for (Map.Entry<String, ?> v : prefs.getAll().entrySet())
				if (!values.containsKey(v.getKey()) && v.getValue() != null)
					values.put(v.getKey(), v.getValue().toString());
		}
		return prefs;
	}

	/** Registers a setting with its default value (used while no value is stored). */
	public synchronized void register(String key, String defaultValue, PropertyDescriptor descriptor) {
		properties.put(key, descriptor);
		if (defaultValue != null)
			defaults.put(key, defaultValue);
	}

	/** The registered descriptor; for an unregistered stored value internalProperty; else null. */
	public synchronized PropertyDescriptor getProperty(String key) {
		PropertyDescriptor p = properties.get(key);
		return p == null && get(key) != null ? internalProperty : p;
	}

	/** The names of the registered settings of the menu group(s) in groupCode. */
	public synchronized Enumeration<String> getPropertyNames(int groupCode) {
		Vector<String> names = new Vector<String>();
		for (Map.Entry<String, PropertyDescriptor> p : properties.entrySet())
			if ((p.getValue().group & groupCode) != 0)
				names.addElement(p.getKey());
		return names.elements();
	}

	/** All keys that have a stored value. */
	public synchronized Enumeration<String> keys() {
		prefs();
		return new Vector<String>(values.keySet()).elements();
	}

	/** The stored value, else the registered default, else null. */
	public synchronized String get(String key) {
		prefs();
		String v = values.get(key);
		return v != null ? v : defaults.get(key);
	}

	public String getString(String key) {
		return get(key);
	}

	public String getValue(String key) {
		return get(key);
	}

	public String getOrDefault(String key, String defaultValue) {
		String v = get(key);
		return v != null ? v : defaultValue;
	}

	/** The stored settings as "key=value" lines for the error report (passwords left out). */
	public synchronized String getReport() {
		prefs();
		StringBuffer sb = new StringBuffer();
		for (String key : new java.util.TreeSet<String>(values.keySet()))
			if (key.toLowerCase().indexOf("password") < 0)
				sb.append(key).append('=').append(values.get(key)).append('\n');
		return sb.toString();
	}

	/** The value as a number: 0 when there is none; a value that is no number throws. */
	public int getInt(String key) {
		String v = get(key);
		return v == null ? 0 : Integer.parseInt(v.trim());
	}

	public int getInt(String key, int defaultValue) {
		try {
			String v = get(key);
			return v == null ? defaultValue : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public boolean getBoolean(String key) {
		return "true".equals(get(key));
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		String v = get(key);
		return v == null ? defaultValue : "true".equals(v);
	}

	/** Stores the value; when it changed, the setting's listener is told. */
	public void set(String key, String value) {
		put(key, value, true);
	}

	public void setString(String key, String value) {
		put(key, value, true);
	}

	public void setValue(String key, String value) {
		put(key, value, true);
	}

	public void put(String key, String value) {
		put(key, value, true);
	}

	/** Stores the value; with notify the setting's listener is told of a change. */
	public void put(String key, String value, boolean notify) {
		PropertyListener listener;
		synchronized (this) {
			if (value == null)
				value = "";
			if (value.equals(get(key)) && values.containsKey(key))
				return;
			values.put(key, value);
			SharedPreferences p = prefs();
			if (p != null)
				p.edit().putString(key, value).apply();
			PropertyDescriptor d = properties.get(key);
			listener = d != null ? d.getListener() : null;
		}
		if (notify && listener != null)
			listener.propertyChanged(key);
	}

	/** Drops the stored value, so that the registered default applies again. */
	public synchronized void remove(String key) {
		values.remove(key);
		SharedPreferences p = prefs();
		if (p != null)
			p.edit().remove(key).apply();
	}

	/** The bits of the "options" setting that are set in mask. */
	public boolean hasFlag(int mask) {
		return (getInt("options", 0) & mask) != 0;
	}

	public boolean isOptionSet(int mask) {
		return hasFlag(mask);
	}

	public static boolean getFlag(int mask) {
		return getInstance().hasFlag(mask);
	}
}
