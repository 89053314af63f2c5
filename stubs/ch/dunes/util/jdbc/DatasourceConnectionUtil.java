/*
 * Saving writes driver, url, username and password, null credentials as empty strings; loading
 * reads only the default file, whichever path a save used.
 */
package ch.dunes.util.jdbc;

import ch.dunes.util.VSOPathConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Replacement for the server's datasource store: an XML properties file,
 * app-server/conf/datasource.xml unless another file is given.
 */
public class DatasourceConnectionUtil {

	private static File file(String path) {
		return new File(path != null ? path : VSOPathConstants.getConfFile("datasource.xml"));
	}

	public static void saveDatasourceInformation(DatasourceInformation info, String path) throws IOException {
		Properties p = new Properties();
		p.setProperty("driver", info.getDriver());
		p.setProperty("url", info.getUrl());
		p.setProperty("username", info.getUsername() != null ? info.getUsername() : "");
		p.setProperty("password", info.getPassword() != null ? info.getPassword() : "");
		try (OutputStream out = new FileOutputStream(file(path))) {
			p.storeToXML(out, "datasource");
		}
	}

	public static DatasourceInformation getDatasourceInformation() throws IOException {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(file(null))) {
			p.loadFromXML(in);
		}
		return new DatasourceInformation(p.getProperty("driver"), p.getProperty("url"), p.getProperty("username"),
				p.getProperty("password"));
	}
}
