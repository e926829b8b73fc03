/*
 * Collects a geographic position on a form, typed in one of several notations chosen from a format
 * list, and passes the parsed result to a subclass. reInitRows rebuilds every item for a format,
 * and carries over what was typed by reading the old fields with the previous notation and writing
 * that position out in the new one. The field format records which notation the shown fields hold,
 * so it is updated only after a rebuild. Edits to the coordinate fields re-parse the entry and
 * show the decoded value in the field label. Saving runs commit, which converts the fields through
 * positionFromFields and hands the position to handlePosition; the form returns to the previous
 * screen only when that yields true.
 */
package fendelor.latlon;

import javax.microedition.ui.StyledForm;
import javax.microedition.ui.Item;
import javax.microedition.ui.ItemStateListener;
import javax.microedition.ui.TextField;
import javax.microedition.ui.ChoiceGroup;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.app.Log;
import shared.onyx.app.StringUtils;
import shared.onyx.geo.AltitudeSample;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.FormStyle;
import shared.onyx.microedition.lcdui.navigation.BackTarget;
import fendelor.apps.common.AppContext;
import fendelor.rating.Settings;
import fendelor.dialogs.App;

/**
 * Format numbers follow the list position plus one: 1 to 4 and 8 are typed degree notations parsed
 * here, 5 adds a zone list, 6 uses a second number pair and 7 takes one text entry.
 */
public abstract class CoordinateInputItem extends StyledForm implements ItemStateListener, CommandListener
{
    
    public static final Command CMD_RESET = new Command(StringTable.back, 2, 0);
    public static final Command CMD_SAVE = new Command(StringTable.ok, 4, 1);
    
    /**
     * Result of the last successful commit; show clears it.
     */
    private AltitudeSample pickedPosition = null;
    /**
     * Prefills the fields when nothing valid has been typed, and seeds every position built by
     * positionFromFields.
     */
    private AltitudeSample presetPosition = null;
    private ChoiceGroup formatChoice = null;
    private ChoiceGroup zoneChoice = null;
    /**
     * Both coordinate fields are replaced by new objects on every rebuild and are null until the
     * first one.
     */
    private TextField numMxLat = null;
    private TextField numMxLon = null;
    /**
     * Length comes from extraFields; reInitRows re-adds only the entries that are non-null.
     */
    private TextField[] numMx = null;
    private int countDown = 0;
    /**
     * Notation of the fields currently shown; after a list change it differs from getCurrentFormat
     * until reInitRows ends.
     */
    private int format = 1;

    public CoordinateInputItem(String label, AltitudeSample coordinate, int extraFields)
    {
	super(label, FormStyle.DEFAULT);

	this.presetPosition = coordinate;

	a(CMD_RESET);
	a(CMD_SAVE);
	setItemStateListener((ItemStateListener)this);
	a((CommandListener)this);

	// Allocated before reInitRows because that method walks this array.
	numMx = new TextField[extraFields];

	// The coordinate fields are still null here, so positionFromFields fails and the preset, if
	// any, fills the fields.
	reInitRows(AltitudeSample.FORMAT_HDDMM);
    }

    public CoordinateInputItem(String label, AltitudeSample coordinate)
    {
	this(label, coordinate, 0);
    }

    @Override
    public void commandAction(Command cmd, Displayable source)
    {
      // returnToPrevious() is reached only when commit returns true; CMD_RESET reaches it unconditionally.
      if (cmd == CMD_SAVE)
      {
      if (commit())
      {
      returnToPrevious();
      }
      }		
      else 
      {
      if (cmd == CMD_RESET)
      {
      returnToPrevious();
      }
      }	
    }

    private int getCurrentFormat()
    {
	if (formatChoice == null)
	    return 1;
	int newFormat = formatChoice.getSelectedIndex();
	if (newFormat >= 0)
	{
	    // List index 0 is format 1; no selection (index -1) falls back to 1.
	    return newFormat + 1;
	}
	return 1;
    }

    /**
     * Returns the text of the field, with decimal commas turned into points
     * when the decimal comma option is active.
     */
    private String readNumber(TextField field)
    {
	if (Settings.getInst().isOptionSet(32))
	    return field.f().replace(',', '.');
	return field.f();
    }

