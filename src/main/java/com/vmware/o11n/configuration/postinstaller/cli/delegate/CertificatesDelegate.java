/*
 * Certificate options: importing local PEM files under aliases, supplying an identity key and
 * certificate, and flags for regenerating keys or printing the SSO solution user.
 */
package com.vmware.o11n.configuration.postinstaller.cli.delegate;

import com.beust.jcommander.Parameter;
import com.vmware.o11n.configuration.postinstaller.cli.converter.IdentityKeysAndCertificate;
import com.vmware.o11n.configuration.postinstaller.cli.converter.LocalCertificates;

import java.util.List;

public class CertificatesDelegate {
   /**
    * With variableArity, one --importLocalCertificates can take several alias::path values, each
    * checked by LocalCertificates.parse. The list stays null when the option is not given.
    */
   @Parameter(names = "--importLocalCertificates",
         description = "Import local PEM encoded certificates. May specify multiple local certificates. The format is "
         + "<alias>::<path to file>",
         variableArity = true, converter = LocalCertificates.class)
   public List<LocalCertificates> localCertificates;

   /**
    * Takes one value of the form <keyFile>::<certFile>. IdentityKeysAndCertificate reads both
    * files during parsing, so unreadable files fail at that point.
    */
   @Parameter(names = "--identity",
               description = "File paths to private key public key "
               + "and certificate files in this order separated with '::'. No whitespaces in paths allowed",
               arity = 1, converter = IdentityKeysAndCertificate.class)
   public IdentityKeysAndCertificate identity;

   /**
    * This flag and the two below default to false and become true when given.
    */
   @Parameter(names = "--sso",
         description = "Regenerate vCO key pair and certificate for SSO")
   public Boolean sso = false;

   @Parameter(names = "--solutionUser",
         description = "Print on stdout solution user from the current SSO keystore in format "
         + "SLN::<username>")
   public Boolean solutionUser = false;

   @Parameter(names = "--newIdentity",
         description = "Generate new key pair for vCO")
   public Boolean newIdentity = false;
}
