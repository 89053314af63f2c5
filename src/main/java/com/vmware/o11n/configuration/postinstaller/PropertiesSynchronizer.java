package com.vmware.o11n.configuration.postinstaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * It is a syntactic sugar to work with POJO Properties file.
 * You can load properties from the file, modify some and after that save them to the file.
 * 
 */
public class PropertiesSynchronizer {
	private static final Logger log = LoggerFactory.getLogger(PropertiesSynchronizer.class);
	
	private final File path;
	private Properties props;
	
	public PropertiesSynchronizer(final File path) {
		Validate.notNull(path, "path cannot be null");
		
		this.path = path;
	}
	
	/**
	 * Loads the file once and caches it. A read failure is logged and leaves an empty or partial
	 * Properties.
	 */
	public Properties getProperties() {
		if (props == null) {
			props = new Properties();
			InputStream inStream = null;
			try {
				inStream = new FileInputStream(path);
				props.load(inStream);
			} catch (IOException e) {
				log.error("", e);
			} finally {
				IOUtils.closeQuietly(inStream);
			}
		}
		return props;
	}
	
	
	/**
	 * Writes the cached Properties, so getProperties must be called first. The file is
	 * overwritten, its comments and key order are lost, and a failure is logged and thrown as an
	 * IllegalStateException.
	 */
	public void save() {
		OutputStream out = null;
		try {
			out = new FileOutputStream(path);
			props.store(out, "");
		} catch (IOException e) {
			log.error("", e);
			throw new IllegalStateException("Can not save " + path, e);
		} finally {
			IOUtils.closeQuietly(out);
		}
	}

}