    // writes the decimal point as a comma when the decimal comma option is active
    private String cleanUp(String v)
    {
	if (v == null)
	    return v;
	if (!Settings.getInst().isOptionSet(32))
	    return v;
	int cp = v.length();
	// Strings of three characters or fewer are returned unchanged.
	if (cp <= 3)
	    return v;
	cp = v.indexOf('.');
	if (cp == -1)
	    return v;
	// Only the first point, e.g. "4712.58" becomes "4712,58", which readNumber reads back.
	return v.substring(0, cp) + ',' + v.substring(cp + 1);
    }

    @Override
    public void itemStateChanged(Item item)
    {
	if (item == formatChoice)
	{
	    // reInitRows reads the old fields with the old format before switching, so the typed
	    // position survives the change.
	    reInitRows(getCurrentFormat());
	    // Refreshes the labels of the newly built fields; for formats 5 to 7 these calls return
	    // without changes.
	    itemStateChanged((Item) numMxLat);
	    itemStateChanged((Item) numMxLon);
	    return;
	}
	if (item == numMxLat)
	{
	    String val = null;
	    try
	    {
		int newFormat = getCurrentFormat();
		// Projected and MGRS entries are not decoded into the label.
		if (newFormat == 5
			|| newFormat == 6
			|| newFormat == 7
			)
		{
		    return;
		}

		val = readNumber(numMxLat);
		// An empty or malformed entry throws here, and the catch below resets the label to the
		// plain name.
		double dblVal = parseCoordinate(val, newFormat);

		numMxLat.setLabel(StringTable.LATITUDE + " "
			+ AltitudeSample.toDisplayString(dblVal, newFormat));
	    }
	    catch (Exception e)
	    {
		Log.logError("Latitude: setLabel" + e + " val=" + val);
		try
		{
		    numMxLat.setLabel(StringTable.LATITUDE);
		}
		catch (Exception e2)
		{
		}
	    }
	}
	else if (item == numMxLon)
	{
	    String val = null;
	    try
	    {
		int newFormat = getCurrentFormat();
		if (newFormat == 5
			|| newFormat == 6
			|| newFormat == 7
			)
		{
		    return;
		}
		val = readNumber(numMxLon);
		double dblVal = parseCoordinate(val, newFormat);
		numMxLon.setLabel(StringTable.LONGITUDE + " "
			+ AltitudeSample.toDisplayString(dblVal, newFormat));
	    }
	    catch (Exception e)
	    {
		Log.logError("Longitude: setLabel" + e);
		try
		{
		    numMxLon.setLabel(StringTable.LONGITUDE);
		}
		catch (Exception e2)
		{
		}
	    }
	}
    }

