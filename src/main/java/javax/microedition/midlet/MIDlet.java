/*
 * Adapts an Android Activity to the MIDP life cycle. onCreate records screen metrics and shared
 * static state; once storage and fine-location permissions are granted, startServices runs
 * initApp, and onResume, onPause and onDestroy then lead to startApp, pauseApp and destroyApp.
 * Static fields hold the live instance in currentActivity together with display sizes, density and
 * audio objects, so helpers such as getScreenWidth, scaleDensity and playBeep work without a
 * reference to the activity. If a new instance is created while an older one is still running, it
 * tells the old one to close and finishes both. Services registered with addService are found by
 * type through getService, receive text through dispatchToServices, and are stopped and dropped in
 * onStop.
 */
package javax.microedition.midlet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.backup.BackupManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

import javax.a.BluetoothSession;
import javax.microedition.ui.ContextMenuOwner;
import javax.microedition.ui.Display;
import javax.microedition.ui.OrientationListener;
import javax.microedition.ui.Displayable;
import javax.microedition.location.LocationService;

import onyx.integration.lifecycle.ActivityHooks;
import onyx.microedition.lcdui.ScreenReceiver;
import onyx.model.ModelRegistry;
import onyx.platform.PlatformBridge;
import onyx.resources.R;

import shared.onyx.app.Log;
import shared.onyx.app.PlatformService;
import shared.onyx.lang.StringTable;
import shared.onyx.text.TextReceiver;
import shared.onyx.web.Url;

/**
 * Application base class adapting Android to the MIDP API.
 */
public abstract class MIDlet extends Activity {
    /**
     * Created in onCreate with this activity and set to null in releaseResources, so it is null
     * before the first onCreate and after the owning instance is released.
     */
    public static javax.microedition.c.MIDletPlatformServices platformServices;

    /**
     * The instance that last got past the replacement check in onCreate. isRotated and
     * hideKeyboard cast and dereference it without a null check, so they may only run while an
     * instance is alive.
     */
    public static Context currentActivity;
    /**
     * The displayable that onCreateDialog turns into a Dialog. It is built there on demand when
     * null, and dismissed and cleared in releaseResources.
     */
    public static Displayable dialogView;

    /**
     * Static, so it is shared by every instance. addService fills it, getService searches it in
     * insertion order, and onStop empties it.
     */
    private static List<PlatformService> services = new ArrayList<PlatformService>();

    /**
     * Fetched in onCreate and cleared in releaseResources; playClickSound skips the click while it
     * is null.
     */
    public static AudioManager audioManager;

    /**
     * The current Activity orientation state.
     */
    public static int lastOrientation;

    /**
     * The status bar height in pixels.
     */
    public static int statusBarHeight;

    /**
     * The navigation bar height in pixels.
     */
    public static int navigationBarHeight;

    /**
     * Stays 1 until onCreate reads the display density, so scaleDensity returns its input
     * unchanged until then; at density 2.0 a value of 48 becomes 96.
     */
    private static float density = 1;

    /**
     * This class only ever sets it to true, in onCreate; getDisplayAngle adds 90 degrees while it
     * is set.
     */
    public static boolean isLandscape;

    /**
     * Written by the background thread in startToneGenerator, so it can still be null just after
     * onCreate; readers copy it to a local before use.
     */
    private static ToneGenerator toneGenerator;

    /**
     * Only one listener is pending at a time, paired with the request code in resultRequestCode; a
     * matching result clears it, so it fires at most once.
     */
    private static ActivityResultListener resultListener;
    private static int resultRequestCode;

    /**
     * True from onUserLeaveHint until the next onResume, so wasUserLeaving can tell a leave the
     * user started, such as pressing home, from other pauses.
     */
    private static boolean userLeaveHint;
    
    /**
     * Starts at 0, so the first back press that reaches the exit check is always more than 2000 ms
     * after it.
     */
    private static long lastBackPressTime;

    /**
     * Replaces any listener still pending. requestCode must equal the code of the activity request
     * it waits for, or onActivityResult never calls it.
     */
    public static void setActivityResultListener( int requestCode, ActivityResultListener listener ) {
        resultRequestCode = requestCode;
        resultListener = listener;
    }

