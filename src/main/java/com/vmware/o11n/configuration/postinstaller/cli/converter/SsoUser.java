/*
 * Splits a user@domain option value into a user name and a domain. convert fills this same
 * instance and returns it instead of creating a new one.
 */
package com.vmware.o11n.configuration.postinstaller.cli.converter;

import com.beust.jcommander.IStringConverter;

public class SsoUser implements IStringConverter<SsoUser> {
   private String username;
   private String domain;

   private void init(String username, String domain) {
      this.username = username;
      this.domain = domain;
   }

   @Override
   public SsoUser convert(String value) {
      String[] userData = value.split("@");
      init(userData[0], userData[1]);
      return this;
   }

   public String getUsername() {
      return username;
   }

   public String getDomain() {
      return domain;
   }
}
