/*
 * Parses an option of the form <keyFile>::<certFile> into an object holding the text of both
 * files. JCommander calls convert on a scratch instance. convert checks that both paths are
 * readable, then builds a second instance whose constructor reads each file fully into a string.
 */
package com.vmware.o11n.configuration.postinstaller.cli.converter;

import com.beust.jcommander.IStringConverter;
import com.vmware.o11n.configuration.postinstaller.cli.PostinstallerCliException;

import java.io.File;
import java.io.FileInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.Validate;

public class IdentityKeysAndCertificate implements IStringConverter<IdentityKeysAndCertificate> {
   private String privateKey;
   private String certificate;

   /**
    * JCommander needs this constructor to create the converter instance; both fields stay null.
    */
   public IdentityKeysAndCertificate() {

   }

   public IdentityKeysAndCertificate(String privateKeyFile, String certificateFile) {
      try {
         // Any read error, a missing file included, is rethrown as PostinstallerCliException
         // wrapping the cause.
         this.setPrivateKey(IOUtils.toString(new FileInputStream(privateKeyFile)));
         this.setCertificate(IOUtils.toString(new FileInputStream(certificateFile)));
      } catch (Exception e) {
         throw new PostinstallerCliException(e);
      }
   }

   public String getPrivateKey() {
      return privateKey;
   }

   public String getCertificate() {
      return certificate;
   }

   @Override
   public IdentityKeysAndCertificate convert(String value) {
      // Text after a second '::' is ignored. A value with no '::' splits into one element, so
      // indexing [1] throws ArrayIndexOutOfBoundsException.
      String[] keyAndCert = value.split("::");
      // Validate.isTrue throws IllegalArgumentException with this message when the check is false.
      Validate.isTrue(new File(keyAndCert[0]).canRead(), "Can not read private key file");
      Validate.isTrue(new File(keyAndCert[1]).canRead(), "Can not read certificate file");
      return new IdentityKeysAndCertificate(keyAndCert[0], keyAndCert[1]);
   }

   public void setPrivateKey(String privateKey) {
      this.privateKey = privateKey;
   }

   public void setCertificate(String certificate) {
      this.certificate = certificate;
   }
}
