/*
 * A recording screen that starts, pauses, resumes and stops track recording and can link an
 * optional sensor session to it. The recorder's state (1 stopped, 2 recording, 3 paused) decides
 * which controls are enabled, and updateItemStates always applies it on the UI thread through
 * refreshItemsAsync. The sensor session's mode drives the link labels through setMode and
 * updateLabels. A session picked in RouteChooser comes back through onSessionSelected to
 * startSession and then startTracking. startTracking's listener sends mode and speed to the UI and
 * appends each value to the recorder's current track. Clock ticks and application events only
 * trigger label and control refreshes.
 */
package fendelor.g.recording;

import javax.microedition.ui.Item;
import javax.microedition.ui.ItemStateListener;
import javax.microedition.ui.StringItem;
import javax.microedition.ui.Command;

import onyx.platform.Platform;
import platform.session.SessionManager;
import shared.onyx.app.Log;
import shared.onyx.app.StringUtils;
import shared.onyx.data.FileUtils;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ButtonItem;
import shared.onyx.microedition.lcdui.CheckBoxItem;
import javax.microedition.ui.StyledForm;
import shared.onyx.microedition.lcdui.Row;
import shared.onyx.microedition.lcdui.Cell;
import shared.onyx.microedition.lcdui.FormStyle;
import shared.onyx.session.Session;
import shared.onyx.session.SessionCallback;
import shared.onyx.session.SessionInfo;
import shared.onyx.session.SessionListener;
import shared.onyx.track.Track;
import shared.onyx.track.TrackContext;
import shared.onyx.track.TrackUtil;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.ApplicationEvent;
import fendelor.apps.common.ApplicationListener;
import fendelor.apps.common.TrackRecorder;
import fendelor.chooser.RouteChooser;
import fendelor.dialogs.App;
import fendelor.dialogs.Dialogs;
import fendelor.rating.Settings;
import fendelor.timing.RecordingClock;
import fendelor.timing.RecordingTimeListener;
import fendelor.timing.values.ValueType;
import fendelor.track.AutoNameTextField;
import fendelor.track.TrackManagementDialog;

