/*
 * Builds an Android screen that shows touch-driven layers and a row of paged widgets, and switches
 * among three view modes. The constructor nests the views: rootLayout holds layerContainer, where
 * layers stack and touches arrive. In modes 1 and 2 it also holds pageBar, which puts the pager
 * (wrapping widgetRow) above the icon page strip, and the mode-switch overlay is added last so it
 * sits on top. switchMode posts a delayed task that attaches or detaches these containers, stores
 * the mode under "widget.vmode" and sets widgetMode. Widget sizes come from the display size, the
 * display angle and the static heightDivisor chosen by the "widget.height" setting, while layers
 * are shown and hidden through tasks posted to TaskRunner.instance.
 */
package javax.microedition.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import javax.microedition.midlet.MIDlet;

import onyx.layers.BackgroundLayer;
import onyx.microedition.lcdui.ModeSwitchOverlay;
import onyx.microedition.lcdui.PageWidget;
import onyx.model.ModelRegistry;

import shared.onyx.app.PropertyDescriptor;
import shared.onyx.app.ChoiceList;
import shared.onyx.app.StringUtils;
import shared.onyx.app.WidgetListener;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.Layer;
import shared.onyx.microedition.lcdui.WidgetSystemTouchListener;
import shared.onyx.microedition.lcdui.WidgetView;

/**
 * Implements both listener interfaces so it can pick a new heightDivisor when "widget.height"
 * changes and refresh the icon page when the pager, which gets this instance as its listener in
 * the constructor, reports widget changes.
 */
