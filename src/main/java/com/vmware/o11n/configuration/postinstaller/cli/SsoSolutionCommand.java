/*
 * Configures the server to authenticate through SSO. It first imports the TLS certificate of the
 * SSO admin endpoint into the trust store, retrying while SSO is unreachable. It then reads an
 * admin certificate and private key from a file or standard input and hands them to the SSO admin
 * service, which returns the solution user's certificate, key and name. The SSO URLs and admin
 * user and group are written to sso.properties, and the main config file is switched to the sso
 * authentication provider. Last, the solution credentials and user name are optionally written to
 * output files.
 */
package com.vmware.o11n.configuration.postinstaller.cli;

import ch.dunes.net.SSLCertificateGetter;
import ch.dunes.util.LinkedProperties;
import ch.dunes.util.VSOPathConstants;

import com.beust.jcommander.IStringConverter;
import com.beust.jcommander.ParameterException;
import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;
import com.vmware.o11n.cli.BaseCommand;
import com.vmware.o11n.configuration.postinstaller.cli.delegate.SsoParametersDelegate;
import com.vmware.o11n.configuration.postinstaller.cli.delegate.SsoSolutionDelegate;
import com.vmware.o11n.security.JSSECACertsCache;
import com.vmware.o11n.security.services.ISsoAdminService;
import com.vmware.o11n.security.services.ISsoConfigurationService;
import com.vmware.o11n.security.util.KeystoreHelper;
import com.vmware.o11n.security.util.SharedBootstrap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Properties;

import org.apache.commons.lang.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Parameters(commandNames = SsoSolutionCommand.NAME, commandDescription = "Configures vCO to authenticate with SSO")
public class SsoSolutionCommand implements BaseCommand {
    private static Logger log = LoggerFactory.getLogger(SsoSolutionCommand.class);

    public static final String NAME = "sso-solution";

    @ParametersDelegate
    public SsoParametersDelegate ssoParams = new SsoParametersDelegate();
    
    @ParametersDelegate
    public SsoSolutionDelegate params = new SsoSolutionDelegate();

    public String getName() {
        return NAME;
    }
    