public class TrackRecorderScreen extends StyledForm
        implements ItemStateListener, SessionCallback, ApplicationListener, RecordingTimeListener {
    /**
     * session and sessionInfo are the linked sensor session and its chosen info, both null when
     * nothing is linked.
     */
    private Session session;
    private SessionInfo sessionInfo;
    /**
     * Last mode reported by the session listener, changed only through setMode; startSession
     * resets it to 1.
     */
    private int mode;
    /**
     * Time of the last start or resume. startRecording compares it with the current time to decide
     * whether a reused track is marked as resumed.
     */
    private long lastSaveTime;
    /**
     * True while code itself changes linkCheckBox, so itemStateChanged ignores those changes
     * instead of treating them as user taps.
     */
    private boolean suppressEvents;
    private StringItem speedItem;
    private StringItem infoItem;
    private StringItem routeItem;
    private StringItem timeItem;
    private ButtonItem routeButton;
    private CheckBoxItem linkCheckBox;
    private CheckBoxItem sensorCheckBox;
    private CheckBoxItem filterCheckBox;
    private ButtonItem recordButton;
    private ButtonItem stopButton;
    private ButtonItem trackListButton;
    private ButtonItem helpButton;
    private AutoNameTextField nameField;
    private RouteChooser routeChooser;

    public TrackRecorderScreen() {
        super(StringTable.TRACK_RECORDER_TITLE, FormStyle.PANEL);

        setBorderVisible(false);

        setItemStateListener(this);

        timeItem = new StringItem("", "");
        append(timeItem);

        recordButton = new ButtonItem(null, StringTable.START_RECORDING) {
            public void commandAction(Command cmd, Item item) {
            	// A recording recorder (2) is paused, a paused one (3) is resumed. A stopped one goes
            	// through startRecording, which reuses the recorder's existing track if there is one.
            	int state = AppContext.getInstance().getRecorder().getState();
            	if (state == 2)
            		pauseRecording();
            	else if (state != 3)
                	startRecording();
                else
                	resumeRecording();
            }
        };

        stopButton = new ButtonItem(null, StringTable.STOP_RECORDING) {
            public void commandAction(Command cmd, Item item) {
                stopRecording();
            }
        };

        trackListButton = new ButtonItem(null, StringTable.TRACK_LIST) {
            public void commandAction(Command cmd, Item item) {
                openTrackList();
            }
        };

        stopButton.setColor(0xFFFF0800);

        Row rawItem = new Row(new Cell[] {
                new Cell(recordButton, 1),
                new Cell(stopButton, 1),
                new Cell(trackListButton, 1)});
        rawItem.addTo(this);

        nameField = new AutoNameTextField("", "");
        nameField.setHint(StringTable.TRACK_NAME_HINT);
        append(nameField);

        sensorCheckBox = new CheckBoxItem(null);
        
        infoItem = new StringItem(null, StringTable.USE_SENSORS);

        filterCheckBox = new CheckBoxItem(null);

        rawItem = new Row(new Cell[] {
                new Cell(sensorCheckBox, 1),
                new Cell(infoItem, 999),
                new Cell(filterCheckBox, 1),
                new Cell(new StringItem(null, StringTable.USE_FILTER), 30)});
        rawItem.addTo(this);

		// Sensor controls are built only when the SessionManager has sessions. Otherwise
		// routeItem, routeButton, linkCheckBox, speedItem and helpButton stay null, and
		// updateLabels returns early because routeItem is null.
		boolean hasRoutes = SessionManager.getInstance().getSessions().length > 0;

        if (hasRoutes) {
        	routeItem = new StringItem(null, StringTable.NO_SENSOR_CONNECTED);
	        routeButton = new ButtonItem(StringTable.CONNECT_SENSOR) {
	            public void commandAction(Command cmd, Item item) {
	                openRouteChooser();
	            }
	        };
	        helpButton = new ButtonItem("?") {
	            public void commandAction(Command cmd, Item item) {
	            	Dialogs.openPlatformRequest("http://wiki.example/index.php/Pulsgurte_verwenden");
	            }
	        };
	        linkCheckBox = new CheckBoxItem(null);

	        speedItem = new StringItem(null, "-");

	        rawItem = new Row(new Cell[] {
	                new Cell(linkCheckBox),
	                new Cell(speedItem, 10),
	                new Cell(routeItem, 30),
	                new Cell(helpButton, 1)});
	        rawItem.addTo(this);

		}

        // The screen registers for clock ticks and application events. A failure to add the
        // application listener is reported and construction goes on.
        RecordingClock.getInstance().addListener(this);

        try {
            AppContext.addApplicationListener(this);
        } catch (Exception e) {
            Log.reportError("#Application.addApplicationListener", e);
        }

        // Draws the time label and control states once before any tick or event arrives.
        onTimeChanged(0);
        refreshItemsAsync();

        if (hasRoutes)
        	loadSession();
    }

    private void loadSession() {
    	try {
    		// Restores the active session and its saved info and shows them. Tracking is not
    		// started here; that happens in startSession or startRecording. Any failure is
    		// swallowed and the fields keep what was assigned before it.
    		session = SessionManager.getInstance().getActiveSession();
    		sessionInfo = SessionManager.getInstance().getSessionInfo(session);
    		updateLabels();
    	}
    	catch (Exception e) {
    	}
    }

    private void openRouteChooser() {
    	// One chooser is kept per screen, so its cached session list stays the same across
    	// openings.
    	if (routeChooser == null) {
    		routeChooser = new RouteChooser();
    	}

    	routeChooser.show(this);
    }

    /**
     * Called from RouteChooser.select. Switches to the chosen session, then stores its info when
     * one was picked; errors are printed and swallowed.
     */
    public void onSessionSelected(Session session_, SessionInfo info_) {
        try {
            startSession(session_, info_);
            if (info_ != null) {
        		SessionManager.getInstance().saveSessionInfo(session_, info_);
        	}
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setChecked on linkCheckBox would otherwise reach the link branch of itemStateChanged and open the
     * chooser or disconnect again. A stopped recorder shows the bare session name. Otherwise mode
     * 3 shows active, 2 connecting and anything else waiting.
     */
    private void updateLabels() {
        if (routeItem == null)
            return;
        suppressEvents = true; 

    	if (sessionInfo != null) {
    		String title = null;

    		if (AppContext.getInstance().getRecorder().getState() == 1) {
    			title = sessionInfo.getName();
    		}
    		else
    		if (mode == 3) {
    			title = StringUtils.format(StringTable.SENSOR_STATE_ACTIVE, sessionInfo.getName());
    		}
    		else
    		if (mode == 2) {
	    		title = StringUtils.format(StringTable.SENSOR_STATE_CONNECTING, sessionInfo.getName());
    		}
    		else {
	    		title = StringUtils.format(StringTable.SENSOR_STATE_WAITING, sessionInfo.getName());
    		}

    		routeItem.b(title);

	        routeButton.setText(StringTable.DISCONNECT_SENSOR);
	        linkCheckBox.setChecked(true);
    	}
    	else {
    		routeItem.b(StringTable.NO_SENSOR_CONNECTED);
	        routeButton.setText(StringTable.CONNECT_SENSOR);
        	linkCheckBox.setChecked(false);
    	}

        suppressEvents = false; 
    }

    private void setMode(int mode_) {
    	// Labels are redrawn only when the mode actually changes, so repeated reports of the same
    	// mode cost nothing.
    	if (mode != mode_) {
    		mode = mode_;
        	updateLabels();
    	}
    }

    private void startSession(Session session_, SessionInfo info_) {
        try {
    		// Any current session is closed first. The speed display and mode are reset, then the
    		// new pair is stored, activated and saved. Passing null and null, as unticking the
    		// link box does, unlinks: sessionInfo becomes null and updateLabels shows the
    		// not-connected text.
    		if (session != null) {
	    		session.close();
    		}

    		speedItem.b("-");

            setMode(1);
    		session = session_;
    		sessionInfo = info_;

            updateLabels();

            SessionManager.getInstance().setActiveSession(session_);
            SessionManager.getInstance().saveSessionInfo(session_, info_);
            
            // While the recorder is stopped (state 1) the session is only linked; startRecording
            // starts its tracking when recording begins.
            if (AppContext.getInstance().getRecorder().getState() != 1)
            	startTracking(session, sessionInfo);
    	}
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startTracking(Session session_, SessionInfo info_)
    		throws Exception {
		// A null session does nothing. Mode changes and speed display are posted to the UI thread,
		// while track.addValue runs on whatever thread calls the listener. Values are dropped
		// while the recorder has no track.
		if (session_ != null) {
			session_.start(new SessionListener() {
                public void onStateChanged(final int mode_, String code) {
                	App.runOnUiThread(new Runnable() {
                        public void run() {
                            setMode(mode_);
                        }
                    });
                }

                public void onValue(final long time, final int speed) {
                	App.runOnUiThread(new Runnable() {
                        public void run() {
                            speedItem.b(Integer.toString(speed));
                        }
                    });

                	TrackRecorder etc = AppContext.getInstance().getRecorder();
                	if (etc != null) {
                		Track track = etc.getTrack();
                		if (track != null) {
                			track.addValue(time, speed);
                		}
                	}
                }

                public void onInfo(SessionInfo nfo, boolean flag) {
                }

            }, info_, 10 * 60 * 1000);

            // Refreshes the link labels after the session has been started.
            updateLabels();
		}
    }

	private void closeSession(Session session_) {
		if (session_ != null) {
			try {
				session_.close();
			}
	        catch (Exception e) {
	            e.printStackTrace();
	        }
		}
	}

	public void onTrackChanged(Track track) {
        refreshItemsAsync();
	}

    public void itemStateChanged(Item item) {
        // The filter choice is stored as the "use filter" setting and, when a track exists, also
        // applied to it at once.
        if (item == filterCheckBox) {
            try {
                boolean use_filter = filterCheckBox.isChecked();
                TrackRecorder etc = AppContext.getInstance().getRecorder();
                Settings.getInstance().setString("use filter", use_filter ? "true" : "false");

                if (etc != null) {
                	Track track = etc.getTrack();
                    if (track != null) {
                        track.setUseFilter(use_filter);
                    }
                }
            }
            catch (Exception e) {
                Log.logErrorDetail("#mFilterCheckBox.onCheckedChanged", e);
            }
        }

        // A user tick opens the chooser and clears the box again, because the box is only shown
        // ticked after updateLabels sees a picked session. An untick unlinks through
        // startSession(null, null).
        if (item == linkCheckBox) {
        	if (!suppressEvents) {
	        	boolean flag = linkCheckBox.isChecked();

	        	if (flag) {
	                openRouteChooser();
	                suppressEvents = true; 
	            	linkCheckBox.setChecked(false);
			        suppressEvents = false; 
	        	}
	        	else {
                    startSession(null, null);
	        	}
        	}
        }
    }

    private void refreshItemsAsync() {
        App.runOnUiThread(new Runnable() {
            public void run() {
                updateItemStates();
            }
        });
    }

    /**
     * Runs on the UI thread through refreshItemsAsync. After a pause (state 3) the name is locked,
     * the record button offers to continue, and stop and track list are both enabled. Any other
     * state value leaves the controls as they are, but the filter box is reloaded from settings in
     * every case.
     */
    private void updateItemStates() {
        try {
            // recorder states: 1 stopped, 2 recording, 3 paused
            switch (AppContext.getInstance().getRecorder().getState()) {
                case 1:
                    nameField.setEditable(true);
                    nameField.setText("");
                    sensorCheckBox.setEnabled(true);
                    infoItem.setVisible(true);
                    recordButton.setColor(0xFF5BC236);
                    recordButton.setText(StringTable.START_RECORDING);
                    stopButton.setEnabled(false);
                    trackListButton.setEnabled(false);
                    break;
                case 2:
                    nameField.setEditable(false);
                    fillTrackName();
                    sensorCheckBox.setEnabled(false);
                    infoItem.setVisible(false);
                    recordButton.setColor(0xFF5BC236);
                    recordButton.setText(StringTable.PAUSE_RECORDING);
                    stopButton.setEnabled(true);
                    trackListButton.setEnabled(false);
                    break;
                case 3:
                    nameField.setEditable(false);
                    fillTrackName();
                    sensorCheckBox.setEnabled(false);
                    infoItem.setVisible(false);
                    recordButton.setColor(0xFFFFCC00);
                    recordButton.setText(StringTable.CONTINUE_RECORDING);
                    stopButton.setEnabled(true);
                    trackListButton.setEnabled(true);
                    break;
            }

            filterCheckBox.setChecked(Settings.getInstance().getBoolean("use filter"));
        }
        catch (Exception e) {
            Log.logErrorDetail("#updateItemStates", e);
        }
    }

    private void fillTrackName() {
        // Only fills an empty name field, so a name typed before starting is kept. Otherwise the
        // base name of the recorder's track path is shown.
        if (StringUtils.isEmpty(nameField.getText())) {
            Track track = AppContext.getInstance().getRecorder().getTrack();
            if (track != null) {
                String trackname = FileUtils.getBaseName(track.getPath());
                nameField.setText(trackname);
            }
        }
    }

    public void onApplicationEvent(ApplicationEvent source, Object event) {
        // All three recording events lead to the same refresh; other events are ignored.
        if (source == RECORDING_STARTED) {
            refreshItemsAsync();
        }
        else
        if (source == RECORDING_STOPPED) {
            refreshItemsAsync();
        }
        else
        if (source == RECORDING_PAUSED) {
            refreshItemsAsync();
        }
    }

    /**
     * The hour argument is not used. The label is rebuilt on the UI thread from the clock's
     * duration, or shows zeros while the clock is not running.
     */
    public void onTimeChanged(int hour) {
    	App.runOnUiThread(new Runnable(){ 
            public void run() {
            	if (RecordingClock.getInstance().isRunning()) {
		    		timeItem.b(StringTable.RECORDING_TIME + " " + RecordingClock.getInstance().getValue(ValueType.DURATION).format());
            	}
            	else {
		    		timeItem.b(StringTable.RECORDING_TIME + " 00:00:00");
            	}
            }
        });
    }

    public synchronized void stopRecording() {
        try {
            // Order: the sensor session is closed, then the clock is stopped with the current
            // track, then the recorder is stopped. Any error is only logged.
            closeSession(session);
        	RecordingClock.getInstance().stop(AppContext.getInstance().getRecorder().getTrack());
            AppContext.getInstance().getRecorder().stop(true);
        }
        catch (final Exception e) {
            Log.logError(e.toString());
        }
    }

    public synchronized void startRecording() {
        try {
        	TrackRecorder app = AppContext.getInstance().getRecorder();
            Track track = app.getTrack();

            // Starting from stopped also starts sensor tracking of the linked session, if one is
            // linked.
            if (app.getState() == 1)
                startTracking(session, sessionInfo);

            long time = System.currentTimeMillis();
            boolean use_sensors = false;

            // A new track gets the typed name, or a timestamp when the field is blank, which is
            // also written back to the field. A slash becomes an underscore, so "a/b" gives a file
            // "a_b.trk" in the chosen tracks directory. Sensor use follows the check box only for
            // new tracks.
            if (track == null) {
                String trackname = nameField.getText();
                if (trackname.trim().length() == 0) {
                    trackname = TrackUtil.timestampForFileName();
                    nameField.setText(trackname);
                }
                else {
                    trackname = trackname.replace('/', '_');
                }

                String dirname;
                if (Settings.getInstance().getInt("use ape dir") == 1) {
                    dirname = AppContext.getInstance().getApeDir("tracks");
                }
                else {
                    dirname = AppContext.getInstance().getDataDir("tracks");
                }

                track = new Track(TrackContext.getInstance().create(true, false), dirname + trackname + ".trk");
                use_sensors = sensorCheckBox.isChecked();
            }
            else
            if (time - TrackRecorderScreen.this.lastSaveTime > 3000) {
                track.setResumed(true);
            }
            track.setUseFilter(filterCheckBox.isChecked());

            // The recorder starts before the clock, and lastSaveTime is updated only after both
            // have started.
            app.start(track, use_sensors);
            RecordingClock.getInstance().start(track);
            this.lastSaveTime = time;
            refreshItemsAsync();

            // Platform-specific notices appear once the recording is already running.
            if (Platform.current.needsRecordingHint()) {
                Dialogs.showNotice(null, StringTable.RECORDING_HINT, true);
            }
            
            if (Platform.current.isHuaweiAndroid8()) {
                Dialogs.showMessageWithLink(
                        "Huawei: Android 8 Fehler", 
                        "Dieses Huawei Gerät hat möglicherweise ein fehlerhaftes Android 8 Huawei-SW-Update, welches den GPS Hintergrund-Prozess nicht unterstützt.\nDadurch kann es bei der Aufzeichung zu GPS Ausfällen kommen, unter 'Mehr Info' in den FAQs sind mögliche Lösungen zu finden \n", 
                        "Mehr Info", "http://wiki.example/index.php/Fragen_und_Antworten#Warum_bricht_die_Track-Aufzeichnung_auf_meinen_Huawei_Ger.C3.A4t_ab.3F");
            }
            
            // The recorder is no longer stopped, so the link label switches from the bare session
            // name to the mode-based text.
            updateLabels();
        }
        catch (final Exception e) {
            Log.logError(e.toString());
        }
    }

    public void openTrackList() {
    	TrackManagementDialog.openDefault();
    }

    public synchronized void pauseRecording() {
        try {
            // Pausing leaves lastSaveTime unchanged; the recorder is paused before the clock.
            AppContext.getInstance().getRecorder().pause();
            RecordingClock.getInstance().pause();
        }
        catch (final Exception e) {
            Log.logError(e.toString());
        }
    }

    public synchronized void resumeRecording() {
        try {
            // Recording the resume time means a later start within 3000 ms does not mark the track
            // as resumed.
            TrackRecorderScreen.this.lastSaveTime = System.currentTimeMillis();
            AppContext.getInstance().getRecorder().resume();
            RecordingClock.getInstance().resume();
        }
        catch (final Exception e) {
            Log.logError(e.toString());
        }
    }

}