    private void reInitRows(int newFormat)
    {
	String lat = "";
	String lon = "";

	StringBuffer err = new StringBuffer();
      // Uses format, not newFormat, because the current fields still hold text in the notation
      // they were entered in.
      AltitudeSample p = positionFromFields(format, err);
	if (p == null)
	{
	    // Falls back to the preset when the fields are empty or cannot be converted.
	    p = presetPosition;
	}
	if (p != null)
	{
	    try
	    {
		// Format 8 makes formatCoordinate throw; the catch leaves both strings empty.
		String[] firstNumbers = splitCoordinate(p, newFormat);
		lat = firstNumbers[0];
		lon = firstNumbers[1];
	    }
	    catch (Exception e)
	    {
		Log.logErrorDetail("Prozessing presetValue", e);
	    }
	}
	if (p == null)
	{
	    try
	    {
		// Reached only when neither fields nor preset gave a position; lat and lon stay empty, and
		// the map center is used only to pick the zone in format 5.
		p = AppContext.getInstance().getMapView().getCenter();
	    }
	    catch (Exception e)
	    {
		Log.logErrorDetail("Position von Karte holen fehlgeschlagen!", e);
	    }
	}

	deleteAll();

	formatChoice = new ChoiceGroup("Format", 4,
		AltitudeSample.FORMAT_NAMES, null);
	// now select the right one
	formatChoice.setSelectedIndex(newFormat - 1, true);
	b(formatChoice);

	if (newFormat == 5)
	{
	    numMxLat = new TextField("N", cleanUp(lat), 13, 12290);
	    numMxLon = new TextField("E", cleanUp(lon), 13, 12290);
	    numMxLat.setLayout(2048);
	    numMxLon.setLayout(2048);

	    b(numMxLat);
	    b(numMxLon);

	    // Zones 1 to 60, so a zone number n sits at list index n - 1.
	    String[] zones = new String[60];
	    for (int i = 0; i < zones.length; i++)
	    {
		zones[i] = "" + (i + 1);
	    }
	    zoneChoice = new ChoiceGroup("Zone", 4, zones,
		    null);
	    zoneChoice.setLayout(2048);
	    if (p != null)
	    {
		int zone_no = UtmCoords.utmZone(p.getLongitude());
		zoneChoice.setSelectedIndex(zone_no - 1, true);
	    }
	    b(zoneChoice);
	}
	else if (newFormat == 6)
	{
	    numMxLat = new TextField("N", cleanUp(lat), 13, 12290);
	    numMxLon = new TextField("E", cleanUp(lon), 13, 12290);
	    numMxLat.setLayout(2048);
	    numMxLon.setLayout(2048);

	    b(numMxLat);
	    b(numMxLon);
	}
	else if (newFormat == 7)
	{
	    numMxLat = new TextField("Coord (MGRS).", cleanUp(lat), 20,
		    1);
	    // The second field holds "-" but is not appended, so only one field is shown;
	    // positionFromFields reads only numMxLat for format 7.
	    numMxLon = new TextField("E", cleanUp("-"), 20, 1);
	    numMxLat.setLayout(2048);
	    numMxLon.setLayout(2048);

	    b(numMxLat);
	}
	else
	{
	    // Preparing Status String
	    String latStatus = "";
	    String lonStatus = "";

	    // The status suffix needs both strings longer than one character; both were produced by
	    // splitCoordinate in newFormat, so they parse back.
	    if ((lat != null) && (lon != null) && (lat.length() > 1)
		    && (lon.length() > 1))
	    {
		double dLat = parseCoordinate(lat, newFormat);
		double dLon = parseCoordinate(lon, newFormat);
		latStatus = " " + AltitudeSample.toDisplayString(dLat, newFormat);
		lonStatus = " " + AltitudeSample.toDisplayString(dLon, newFormat);
	    }

	    numMxLat = new TextField(StringTable.LATITUDE + latStatus, cleanUp(lat),
		    13, 12290);
	    numMxLon = new TextField(StringTable.LONGITUDE + lonStatus, cleanUp(lon),
		    13, 12290);
	    numMxLat.setLayout(2048);
	    numMxLon.setLayout(2048);

	    b(numMxLat);
	    b(numMxLon);
	}

	// Set only after the new fields exist, so the next rebuild reads them with the notation they
	// were built for.
	format = newFormat;

	if (numMx != null)
	{
	    for (int i = 0; i < numMx.length; i++)
	    {
		if (numMx[i] != null)
		{
		    // deleteAll removed the old items, so each extra field is rebuilt with the same label,
		    // f() value, size and constraints and appended after the coordinate items.
		    numMx[i] = new TextField(numMx[i].getLabel(), numMx[i].f(),
			    numMx[i].getMaxSize(), numMx[i].getConstraints());
		    b(numMx[i]);
		}
	    }
	}
	if (numMxLat != null)
	{
	    App.getInstance().getDisplayManager().setFocus(numMxLat);
	}
    }

