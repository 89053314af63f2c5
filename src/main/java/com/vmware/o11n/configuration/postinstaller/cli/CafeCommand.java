/*
 * Runs the cafe command in two phases. First it imports the SSO and registry SSL certificates into
 * the trust store. It then registers the host in the Component Registry through the cisService
 * bean, with a bounded retry loop, and optionally stores a solution-user key pair in the SSO
 * keystore. Any failure in that phase ends as a CommandException. Only when the phase succeeds are
 * the admin group and the optional SSO settings written through SsoSolutionCommand.
 */
package com.vmware.o11n.configuration.postinstaller.cli;

import ch.dunes.util.LinkedProperties;

import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;
import com.vmware.o11n.cli.BaseCommand;
import com.vmware.o11n.configuration.cm.ICisService;
import com.vmware.o11n.configuration.postinstaller.cli.delegate.CafeParametersDelegate;
import com.vmware.o11n.security.util.SharedBootstrap;

import java.io.FileReader;
import java.net.InetAddress;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Properties;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Parameters(commandNames = CafeCommand.NAME, commandDescription = "Registers the server in the Component Registry and configures its SSO")
public class CafeCommand implements BaseCommand {
    private static Logger log = LoggerFactory.getLogger(CafeCommand.class);
    public static final String NAME = "cafe";

    @ParametersDelegate
    public CafeParametersDelegate params = new CafeParametersDelegate();

    public String getName() {
        return NAME;
    }

    @Override
    public void execute() {
        try {
            CertificatesCommand.importCertificate("sso-ssl", params.ssoCertificateSSL);
            CertificatesCommand.importCertificate("registry-ssl", params.registryCertificateSSL);

            // Falls back to the canonical name of the local host when no service host was given.
            String serviceHost = params.serviceHost != null ? params.serviceHost : InetAddress.getLocalHost().getCanonicalHostName();
            // A random UUID is used when no registration id is given, so each such run registers
            // under a new id.
            String registrationId = params.registrationId != null ? params.registrationId : UUID.randomUUID().toString();
            // maxRetries counts extra attempts: with null or 0 the first refusal is fatal, while
            // with 2 the call is tried up to three times.
            int retries = params.maxRetries != null ? params.maxRetries : 0;
            ICisService cisService = SharedBootstrap.getBean("cisService", ICisService.class);
            // The loop has no exit condition of its own. It ends only by the break after a
            // successful registration or by the throw once attempt reaches retries.
            for (int attempt = 0;; attempt++) {
                try {
                    cisService.registerInRegistry(params.registryUrl, serviceHost, registrationId, params.isEmbedded);
                    break;
                } catch (RuntimeException e) {
                    // With retries 2, attempts 0 and 1 log and wait, and the refusal at attempt 2
                    // is thrown with the registry's message.
                    if (attempt >= retries) {
                        throw new CommandException("Registration in the Component Registry refused: " + e.getMessage(), e);
                    }
                    log.info("Registration attempt {} refused: {}", attempt + 1, e.getMessage());
                    // Waits waitSeconds between attempts, so 5 gives a 5000 ms sleep; null means
                    // retry at once.
                    Thread.sleep(1000L * (params.waitSeconds != null ? params.waitSeconds : 0));
                }
            }
            log.info("Registered {} in the Component Registry as {}", serviceHost, registrationId);

            if (params.ssoCertificateSolutionUser != null) {
                // KeyUtils.decode returns the certificate at index 0 and the private key at index
                // 1, as these casts expect.
                Object[] keys = KeyUtils.decode(new FileReader(params.ssoCertificateSolutionUser));
                CertificatesCommand.saveIdentity(CertificatesCommand.getSsoKeystoreFile().getPath(), (PrivateKey) keys[1],
                        new Certificate[] { (Certificate) keys[0] });
            }
        } catch (CommandException e) {
            throw e;
        } catch (Exception e) {
            throw new CommandException(e);
        }

        Properties properties = new LinkedProperties();
        properties.setProperty("com.vmware.o11n.sso.admin.group.name", params.vcoAdminGroup);
        properties.setProperty("com.vmware.o11n.sso.admin.group.domain", params.vcoAdminGroupDomain);
        // Optional keys are added only when given, so an absent option leaves its key out of the
        // saved set.
        if (params.ssoAdminUser != null) {
            properties.setProperty("com.vmware.o11n.sso.admin.user.name", params.ssoAdminUser);
        }
        if (params.ssoClockTolerance != null) {
            properties.setProperty("com.vmware.o11n.sso.clock.tolerance.sec", params.ssoClockTolerance);
        }
        // saveSSOProperties reports failure by returning false, which becomes a CommandException.
        if (!SsoSolutionCommand.saveSSOProperties(properties)) {
            throw new CommandException("Can not save properties");
        }
    }
}
