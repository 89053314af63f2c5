package com.vmware.o11n.configuration.postinstaller;

/**
 * A configurator should modify the state of the environment during the
 * installation
 * 
 */
public interface I_Configurator {
	/**
	 * Do the changes
	 * 
	 * @return Should return false if the change could not be done and the
	 *         installation could not continue, otherwise true
	 */
	public abstract boolean configure(I_Properties properties);

}