    /**
     * Parses a coordinate entered in the given format.
     * @param s
     * input string
     * @param f
     * code for format
     * @return
     * converted coordinate
     */
    private static double parseCoordinate(String s, int f)
    {
	// Commas are accepted here whatever the decimal comma option says.
	s = s.trim().replace(',', '.');
	int lp = s.indexOf('.');
	int len = s.length();

	// test for negative number
	boolean neg = false;
	// An empty string throws StringIndexOutOfBoundsException here; callers catch it.
	if (s.charAt(0) == '-')
	{
	    neg = true;
	}

	// Example: "471230" gives seconds "30", minutes "12", degrees "47", so 47 + 12/60 + 30/3600 ≈
	// 47.208333.
	if (f == 1)
	{
	    // validate, must have no decimal point
	    if (lp >= 0)
	    {
		throw new IllegalArgumentException(StringTable.ERR_DECIMAL_POINT_NOT_ALLOWED);
	    }
	    // At least five digits, one degree digit plus two for minutes and two for seconds, with
	    // one more for the sign.
	    if (((len < 5) && (!neg)) || ((len < 6) && (neg)))
	    {
		throw new IllegalArgumentException(StringTable.ERR_DMS_TOO_SHORT);
	    }
	    int scpos = len - 2;
	    String sec = s.substring(scpos);
	    String min = s.substring(scpos - 2, scpos);
	    String pos = neg ? s.substring(1, scpos - 2) : s.substring(0,
		    scpos - 2);
	    double sub = Double.valueOf(sec).doubleValue() / 3600.0;
	    double mps = Double.valueOf(min).doubleValue() / 60.0;
	    double md = Double.valueOf(pos).doubleValue();

	    double rVal = md + mps + sub;
	    if (neg)
		rVal *= -1;
	    return rVal;
	}
	if (f == 2)
	{
	    if (((len < 5) && (!neg)) || ((len < 6) && (neg)))
	    {
		throw new IllegalArgumentException(StringTable.ERR_DM_TOO_SHORT);
	    }
	    // insert the decimal point if it is missing
	    if (lp < 0)
	    {
		// Assumes two degree digits: "471234" becomes "4712.34", so minutes "12.34" and degrees
		// "47" give about 47.205667.
		lp = neg ? 5 : 4;
		StringBuffer safe = new StringBuffer(s);
		safe.insert(lp, '.');
		s = safe.toString();
	    }
	    // Minutes are the two digits before the point plus everything after it.
	    int mnpos = lp - 2;
	    String min = s.substring(mnpos);
	    String pos = neg ? s.substring(1, mnpos) : s.substring(0, mnpos);
	    double mps = Double.valueOf(min).doubleValue() / 60.0;

	    double md = Double.valueOf(pos).doubleValue();
	    double Pos = md + mps;
	    if (neg)
		Pos *= -1;
	    return (Pos);
	}
	if (f == 4)
	{
	    if (((len < 7) && (!neg)) || ((len < 8) && (neg)))
	    {
		throw new IllegalArgumentException(StringTable.ERR_DMS_DECIMAL_TOO_SHORT);
	    }
	    // insert the decimal point if it is missing
	    if (lp < 0)
	    {
		// "47123045" becomes "471230.45": seconds "30.45", minutes "12", degrees "47".
		lp = neg ? 7 : 6;
		StringBuffer safe = new StringBuffer(s);
		safe.insert(lp, '.');
		s = safe.toString();
	    }
	    int scpos = lp - 2;
	    String sec = s.substring(scpos);
	    String min = s.substring(scpos - 2, scpos);
	    String pos = neg ? s.substring(1, scpos - 2) : s.substring(0,
		    scpos - 2);
	    double sub = Double.valueOf(sec).doubleValue() / 3600.0;
	    double mps = Double.valueOf(min).doubleValue() / 60.0;
	    double md = Double.valueOf(pos).doubleValue();

	    double rVal = md + mps + sub;
	    if (neg)
		rVal *= -1;
	    return rVal;
	}
	// "471234" becomes "47.1234"; a leading minus shifts the insert by one, and Double.valueOf
	// keeps the sign.
	if ((f == 3) || (f == 8))
	{
	    // insert the decimal point if it is missing
	    if (lp < 0)
	    {
		int addpos = neg ? 3 : 2;
		StringBuffer safe = new StringBuffer(s);
		safe.insert(addpos, '.');
		s = safe.toString();
	    }

	    double Pos = Double.valueOf(s).doubleValue();

	    return (Pos);
	}
	// Formats 5, 6 and 7 are not parsed here and yield 0.
	return (0);
    }

    /**
     * Pads single-digit minutes and seconds values ( < 10 ) with a leading
     * zero.
     * @param val
     * original value
     * @param s
     * StringBuffer to which the new value will be appended ... leading zero,
     * if necessary
     */
    private static void appendTwoDigits(int val, StringBuffer s)
    {
	// Adds exactly one zero, so 7 becomes "07" and 12 stays "12".
	if (val < 10)
	    s.append("0");
	s.append(String.valueOf(val));
    }

    private static double roundTo(double val, int decimals)
    {
	double tFactor = 1.0;
	for (int i = 0; i < decimals; i++)
	{
	    tFactor *= 10.0;
	}
	// Scales, adds 0.5 and truncates through the long cast: roundTo(2.71828, 4) gives 27182.8 +
	// 0.5, truncated to 27183, so 2.7183. This rounds half up only for non-negative values, which
	// is all that formatCoordinate passes.
	return ((double) (long) (val * tFactor + 0.5) / tFactor);
    }

