/*
 * Writes the vCenter plugin configuration from a template bundled next to this class, filling
 * placeholders from installer properties. getVCXML reads the template line by line and passes each
 * line through convertTemplate, and configure writes the result to the plugin's configuration
 * path. Any IOException, including a missing user name, returns false.
 */
package com.vmware.o11n.configuration.postinstaller.fresh;

import ch.dunes.util.EncryptHelper;
import ch.dunes.vso.sdk.helper.SDKHelper;

import com.vmware.o11n.configuration.postinstaller.I_Configurator;
import com.vmware.o11n.configuration.postinstaller.I_Properties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.UUID;

public class VC_Configurator implements I_Configurator {

	@Override
	public boolean configure(I_Properties prop){

		try {
			CharSequence bld = getVCXML(prop);
			String path = SDKHelper.getConfigurationPathForPluginName("VC");
			File f = new File(path);
			// Parent directories are created so the write works when the configuration folder does
			// not exist yet.
			f.getParentFile().mkdirs();
			FileWriter fw =new FileWriter(path);

			fw.append(bld);
			fw.close();

			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/*
	 * Creates VC.xml file content
	 */
	CharSequence getVCXML(I_Properties prop) throws IOException{

		InputStream st = VC_Configurator.class.getResource("VC.xml.template").openStream();

		BufferedReader reader = new BufferedReader(new InputStreamReader(st));

		StringBuilder bld = new StringBuilder();

	    // Each output line ends with "\n" whatever line endings the template had.
	    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
	    	bld.append(convertTemplate(prop, line));
	    	bld.append("\n");
	    }
	    reader.close();
		return bld;
	}

	private String convertTemplate(I_Properties prop, String line) throws IOException {
		String user_name = prop.getProperty("VC_LogOn_User_Name");
		String user_password = prop.getProperty("VC_LOGON_P");
		if (user_password == null) {
			user_name = prop.getProperty("SSO_User_Name");
			user_password = prop.getProperty("SSO_ADMIN_P");
			int at = (user_name != null) ? user_name.indexOf("@") : -1;
			if (at > 0)
				user_name = user_name.substring(0, at);
		}
		// Without a user name no configuration is written, and configure returns false.
		if (user_name == null)
			throw new IOException("No VC user name: VC_LogOn_User_Name, or SSO_User_Name without a VC password");

		// Only the first matching placeholder is replaced, checked in the order guid, username,
		// password, vcHttpPort, url; every ${guid} line gets a new random UUID.
		if (line.contains("${guid}")) {
			return line.replace("${guid}", UUID.randomUUID().toString());
		} else if (line.contains("${username}")) {
			return line.replace("${username}", user_name);
		} else if (line.contains("${password}")) {
			// The password is written in encrypted form, never as plain text.
			return line.replace("${password}", EncryptHelper.encrypt(user_password));
		} else if (line.contains("${vcHttpPort}")) {
			String vcHttpPort = prop.getProperty("VC_Http_Port");
			if (vcHttpPort != null) {
				return line.replace("${vcHttpPort}", vcHttpPort);
			} else {
				return line.replace("${vcHttpPort}", "80");
			}
		} else if (line.contains("${url}")) {
			String host = prop.getProperty("VC_Host");
			// The host defaults to localhost when it is null or empty. VC_Https_Port is used as
			// given, and the URL has no port when it is not set.
			if (host == null || host.length() == 0)
				host = "localhost";
			String port = prop.getProperty("VC_Https_Port");
			String url = "https://"+host+(port != null ? ":"+port : "")+"/sdk";
			return line.replace("${url}", url);
		}
		return line;
	}

}