public class WidgetScreen extends FrameLayout 
    implements shared.onyx.app.SettingListener, WidgetListener {
    
    /**
     * Top container; its orientation follows the display angle (vertical at angle 0, horizontal
     * otherwise) and its children change with the view mode.
     */
    private LinearLayout rootLayout;
    
    private WidgetPager pager;
    
    /**
     * Horizontal row inside the pager that holds the widget pages; a child's index here is the
     * page position used by updateWidgetEdges.
     */
    private LinearLayout widgetRow;
    
    /**
     * Stacks layers ordered by z position and carries the touch listener; it is detached from
     * rootLayout in mode 2.
     */
    private FrameLayout layerContainer;
    
    public ModeSwitchOverlay modeSwitchOverlay;
    
    private Display display;
    
    private IconPageView iconPage;
    
    /**
     * Vertical column of pager and icon page; it is attached to rootLayout, at index 0, only by a
     * switch to mode 1 or 2.
     */
    private LinearLayout pageBar;
    
    /**
     * Returns null when the pager's current view is not a WidgetView, for example a plain View
     * added through addWidget.
     */
    public String getCurrentWidgetId() {
    	View currentWidget = pager.getCurrentView();
    	if (currentWidget instanceof WidgetView) {
    		return ((WidgetView)currentWidget).getWidgetId();
    	}
    	
    	return null;
    }
    
    public void setCurrentWidgetById(String widgetId) {
    	pager.setCurrentWidgetById(widgetId);
    }
    
    /**
     * Reads the static iconPageHeight that the constructor sets from MIDlet.scaleDensity(20).
     */
    private int getIconPageViewHeight() {
    	return iconPageHeight;
    }
        
    /**
     * Passes the whole widget row and the current id so the icon page can redraw; skipped while
     * iconPage is still null, as during construction.
     */
    private void updateIconPage() {
    	if (iconPage != null) {
    		iconPage.update(widgetRow, getCurrentWidgetId());
    	}
    }
    
    private View overlayView;
    
    /**
     * Removing first lets the same view be set again without the exception a view that already has
     * a parent would raise, and re-adding makes it the last child, so the FrameLayout draws it
     * above rootLayout.
     */
    public void setOverlayView(View v) {
    	removeView(v);
    	addView(v);
    	overlayView = v;
    }
    
    public void setWidgetSystemTouchListener(WidgetSystemTouchListener listener) {
    	pager.setWidgetSystemTouchListener(listener);
    }
    
    /**
     * Does nothing until an overlay has been set; INVISIBLE hides the overlay but keeps it
     * attached.
     */
    public void setOverlayVisible(boolean flag) {
    	if (overlayView != null) {
	    	if (flag) {
	    		overlayView.setVisibility(VISIBLE);
	    	} else {
	    		overlayView.setVisibility(INVISIBLE);
	    	}
    	}
    }
    
    /**
     * The overlay is refreshed only when the flag actually changes.
     */
    public void set3dButtonMode(boolean for3dButton) {
    	if (modeSwitchOverlay.threeDButtonMode != for3dButton) {
    		modeSwitchOverlay.threeDButtonMode = for3dButton;
    		modeSwitchOverlay.refresh();
    	}
    }
    
        
    /**
     * setupLayout runs before pager exists, so its trailing switchMode(0) is skipped here, and
     * pageBar stays detached until a switch to mode 1 or 2.
     */
    protected WidgetScreen() {
        super(MIDlet.a());
        // iconPageHeight is static, so every instance overwrites it; it must be set before any
        // switchMode task reads it.
        iconPageHeight = MIDlet.scaleDensity(20);
        rootLayout = new LinearLayout(MIDlet.a());
        
        setupLayout();
        rootLayout.setLayoutParams(
            new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT
            )
        );
        rootLayout.setFocusable(true);
        rootLayout.setFocusableInTouchMode(true);
        
        if (display == null) {
            WindowManager wm = (WindowManager)MIDlet.a()
                .getSystemService(Context.WINDOW_SERVICE);
            display =  wm.getDefaultDisplay();
        }
                    
        layerContainer = new FrameLayout(MIDlet.a());
        layerContainer.setBackgroundColor(Color.WHITE);
        // layerContainer is the first child of rootLayout, so a pageBar later added at index 0
        // comes before it.
        rootLayout.addView(layerContainer);
                
        rootLayout.setBackgroundColor(Color.WHITE);
        
        pager = new WidgetPager(7);
        pager.setBackgroundColor(Color.WHITE);
        pager.setListener(this);
        
        widgetRow = new LinearLayout(MIDlet.a());
        widgetRow.setOrientation(LinearLayout.HORIZONTAL);
        widgetRow.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT));
        widgetRow.setBackgroundColor(Color.WHITE);

        pager.addView(widgetRow);

        iconPage = new IconPageView();

        iconPage.setLayoutParams(new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.FILL_PARENT, iconPageHeight));

        pageBar = new LinearLayout(MIDlet.a());
        pageBar.setOrientation(LinearLayout.VERTICAL);
        pageBar.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT));
        pageBar.setBackgroundColor(Color.WHITE);
        
        pageBar.addView(pager);
        pageBar.addView(iconPage);
        
        addView(rootLayout);

        // The overlay's controls go through switchMode, so they use the same delayed, persisted
        // path as every other mode change.
        modeSwitchOverlay = new ModeSwitchOverlay() {
        	/**
        	 * Executes the requested view mode.
        	 */
            @Override
            public void applyMode(int mode) {
                switchMode(mode);
            }
        };
        
        // Added after rootLayout so the overlay is drawn on top of everything else.
        setOverlayView(modeSwitchOverlay);

        // The multi-touch listener also handles pinches and hides the keyboard; the single-touch
        // one only forwards one pointer.
        if (MIDlet.hasMultiTouch()) {
        	layerContainer.setOnTouchListener(new MultiTouchListener(this));
        } else {
        	layerContainer.setOnTouchListener(new SingleTouchListener());
        }
    }
    
    /**
     * Forwards touch events to the focused touch widget.
     */
    private static class SingleTouchListener implements View.OnTouchListener {

	@Override
	public boolean onTouch(View v, MotionEvent event) {
            // Only the focused child of layerContainer gets events, so nothing reaches a widget
            // until one takes focus, for example through focusFirstWidget.
            View view = ((FrameLayout)v).getFocusedChild();
            
            if (view instanceof TouchWidget) {
    		TouchWidget focusedWidget = (TouchWidget) view;
    		// The gesture detector sees every event, including actions the switch below ignores.
    		focusedWidget.gestureDetector.onTouchEvent(event);

                int x = (int)event.getX();
                int y = (int)event.getY();

                switch(event.getAction())
                {
                case MotionEvent.ACTION_DOWN:
                    // Velocities are zeroed on touch-down so a new touch does not carry over
                    // earlier velocity values.
                    focusedWidget.velocityX = 0;
                    focusedWidget.velocityY = 0;
                    focusedWidget.pointerDown(x, y);
                    break;
                
                case MotionEvent.ACTION_MOVE:
                    focusedWidget.lastMoveTime = event.getEventTime();                    
                    focusedWidget.pointerMove(x, y);
                    break;
                    
                case MotionEvent.ACTION_UP:
                    focusedWidget.pointerUp(x, y);                         
                    break;
                }
                
        	// The event is consumed only when a focused TouchWidget handled it; otherwise false
        	// lets other handlers see it.
        	return true;
            } 
            return false;
        }
    }
    
    /**
     * Sends one-finger events as pointer calls and events with two or more fingers as pinch calls
     * to one cached TouchWidget, which need not be focused.
     */
    private static class MultiTouchListener implements View.OnTouchListener {

        /**
         * Holds ACTION_DOWN after a one-finger down, or 0x105 once a pinch has started; it is how
         * the first multi-finger move is detected.
         */
        int lastAction;
        /**
         * Set only while null, so the TouchWidget found first stays the target of all later events
         * of this listener.
         */
        TouchWidget activeWidget;
    
        WidgetScreen owner;
    	
        public MultiTouchListener(WidgetScreen w) {
            owner = w;
        }
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            /*
             * Trace the active widget if possible.
             */
            if (activeWidget == null && v instanceof FrameLayout) {
                FrameLayout frame = (FrameLayout)v;
                
                int max = frame.getChildCount();
                                
                // The loop does not stop at a match, so with several TouchWidget children the last
                // one in child order is kept.
                for (int i=0; i<max; i++) {
                    
                    View vc = frame.getChildAt(i);
                    
                    if (vc instanceof TouchWidget) {
                        activeWidget = (TouchWidget)vc;
                    } 
                }
            }
            
            if (activeWidget != null) {
    		final TouchWidget widget = activeWidget;
    		final int count = event.getPointerCount();
    	
    		widget.gestureDetector.onTouchEvent(event);

    		int s = event.getAction();
    	    	
    		// With one pointer (or none) the coordinates of the first pointer are used.
    		if (count <= 1) {
    		    int x = (int)event.getX();
    		    int y = (int)event.getY();
    			
    		    switch(s)
    		    {
        			case MotionEvent.ACTION_DOWN:
        			    widget.velocityX = 0;
        			    widget.velocityY = 0;
        			    widget.pointerDown(x, y);
        			    lastAction = s;
        			    
        			    /*
        			     * As soon as a finger touches the screen, hide the
        			     * keyboard unless the widget mode is 0.
        			     */
        			    if (owner.getCurrentWidgetMode() != 0) {
        				MIDlet.hideKeyboard(null);
        			    }
        			    break;
        					
        			case MotionEvent.ACTION_MOVE:
        			    widget.lastMoveTime = event.getEventTime();                    
        			    widget.pointerMove(x, y);
        			    break;
        					    
        			case MotionEvent.ACTION_UP:
        			    widget.pointerUp(x, y);                         
        			    break;
    		    	}
                } else {
    		    
                    // x0/y0 come from the first pointer and x1/y1 from the last, so with three
                    // fingers the middle one is ignored.
                    int x0 = (int)event.getX();
                    int y0 = (int)event.getY();
                    int x1 = (int)event.getX(count-1);
                    int y1 = (int)event.getY(count-1);

                    // a move right after a single down starts the multi-touch gesture
                    if (lastAction == MotionEvent.ACTION_DOWN && MotionEvent.ACTION_MOVE == s) {
                        s = 0x105;
                        lastAction = s;
                    }

                    switch (s) {
                        case MotionEvent.ACTION_MOVE:
                            widget.lastMoveTime = event.getEventTime();                    
                            widget.pinchMove(x0, y0, x1, y1);
                            break;
                        // Treated as the start of a pinch: velocities reset, then pinchStart.
                        case 0x105:
                            widget.velocityX = 0;
                            widget.velocityY = 0;
                            widget.pinchStart(x0, y0, x1, y1);
                            break;
                        // Treated as the end of a pinch.
                        case 0x106:
                            widget.pinchEnd(x0, y0, x1, y1);
                            break;
                        }
                    }

                    // Once a widget is cached every event is consumed, including actions no case
                    // handles.
                    return true;
                }
            return false;
        }        
    }
    
    /**
     * True when pageBar is a child of rootLayout, which holds after a switch to mode 1 or 2.
     */
    public boolean isIconBarShown() {
    	return rootLayout.indexOfChild(pageBar) != -1;
    }
    
    /**
     * Checks layerContainer, not the overlay view; it is false only after a switch to mode 2.
     */
    public boolean isOverlayAttached() {
    	return rootLayout.indexOfChild(layerContainer) != -1;
    }
    
    /**
     * Focus is what the single-touch listener needs before it forwards events; if there is no
     * TouchWidget nothing changes.
     */
    public void focusFirstWidget() {
        int max = layerContainer.getChildCount();
        
        for (int i=0; i<max; i++) {
          View vc = layerContainer.getChildAt(i);
          
          if (vc instanceof TouchWidget) {
        	  vc.requestFocus();
        	  return;
          }
       }
    }
    
    /**
     * Finds the background layer
     */
    private View getBG() {
        if (layerContainer != null) {
            int max = layerContainer.getChildCount();
            
            for (int i=0; i<max; i++) {
            	View c = layerContainer.getChildAt(i);
                
        	if (c instanceof Layer) {
        	    Layer layer = (Layer) c;
        		    
        	    // Only a BackgroundLayer qualifies, and the first one in child order is returned;
        	    // null if there is none.
        	    if (layer instanceof BackgroundLayer) {
        	    	return c;
        	    }
        	}
            }
        }
        return null;
    }
    
    /**
     * Last mode applied by the switchMode task; it starts at 0 and changes only when that delayed
     * task runs.
     */
    private int widgetMode;
    
    public int getCurrentWidgetMode() {
    	return widgetMode;
    }
    
    /**
     * Mode 10 restores the stored mode: a stored 0, or a failed load, leaves the screen as it is,
     * and any stored value above 1, such as 2, becomes 1. Only posting is synchronized; the layout
     * work runs later on rootLayout's message queue.
     */
    public synchronized void switchMode(int newMode) {
    	
        if (10 == newMode) {
            newMode = loadWidgetMode();
            
            if (newMode == 0) {
                return;
            }
                        
            if (newMode > 1) {
                newMode = 1;
            }
        }

        // The background view is captured now so the same view is cleared when the task ends.
        final View bg = getBG();
        
        if (bg != null) {
            // 0xFFFFFF has a zero alpha byte, so this color is transparent; the task removes the
            // background again with resource 0.
            bg.setBackgroundColor(0xFFFFFF);
        }
        
        final int targetMode = newMode;
        
        Runnable task = new Runnable() {
            
          @Override
          public void run() {
                
              // Saved first, so getCurrentWidgetMode and the stored setting already show the
              // target mode while the case runs.
              saveWidgetMode(targetMode);
              
              switch (targetMode) 
              {            
                case 0:
                    
                  // Coming back from mode 2, layerContainer is re-added after the existing
                  // children and a touch widget regains focus; if it was never removed the model
                  // registry is refreshed instead.
                  if (!isOverlayAttached()) {
                      rootLayout.addView(layerContainer);
                      focusFirstWidget();
                  } else if (ModelRegistry.getInstance() != null) {
                      ModelRegistry.getInstance().refresh();
                  }

                  // removeView does nothing when pageBar is already detached.
                  rootLayout.removeView(pageBar);
                  
                  modeSwitchOverlay.showMode(0);
                  // Widget sizes are recomputed from the current display and heightDivisor.
                  resizeWidgets();             
                    
                  MIDlet.hideKeyboard(null);
                  break;
                    
                case 1:
                    
                  if (!isOverlayAttached()) {
                      rootLayout.addView(layerContainer);
                      focusFirstWidget();
                  } else if (ModelRegistry.getInstance() != null) {
                      ModelRegistry.getInstance().refresh();
                  }
                                     
                  // The pager restores its layout before pageBar is shown again.
                  pager.restoreLayout();
                  
                  if (!isIconBarShown())
                  {
                    // Index 0 puts pageBar before layerContainer: above it in vertical
                    // orientation, left of it in horizontal.
                    rootLayout.addView(pageBar, 0);                              
                  }
                  
                  pager.scrollToCurrent();
                  modeSwitchOverlay.showMode(1);
                  break;

                case 2:
                    
                  // pager sits in pageBar; coming from mode 0 pageBar is detached, so it is
                  // attached as in mode 1 before layerContainer goes.
                  if (!isIconBarShown()) {
                      rootLayout.addView(pageBar, 0);
                  }
                  
                  // With layerContainer gone, its layers and touch listener are off screen until a
                  // switch to mode 0 or 1.
                  rootLayout.removeView(layerContainer);

                  pager.setPaging(true);    
                  pager.scrollToCurrent();
                  modeSwitchOverlay.showMode(2);    
                                            
                  break;
              }            
              
              // pageBar takes the pager's width and the pager's height plus the icon page height,
              // for example 280 + 30 = 310.
              if (MIDlet.getDisplayAngle() == 0) {
                  pageBar.getLayoutParams().width = pager.getLayoutParams().width;
                  pageBar.getLayoutParams().height = 
                    pager.getLayoutParams().height + getIconPageViewHeight();
              } else {
                  pageBar.getLayoutParams().width = pager.getLayoutParams().width;
                  pageBar.getLayoutParams().height = 
                    pager.getLayoutParams().height + getIconPageViewHeight();
              }
              
              if (bg != null) {                  
                  bg.setBackgroundResource(0);
              } 
          }
      };
            
      // About 60 ms pass before the layout work runs; callers must not expect the new mode right
      // after this call.
      rootLayout.postDelayed(task, 60);
    }
    
    /**
     * Called whenever the configuration of widgets changes.
     */
    @Override
    public void onWidgetsChanged() {
    	updateIconPage();
    }
    
    /**
     * Divisors shared by all instances; onSettingChanged picks one for heightDivisor, which
     * getWidgetsHeight applies only at display angle 0.
     */
    private static float defaultHeightDivisor = 2.5f;
    private static float alternateHeightDivisor = 3.5f;
    private static float spacingRatio = 0.2f;
    private static float heightDivisor = defaultHeightDivisor;
    /**
     * Public and static, so every WidgetScreen constructor overwrites it.
     */
    public static int iconPageHeight;
    
    public static int getWidgetsHeight() {
        Context ctx = MIDlet.a();
        
        if (ctx == null) {
            return 0;
        }
        
        // Each call queries the default display afresh instead of using the instance's display
        // field, so this works as a static helper.
        WindowManager wm = (WindowManager)ctx.getSystemService(
            Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        
        if (display == null) {
            return 0;
        }
        
        // The usable height is the display height less MIDlet.statusBarHeight. When getDisplayAngle() is 0 it is split by
        // heightDivisor: 700 gives 280 with 2.5 and 200 with 3.5. Returns 0 without a context or
        // display.
        int height = display.getHeight() - MIDlet.statusBarHeight;
        
        // At a non-zero angle the full usable height is returned undivided.
        if (MIDlet.getDisplayAngle() == 0) {
            height  = (int) (height / heightDivisor);
        }
        
        return height;
    }
    
    /**
     * At angle 0 the widget is the full display width; otherwise it is the smaller of half the
     * width and the full height.
     */
    public static int getWidgetsWidth() {
        Context ctx = MIDlet.a();
        
        if (ctx == null) {
            return 0;
        }
        
        WindowManager wm = (WindowManager)ctx.getSystemService(
            Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        
        if (display == null) {
            return 0;
        }
        
        int width = display.getWidth();
        int height = display.getHeight();
        
        if (MIDlet.getDisplayAngle() == 0) {
            return width;
        } else {
            // For example 1280×720 gives 640, as 640 < 720, while 2000×800 gives 800, as 1000 is
            // not below 800.
            int q2Width = width / 2;
            
            /*
             * Use half the screen width, but never more than the height.
             */
            if (q2Width < height) {
                width = q2Width;
            } else {
                width = height;
            }
        }
        
        return width;
    }
    
    /**
     * Registers the "widget.height" choice setting with default "0" and this as its listener, then
     * applies the stored value at once. Any exception while registering is swallowed and leaves
     * heightDivisor unchanged. Called from the constructor before pager exists; a later call also
     * requests mode 0.
     */
    public void setupLayout() {

    	try {
    		PropertyDescriptor se = new PropertyDescriptor(
    				256, 
    				3, 2, StringTable.widgetHeightTitle, StringTable.widgetHeightText,
    				new ChoiceList(StringTable.widgetHeightOptions), this);
    		
    		// default layout
    		ModelRegistry.getInstance().getSettings().register("widget.height", "0", se);

    		onSettingChanged("widget.height");
        } catch (Exception e) {
        }
        
        if (MIDlet.getDisplayAngle() == 0) {
            rootLayout.setOrientation(LinearLayout.VERTICAL);
        } else {
            rootLayout.setOrientation(LinearLayout.HORIZONTAL);
            
            // set the default height value
            heightDivisor = defaultHeightDivisor;
        }
        
        if (pager != null) {
            switchMode(0);
        }
    }
    
    @Override
    public void onSettingChanged(String key)
    {
    	// Any stored value other than the string "0" selects 3.5. Widgets already laid out keep
    	// their size until the next addWidget or mode-0 resize.
    	if (key.equals("widget.height")) {
    		if ("0".equals(ModelRegistry.getInstance().getSettings().get(key))) {
    			heightDivisor = defaultHeightDivisor;        			
    		} else {
    			heightDivisor = alternateHeightDivisor;
    		}
    	}
    }
    
    /**
     * Only a View is accepted, as the cast throws otherwise. A widget already in widgetRow is
     * neither re-added nor resized, but gotoPage still moves to it.
     */
    public void addWidget(Object objectWidget, boolean gotoPage) {
        View widget = (View)objectWidget;

        View current = pager.getCurrentView();

        if (widgetRow.indexOfChild(widget) == -1) {
            int p = -1;

            int w = getWidgetsWidth();
            int h = getWidgetsHeight();
            
            if (widget instanceof PageWidget) {
            	PageWidget touchWidget = (PageWidget) widget;
            	
            	// A pager widget with the same id is disposed before the new one is inserted.
            	WidgetView dummy = pager.findWidget(touchWidget.getWidgetId());
            	
            	if (dummy != null) {
            		dummy.dispose();
            	}
            	
                // A preferred position of -1 appends; any other value is used as the row index and
                // must lie between 0 and the current child count.
                p = touchWidget.getPreferredPosition();
                
                touchWidget.setLayoutParams(
                      new LinearLayout.LayoutParams(
                          w, h
                      )
                );
            }
            
            // The minimum size applies to every added view, not only to PageWidgets.
            widget.setMinimumWidth(w);
            widget.setMinimumHeight(h);
            
            if (p == -1) {
                widgetRow.addView(widget);
            } else {
                widgetRow.addView(widget, p);
            }
        }
        
        if (gotoPage) {
            pager.setCurrentView(widget);
        } else if (current != null) {
            pager.setCurrentView(current);
        }
        
        updateWidgetEdges();
        
        updateIconPage();
    }
    
    public boolean containsWidget(Object widget) {
    	View currentView = (View) widget;
    	return pager.contains(currentView);
    }
    
    public void removeWidget(Object widget) {
        
        View currentView = (View) widget;
        
        // The requested mode 0 runs after a delay, so the view is removed before that layout
        // change takes place.
        if (pager.contains(currentView)) {
            switchMode(0);
        }

        pager.removeView(currentView);
        
        updateWidgetEdges();
        
        updateIconPage();
    }
    
    /**
     * Tells each widget whether it is the only, the first, the last or a
     * middle page.
     */
    private void updateWidgetEdges() {
        if (layerContainer != null) {
            int max = widgetRow.getChildCount();
            
            for (int i=0 ; i<max; i++) {
                View currentView = widgetRow.getChildAt(i);
                
                if (currentView instanceof PageWidget) {
                    PageWidget widget = (PageWidget)currentView;
                    
                    // With three children, index 0 is first, 1 middle and 2 last; max counts
                    // non-PageWidget children too, so they take positions without being told.
                    if (max == 1) {
                        widget.setSingle();
                    } else {
                        if (i == 0) {
                            widget.setFirst();
                        } else if (i == max -1) {
                            widget.setLast();
                        } else {
                            widget.setMiddle();
                        }
                    }   
                }
            }
        }
    }
    
    public int getWidgetSize() {
        // Counts every child of widgetRow, including views that are not PageWidgets.
        return layerContainer == null ? 0 : widgetRow.getChildCount();
    }
  
    /**
     * Only PageWidgets get new layout sizes, edited in place when they already have params; every
     * child gets the minimum size.
     */
    private void resizeWidgets() {
        if (layerContainer != null) {
            int max = widgetRow.getChildCount();
            
            int width = getWidgetsWidth();
            int height = getWidgetsHeight();
                        
            for (int i=0 ; i<max; i++) {
                View currentView = widgetRow.getChildAt(i);
                
                if (currentView instanceof PageWidget) {
                    PageWidget widget = (PageWidget)currentView;
                
                    ViewGroup.LayoutParams lp = widget.getLayoutParams();
                
                    if (lp != null) {
                        lp.height = height;
                        lp.width = width;
                    } else {
                        widget.setLayoutParams(
                            new LinearLayout.LayoutParams(
                                width, height
                            )
                        );
                    }
                }
                currentView.setMinimumWidth(width);
                currentView.setMinimumHeight(height);
            }
        }
    }
        
    /**
     * Work is posted to TaskRunner.instance; if that is null or layer is not a View nothing
     * happens, and true is returned in every case.
     */
    public boolean showLayer(final Object layer) {
        if (layerContainer != null) {
            if (TaskRunner.instance != null && layer instanceof View) {
              TaskRunner.instance.post(new Runnable() {

                  @Override
                  public void run() {  

                    View view = (View)layer; 
                    try {
                        boolean contained = (layerContainer.indexOfChild(view) == -1) ? false : true;
                        
                        // A layer that is already a child keeps its z slot and is only made
                        // visible.
                        if (contained) {
                            
                            view.setVisibility(View.VISIBLE);
                        } else {
                            boolean add = true;
                            
                            if (layer instanceof Layer) {
                                Layer sLayer = (Layer) layer;
                                
                                int max = layerContainer.getChildCount();
                                
                                // insert below the first layer with a higher z position
                                for (int i=0; add && i<max; i++) {
                                  
                                    View c = layerContainer.getChildAt(i);
                                    
                                    if (c instanceof Layer) {
                                        Layer cLayer = (Layer) c;
                                        
                                        // Strictly greater: with children at z 1, 3 and 5, a new
                                        // layer at z 3 goes to index 2, after the existing 3 and
                                        // before 5.
                                        if (cLayer.getLayerZPosition() > sLayer.getLayerZPosition()) {
                                            layerContainer.addView(view, i);                                      
                                            add = false;
                                        }
                                    }
                                }
                            }                      
                                                      
                            // A View that is not a Layer, or a Layer with no higher layer present,
                            // is appended and drawn on top.
                            if (add) {
                                layerContainer.addView(view);
                            }
                            
                            view.setVisibility(View.VISIBLE);
                        }                                                      
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                  }
              });
              
              // Invalidation is requested right after posting, which can be before the posted task
              // has run.
              postInvalidate();
            }
        } 
        return true;
    }
    
    /**
     * Like showLayer, it works in a posted task and returns true. A layer not in layerContainer is
     * ignored; others become invisible and, unless isRemovedOnHide is true, stay in their slot so
     * showLayer can show them again.
     */
    public boolean hideLayer(final Object layer) {
        if (layerContainer != null) {
            if (TaskRunner.instance != null && layer instanceof View) {
              TaskRunner.instance.post(new Runnable() {

                  @Override
                  public void run() {  

                      View view = (View)layer; 
                      
                      try {
                                                                        
                          boolean contained = (layerContainer.indexOfChild(view) == -1) ? false : true;
                          
                          if (contained) {
                              if (layer instanceof Layer) {     
                                  
                                Layer sLayer = (Layer) layer;
                                
                                if (sLayer.isRemovedOnHide()) {
                                  layerContainer.removeView(view);
                                }
                              }

                              view.setVisibility(View.INVISIBLE);
                          }
                      } catch (Exception e) {
                          e.printStackTrace();
                      }                                          
                  }
              });
              
              postInvalidate();
            }
        }
        return true;
    }

    /*
     * Persists the current view mode.
     */
    private void saveWidgetMode(int mode) {
    	
    	try {
	    // The field is set before the write, so a failed write still leaves widgetMode updated.
	    this.widgetMode = mode;
      	    // Stored as a decimal string, which loadWidgetMode parses back.
      	    ModelRegistry.getInstance().getSettings().put("widget.vmode", "" + mode);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Any exception while reading or parsing gives 0, which switchMode(10) treats as nothing to
     * restore.
     */
    public static int loadWidgetMode() {
      
        try {
            return StringUtils.parseInt(ModelRegistry.getInstance().getSettings().get("widget.vmode"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return 0;
    }
}
