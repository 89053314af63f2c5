/*
 * Groups the JCommander options for registering the Orchestrator service with a component registry
 * and SSO: the registry URL, certificates to import, the SSO admin group and retry settings.
 * JCommander fills the public fields when an instance is passed to it. Options left out keep their
 * initializer, which is null for every field except isEmbedded.
 */
package com.vmware.o11n.configuration.postinstaller.cli.delegate;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.converters.FileConverter;

import java.io.File;

public class CafeParametersDelegate {

    /**
     * Service host argument. The host name of the vCenter Orchestrator server.
     */
    @Parameter(names = "--service-host", required = false)
    public String serviceHost;

    /**
     * Registry url argument.
     */
    @Parameter(names = "--registry-url", required = true, description="Component Registry URL")
    public String registryUrl;

    /**
     * Optional argument for setting the service registration identity.
     */
    @Parameter(names = "--registration-id", required = false, description="Service Registration Identity")
    public String registrationId;

    /**
     * The converter here is JCommander's own FileConverter from its converters package, not the
     * one in this project's converter package. This option is optional and stays null when absent;
     * the file is not opened at parse time.
     */
    @Parameter(names = "--vco-solution-user-certificate", required = false, converter=FileConverter.class, description="File, containing PEM encoded certificate and private key "
            + "for SSO Solution user, that should be used in vCO")
    public File ssoCertificateSolutionUser;

    @Parameter(names = "--sso-certificate-ssl", required = true, converter=FileConverter.class, description="File, containing PEM encoded SSL certificate for SSO, that should be imported")
    public File ssoCertificateSSL;

    @Parameter(names = "--registry-certificate-ssl", required = true, converter=FileConverter.class, description="File, containing PEM encoded SSL certificate for Component Registry, that should be imported")
    public File registryCertificateSSL;

    @Parameter(names = "--sso-admin-user", required = false, description="User with administrative rights in the SSO server")
    public String ssoAdminUser;

    @Parameter(names = "--sso-vco-admin-group", required = true, description="The name of the vCO administrative group")
    public String vcoAdminGroup;

    @Parameter(names = "--sso-vco-admin-group-domain", required = true, description="The domain of the vCO administrative group")
    public String vcoAdminGroupDomain;

    /**
     * The value is kept as a String, so the number of seconds is not parsed or range-checked while
     * options are parsed.
     */
    @Parameter(names = "--sso-clock-tolerance-sec", required = false, description="Tolerable difference between vCO and SSO servers' clocks in seconds.")
    public String ssoClockTolerance;

    /**
     * The value is true when the option is absent.
     */
    @Parameter(names = "--is-embedded", required = false,
            description="This is a custom attribute(isEmbedded) added to the service info registration."
                    + "By default it is 'true'")
    public Boolean isEmbedded = true;

    /**
     * The Integer wrappers here and below stay null when the option is absent, so an unset value
     * differs from zero.
     */
    @Parameter(names = "--max-retries", required = false, description="Max retries when registerring vCO in Component registry")
    public Integer maxRetries;

    @Parameter(names = "--wait-seconds", required = false, description="Wait in seconds between retries")
    public Integer waitSeconds;

}