    @Override
    public void execute() {
        // Checked before any bean lookup or network access, so a wrong path fails fast; a null
        // input means the keys are read from standard input instead.
        if (params.input != null && !params.input.isFile()) {
            throw new ParameterException(String.format("File %s does not exist.", params.input.getAbsolutePath()));
        }

        ISsoAdminService ssoAdminService = SharedBootstrap.getBean(ISsoAdminService.class);
        ISsoConfigurationService ssoConfigService = SharedBootstrap.getBean(ISsoConfigurationService.class);
        Validate.notNull(ssoAdminService, "failed to lookup ssoAdminService bean");
        Validate.notNull(ssoConfigService, "failed to lookup ssoConfigService bean");

        try {
            //try to connect to sso, if not work repeat again
            int count = 0;
            // Up to 51 attempts: count is compared before it is incremented, so failures at count
            // 0 through 49 sleep 5 seconds and retry, and the 51st failure (count 50) is rethrown,
            // about 250 seconds of waiting in all.
            while (true) {
                try {
                    trustSsoHost();
                    break;
                } catch (Exception e) {
                    if (count++ < 50) {
                        // wait...
                        log.info(String.format("(%s) waiting sso to become available (%s)...", count, e.toString()));
                        Thread.sleep(5000);
                    } else {
                        throw e;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure here, including an interrupted sleep, ends the command before any
            // credentials are read.
            throw new CommandException(String.format("Error importing remote certificate: %s", e.getMessage()), e);
        }


        String solutionUser;
        Object[] ssoSolutionKeys;
        try {
            InputStream inputStream;
            
            if (params.input != null) {
                inputStream = new FileInputStream(params.input);
            } else {
                inputStream = System.in;
                System.out.println("Enter SSO admin certificate and private key: ");
            }
            // decode must yield the certificate at index 0 and the private key at index 1; a
            // shorter array or other types raise exceptions that the catch below wraps.
            Object[] adminKeys = KeyUtils.decode(new InputStreamReader(inputStream));
             // The returned array holds the solution certificate at 0, its private key at 1 and
             // the solution user name at 2, and the output steps at the end rely on that layout.
             ssoSolutionKeys = ssoAdminService.createSSOAdminClient(ssoParams.stsUrl, ssoParams.adminUrl, 
                    (X509Certificate) adminKeys[0], (PrivateKey) adminKeys[1]);
             
             solutionUser = (String) ssoSolutionKeys[2];
        } catch (Exception e) {
            throw new CommandException(e);
        }

        // Everything set here becomes the full content of sso.properties; adminUser supplies both
        // the user name and the group domain.
        LinkedProperties properties = new LinkedProperties();
        properties.setProperty("com.vmware.o11n.sso.admin.url", ssoParams.adminUrl);
        properties.setProperty("com.vmware.o11n.sso.sts.url", ssoParams.stsUrl);
        properties.setProperty("com.vmware.o11n.sso.install.state", "approved");
        properties.setProperty("com.vmware.o11n.sso.install.advanced", "true");

        properties.setProperty("com.vmware.o11n.sso.admin.user.name", params.adminUser.getUsername());
        properties.setProperty("com.vmware.o11n.sso.admin.group.name", params.adminGroup);
        properties.setProperty("com.vmware.o11n.sso.admin.group.domain", params.adminUser.getDomain());

        // saveSSOProperties also switches the authentication provider, so a false result can come
        // from either file.
        if (!saveSSOProperties(properties)) {
            throw new CommandException("Can not save properties");
        }

        log.info("finished sso configuration");

        
        // Runs only after the properties are saved, so a failure here leaves SSO already
        // configured.
        if (params.output != null) {
            try {
                KeyUtils.encode((Certificate) ssoSolutionKeys[0], (PrivateKey) ssoSolutionKeys[1],
                        new OutputStreamWriter(new FileOutputStream(params.output)));
            } catch (IOException e) {
                throw new CommandException(e);
            }
        }

        if (params.solutionUserInfo != null) {
            try {
                PrintStream out = new PrintStream(params.solutionUserInfo);
                // A null user name produces an empty line rather than the text null.
                out.println(solutionUser != null ? solutionUser.trim() : "");
                out.close();
            } catch (IOException e) {
                throw new CommandException(e);
            }
        }
    }

    /**
     * Fetches the certificates presented by the admin URL and imports only the first one. If it is
     * not yet in the key store, it is stored under the first free alias ssl:_imported__N counting
     * from 1 (with 1 and 2 taken it uses 3), the store is saved and the JSSE cache is told to
     * reload it. If it is already present, or no certificates come back, nothing changes, so
     * repeated runs add no duplicate entry.
     */
    private void trustSsoHost() throws IOException, NoSuchAlgorithmException, KeyManagementException, KeyStoreException, CertificateException {
        SSLCertificateGetter getter = new SSLCertificateGetter(ssoParams.adminUrl);
        Certificate[] certs = getter.getPeerCertificates();

        if (certs != null && certs.length > 0) {
            KeyStore store = KeystoreHelper.loadKeyStore();
            Certificate certificate = certs[0];

            if (store.getCertificateAlias(certificate) == null) {
                // try to find right alias
                int i = 1;
                String alias;
                while (true) {
                    alias = String.format("ssl:_imported__%s", i);
                    if (!store.containsAlias(alias)) {
                        break;
                    }
                    i++;
                }

                // create alias
                store.setCertificateEntry(alias, certificate);

                // save
                KeystoreHelper.saveKeyStore(store);

                // reload ssl cache
                JSSECACertsCache.getInstance().loadKeyStore();
            }
        }
    }

    /**
     * Writes the properties to app-server/conf/sso.properties under the directory named by the
     * ch.dunes.install-path system property, then switches the config file to SSO authentication.
     * An IOException from either step is logged and returns false. A failure closing the stream is
     * only logged and still returns true.
     */
    public static boolean saveSSOProperties(Properties properties) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(System.getProperty("ch.dunes.install-path") + "/app-server/conf/sso.properties"));
            properties.store(fos, "SSO Properties");

            saveDefaultAuthenticationMode();
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    log.error(e.getMessage(), e);
                }
            }
        }

        return true;
    }

    /**
     * Keeps every existing setting of the config file and only sets the authentication provider to
     * sso; if the file does not exist it is created with that single property.
     */
    public static void saveDefaultAuthenticationMode() throws IOException {
        Properties properties = new LinkedProperties();
        File vmo = new File(VSOPathConstants.getConfigFile());
        if (vmo.exists()) {
            FileInputStream st = new FileInputStream(vmo);
            properties.load(st);
            st.close();
        }

        // Opened only after the old content is loaded, because opening the output stream truncates
        // the file.
        FileOutputStream fos = new FileOutputStream(vmo);
        properties.setProperty("ch.dunes.authentication.provider", "sso");
        properties.store(fos, "vCO properties");
        fos.close();
    }

    @Deprecated
    public static class FileConverter implements IStringConverter<File> {
        @Override
        public File convert(String s) {
            return (s != null) ? new File(s) : null;
        }
    }
}