    public static Context getActivityContext() {
        return currentActivity;
    }

    /**
     * Short alias that returns the same context as getActivityContext.
     */
    public static Context a() {
        return getActivityContext();
    }

    /**
     * True when the screen reports more than one touch point, so pinch gestures can be used.
     */
    public static boolean hasMultiTouch() {
        // Returns false while no activity exists instead of failing.
        return currentActivity != null && currentActivity.getPackageManager().hasSystemFeature( PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH );
    }

    /**
     * Portrait sizes are measured once in onCreate, with width and height swapped if the display
     * is rotated then, so later rotations do not change them.
     */
    public static int getPortraitHeight() {
        return portraitHeight;
    }

    public static int getPortraitWidth() {
        return portraitWidth;
    }

    /**
     * Swaps the stored portrait sizes while the display is turned by 90 or 270 degrees; for
     * example, portrait 720x1280 at rotation 1 gives width 1280 and height 720.
     */
    public static int getScreenWidth() {
    	if ( isRotated() ) {
    		return portraitHeight;
    	}
        return portraitWidth;
    }

    public static int getScreenHeight() {
    	if ( isRotated() ) {
    		return portraitWidth;
    	}
        return portraitHeight;
    }

    private static boolean isRotated() {
    	// Rotation 1 (90) and 3 (270) turn the screen; 2 (180) keeps it upright.
    	return ((MIDlet)currentActivity).getDisplayRotation() % 2 != 0;
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while there is no current model or it blocks input, so nothing
        // can navigate or exit in the middle of an operation.
        if ( ModelRegistry.getCurrent() == null || ModelRegistry.getCurrent().isInputBlocked() ) {
            return;
        }
        
        if ( Display.active == null ) {
            return;
        }
        // a canvas (the map) first closes what it shows over itself (zoom controls, a form)
        if ( Display.active.getCurrent() instanceof javax.microedition.a.Canvas && ((javax.microedition.a.Canvas) Display.active.getCurrent()).onBack() ) {
            return;
        }
        // Navigation inside the display comes before the exit check, so the double-press timer
        // only counts presses made at the root screen.
        if ( Display.active.canGoBack() ) {
            Display.active.onBackKey( 0 );
            return;
        }
        
        // The timestamp changes on every press that reaches here. A press at 10000 ms shows the
        // hint and one at 11500 ms exits, but a second press at 12500 ms is 2500 ms later, shows
        // the hint again and restarts the window.
        long currentTime = System.currentTimeMillis();
        long timeSinceLastPress = currentTime - lastBackPressTime;
        lastBackPressTime = currentTime;
        
        if ( timeSinceLastPress < 2000 ) {
            onExitConfirmed();
            return;
        }
        // Without a PlatformBridge the first press shows nothing, yet it still opens the 2000 ms
        // window.
        if ( PlatformBridge.instance != null ) {
            PlatformBridge.instance.showMessage( StringTable.exitHintTitle, StringTable.exitHintText, false );
        }
    }

    @Override
    public void onUserLeaveHint() {
        userLeaveHint = true;
    }

    public static boolean wasUserLeaving() {
        return userLeaveHint;

    }

    /**
     * Truncates toward zero: 10 at density 1.5 gives 15, and 3 gives 4 from 4.5.
     */
    public static int scaleDensity(int v) {
        return (int)(v * density);
    }

    public static float scaleDensity(float v) {
        return (v * density);
    }

    /**
     * Registered in onCreate. It is unregistered in onDestroy, either directly when another
     * instance has taken over or through releaseResources.
     */
    private BroadcastReceiver screenReceiver;
    /**
     * Static and reset by each onCreate. startServices sets it, so initApp runs once per creation
     * and onResume calls startApp only after that.
     */
    private static boolean servicesStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar is removed before any content is set, as Android requires for window
        // features.
        requestWindowFeature( Window.FEATURE_NO_TITLE );

        ActivityHooks.onCreate( this );

