package fendelor.apps.common.events;

import java.util.concurrent.CopyOnWriteArrayList;

import fendelor.apps.common.ApplicationEvent;
import fendelor.apps.common.ApplicationListener;

/** The app's event dispatcher: ApplicationEvents go to the ApplicationListeners. */
public class EventBus implements EventDispatcher {

	private final CopyOnWriteArrayList<ApplicationListener> listeners = new CopyOnWriteArrayList<ApplicationListener>();

	public void addListener(ApplicationListener listener) {
		listeners.addIfAbsent(listener);
	}

	/** Other event objects (such as VersionChangedEvent) have no listeners here. */
	public void dispatch(Object event, Object data) {
		if (event instanceof ApplicationEvent) {
			for (ApplicationListener l : listeners)
				l.onApplicationEvent((ApplicationEvent) event, data);
		}
	}
}
