/*
 * Options for validating a certificate against a certificate store and optionally importing it.
 * The store type text goes through KeystoreType, so "jks" or "vcoconfig" in any case.
 */
package com.vmware.o11n.configuration.postinstaller.cli.delegate;

import com.beust.jcommander.Parameter;
import com.vmware.o11n.configuration.postinstaller.cli.converter.KeystoreType;

public class CertificateValidatorDelegate {
   @Parameter(names = "--keystore", description = "Certificate store file name", required = true)
   public String keystore;

   @Parameter(names = "--keystoreType", description ="Certificate store type - jks or vcoconfig",
         required = true, converter = KeystoreType.class)
   public KeystoreType keystoreType = KeystoreType.JKS;

   @Parameter(names = "--keystorePassword", description = "Certificate store password")
   public String keystorePassword;

   @Parameter(names = "--keyPassword", description = "Private key password")
   public String keyPassword;

   /**
    * A plain boolean flag: giving it sets true, and leaving it out keeps false.
    */
   @Parameter(names = "--doImport", description = "Import the certificate if valid")
   public boolean doImport = false;
}
