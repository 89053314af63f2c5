/*
 * Generates the server's master certificate and keystore, and refuses to run if a keystore already
 * exists. It loads the keystore configuration, builds an X.509 subject from the command options
 * plus the default locale's country, and asks Config_KeyStore to create the keystore. A non-empty
 * string returned from that call is treated as an error message.
 */
package com.vmware.o11n.configuration.postinstaller.cli;

import ch.dunes.vso.configuration.web.commons.keystore.Config_KeyStore;

import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;
import com.vmware.o11n.cli.BaseCommand;
import com.vmware.o11n.configuration.postinstaller.cli.delegate.MasterCertificateDelegate;
import com.vmware.o11n.configuration.postinstaller.fresh.MasterCertificateConfiguration;

import java.util.Locale;
import java.util.Vector;

import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.x509.X509Name;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Parameters(commandNames = MasterCertificateCommand.NAME, commandDescription = "Generates master vCO certificate and stores it in the configured database")
public class MasterCertificateCommand implements BaseCommand {
    private static Logger log = LoggerFactory.getLogger(MasterCertificateConfiguration.class);
    public static final String NAME = "masterCertificate";
    @ParametersDelegate
    public MasterCertificateDelegate params = new MasterCertificateDelegate();

    public String getName() {
        return NAME;
    }

    @Override
    public void execute() {
        Config_KeyStore ck = new Config_KeyStore();
        ck.loadConfiguration(new Vector<>());
        // Stops before any certificate is made, so an existing keystore is never replaced by this
        // command.
        if (!ck.isCreateNewKeystore()) {
            throw new CommandException("Keystore exists already");
        }

        // oids and values are parallel lists: each value belongs to the OID at the same index, and
        // their order sets the attribute order in the subject.
        Vector<DERObjectIdentifier> oids = new Vector<DERObjectIdentifier>();
        Vector<String> values = new Vector<String>();
        oids.add(X509Name.CN);
        values.add(params.hostname);
        oids.add(X509Name.O);
        values.add(params.company);
        // company fills both the organisation and the organisational unit.
        oids.add(X509Name.OU);
        values.add(params.company);
        oids.add(X509Name.NAME);
        values.add(params.name);
        oids.add(X509Name.C);
        // The country comes from the JVM default locale, not from an option, and Locale.getCountry
        // returns an empty string when the locale has none.
        values.add(Locale.getDefault().getCountry());

        X509Name xName;
        try {
            // Any failure while building the name is wrapped in a CommandException before the
            // keystore is touched.
            xName = new X509Name(oids, values);
        } catch (Exception ex) {
            throw new CommandException(ex);
        }

        String createResult = ck.createKeyStore(xName);
        // A null or empty result means success. Any other text is reported as the error message.
        if (createResult != null && createResult.length() > 0) {
            throw new CommandException("Cannot create keystore " + createResult);
        }
        log.info("Master certificate generated successfully");
    }
}
