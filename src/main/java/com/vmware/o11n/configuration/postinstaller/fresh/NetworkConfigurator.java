/*
 * Rewrites the boot properties file so that RMI and the server both bind to the first entry of
 * IPHelper.ANY_ADDRESSES. Existing entries are kept, because the file is loaded, changed and
 * stored back. The result is true unless the write fails.
 */
package com.vmware.o11n.configuration.postinstaller.fresh;

import ch.dunes.util.LinkedProperties;
import ch.dunes.util.network.IPHelper;
import ch.dunes.vso.configuration.web.commons.ConfigurationUtils;

import com.vmware.o11n.configuration.postinstaller.I_Configurator;
import com.vmware.o11n.configuration.postinstaller.I_Properties;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkConfigurator implements I_Configurator {
    private static Logger log = LoggerFactory.getLogger(NetworkConfigurator.class);

    @Override
    public boolean configure(I_Properties prop) {
        Properties p = getBootProperties();
        // RMI
        p.setProperty("java.rmi.server.hostname", IPHelper.ANY_ADDRESSES.get(0));
        p.setProperty("server.bind.address", IPHelper.ANY_ADDRESSES.get(0));
        return saveBootProperties(p);
    }

    private Properties getBootProperties() {
        Properties bootProperties = new LinkedProperties();
        // A missing or unreadable file is only logged at info level and yields empty properties.
        // The save then writes a file holding just the two bind settings.
        try (InputStream in = new FileInputStream(ConfigurationUtils.getBootProperties())) {
            bootProperties.load(in);
        } catch (IOException ex) {
            log.info("could not load " + ConfigurationUtils.getBootProperties() + ".");
        }
        return bootProperties;
    }

    private boolean saveBootProperties(Properties prop) {
        // Only a write failure makes configure return false.
        try (OutputStream out = new FileOutputStream(ConfigurationUtils.getBootProperties())) {
            prop.store(out, null);
        } catch (IOException ex) {
            log.error("could not save " + ConfigurationUtils.getBootProperties() + ".");                          
            return false;
        }
        return true;
    }
}
