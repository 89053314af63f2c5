/*
 * Target service kinds; convert upper-cases the text for valueOf, so "sso" becomes SSO and unknown
 * names throw.
 */
package com.vmware.o11n.configuration.postinstaller.cli.converter;

import com.beust.jcommander.IStringConverter;

public enum ServiceType implements IStringConverter<ServiceType> {

   VC, SSO, VCO;

   @Override
   public ServiceType convert(String value) {
      return ServiceType.valueOf(value.toUpperCase());
   }
}
