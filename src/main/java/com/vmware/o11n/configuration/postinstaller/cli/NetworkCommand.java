/*
 * Rewrites the server boot properties so the server listens on every interface. execute reads the
 * current file through getBootProperties, adds the optional HTTP and HTTPS ports from
 * NetworkDelegate and the bind and RMI host addresses, then writes the whole set back through
 * saveBootProperties. Keys not set here are kept, and both helpers get the file path from
 * ConfigurationUtils on each call.
 */
package com.vmware.o11n.configuration.postinstaller.cli;

import ch.dunes.util.LinkedProperties;
import ch.dunes.util.network.IPHelper;
import ch.dunes.vso.configuration.web.commons.ConfigurationUtils;

import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;
import com.vmware.o11n.cli.BaseCommand;
import com.vmware.o11n.configuration.postinstaller.cli.delegate.NetworkDelegate;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * We generate network configuration and set for use 'any' interface.<br/>
 * Generated parameters:<br/>
 * ch.dunes.http-server.port=${httpServerPort}<br/>
 * ch.dunes.https-server.port=${httpsServerPort}<br/>
 * java.rmi.server.hostname=${networkAddress}<br/>
 * server.bind.address=${networkAddress}<br/>
 */
@Parameters(commandNames = { NetworkCommand.NAME }, commandDescription = "Generate network configuration and set for use 'any' interface.")
public class NetworkCommand implements BaseCommand {

	private static Logger log = LoggerFactory.getLogger(NetworkCommand.class);

	public static final String NAME = "network";

	public String getName() {
		return NAME;
	}

	@ParametersDelegate
	public NetworkDelegate params = new NetworkDelegate();

	@Override
	public void execute() {
		// Starts from the file's current content; if loading failed this set is empty, and the
		// file saved below then holds only the keys set here.
		Properties p = getBootProperties();
		// A port is written only when it was given on the command line, so an omitted option keeps
		// the value the file already had.
		if(params.appServerHttp != null) {
			p.setProperty("ch.dunes.http-server.port", params.appServerHttp.toString());
		}
		if(params.appServerHttps != null) {
			p.setProperty("ch.dunes.https-server.port", params.appServerHttps.toString());
		}
		// The RMI host name and the bind address both get the first entry of
		// IPHelper.ANY_ADDRESSES.
		p.setProperty("java.rmi.server.hostname", IPHelper.ANY_ADDRESSES.get(0));
		p.setProperty("server.bind.address", IPHelper.ANY_ADDRESSES.get(0));
		saveBootProperties(p);
		log.info("network configuration saved");
	}

	private Properties getBootProperties() {
		final Properties bootProperties = new LinkedProperties();
		try (InputStream in = new FileInputStream(ConfigurationUtils
					.getBootProperties())) {
			bootProperties.load(in);
		} catch (IOException ex) {
			// A load failure is only logged, not thrown, so execute carries on with whatever was
			// read.
			log.error("could not load "
					+ ConfigurationUtils.getBootProperties() + ".");
		}
		return bootProperties;
	}

	private void saveBootProperties(final Properties prop) {
		try (OutputStream out = new FileOutputStream(ConfigurationUtils
					.getBootProperties())) {
			prop.store(out, null);
		} catch (IOException ex) {
			// Unlike loading, a write failure stops the command with a CommandException, which the
			// CLI entry point turns into exit code 3.
			throw new CommandException("could not save "
					+ ConfigurationUtils.getBootProperties() + ".", ex);
		}
	}
}