        servicesStarted = false;
        // If an older instance is still running, it is closed with destroyApp(true) and both it
        // and this instance finish. Returning early leaves currentActivity pointing at the old
        // instance, so this instance's onDestroy takes its reduced branch.
        if ( currentActivity != null && currentActivity != this ) {
            Activity act = (Activity)currentActivity;
            if ( ! act.isFinishing() ) {
                ((MIDlet)act).onCloseRequested( true );
                act.finish();
                finish();
                return;
            }
        }

        if ( getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE ) {
            isLandscape = true;
        }

        // Must be set before the density read and before isRotated, which casts currentActivity.
        currentActivity = this;
        density =  currentActivity.getResources().getDisplayMetrics().density;

        // The rotation index times 90; for example, index 3 gives 270 degrees.
        rotationDegrees = getDisplayRotation() * 90;
        
        // The default display reports its rotated size, so width and height are swapped to store
        // portrait values. A 1280x720 report at rotation 1 stores portraitWidth 720 and
        // portraitHeight 1280.
        if ( isRotated() ) {
        	portraitHeight = getWindowManager().getDefaultDisplay().getWidth();
            portraitWidth = getWindowManager().getDefaultDisplay().getHeight();
        }
        else {
            portraitWidth = getWindowManager().getDefaultDisplay().getWidth();
            portraitHeight = getWindowManager().getDefaultDisplay().getHeight();
        }
        
        // A data URL in the launch intent reaches onLaunchUrl here, before this instance creates
        // platformServices and audioManager.
        handleIntent( getIntent() );

        platformServices = new javax.microedition.c.MIDletPlatformServices( this );
        audioManager = (AudioManager)currentActivity.getSystemService( Context.AUDIO_SERVICE );
        
        // The tone generator is built on its own thread, so onCreate goes on without waiting for
        // it.
        startToneGenerator();
        System.gc();

    	// The bar heights come from the system's own dimension resources. getIdentifier returns 0
    	// for a name that is not found, and the earlier static value then remains.
    	int resourceId = getResources().getIdentifier( "status_bar_height", "dimen", "android" );
    	if ( resourceId > 0 ) {
    	    MIDlet.statusBarHeight = getResources().getDimensionPixelSize(resourceId);
    	}

    	resourceId = getResources().getIdentifier( "navigation_bar_height", "dimen", "android" );
    	if (resourceId > 0) {
    		MIDlet.navigationBarHeight = getResources().getDimensionPixelSize(resourceId);
    	}

    	// Build.VERSION.SDK holds the API level as text; the parsed number is compared with
    	// version codes in scanMediaFile and getDisplayRotation.
    	MIDlet.sdkVersion = Integer.parseInt(Build.VERSION.SDK);
        
        // Screen-on and screen-off broadcasts go to a ScreenReceiver that holds this window.
        IntentFilter filter = new IntentFilter( Intent.ACTION_SCREEN_ON );
        filter.addAction( Intent.ACTION_SCREEN_OFF );
        screenReceiver = new ScreenReceiver( getWindow() );
        registerReceiver( screenReceiver, filter );