    private static void appendRounded(double val, int decimals, StringBuffer s)
    {
	double rounded = roundTo(val, decimals);
	// Pads below 10 with one zero, e.g. 5.5 becomes "05.5"; String.valueOf decides the digits
	// after the point.
	if (rounded < 10)
	    s.append("0");
	s.append(String.valueOf(rounded));
    }

    /**
     * splits a coordinate into the values of the two input fields
     * @param p
     * coordinate
     * @param format
     * format as defined in GUI-list
     * @return
     * string array with converted values
     */
    private static String[] splitCoordinate(AltitudeSample p, int format)
    {
	String[] result = new String[2];
	if (format == 5)
	{
	    double[] p_e = UtmCoords.fromLatLon(p.getLatitude(), p.getLongitude());
	    // Values are truncated to whole units; element 1 goes to the first (N) field and element 0
	    // to the second (E).
	    result[0] = String.valueOf((int) p_e[1]);
	    result[1] = String.valueOf((int) p_e[0]);
	}
	else if (format == 6)
	{
	    double[] p_e = GaussKruger.fromLatLon(p.getLatitude(), p.getLongitude());
	    result[0] = String.valueOf((int) p_e[1]);
	    result[1] = String.valueOf((int) p_e[0]);
	}
	else if (format == 7)
	{
	    // The whole MGRS text goes into the first field; the second stays empty.
	    result[0] = UtmCoords.toMgrs(p.getLatitude(), p.getLongitude(), true, ' ');
	    result[1] = "";
	}
	else
	{
	    result[0] = formatCoordinate(p.getLatitude(), format);
	    result[1] = formatCoordinate(p.getLongitude(), format);
	}
	return result;
    }

    /**
     * converts a coordinate (as degrees/decimal) to seconds/minutes/degree    
     * @param coor
     * coordinate
     * @param format
     * format as defined in GUI-list
     * @return
     * converted value
     */
    private static String formatCoordinate(double coor, int format)
    {
	StringBuffer tbuf = new StringBuffer();
	boolean neg = false;
	if (coor < 0)
	    neg = true;
	// The sign is removed and re-added in front at the end, so padding and rounding work on the
	// magnitude only.
	if (neg)
	    coor *= -1.0;
	int iPart, iSecs;
	double fPart, secs;

	switch (format)
	{
	case 1:
	    // HHHDDMMSS = Degrees Minutes Seconds 
	    // degrees, minutes and seconds from the whole seconds (13.1 gives 130600)
	    long totalSecs = (long) (coor * 3600.0);
	    // Truncates to whole seconds: 47.5 gives 171000 seconds, written as "47", "30", "00", so
	    // "473000".
	    tbuf.append(String.valueOf(totalSecs / 3600));
	    appendTwoDigits((int) (totalSecs / 60 % 60), tbuf);
	    appendTwoDigits((int) (totalSecs % 60), tbuf);
	    break;
	case 3:
	    // HHHDDDOTDDDD = Degrees as decimal fraction
	    // round to 4
	    tbuf.append(String.valueOf(roundTo(coor, 4)));
	    break;
	case 4:
	    //HHHDDMMSSDOTSS = Degrees Minutes Seconds as decimal fraction
	    // degrees, minutes and seconds from the rounded hundredths of seconds (13.1 gives 130600.0)
	    long hundredths = Math.round(coor * 360000.0);
	    // Units are hundredths of a second: 360000 per degree, 6000 per minute; 47.5 gives
	    // 17100000, so "47", "30", "00.0".
	    tbuf.append(String.valueOf(hundredths / 360000));
	    appendTwoDigits((int) (hundredths / 6000 % 60), tbuf);
	    appendRounded((hundredths % 6000) / 100.0, 2, tbuf);
	    break;
	case 2:
	    //HHHDDDMMDOT MM = Degrees minutes as decimal fraction
	    iPart = (int) coor;
	    fPart = coor - (double) iPart;
	    tbuf.append(String.valueOf(iPart));
	    // decide round up by half-an and lose the rest 
	    // from the portion before the dot
	    secs = fPart * 60.0;
	    appendRounded(secs, 4, tbuf);
	    break;
	// Formats 5 to 8 are not written here; splitCoordinate handles 5 to 7 itself.
	default:
	    throw new IllegalArgumentException(
		    "convertCoordinate2String, unsupported format " + format);
	}

	if (neg)
	{
	    tbuf.insert(0, "-");
	}
	return tbuf.toString();
    }

