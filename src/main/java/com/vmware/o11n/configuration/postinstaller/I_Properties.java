/*
 * Key-to-value lookup through which configurators read installer settings.
 */
package com.vmware.o11n.configuration.postinstaller;

public interface I_Properties {
	/**
	 * 
	 * @see java.util.Properties#getProperty(String)
	 */
	public String getProperty(final String key);
}