        // With write storage and fine location already granted, startServices(false) runs initApp
        // only; startApp then comes from onResume, which follows onCreate and sees servicesStarted
        // set.
        if ( ActivityCompat.checkSelfPermission( this, "android.permission.WRITE_EXTERNAL_STORAGE" ) == PackageManager.PERMISSION_GRANTED 
                && ActivityCompat.checkSelfPermission( this, "android.permission.ACCESS_FINE_LOCATION" ) == PackageManager.PERMISSION_GRANTED ) {
            startServices( false );
        }
        else {
            // Otherwise a dialog explains the need. Its OK button requests the permissions, and
            // once the request is granted startServices(true) runs initApp and then startApp.
            AlertDialog.Builder builder = new AlertDialog.Builder( this );
        	builder.setTitle( StringTable.permissionTitle )
                .setMessage( StringTable.permissionText )
                .setIcon( R.drawable.logo );
        	builder.setPositiveButton( "OK", new DialogInterface.OnClickListener() {
        		@Override
        		public void onClick( DialogInterface dialog, int which ) {
        		    requestStoragePermissions( new Runnable() {
                        @Override
                        public void run() {
                            startServices( true );
                        }
                    } );
        		}
        	} );
        	// Any key pressed while this dialog is showing, back included, finishes the current
        	// activity.
        	builder.setOnKeyListener( new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event ) {
                    ( (MIDlet) MIDlet.currentActivity ).finish();
                    return false;
                }
            } );
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Holds the action of the most recent request; a later request replaces it, and it is not
     * cleared after it runs.
     */
    private Runnable pendingPermissionAction = null;
    
    /**
     * Request code 11 marks this storage-and-location request; onRequestPermissionsResult finishes
     * the activity if any of the three is refused.
     */
    public void requestStoragePermissions( Runnable action ) {
        pendingPermissionAction = action;
        String[] permissions = {
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_FINE_LOCATION"
                };
        ActivityCompat.requestPermissions( (MIDlet) MIDlet.currentActivity, permissions, 11 );
    }

    /**
     * Results with code 10 run the action without checking the grant, so the action has to check
     * READ_PHONE_STATE itself.
     */
    public void requestPhoneStatePermission( Runnable action ) {
        pendingPermissionAction = action;
        String[] permissions = {
                "android.permission.READ_PHONE_STATE"
                };
        ActivityCompat.requestPermissions( (MIDlet) MIDlet.getActivityContext(), permissions, 10 );
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        userLeaveHint = false;
        // startApp runs on resume only once initApp has run, so a resume while the permission
        // dialog is open starts nothing.
        if ( servicesStarted ) {
            onActivated();
        }
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
        // For code 11 every entry must be granted; an empty grantResults array passes the loop and
        // still runs the action.
        if ( requestCode == 11 ) {
            for ( int i = 0; i < grantResults.length; i++ ) {
                if ( grantResults[i] != PackageManager.PERMISSION_GRANTED ) {
                    finish();
                    return;
                }
            }
        }
        if ( pendingPermissionAction != null ) {
            pendingPermissionAction.run();
        }
    }
    
    /**
     * The guard keeps initApp from running twice for one creation, whichever of the two permission
     * paths gets here first.
     */
    private void startServices( boolean activate ) {
        if ( ! servicesStarted ) {
            onInitialize();
            backupManager = new BackupManager( this );
            if ( activate ) {
                onActivated();
            }
            servicesStarted = true;
        }
    }

	/**
	 * Only services that also implement TextReceiver get the text, in the order they were added;
	 * with none registered nothing happens.
	 */
	public void dispatchToServices( String text ) {
	    for( PlatformService service : services ) {
            if ( service instanceof TextReceiver ) {
                ((TextReceiver)service).receiveText( text );
            }
        }
	}
    
    private static int sdkVersion;
    /**
     * Portrait sizes are set in onCreate; getScreenWidth and getScreenHeight swap them by the
     * current rotation.
     */
    private static int portraitWidth;
    private static int portraitHeight;
    
    /**
     * Asks the media scanner to index one file, such as a newly written image. It is skipped below
     * Gingerbread, and before onCreate, because sdkVersion is then 0; errors are printed, not
     * thrown.
     */
    public static void scanMediaFile( final String filePath ) {
        try {
            if ( sdkVersion >= Build.VERSION_CODES.GINGERBREAD ) {
                MediaScannerConnection.scanFile( currentActivity, new String[] { filePath }, null, null );
            }
        }
        catch ( Exception ex ) {
            ex.printStackTrace();
        }
       
    }
    
    @Override
    protected void onNewIntent( Intent intent ) {
        // A null intent keeps the current one; any other intent replaces getIntent() and has its
        // data URL handled.
        if ( intent != null ) {
            setIntent( intent );
            handleIntent( intent );
        }
    }

    /*
     * Returns the current display rotation, 0 not rotated.
     * @return 0, 1, 2, 3 possible values.
     */
    public int getDisplayRotation() {
        // API levels above Eclair MR1 use getRotation; older levels fall back to getOrientation.
        // Both return an index from 0 to 3.
        if ( sdkVersion > Build.VERSION_CODES.ECLAIR_MR1 ) {
            return Display.getDisplay( this ).deviceDisplay.getRotation();
        }
        return Display.getDisplay( this ).deviceDisplay.getOrientation();
    }
 
    /*
     * Returns the orientation of the display in its unrotated position.
     * @return 1, 2 -  Configuration.ORIENTATION_PORTRAIT (1), Configuration.ORIENTATION_LANDSCAPE (2) 
     */
    public int getScreenOrientation() {
        // Reports the natural orientation of the device. At rotation 0, a tablet whose
        // configuration says landscape gives landscape; at rotation 1, a phone reporting landscape
        // gives portrait. It falls back to portrait when resources or configuration are missing.
        if ( getResources() != null ) {
            Configuration config = getResources().getConfiguration();
            if ( config != null ) {
                int rotation = getDisplayRotation();
                if ( ( ( rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180 ) && config.orientation == Configuration.ORIENTATION_LANDSCAPE )
                    || ( ( rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270 ) && config.orientation == Configuration.ORIENTATION_PORTRAIT ) ) {
                    return Configuration.ORIENTATION_LANDSCAPE;
                }
                return Configuration.ORIENTATION_PORTRAIT;
            }
        }
        return Configuration.ORIENTATION_PORTRAIT;
    }
    
    /**
     * Plays the system key-click effect, and does nothing before onCreate or after release.
     */
    public static void playClickSound() {
        if ( audioManager != null ) {
            audioManager.playSoundEffect( AudioManager.FX_KEY_CLICK );
        }
    }
    
    /**
     * Null is ignored and duplicates are kept, so a service added twice receives text twice.
     */
    protected void addService( PlatformService service ) {
        if ( service != null ) {
            services.add( service );
        }
    }
    
    @SuppressWarnings("unchecked")
    public static <T> T getService( Class<T> serviceType ) {
        T service = null;
        for( PlatformService it : services ) {
            if ( serviceType.isAssignableFrom( it.getClass() ) ) {
                service = (T)it;
                break;
            }
        }
        return service;
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Clears the closing flag that releaseResources sets.
        if ( Display.active != null ) {
            Display.active.closing = false;
        }

        try {
            // Runs on every onStart, not only the first; an Exception is logged and the start goes
            // on.
            onPlatformStart( currentActivity );
        }
        catch ( Exception ex ) {
            Log.logErrorDetail( "Creating platform services failed", ex );
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // The display is paused before pauseApp runs.
        if ( Display.active != null ) {
            Display.active.setPaused( true );
        }
        onSuspend();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Each service is stopped on its own; a failure is logged and the loop moves to the next.
        // After the clear, getService returns null until services are added again.
        for( PlatformService service : services ) {
            try {
                service.stop();
            }
            catch ( Exception ex ) {
                Log.logErrorDetail( "Closing service failed " + service, ex );
            }
        }
        services.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // An instance started again before this finishing one is destroyed owns the display,
            // the location service and the shared state now; only this one's receiver goes.
            if ( currentActivity != this ) {
                if ( screenReceiver != null ) {
                    unregisterReceiver( screenReceiver );
                }
                ActivityHooks.onDestroy( this );
                return;
            }
            // The screen may sleep again, and the pause flag is cleared before the display is
            // released.
            if ( Display.active != null ) {
                Display.active.setKeepScreenOn( false );
                Display.active.setPaused( false );
            }
            Context ctx = getActivityContext();
            if ( ctx != null ) {
                // The background location service is stopped through an intent built on the
                // still-set activity context.
                LocationService.stopServiceAsync( new Intent( ctx, LocationService.class ) );
            }
            ActivityHooks.onDestroy( this );
            releaseResources();
            System.gc();
        }
        catch ( Exception ex ) {
            Log.logErrorDetail( "onDestroy failed '" + ex.getMessage() + "'", ex );
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        // The listener is cleared before it is called, so a callback that registers a new listener
        // keeps it. ActivityHooks sees every result, matched or not.
        ActivityResultListener listener = resultListener;
        if ( listener != null && resultRequestCode == requestCode ) {
            resultListener = null;
            listener.onActivityResult( requestCode, resultCode, data );
        }
        ActivityHooks.onActivityResult( requestCode, resultCode, data );
    }

    /**
     * Releases state owned by the current instance, in order: dialog, display, Bluetooth,
     * receiver, then the static fields.
     */
    private void releaseResources() {

        if ( dialogView != null ) {
            dialogView.dismissDialog();
            dialogView = null;
        }

        // onCloseRequested(false) runs while Display.active is still set, before the static references below
        // are cleared.
        if ( Display.active != null ) {
            Display.active.closing = true;
            if ( ! notifiedDestroyed ) {
                onCloseRequested( false );
            }
            Display.active.releaseAll( 0 );
        }
        // The Bluetooth session is released only when the Bluetooth adapter class can be loaded.
        if ( hasBluetooth() ) { 
            if ( BluetoothSession.instance != null ) {
                BluetoothSession.instance.release();
                BluetoothSession.instance = null;
            }
        }

        if ( screenReceiver != null ) {
            unregisterReceiver( screenReceiver );
        }
        // The static references are cleared last, after every step above has used them.
        Display.active = null;
        currentActivity = null;
        platformServices = null;
        dialogView = null;
        audioManager = null;
        // The field is cleared before release, so later playBeep calls see null and return false.
        ToneGenerator tone = toneGenerator;
        toneGenerator = null;
        if ( tone != null ) {
            tone.release();
        }
    }

    @Override
    protected Dialog onCreateDialog( int id ) {
        // With no dialogView, a warning alert showing the model version and closing after 1500 ms
        // is built; ModelRegistry.getCurrent() must be non-null then. A displayable that is itself
        // a Dialog is returned as is, otherwise its view is cast to Dialog.
        if ( dialogView == null ) {
            javax.microedition.a.Alert alert = new javax.microedition.a.Alert( "ape@map", "Version " + ModelRegistry.getCurrent().getVersion(), null, javax.microedition.a.AlertType.WARNING );
            alert.setTimeout( 1500 );
            dialogView = alert;
        }
        return (Dialog) ( dialogView instanceof Dialog ? dialogView : dialogView.getView() );
    }

    // The life-cycle hooks hand on to the MIDP names the application implements.
    protected void onInitialize() { initApp(); }
    
    /**
     * Reached from onResume once services have started, and from startServices(true).
     */
    protected void onActivated() { startApp(); }

    /**
     * Reached from every onPause, after the display is paused.
     */
    protected void onSuspend() { pauseApp(); }

    /**
     * cancelled becomes destroyApp's unconditional flag: true when a newer instance replaces this
     * one in onCreate, and false from releaseResources.
     */
    protected void onCloseRequested( boolean cancelled ) { destroyApp( cancelled ); }

    /**
     * Called once per creation, through startServices.
     */
    protected abstract void initApp();

    /**
     * Can run many times, once for each resume after the services start.
     */
    protected abstract void startApp();

    protected abstract void pauseApp();

    protected abstract void destroyApp( boolean unconditional );

    /**
     * Reached on the second back press within 2000 ms at the root screen.
     */
    protected void onExitConfirmed() {
        requestExit();
    }

    /**
     * Two back presses: the application decides how to quit, by default the activity ends.
     */
    protected void requestExit() {
        closeApp();
    }

    /** MIDP notifyDestroyed: destroyApp has run, so onDestroy does not call it again. */
    public final void notifyDestroyed() {
        notifiedDestroyed = true;
        closeApp();
    }

    /**
     * Per instance; when set, releaseResources skips destroyApp because the application has
     * already closed itself.
     */
    private boolean notifiedDestroyed;

    /**
     * The URL of a resource shipped with the app ("res://" + path), as MapDataStore opens them.
     */
    public String getResourceUrl( String path ) {
        return "res://" + ( path.startsWith( "/" ) ? path.substring( 1 ) : path );
    }

    /** MIDP platformRequest: opens the URL with the app that handles it. */
    public boolean platformRequest( String url ) {
        // Returns false in every case, because openUrl does.
        return openUrl( url );
    }
    
    /**
     * Only finishes the activity; the release work runs later in onDestroy.
     */
    public final void closeApp() {
        finish();
    }
    
    /**
     * True only when an activity exists and getProperty reports a network connection.
     */
    public static boolean hasNetSupport() {
        MIDlet midlet = ((MIDlet)currentActivity); 
        if ( midlet != null ) {
            return midlet.getProperty( "Net" ) != null;
        }
        return false;
    }

    /**
     * Keys are matched without regard to case; unknown keys, and known keys whose condition fails,
     * return null. MinItemHeight for bucket 3, for example, gives "74".
     */
    public String getProperty( String key ) {
        if ( key.equalsIgnoreCase( "MinItemHeight" ) ) {
            // Unlisted values of Display.active.densityBucket fall back to "48". Display.active must be non-null here.
            switch( Display.active.densityBucket ) {
            case 1:
            case 2:
                return "48";
            case 3:
                return "74";
            case 4:
                return "110";
            case 5:
                return "160";
            case 6:
                return "200";
            }
            return "48";
        }
        if ( key.equalsIgnoreCase( "DeviceID" ) ) {
            // Needs PlatformBridge.instance to be non-null.
            return PlatformBridge.instance.getDeviceId( null );
        }
        // A non-null return signals Bluetooth support. As a side effect, a BluetoothSession is created when
        // BluetoothSession.instance is null.
        if ( key.equalsIgnoreCase( "Bluetooth" ) && hasBluetooth() ) {
            if ( BluetoothSession.instance == null ) {
                new BluetoothSession();
            }
            return "";
        }
        // Returns "network" only while NetworkCheck reports a connection, so the answer can change
        // between calls.
        if ( key.equalsIgnoreCase( "Net" ) && NetworkCheck.getInstance().isConnected( this ) ) {
            return "network";
        }
        if ( key.equalsIgnoreCase( "SdkVersion" ) ) {
            return Build.VERSION.SDK;
        }
        if ( key.equalsIgnoreCase( "Model" ) ) {
            return Build.MODEL;
        }
        if ( key.equalsIgnoreCase( "Platform" ) ) {
            // Returns "SDK_" followed by the API level, manufacturer, model and CPU ABI, separated
            // by commas.
            return "SDK_" + Build.VERSION.SDK + "," + Build.MANUFACTURER + "," + Build.MODEL + "," + Build.CPU_ABI;
        }
        return null;
    }

    @Override
    public boolean onContextItemSelected( MenuItem item ) {
        // Returns true without acting, so every context item counts as handled here; the views
        // that build the menus handle the items.
        return true;
    }

    @Override
    public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo ) {
        // Only views that implement ContextMenuOwner fill the menu; other views get an empty menu.
        if ( v instanceof ContextMenuOwner ) {
            ((ContextMenuOwner)v).onCreateContextMenu( menu, v, menuInfo );
        }
    }

    @Override
    public boolean onMenuItemSelected( int featureId, MenuItem item ) {
        return true;
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig ) {
        super.onConfigurationChanged( newConfig );

        // Undefined orientations are ignored, and rotationDegrees is updated only while a display
        // is active.
        if ( newConfig.orientation != Configuration.ORIENTATION_UNDEFINED ) {
            if ( Display.active != null ) {
                rotationDegrees = getDisplayRotation() * 90; 
                // lastOrientation makes the u callback run once per actual orientation change, and
                // only while Display.active exists.
                if ( lastOrientation != newConfig.orientation ) {
                    lastOrientation = newConfig.orientation;
                    if ( Display.active.current instanceof OrientationListener ) {
                        ((OrientationListener)Display.active.current).onOrientationChanged();
                    }
                }
            }
        }
    }

    private static int rotationDegrees;
    
    /**
     * For example, a landscape-natural device at rotation 270 gives (270 + 90) % 360 = 0, and a
     * portrait one at rotation 90 gives 90.
     */
    public static int getDisplayAngle() {
        return ( isLandscape ? rotationDegrees + 90 : rotationDegrees ) % 360;
    }
    
    /**
     * A null view falls back to the focused view, and nothing happens when no view has focus;
     * currentActivity must be non-null.
     */
    public static void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) currentActivity.getSystemService( Activity.INPUT_METHOD_SERVICE );
        if ( imm != null ) {
            if ( v == null ) {
                v = ((Activity)currentActivity).getCurrentFocus();
            }
            if ( v != null ) {
                imm.hideSoftInputFromWindow( v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
            }
        }
    }
    
    /**
     * The test is case-sensitive, so "photo.JPG" is not matched and opens through the generic view
     * intent.
     */
    private static boolean isImageFile(String fileName) {
        return fileName.endsWith(".jpg") || fileName.endsWith(".png");
    }

    public final boolean openUrl(String _url) {
        try {
            if (isImageFile(_url)) {
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(_url), "image/*");
                startActivity( intent );
            } else {
                if (_url.equals("market") ) {
                    _url = "market://details?id=com.example.viewer";
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));            
                startActivity( intent );
            }
        } catch ( ActivityNotFoundException ex ) {
            // No installed app handles the URL: the error is reported, and the app goes on.
            Log.reportException( ex );
        }
        return false;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * The check runs on every call without caching; any Throwable from loading the class counts as
     * no Bluetooth.
     */
    public static final boolean hasBluetooth() {
        try {
            Class.forName("android.bluetooth.BluetoothAdapter");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    private BackupManager backupManager;
    
    private void handleIntent( final Intent intent ) {
        try {
            final Uri data = intent.getData();
            // Only intents carrying data launch a URL. A target from LaunchLink.getTargetUrl replaces the data URL,
            // and failures are logged, not thrown.
            if ( data != null ) {
                Url url = new Url( data.toString() );
                String targetUrl = LaunchLink.getTargetUrl( intent );
                if ( targetUrl != null ) {
                    url = new Url( targetUrl );
                }
                
                onLaunchUrl( url );
            }
        }
        catch ( Exception ex ) {
            Log.logErrorDetail( "handleNewIntent " + ex.getMessage(), ex );
        }
    }
    
    /**
     * Receives the URL chosen by handleIntent, on launch and on each new intent with data; the
     * default ignores it.
     */
    protected void onLaunchUrl( Url url ) {
        // no implementation
    }

    /** Start hook with the activity; the application reads its launch intent here. */
    protected void onPlatformStart( Object context ) {
        // no implementation
    }

    /** A request the application got from outside (intent or link). */
    protected void onWebRequest( shared.onyx.web.WebRequest request ) {
        // no implementation
    }
    
    /**
     * The result is cached after the first lookup made with an activity. Without an activity it
     * returns true and caches nothing.
     */
    public static boolean hasTelephonyFeature() {
        if ( currentActivity != null )  {
            if ( hasTelephony == null ) {
                hasTelephony = currentActivity .getPackageManager().hasSystemFeature( PackageManager.FEATURE_TELEPHONY );
            }
            return hasTelephony;
        }
        return true;
    }
    
    /**
     * Boxed so that null means the feature has not been looked up yet.
     */
    private static Boolean hasTelephony;

    /**
     * Returns false while the generator is still being built or after release; otherwise it starts
     * the acknowledgement tone and returns true.
     */
    public static boolean playBeep() {
        ToneGenerator tone = toneGenerator;
        if ( tone != null ) {
            tone.startTone( ToneGenerator.TONE_PROP_ACK );
            return true;
        }
        return false;
    }
    
    /**
     * The generator plays on the system stream at volume 60 of 100. The field is assigned whenever
     * the thread finishes, which may be after onCreate returns.
     */
    private void startToneGenerator() {
        Thread thread = new Thread( new Runnable() {
            @Override
            public void run() {
                toneGenerator = new ToneGenerator( AudioManager.STREAM_SYSTEM, 60 );
            }
        } );
        thread.start();
    }
}
