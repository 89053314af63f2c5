/*
 * Resets the plugin install credentials in the plugin state XML file to an empty user name and the
 * encrypted form of an empty password, keeping the file's other entries. SSO_DISABLED equal to 1
 * skips the change and still reports success.
 */
package com.vmware.o11n.configuration.postinstaller.fresh;

import ch.dunes.util.EncryptHelper;
import ch.dunes.util.LinkedProperties;
import ch.dunes.vso.configuration.web.commons.ConfigurationUtils;

import com.vmware.o11n.configuration.postinstaller.I_Configurator;
import com.vmware.o11n.configuration.postinstaller.I_Properties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginsConfigurator implements I_Configurator {

   private static final boolean CONFIGURE_PLUGINS_WITH_EMPTY_PASSWORD = true;
   private static Logger log = LoggerFactory.getLogger(PluginsConfigurator.class);

   @Override
   public boolean configure(I_Properties pro) {
      try {
         Properties p = new LinkedProperties();
         String ssoDisabled = pro.getProperty("SSO_DISABLED");
         if ("1".equals(ssoDisabled))
            return true;
         String path = ConfigurationUtils.getPluginStateConfigurationFile();
         log.info("Configuring: " + path);
         // A missing file is not an error: the properties start empty and the file is created when
         // stored.
         if (new File(path).exists()) {
            InputStream is = new FileInputStream(path);
            p.loadFromXML(is);
            is.close();
         }

         String user_name = "";
         String user_password = "";

         // Only the two install keys are set; every other loaded entry is written back unchanged.
         p.setProperty("ch.dunes.vso.plugin.install-username", user_name);
         String pass = EncryptHelper.encrypt(user_password);
         p.setProperty("ch.dunes.vso.plugin.install-password", pass);

         FileOutputStream fos = new FileOutputStream(path);
         p.storeToXML(fos, null);
         fos.close();
      } catch (IOException e) {
         e.printStackTrace();
         return false;
      }
      return true;
   }

}
