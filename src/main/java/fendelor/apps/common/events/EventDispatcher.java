package fendelor.apps.common.events;

import fendelor.apps.common.ApplicationListener;

/** Hands app events on to its listeners. */
public interface EventDispatcher {

	/** The event is an ApplicationEvent or an event object (such as VersionChangedEvent). */
	void dispatch(Object event, Object data);

	void addListener(ApplicationListener listener);
}