    /**
     * Reads the position from the input fields. On failure the reason is
     * appended to err and null is returned.
     */
    private AltitudeSample positionFromFields(int format, StringBuffer err)
    {
	AltitudeSample p = new AltitudeSample(0.0, 0.0, -1.0F);
	// Seeded from the preset when there is one, so only latitude and longitude are then set on it.
	if (presetPosition != null)
	    p.copyFrom(presetPosition);
	// Either coordinate field empty fails with the missing-input message before any format is
	// looked at.
	if (numMxLat == null || numMxLat.f().length() == 0)
	{
	    if (err != null)
		err.append(StringTable.ERR_MISSING_INPUT);
	    return null;
	}
	if (numMxLon == null || numMxLon.f().length() == 0)
	{
	    if (err != null)
		err.append(StringTable.ERR_MISSING_INPUT);
	    return null;
	}

	if (format == 5)
	{
	    try
	    {
		double lat = Float.valueOf(readNumber(numMxLat)).floatValue();
		// The zone is the list index plus one, matching how reInitRows filled the list.
		double[] ll = UtmCoords.toLatLon(Float.valueOf(readNumber(numMxLon)).floatValue(), lat, zoneChoice.getSelectedIndex()+1);

		p.setLatitude(ll[0]);
		p.setLongitude(ll[1]);
		return p;
	    }
	    catch (Exception e)
	    {
		if (err != null)
		    err.append(StringTable.ERR_CONVERSION + "\n" + e.getMessage());
		return null;
	    }
	}
	else if (format == 6)
	{
	    try
	    {
		double lat = Float.valueOf(numMxLat.f()).floatValue();
		double[] ll = GaussKruger.toLatLon(Float.valueOf(numMxLon.f()).floatValue(), lat);
		p.setLatitude(ll[0]);
		p.setLongitude(ll[1]);
		return p;
	    }
	    catch (Exception e)
	    {
		if (err != null)
		    err.append(StringTable.ERR_CONVERSION + "\n" + e.getMessage());
		return null;
	    }
	}
	else if (format == 7)
	{
	    try
	    {
		// Only the first field is read for MGRS.
		double[] ll = UtmCoords.mgrsToLatLon(numMxLat.f());
		p.setLatitude(ll[0]);
		p.setLongitude(ll[1]);
		return p;
	    }
	    catch (Exception e)
	    {
		if (err != null)
		    err.append(StringTable.ERR_CONVERSION + "\n" + e.getMessage());
		return null;
	    }
	}
	// Path for formats 1 to 4 and 8; parseCoordinate turns commas into points itself, so both
	// fields accept either separator.
	try
	{
	    p.setLatitude(parseCoordinate(readNumber(numMxLat), format));
	}
	catch (Exception e)
	{
	    if (err != null)
		err.append(StringUtils.format(StringTable.ERR_INVALID_LATITUDE,
			new String[]{readNumber(numMxLat)}) + "\n" + e.getMessage());
	    return null;
	}
	try
	{
	    p.setLongitude(parseCoordinate(numMxLon.f(), format));
	}
	catch (Exception e)
	{
	    if (err != null)
		err.append(StringUtils.format(StringTable.ERR_INVALID_LONGITUDE,
			new String[]{numMxLon.f()}) + "\n" + e.getMessage());
	    return null;
	}
	return p;
    }

    public boolean commit()
    {
	StringBuffer err = new StringBuffer();
	// Reads with the currently selected format, which matches format once any list change has been
	// handled.
	pickedPosition = positionFromFields(getCurrentFormat(), err);
	if (pickedPosition == null)
	{
	    // On failure the reason is logged as a hint and false keeps the form open.
	    Log.logHint(err.toString());
	    return false;
	}
	return handlePosition(pickedPosition);
    }

    @Override
    public void show(BackTarget disp)
    {
	super.show(disp);
	// Cleared after showing so a result from an earlier visit does not linger.
	pickedPosition = null;
    }

    /**
     * Returning true lets commandAction leave the form; false keeps it open.
     */
    protected abstract boolean handlePosition(AltitudeSample position);
}
