package ch.dunes.vso.configuration.web.commons.services;

/**
 * Stand-in for the operating system's service manager, through which the server is installed as
 * a service.
 */
public abstract class AbstractServiceManager {

	/** Below 0 while the service is not installed. */
	public abstract int serviceStatus() throws Exception;

	public abstract void installAsService() throws Exception;
}
