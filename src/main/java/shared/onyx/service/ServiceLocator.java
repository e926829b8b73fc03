/*
 * Creates one service per class on first request and keeps it in a table for later calls; reset
 * drops all of them.
 */
package shared.onyx.service;

import java.util.Hashtable;

import onyx.model.ModelRegistry;

public class ServiceLocator {
	public static final Class unusedA = null;
	public static final Class unusedC = null;
	private static ServiceLocator instance;
	
	private Hashtable<Class,Service> services;
	public static final Class defaultServiceClass = DefaultService.class;
	
	public ServiceLocator() {
		services = new Hashtable<Class,Service>();
	}
	
	public static DefaultService getDefault() {
		try {
			return (DefaultService) getService(defaultServiceClass, null);
		} catch (Exception e) {
			e.getMessage();
			return null;
		}
	}

	/**
	 * A given baseUrl initialises the new service with no user; otherwise the host's base path and
	 * user id are used. Only a successful creation is cached, so a failure returns null and is
	 * retried on the next call.
	 */
	public static Service getService(Class serviceClass, String baseUrl) {
		if (instance == null)
			instance = new ServiceLocator();
		Service service = instance.services.get(serviceClass);
		if (service == null) {
			try {
				service = Service.class.cast(serviceClass.newInstance());
				if (baseUrl!=null)
					service.init(baseUrl, null);
				else
					service.init(ModelRegistry.getHost().getBasePath(), ModelRegistry.getHost().getUserId());
				instance.services.put(serviceClass, service);
				
			} catch (Exception e) {
				e.printStackTrace();
				service = null;
			}
		}
		return service;
	}
	
	public static void reset() {
		instance = null;
	}
}
