/*
 * Maps an <alias>::<path> option value to an alias and file path pair, after checking that the
 * file is readable. parse does the work, and convert, the JCommander entry point, just delegates
 * to it.
 */
package com.vmware.o11n.configuration.postinstaller.cli.converter;

import com.beust.jcommander.IStringConverter;

import java.io.File;

import org.apache.commons.lang.Validate;

public class LocalCertificates implements IStringConverter<LocalCertificates> {

   private String alias;
   private String filePath;

   public LocalCertificates(String alias, String filePath) {
      this.setAlias(alias);
      this.setFilePath(filePath);
   }

   public LocalCertificates() {
   }

   public static LocalCertificates parse(String value) {
      String[] splitData = value.split("::");
      // Exactly one '::' passes. "ca::/tmp/ca.pem" gives alias "ca" and path "/tmp/ca.pem", while
      // "ca", "ca::" or "a::b::c" fail with IllegalArgumentException.
      Validate.isTrue(splitData.length == 2, "Invalid syntax: " + value);
      String alias = splitData[0];
      String filePath = splitData[1];
      // Only readability is checked; the file contents are not loaded.
      Validate.isTrue(new File(filePath).canRead(), "Can not read " + filePath);
      return new LocalCertificates(alias, filePath);
   }

   public String getAlias() {
      return alias;
   }

   public String getFilePath() {
      return filePath;
   }

   @Override
   public LocalCertificates convert(String value) {
      return parse(value);
   }

   public void setAlias(String alias) {
      this.alias = alias;
   }

   public void setFilePath(String filePath) {
      this.filePath = filePath;
   }

}
