/*
 * Decides when to prompt for a rating and shows the rating form. shouldShowRating keeps a launch
 * counter in Settings under VOTING, where -1 switches the prompt off, and disableRating writes
 * that -1. The form picks its controls by whether the current platform is supported: either an
 * inline rate button with OK, or never, later and rate commands. Opening the market and choosing
 * never both disable rating, and onClosed then runs as an overridable hook.
 */
package fendelor.rating;

import javax.microedition.ui.Form;
import javax.microedition.ui.SectionHeader;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import onyx.platform.PlatformInfo;
import shared.onyx.app.Log;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ButtonItem;

import fendelor.dialogs.App;
import fendelor.dialogs.Dialogs;

/**
 * Asks the user to rate the app, every third time unless rating was disabled,
 * and lists links to further apps.
 */

public class RatingForm extends Form implements CommandListener
{
	/**
	 * Prüfen und zurücksetzen, ob die Bewertung so alle n Starts noch einmal
	 * ausgegeben werden soll.
	 */
	public static boolean shouldShowRating(boolean forceVote)
	{
		// This stays false on every early return, so a disabled counter or a failed read never
		// shows the prompt.
		boolean positive = false;
		int refreshCount = 0;

		try
		{
			refreshCount = Settings.getInstance().getInt("VOTING");
			
			// -1 is the marker that disableRating writes. Returning here leaves it stored
			// unchanged, so the prompt stays off.
			if (refreshCount == -1)
				return positive;
			
			if (forceVote)
			{
				// Forcing restarts the cycle: 0 % 3 is 0, so the prompt shows and 1 is stored.
				refreshCount = 0;
			}

			// 0, 3, 6, 9, 12
			if ((refreshCount % 3) == 0)
			{
				positive = true;
			}

			// The counter is written back incremented whether or not the prompt shows. For
			// example, a stored 4 gives 4 % 3 = 1, so there is no prompt and 5 is written; a
			// stored 6 prompts and writes 7.
			++refreshCount;
		}
		catch (Exception ignore)
		{
			Log.logErrorDetail("Store voting failed " + refreshCount + " / " + ignore.getMessage(), ignore);
			// If reading fails, nothing is written back.
			return positive;
		}

		try
		{
			// A failed write is only logged, and the decision already made is still returned.
			Settings.getInstance().put("VOTING", String.valueOf(refreshCount));
		}
		catch (Exception ignore)
		{
			try
			{
				Log.logErrorDetail("Store voting failed " + refreshCount + " / " + ignore.getMessage(), ignore);
			}
			catch (Exception ignore2)
			{
					Log.logErrorDetail("Store voting failed " + refreshCount + " / " + ignore2.getMessage(), ignore2);
			}
		}
		
		return positive;
	}

	public static void disableRating(boolean force)
	{
		try
		{
			// Stores the marker that makes shouldShowRating return false from then on. A failure
			// here is dropped without logging.
			Settings.getInstance().put("VOTING", String.valueOf(-1));
		}
		catch (Exception ignore)
		{
		}
	}

	public static final Command neverCommand = new Command(StringTable.never, 2, 0);
	public static final Command openMarketCommand = new Command(StringTable.rateNow, 4, 1);
	public static final Command laterCommand = new Command(StringTable.later, 1, 2);
	public static final Command closeCommand = new Command(StringTable.ok, 4, 0);

	public RatingForm(boolean askForRating)
	{
		this(askForRating, null, null);
	}

	public RatingForm(boolean askForRating, String title, String message)
	{
		// The second argument is the request text only when asking on an unsupported platform;
		// otherwise it is null.
		super(StringTable.rating, titleFor(askForRating));

		setIcon(IconLoader.load("ape.svg"));
		a(this);

		if (askForRating)
		{
			// Supported platforms get the request as inline text with a button, plus a single OK
			// command. Other platforms get three commands and the request as the title.
			if (isPlatformSupported())
			{
				a(closeCommand);
				addRateCommand();
			}
			else
			{
				a(neverCommand);
				a(laterCommand);
				a(openMarketCommand);
			}
		}
		else
		{
			a(closeCommand);
		}

		if (title != null)
		{
			b(new SectionHeader(title));
			// The message is shown only together with a title, so a message passed with a null
			// title is dropped.
			append(message);
		}

		addAppLinks();
	}

	private void addRateCommand()
	{
		append(StringTable.ratingRequest);
		b(new ButtonItem(StringTable.rate)
		{
			@Override
			protected void onAction()
			{
				RatingForm.this.openMarket();
			}
		});
	}

	private static String titleFor(boolean askForRating)
	{
		if (askForRating && !isPlatformSupported())
		{
			return StringTable.ratingRequest;
		}
		else
		{
			return null;
		}
	}

	private static boolean isPlatformSupported()
	{
		return PlatformInfo.current.isSupported();
	}

	private void addAppLinks()
	{
		AppLinks appLinks = new AppLinks();
		// Each link adds a header and its text after all the other content.
		for (AppLinks.AppLink link : appLinks.getLinks())
		{
			b(new SectionHeader(StringTable.appLink + " " + link.getName()));
			append(link.getText());
		}
	}

	@Override
	public void commandAction(Command command, Displayable sender)
	{
		// The form is dismissed before the command is handled. Later and OK end in onLater,
		// which does nothing.
		App.dismiss();
		if (command == openMarketCommand)
		{
			openMarket();
		}
		else if (command == neverCommand)
		{
			disableRating(true);
		}
		else
		{
			onLater();
		}
		// This runs after every command, whichever branch handled it.
		onClosed();
	}

	/** Called once the form was closed by one of its commands. */
	public void onClosed()
	{
	}

	private void openMarket()
	{		
		Dialogs.openPlatformRequest("market://details?id=fendelor.apps.navBrowser");
		// Having opened the market counts as rated, so the periodic prompt is switched off.
		disableRating(true);
	}

	public void onLater()
	{
		// do nothing at the moment
	}
}
