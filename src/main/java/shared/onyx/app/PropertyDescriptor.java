package shared.onyx.app;

import javax.microedition.ui.Command;

/**
 * Describes a setting: the menu group it is shown in (a bit of the settings menu codes), its type
 * (1 text, 2 yes/no, 3 number or choice index, 5 colour), flags (1 hidden, 2 not deletable,
 * 4 plain text field, 8 needs a restart), its label and help text, the values it may take and
 * the listener told of changes.
 */
public class PropertyDescriptor {

	/** A command shown with the setting in the settings menu, and what it does. */
	public interface Action {
		Command getCommand();

		Runnable getHandler();
	}

	public static final ValueHint NO_HINT = null;

	/** For yes/no settings: only "true" and "false". */
	public static final ValueHint yesNoOptions = new ValueHint(null) {
		public boolean isValid(String value) {
			return "true".equals(value) || "false".equals(value);
		}
	};

	/** Group codes and menu commands of setting groups added at run time (settings menu). */
	public static int[] menuCodes = new int[0];
	public static Command[] menuCommands = new Command[0];

	public final int group;
	public final int type;
	public int flags;
	public final String displayName;
	public final String helpText;
	private final ValueHint constraint;
	private final PropertyListener listener;
	private Action customAction;

	public PropertyDescriptor(int group, int type, int flags, String displayName, String helpText) {
		this(group, type, flags, displayName, helpText, NO_HINT, null);
	}

	public PropertyDescriptor(int group, int type, int flags, String displayName, String helpText, ValueHint constraint) {
		this(group, type, flags, displayName, helpText, constraint, null);
	}

	public PropertyDescriptor(int group, int type, int flags, String displayName, String helpText, ValueHint constraint,
			PropertyListener listener) {
		this.group = group;
		this.type = type;
		this.flags = flags;
		this.displayName = displayName;
		this.helpText = helpText;
		this.constraint = constraint;
		this.listener = listener;
	}

	public ValueHint getConstraint() {
		return constraint;
	}

	public PropertyListener getListener() {
		return listener;
	}

	/** A number for type 3 without a choice list; else what the constraint accepts. */
	public boolean isValid(String value) {
		if (type == 3 && !(constraint instanceof ChoiceList)) {
			try {
				Integer.parseInt(value.trim());
			} catch (Exception e) {
				return false;
			}
		}
		return constraint == null || constraint.isValid(value);
	}

	/** The command that fills in the value for the user (for example: choose a folder). */
	public PropertyDescriptor setDefaultProvider(Action provider) {
		customAction = provider;
		return this;
	}

	public Action getCustomAction() {
		return customAction;
	}

	/** Drops the setting groups added at run time. */
	public static void release() {
		menuCodes = new int[0];
		menuCommands = new Command[0];
	}
}
