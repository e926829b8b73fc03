/*
 * Holds one location message as a set of bit flags plus name, address, text, position and an
 * optional channel list, and turns it into and back from a key=value text whose fields each end
 * with ';'. Each message lives in its own file in a shared storage directory: persist writes the
 * serialized text, and loadMessages reads every file back through parse, puts templates first and
 * fills in missing names. Names come from matching addresses against a static address list, which
 * is built from the device contacts or from an encoded list.txt cache in the same directory.
 * Static fields hold the directory, the address list, the writing flag and the stop request, and
 * all instances share them. loadEntries builds no list unless setEnabled(true) was called first.
 */
package fendelor.nms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.ui.Ticker;
import javax.microedition.ui.Displayable;
import javax.microedition.b.Contact;
import javax.microedition.b.ContactList;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import platform.services.Services;

import shared.onyx.app.AppException;
import shared.onyx.app.Log;
import shared.onyx.app.StringUtils;
import java.util.StringTokenizer;
import shared.onyx.contacts.ContactSource;
import shared.onyx.geo.AltitudeSample;
import shared.onyx.io.LineReader;
import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.DeviceIdentity;
import fendelor.rating.Settings;
import fendelor.dialogs.App;
import fendelor.dialogs.Dialogs;
import fendelor.latlon.DistanceFormatter;

