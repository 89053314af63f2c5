/*
 * Stores the plugin install account in the XML plugin-state file. execute loads the file when it
 * exists, sets the user name and the password encrypted by EncryptHelper, and writes every entry
 * back, so unrelated entries are kept. Any load, write or close error becomes a CommandException.
 */
package com.vmware.o11n.configuration.postinstaller.cli;

import ch.dunes.util.EncryptHelper;
import ch.dunes.util.LinkedProperties;
import ch.dunes.vso.configuration.web.commons.ConfigurationUtils;

import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;
import com.vmware.o11n.cli.BaseCommand;
import com.vmware.o11n.configuration.postinstaller.cli.delegate.PluginsDelegate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores the vCO plugins install user/password.
 */
@Parameters(commandNames = { PluginsCommand.NAME }, commandDescription = "Configure plugins account")
public class PluginsCommand implements BaseCommand {
	private static Logger log = LoggerFactory.getLogger(PluginsCommand.class);
	public static final String NAME = "plugins";

	public String getName() {
		return NAME;
	}
	@ParametersDelegate
	public PluginsDelegate params = new PluginsDelegate();
	
	@Override
	public void execute() {
		Properties p = new LinkedProperties();
		String path = ConfigurationUtils.getPluginStateConfigurationFile();
		log.info("Configuring: " + path);
		// A missing file is not an error; the command then writes a new file holding only the two
		// keys.
		if(new File(path).exists()) {
			InputStream in = null; 
			try {
				in = new FileInputStream(path);
				p.loadFromXML(in);				
			} catch (Exception e) {
				throw new CommandException(e);
			} finally {
				if(null != in) {
					try {
						in.close();
					} catch (IOException e) {
						// A close failure thrown here replaces any exception already leaving the
						// try block.
						throw new CommandException(e);
					}
				}
			}
		}
		p.setProperty("ch.dunes.vso.plugin.install-username", params.vcoUsername);
		
		// Only the encrypted form of the password is written; the plain value from the command
		// line is not stored in the file.
		String pass = EncryptHelper.encrypt(params.vcoPassword);
		p.setProperty("ch.dunes.vso.plugin.install-password", pass);
		
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			p.storeToXML(fos, null);
		} catch (Exception e) {
			throw new CommandException(e);
		} finally {
			if(null != fos) {
				try {
					fos.close();
				} catch (IOException e) {
					throw new CommandException(e);
				}
			}
		}
	}
}