public class
NmsMessage
{
	/**
	 * Directory URL of the message files, filled lazily by newFilePath, loadMessages or
	 * ensureStorage and cleared by reset; list.txt is appended to it directly, while newFilePath
	 * adds a '/' when it is missing.
	 */
	public static String		storageDir;
	/**
	 * Set by persist each time it creates a new file for a message that is not a template; nothing
	 * in this class clears it.
	 */
	public static boolean 		messageAdded;
	/**
	 * True while persist or deleteFile is working on a file, as reported by isUpdating.
	 */
	private static boolean 		writing;
	/**
	 * Cached address list of AddressEntry objects, null until loadEntries fills it; reset and
	 * loadEntries(true) drop it.
	 */
	private static Vector 		entries;
	/**
	 * Set by cancelLoading to end the contact loop in loadEntries, which clears it before each new
	 * contact read.
	 */
	private static boolean		stopRequested;
	/**
	 * Gate for loadEntries: while false, no address list is built.
	 */
	private static boolean		enabled;

	public static String[] typeNames = {"NMS", "HTTP", "SMS"};

	/**
	 * The text format is key=value pairs, each ended by ';', and in multiline output also followed
	 * by '\n'.
	 */
	protected static char 	keyValueSeparator = '=';
	protected static char 	fieldSeparator = ';';
	protected static char 	lineSeparator = '\n';
	
	/**
	 * URL of the file backing this message, null until persist creates one or loadMessages assigns
	 * it; while it is null, the flag setters do not write.
	 */
	protected String filePath;

	// attributes
	protected int flags = 1;
	protected String name;
	protected String address;
	protected String message;
	protected AltitudeSample location;
	/**
	 * Parts of the "ch" field, written back only by cached serialization.
	 */
	protected String[] channels;
	
	public
	NmsMessage(int flags, String name, String address, String message, AltitudeSample location)
	{
		this.flags = flags;
		this.name = name;
		this.address = address;
		this.message = message;
		this.location = location;
		// A missing or invalid position marks the message as a template; filePath is still null
		// here, so no file is written.
		if (location == null || !location.isValid())
			this.setTemplate(true);
	}

	public
	NmsMessage(String text)
	{
		// Keys are matched by prefix, so any entry starting with "t" is read as flags. A
		// non-numeric value there throws NumberFormatException. Values are cut at ';' (the message
		// at the last one), and entries without '=' are skipped.
		StringTokenizer entries = new StringTokenizer(text, ""+this.fieldSeparator);
		while (entries.hasMoreTokens())
		{
			String entry = entries.nextToken();
			if (entry.startsWith(""+this.lineSeparator)) // ein Eintrag kann mit einem Zeilenumbruch beginnen
				entry = entry.substring(1);

			String value = extractValue(entry);

			if (value == null)
				continue;


			if (entry.startsWith("t"))
				this.flags = Short.parseShort(value);
			
			if (entry.startsWith("loc"))
				this.location = new AltitudeSample(value);

			if (entry.startsWith("name"))
				this.name = value;

			if (entry.startsWith("adr"))
				this.address = value;

			// The message is the last field and may hold separators itself, so it runs to the last
			// ';' of the text.
			if (entry.startsWith("msg"))
			{
				// Example: for the text "t=1;msg=hi;there;" the entry is "msg=hi", which is found
				// at 4, and its '=' is at 3, so start is 8; the last ';' is at 16, giving the
				// message "hi;there". Without a trailing ';' after msg, end is smaller than start
				// and the rest of the text is taken.
				int start = text.indexOf(entry) + entry.indexOf(keyValueSeparator) + 1;
				int end = text.lastIndexOf(fieldSeparator);
				this.message = end >= start ? text.substring(start, end) : text.substring(start);
				break;
			}

			// The split makes at most ten parts, and the tenth keeps any further commas.
			if (entry.startsWith("ch"))
				this.channels = value.split(",", 10); // empty extras keep their place
		}
	}

	public void
	setMessage(String message)
	{
		this.message = message;
	}

	public String
	getMessage()
	{
		// Null becomes empty text, so serialize never writes "null".
		return this.message != null ? this.message : "";
	}
	
	@Override
	public Object
	clone()
	{
		// Goes through the first constructor, so filePath and channels are not copied, and an
		// invalid position sets the template bit in the copy.
		return new NmsMessage(this.flags, this.name, this.address, this.message, this.location);
	}

	/**
	 * Writes t first and msg last, the order the parsing constructor needs, because it stops at
	 * msg and takes the rest of the text as the message. cached adds name, adr and ch, and
	 * multiline puts '\n' after each field. Example: flags 1, no location and message "hi" with
	 * (false, false) give "t=1;msg=hi;".
	 */
	public String
	serialize(boolean cached, boolean multiline)
	{
		StringBuffer buf = new StringBuffer();

		buf.append("t");
		buf.append(this.keyValueSeparator);
		buf.append(this.flags);
		buf.append(this.fieldSeparator);

		if (multiline)
			buf.append(this.lineSeparator);

		if (this.location != null)
		{
			// Urgent messages use the precise position format, and the others use format level 1.
			String loc = this.location != null ? (this.isUrgent() ? DistanceFormatter.formatPrecise(this.location) : DistanceFormatter.format(1, this.location)) : "Undef.";
			buf.append("loc");
			buf.append(this.keyValueSeparator);
			buf.append(loc);
			buf.append(this.fieldSeparator);
			if (multiline)
				buf.append(this.lineSeparator);
		}
			
		if (cached)
		{
			if (this.name != null)
			{
				buf.append("name");
				buf.append(this.keyValueSeparator);
				buf.append(this.name.trim());
				buf.append(this.fieldSeparator);
				if (multiline)
					buf.append(this.lineSeparator);
			}
			
			if (this.address != null)
			{
				buf.append("adr");
				buf.append(this.keyValueSeparator);
				buf.append(this.address.trim());
				buf.append(this.fieldSeparator);
				if (multiline)
					buf.append(this.lineSeparator);
			}
			
			if (this.channels != null)
			{
				buf.append("ch");
				buf.append(this.keyValueSeparator);
				// Channels are joined by commas, and null elements become empty slots, so
				// positions survive a round trip through split.
				for (int i=0; i<this.channels.length;i++)
				{
					if (this.channels[i] != null)
						buf.append(this.channels[i].trim());
					if (i < this.channels.length-1)
						buf.append(',');
				}
				buf.append(this.fieldSeparator);
				if (multiline)
					buf.append(this.lineSeparator);
			}
		}

		if (multiline)
		{
			buf.append("msg");
			buf.append(this.keyValueSeparator);
			// Multiline output keeps the message's own line breaks.
			buf.append(this.getMessage().trim());
			buf.append(this.fieldSeparator);
			buf.append(this.lineSeparator);
		}
		else
		{
			buf.append("msg");
			buf.append(this.keyValueSeparator);
			// Single-line output turns newlines into spaces so the message stays on one line. A
			// missing message is written as empty text.
			buf.append(this.getMessage().replace( this.lineSeparator, ' ').trim());
			buf.append(this.fieldSeparator);
		}
		
		return buf.toString();
	}
	
	public AltitudeSample
	getLocation()
	{
		return this.location;
	}

	public void
	setAddress(String newAddress)
	{
		// A null newAddress throws NullPointerException. The name is resolved again only when the
		// address changes beyond letter case, and resolveName clears it when no entry matches.
		if (!newAddress.equalsIgnoreCase(this.address))
		{
			this.address = newAddress;
			this.resolveName();
		}
	}
	
	public String
	getAddress()
	{
		return this.address != null ? this.address : "";
	}

	public String 
	getName()
	{
		// With no resolved name, the address stands in, or empty text when both are missing.
		return this.name != null ? this.name : this.getAddress();
	}

	@Override
	public String
	toString()
	{
		// Cached multiline form, which is also the text that writeTo stores on disk.
		return this.serialize(true, true);
	}
	
	public String[]
	toArray()
	{
		// Three key/value pairs; slots 2 and 3 stay null without a location, and slot 5 may be
		// null, unlike getMessage.
		String[] array = new String[6];

		array[0] = "t";
		array[1] = "" + this.flags;

		if (this.location != null)
		{
			array[2] = "loc";
			array[3] = this.location != null ? DistanceFormatter.format(3, this.location) : "Undef.";
		}

		array[4] = "msg";
		array[5] = this.message;

		return array;
	}

	public int
	send() throws IOException, AppException
	{		
		// Sending is handed to the NmsService singleton; without one, an AppException with the
		// unavailable text is thrown.
		if (NmsService.getInstance() == null)
			throw new AppException(StringTable.nmsUnavailable);
		return NmsService.getInstance().submit(this);
	}

	////////////////////////////////
	///////// STATUS FLAGS /////////
	////////////////////////////////
	
	public void 
	setReady(boolean is)
	{
		// Bit 0x1 marks ready. Each flag setter changes one bit and rewrites the file if the
		// message already has one.
		if (is)
			this.flags |= 1;
		else
			this.flags &= ~1;
			
		// Write errors are caught and dropped, and the flag change stays in memory either way.
		try {if (this.hasFilePath())	this.persist();} catch (Exception e) {};
	}

	public boolean
	isReady()
	{
		return (this.flags & 1) != 0;
	}

	public void
	setRepeating(boolean is)
	{
		// Bit 0x2 marks repeating.
		if (is)
			this.flags |= 2;
		else
			this.flags &= ~2;
			
		try {if (this.hasFilePath()) this.persist();} catch (Exception e) {};
	}

	public boolean
	isRepeating()
	{
		return (this.flags & 2) != 0;
	}

	public boolean
	isUrgent()
	{
		// Bit 0x4 marks urgent; there is no setter, so it comes only from the constructors, parsed
		// text or setType.
		return (this.flags & 4) != 0;
	}
	
	public void
	setOpened(boolean is)
	{
		// Bit 0x40 marks opened.
		if (is)
			this.flags |= 0x40;
		else
			this.flags &= ~0x40;
			
		try 
		{
			// persist sets writing while it writes. Restoring the old value keeps a silent toggle
			// from changing the state of a write already running.
			boolean oldState = writing;
			if (this.hasFilePath())	
				this.persist();
			writing = oldState;
		} 
		catch (Exception e) 
		{};
	}

	public boolean
	isOpened()
	{
		return (this.flags & 0x40) != 0;
	}

	public boolean 
	isTemplate()
	{
		// Bit 0x100 marks a template, which loadMessages sorts to the front.
		return (this.flags & 0x100) != 0;
	}
	
	public void
	setTemplate(boolean is)
	{
		if (is)
			this.flags |= 0x100;
		else
			this.flags &= ~0x100;
		
		try {if (this.hasFilePath()) this.persist();} catch (Exception e) {};
	}
	
	public boolean 
	hasExtras()
	{
		// Bit 0x200 marks extras.
		return (this.flags & 0x200) != 0;
	}
	
	public void
	setHasExtras(boolean is)
	{
		if (is)
			this.flags |= 0x200;
		else
			this.flags &= ~0x200;
		
		try {if (this.hasFilePath()) this.persist();} catch (Exception e) {};
	}

	public void
	setType(short type)
	{
		// Replaces every flag bit, not only a type field. getType cuts the value to a short, so
		// flags 0x10001 read back as 1.
		this.flags = type;
	}

	public short
	getType()
	{
		return (short)this.flags;
	}
	
	/////////////////////////////////////
	///////// FILESYSTEM I/O ///////////
	/////////////////////////////////////

	private boolean
	hasFilePath()
	{
		return this.filePath != null;
	}
	
	public String
	newFilePath(int number)
	{
		// Directory is looked up once and then reused through the static field.
		if (storageDir == null)
			storageDir = AppContext.getInstance().getDirectory("nms");

		Calendar now = Calendar.getInstance();
		now.setTime(new Date(System.currentTimeMillis()));
		// Month is increased because Calendar months start at 0. The name holds
		// day_month_year_hour_minute with no padding, so two messages in the same minute need the
		// number suffix.
		String t = new StringBuffer().append(now.get(Calendar.DATE)).append("_").append(now.get(Calendar.MONTH)+1).append("_").append(now.get(Calendar.YEAR)).
			append("_").append(now.get(Calendar.HOUR_OF_DAY)).append("_").append(now.get(Calendar.MINUTE)).toString();

		// Number 0 gives "D_M_Y_H_MIN.txt", and number 2 gives "D_M_Y_H_MIN+2.txt"; a '/' is added
		// only when the directory lacks one.
		return	storageDir.endsWith("/") ? (number > 0 ? storageDir + t + "+" + number + ".txt" : storageDir + t + ".txt") : (number > 0 ? storageDir + "/" + t + "+" + number + ".txt" : storageDir + "/" + t + ".txt");
	}
	
	public String
	getFileName()
	{
		if (this.filePath != null)
		{
			// Dateiname ohne Verzeichnis und ohne Endung
			int start = this.filePath.lastIndexOf('/');
			// Drops the last four characters, the ".txt" ending; for ".../D_M_Y_H_MIN.txt" the
			// result is "D_M_Y_H_MIN". A path without '/' gives empty text.
			int end = this.filePath.length()-4;
			if (start != -1 && end > start)
				return this.filePath.substring(start+1, end);
		}
		return "";
	}
	
	/**
	 * The first call creates a new file and later calls replace the same one. Any exception leaves
	 * as an unchecked throw through rethrowUnchecked, and writing is cleared even then.
	 */
	public void
	persist()
	{
		writing = true;

		FileConnection file = null;
		DataOutputStream out = null;
		try
		{
			try
			{
				if (this.filePath == null)
				{
					// Tries suffix numbers from 0 upward until a name is free, closing each taken
					// file before the next try.
					int number = 0;
					while (true)
					{
						file = (FileConnection)Connector.open(this.newFilePath(number), Connector.READ_WRITE);
						if (!file.exists())
							break;

						++number;
						// After 100 taken names in the same minute, it gives up.
						if (number == 100)
							throw new IOException("max NMS Files reached");
						file.close();
					}
					
					file.create();
					// Creating a file for a message that is not a template sets messageAdded.
					if (!this.isTemplate()) messageAdded = true;
					// Keeping the URL ties later writes to this file and turns on the flag
					// setters' rewrites.
					this.filePath = file.getURL();
				}
				else
				{
					file = (FileConnection)Connector.open(this.filePath, Connector.READ_WRITE);
					// Deleting and creating again makes the new text go into an empty file.
					if (file.exists())
						file.delete();
					file.create();
				}

				out = (DataOutputStream)file.openDataOutputStream();
				this.writeTo(out);
			}
			finally
			{
				try
				{
					if (out != null)
						out.close();
				}
				finally
				{
					// Cleared in the inner finally, so a failing stream close still resets the
					// flag.
					writing = false;
					if (file != null)
						file.close();
				}
			}
		}
		catch(Exception ioe)
		{
			throw rethrowUnchecked(ioe);
		}
	}
	
	public void
	deleteFile()
	{
		// Errors are ignored, and filePath stays set after the file is gone.
		writing = true;

		try
		{
			FileConnection file = (FileConnection)Connector.open(this.filePath, Connector.READ_WRITE);
			if (file.exists())
				file.delete();
			file.close();
		}
		catch(Exception e)
		{};
		writing = false;

	}

	public static void
	deleteAll(int typeMask)
	{
		// loadMessages returns null when no directory is known, and the loop then does nothing.
		NmsMessage[] files = loadMessages(typeMask);
			
		for (int i=0; files != null && i<files.length; i++)
			files[i].deleteFile();
	}

	////////////////////////////////
	///////// ADDRESSE /////////////
	////////////////////////////////

	public static class AddressEntry
	{
		/**
		 * Position in the list built by loadEntries; it is set only there.
		 */
		int index;
		public String name;
		public String address;
		
		public AddressEntry(String name, String address)
		{
			this.name = name;
			this.address = address;
		}

		/**
		 * Reverses encode: each character is shifted up by an offset of key byte % 5 + 1, taken
		 * from the key bytes in turn. Byte 7 gives 3, while byte -7 gives -1 because Java keeps
		 * the sign of %. The text is then split at the first '='; with no '=' or one at index 0,
		 * name and address stay null.
		 */
		public AddressEntry(String input, byte[] k)
		{
			int keyIndex = 0;
			int key = 0;
			StringBuffer sb = new StringBuffer(input);
			int len = sb.length();
			for (int i=0;i<len;i++)
			{
				if (keyIndex < k.length)
				{
					key = k[keyIndex];
					key = key % 5;
					key++;
					keyIndex++;
				}
				else
					keyIndex = 0;

				sb.setCharAt(i, (char)(sb.charAt(i) + key));
			}
			
			input = sb.toString();
			int equ = input.indexOf("=");
			if (equ > 0)
			{
				this.name = input.substring(0,equ);
				this.address = input.substring(equ+1);
			}
		}

		public boolean
		hasDomain()
		{
			return this.address.indexOf('.') != -1;
		}
		
		/**
		 * Subtracts the same offset sequence that the decoding constructor adds, so decoding the
		 * result with the same key gives back name and address, as long as the name holds no '='.
		 */
		public String
		encode(byte[] k)
		{
			StringBuffer sb = new StringBuffer();
			sb.append(this.name).append("=").append(this.address);
			
			int keyIndex = 0;
			int key = 0;
			int len = sb.length();
			for (int i=0;i<len;i++)
			{
				if (keyIndex < k.length)
				{
					key = k[keyIndex];
					key = key % 5;
					key++;
					keyIndex++;
				}
				else
					keyIndex = 0;

				sb.setCharAt(i, (char)(sb.charAt(i) - key));
			}
			
			return sb.toString();
		}
	}
	
	/**
	 * Splits the address at commas and gives each part the name of the first entry with a matching
	 * number, joining the names with commas. Address "A,B" where only B matches entry "Bob" gives
	 * "Bob". Returns true only when at least one part matched; otherwise the name ends null. The
	 * address is trimmed as a side effect.
	 */
	private boolean
	resolveName()
	{
		if (entries != null && this.address != null)
		{
			this.address = this.address.trim();
			this.name = null;
			String[] addresses = this.address.split(",");
			
			for (int i=0;i<addresses.length;i++)
			{
				// The labelled break leaves only the entry loop, so the first matching entry wins
				// and the next address part follows.
				NEXT_ADDRESS: for (Enumeration enu = entries.elements(); enu.hasMoreElements();)
				{
					AddressEntry entry = (AddressEntry)enu.nextElement();

					if (isSameNumber(addresses[i], entry.address))
					{
						if (this.name == null)
							this.name = "";

						this.name += entry.name + ",";
						break NEXT_ADDRESS;
					}
				}
			}
		
			if (this.name != null && this.name.endsWith(","))
			{
				// Drops the trailing comma left by the join.
				this.name = this.name.substring(0, this.name.length()-1);
				return true;
			}
		}

		this.name = null;
		return false;
	}
	
	/**
	 * Null on either side never matches. A leading '+' is dropped.
	 */
	static boolean
	isSameNumber(String number1, String number2)
	{
		if (number1 == null || number2 == null)
			return false;

		number1 = number1.trim();
		if (number1.startsWith("+"))
			number1 = number1.substring(1);

		number2 = number2.trim();
		if (number2.startsWith("+"))
			number2 = number2.substring(1);
			
		int num1Len = number1.length();
		int num2Len = number2.length();

		// unterschiedlich lange Nummern gleicher Größenklasse werden als Teilstring verglichen
		if (num1Len != num2Len && ((num1Len > 6 && num2Len > 6) || (num1Len < 6 && num2Len < 6)))
		{
			if (num1Len > num2Len)
				return number1.indexOf(number2.startsWith("0") ? number2.substring(1) : number2) != -1;
			else
				return number2.indexOf(number1.startsWith("0") ? number1.substring(1) : number1) != -1;				
		}
		else
			return number1.equalsIgnoreCase(number2);
	}
	
	///////////////////////////////////
	/////////// LOAD FILES ////////////
	///////////////////////////////////

	public static NmsMessage[]
	load(int typeMask)
	{
		return loadMessages(typeMask);
	}

	public boolean
	isSos()
	{
		// Same test as isUrgent.
		return this.isUrgent();
	}

	public String
	getNmsName()
	{
		return this.getFileName();
	}

	public static boolean
	isUpdating()
	{
		return writing;
	}

	public static NmsMessage[]
	loadAll()
	{
		// Mask 0x8FFF covers flag bits 0 to 11 and bit 15, so a message with none of these set,
		// for example flags 0, is skipped.
		return loadMessages(0x8FFF);
	}
	
	public static void
	reset()
	{
		// enabled and writing are kept.
		storageDir = null;	// hier wird der default pfad gespeichert
		entries = null;
	}
	
	/**
	 * Returns null when no directory is known. Any failure, such as a file that cannot be parsed,
	 * ends the whole load with an unchecked throw. The address list is loaded first so that
	 * resolveName has entries to match.
	 */
	public static NmsMessage[]
	loadMessages(int typeMask)
	{
		if (storageDir == null)
		{
			storageDir = AppContext.getInstance().getDirectory("nms");

			if (storageDir == null)
				return null;
		}

		FileConnection rootFile = null;
		FileConnection file = null;
		DataInputStream in = null;
		NmsMessage nms = null;
		NmsMessage[] files = null;

		try
		{
			try
			{
				Vector vecMsgs = new Vector();
				getEntries();

				rootFile = (FileConnection)Connector.open(storageDir, Connector.READ_WRITE);
				Enumeration fileNames = rootFile.list();
				// The root URL is read before closing, because list() gives names relative to it.
				String rootUrl = rootFile.getURL();
				rootFile.close();
				rootFile = null;

				String path;
				while (fileNames.hasMoreElements())
				{
					path = (String)fileNames.nextElement();
					// The address cache shares the directory and is not a message.
					if (path.equals("list.txt"))
						continue;
					path = rootUrl + path;

					file = (FileConnection)Connector.open(path, Connector.READ_WRITE);
					in = (DataInputStream)file.openDataInputStream();
					nms = readFrom(in, (int)file.fileSize());
					in.close();
					file.close();
					file = null;
					in = null;

					if ((nms.flags & typeMask) != 0)
					{
						vecMsgs.addElement(nms);
						nms.filePath = path;

						// wenn alter NMS Eintrag, dann nachladen und speichern
						if (nms.name == null && nms.resolveName())
							nms.persist();
					}
				}

				files = new NmsMessage[vecMsgs.size()];

				// CACHED Eintr‰ge werden oben einsortiert.
				int back = files.length-1;
				int front = 0;
				for (Enumeration ee = vecMsgs.elements(); ee.hasMoreElements(); )
				{
					NmsMessage temp = (NmsMessage)ee.nextElement();
					
					if (temp.isTemplate())
					{
						files[front] = temp;
						front++;
					}
					else
					{
						files[back] = temp;
						back--;
					}
				}
			}
			finally
			{
				try
				{
					if (in != null)
						in.close();
				}
				finally
				{
					if (rootFile != null)
						rootFile.close();
					if (file != null)
						file.close();
				}
			}
		}
		catch(Exception e)
		{
			throw rethrowUnchecked(e);
		}

		return files;
	}
	
	public static void
	cancelLoading()
	{
		stopRequested = true;
	}

	public static boolean 
	isLoaded()
	{
		return entries != null;
	}
	
	/////////////////////////////////////////////
	///////// ADRESSEN DER GER'TE I/O ///////////
	/////////////////////////////////////////////	

	public static Vector
	getEntries()
	{
		// Returns the cached list, loading it on first use.
		return loadEntries(false);
	}

	/**
	 * When enabled and nothing is cached, it reads list.txt unless refresh is set, and otherwise
	 * the device contacts. Each contact with a display text becomes one entry with its first phone
	 * value, or with the first value of field 118 only when it has no phone. The result may be
	 * null when disabled or when no contact source is available.
	 */
	public static Vector
	loadEntries(boolean refresh)
	{
		Displayable parent;
		// With setting flag 5 on, no screen gets the loading ticker.
		if (Settings.getFlag(5))
			parent = null;
		else
			parent = App.getInstance().getCurrentScreen();

		byte[] key = DeviceIdentity.getInstance().getKey();
		long ts0 = System.currentTimeMillis();
		long ts1;

		try
		{
			if (refresh)
				entries = null;

			if (enabled && entries == null)
			{
				stopRequested = false;

				// Canvas screens are left without a ticker.
				if (parent != null && !(parent instanceof javax.microedition.a.Canvas))
					parent.setTicker(new Ticker(StringTable.loadingContacts));

				// refresh skips the file cache and reads the contacts straight away.
				if (!refresh)
					entries = loadAddressList(key);

				if (entries == null)
				{
					// ##### Tel search #####
					ContactSource source = Services.getInstance().getContactSource();
					ContactList rosterItems;
					if (source != null && source.isAvailable())
						rosterItems = source.getContactList();
					else
						rosterItems = null;

					if (rosterItems != null)
					{
						Enumeration enu = rosterItems.items();
						Vector loadEntries = new Vector();
						// Holds the supported name field ids, with -1 where a field is missing;
						// readTextField checks 105, then 107, then 106.
						int[] idx = {-1,-1,-1};

						if (rosterItems.isSupportedField(106))
							idx[0] = 106;
						if (rosterItems.isSupportedField(107))
							idx[1] = 107; // NickName 107
						if (rosterItems.isSupportedField(105))
							idx[2] = 105;
						boolean nnIds = rosterItems.isSupportedField(115); // Tel 115
						boolean nnMail = rosterItems.isSupportedField(118);

						// If no name field is supported, the list is stored empty rather than
						// null, so no new load happens until a refresh.
						if (idx[0] != -1 || idx[1] != -1 || idx[2] != -1)
						{
							String txt;
							// A cancel request ends the loop early, and the partial list is still
							// stored and may be saved.
							while (enu.hasMoreElements() && !stopRequested)
							{
								Contact rosterItem = (Contact)enu.nextElement();
								txt = readTextField(rosterItem, idx);

								String tel;
								if (nnIds && rosterItem.countValues(115) > 0)
									tel = rosterItem.getString(115, 0);
								else
									tel = null;

								String other;
								if (nnMail && rosterItem.countValues(118) > 0)
									other = rosterItem.getString(118, 0);
								else
									other = null;

								if (txt != null)
								{
									if (tel != null)
									{
										AddressEntry entry = new AddressEntry(txt, tel);
										entry.index = loadEntries.size();
										loadEntries.addElement(entry);
										continue;
									}

									if (other != null)
									{
										AddressEntry entry = new AddressEntry(txt, other);
										entry.index = loadEntries.size();
										loadEntries.addElement(entry);
									}
								}
							}
						}

						entries = loadEntries;
						ts1 = System.currentTimeMillis();
						// Only a contact read that took over a second is cached to list.txt, which
						// the next load without refresh reads instead.
						if (ts1-ts0 > 1000)
							saveAddressList(entries, key);
					}
				}
			}
		}
		catch(Exception ex)
		{
			throw ex;
		}
		finally
		{
			if (parent != null)
				parent.setTicker(null);
		}

		return entries;
	}

	/**
	 * Writes one encoded entry per line. Errors are only logged, so the file may hold just the
	 * lines written before the failure.
	 */
	private static void
	saveAddressList(Vector adressen, byte[] k)
	{
		FileConnection file = null;
		PrintStream s = null;

		try
		{
			// storageDir is joined without a separator, so list.txt lands inside the directory
			// only when it ends with '/'.
			file = (FileConnection)Connector.open(storageDir + "list.txt", Connector.READ_WRITE);
			if (file.exists())
				file.delete();
			file.create();

			s = new PrintStream(file.openOutputStream());
			String txt;
			for (int i=0; i<adressen.size(); i++)
			{
				txt = ((AddressEntry)adressen.elementAt(i)).encode(k);
				s.println(txt);

				// PrintStream hides I/O errors, and checking after each line turns them into an
				// exception.
				if (s.checkError())
					throw new IOException("NMS writing error!");
			}
		}
		catch (Exception ex)
		{
			Log.logErrorDetail("saveFileAdrList Error!", ex);
		}
		finally
		{
			try {if (s != null) s.close();} catch (Exception ignored){};
			try {if (file != null) file.close();} catch (Exception ignored){};
		}
	}

	/**
	 * Returns null when the file is missing, when a line cannot be decoded, or when no entries
	 * were read. After any other exception, the entries read so far are returned if there are any.
	 */
	private static Vector
	loadAddressList(byte[] k)
	{
		FileConnection file = null;
		InputStream in = null;
		Vector list = new Vector();

		try
		{
			file = (FileConnection)Connector.open(storageDir + "list.txt", Connector.READ);
			
			if (!file.exists())
				return null;

			in = file.openInputStream();
			LineReader reader = new LineReader(in);
			String txt;
			while((txt = reader.readLine()) != null)
			{
				// ein nicht lesbarer Eintrag verwirft die ganze Liste
				if (new AddressEntry(txt, k).name == null)
					return null;

				list.addElement(new AddressEntry(txt, k));
			}
		}
		catch(Exception ex)
		{
			Log.logErrorDetail("loadFileAdrList Error!", ex);
		}
		finally
		{
			try {if (in != null) in.close();} catch (Exception ignored){}
			try {if (file != null) file.close();} catch (Exception ignored){}
		}

		return list.size() > 0 ? list : null;
	}

	//#############################################
	private static String
	readTextField(Contact rosterItem, int[] idx)
	{
		// Returns the first non-empty text of field 105, then of 107, then the trimmed parts of
		// the string array of 106 joined with no separator, or null if all are empty.
		if (rosterItem != null)
		{
			String txt;
			if (idx != null)
			{
				if (idx[2] == 105 && rosterItem.countValues(idx[2]) > 0)
				{
					txt = rosterItem.getString(105, 0);
					if (txt != null && txt.length() > 0)
						return txt;
				}

				if (idx[1] == 107 && rosterItem.countValues(idx[1]) > 0)
				{
					txt = rosterItem.getString(107, 0);
					if (txt != null && txt.length() > 0)
						return txt;
				}

				if (idx[0] == 106)
				{
					if (rosterItem.countValues(idx[0]) > 0)
					{
						String[] arr;
						StringBuffer loc = new StringBuffer();
						arr = rosterItem.getStringArray(106, 0);

						for (int i=0; i<arr.length; i++)
							if (arr[i] != null)
								loc.append(arr[i].trim());

						if (loc.length() > 0)
							return loc.toString();
					}
				}
			}
		}

		return null;
	}

	// ############# NMS Eingang (NMS-Server) ###################
	public static NmsMessage
	parse(String looseContent, String senderAddress) throws Exception
	{
		// A leading t value is checked on its own before the full parse, so a bad type stops
		// parsing here.
		if (looseContent.startsWith("t"))
		{
			String value = extractValue(looseContent);
			if (value == null)
				throw new Exception("NMS type error");

			// wirft NumberFormatException bei ungültigem Typ
			Short.parseShort(value);
		}
		
		NmsMessage nmsMessage = new NmsMessage(looseContent);
		if (nmsMessage.address == null)
			nmsMessage.address = senderAddress;
		return nmsMessage;
	}

	/**
	 * Serialisierung
	 */	
	private void
	writeTo(DataOutputStream out) throws IOException
	{		
		// Stores the cached multiline text as UTF-8 with no length prefix; readFrom takes the file
		// size as the length.
		byte[] bytes = this.toString().getBytes("UTF-8");
		out.write(bytes);
	}

	private static String
	extractValue(String entry)
	{
		// "name=Bob;x" gives "Bob" and "abc" gives null. A ';' before the '=' makes substring
		// throw StringIndexOutOfBoundsException.
		int clue = entry.indexOf(NmsMessage.keyValueSeparator);
		int end = entry.indexOf(NmsMessage.fieldSeparator);

		if (clue != -1)
		{
			String value = end != -1
				? entry.substring(clue+1, end)
				: entry.substring(clue+1);
			
			return value;
		}
		
		return null;
	}

	/**
	 * Deserialisierung
	 */	
	private static NmsMessage
	readFrom(DataInputStream in, int length) throws Exception
	{
		byte[] bytes = new byte[length];
		// Throws EOFException if the stream holds fewer bytes than length.
		in.readFully(bytes);

		String looseContent = new String(bytes, "UTF-8");

		return parse(looseContent, null);
	}

	///////////////////////////////////////////
	///////// CODEC + TRANSMISSION /////////////
	///////////////////////////////////////////

	public static void
	setEnabled(boolean is)
	{
		// Read only by loadEntries, which builds nothing while this is false.
		enabled = is;
	}
	
	public static boolean 
	isEnabled()
	{
		return enabled;
	}

	public static boolean
	receive(String address, String content)
	{
		// Only content with a loc field is stored. A given address replaces any parsed adr and
		// resolves the name again. A failing persist throws unchecked.
		NmsMessage msg = new NmsMessage(content);
		if (msg.getLocation() != null)
		{
			if (address != null)
				msg.setAddress(address);

			if (ensureStorage())
			{
				msg.persist();
				return true;
			}

			// Shown when no installed directory exists; the message is then dropped and false
			// returned.
			Dialogs.showDeferredMessage("Info", "Please install ape@map to receive NMS!", true);
		}
		return false;
	}

	private static boolean
	ensureStorage()
	{
		// Uses the installed directory, unlike the lookup in newFilePath and loadMessages.
		if (storageDir == null)
			storageDir = AppContext.getInstance().getInstalledDirectory("nms");
		
		return storageDir != null;
	}

	// wirft eine geprüfte Exception weiter, ohne sie zu deklarieren
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException
	rethrowUnchecked(Throwable thrown) throws T
	{
		// The cast to T is erased at run time, so a checked exception leaves without being
		// declared. The return type lets callers write "throw rethrowUnchecked(e)" so the calling
		// code reads as ending there.
		throw (T) thrown;
	}
}
