package com.vmware.o11n.configuration.postinstaller.cli.converter;

import com.beust.jcommander.IStringConverter;

/**
 * vco truststore type
 *
 */
public enum KeystoreType implements IStringConverter<KeystoreType> {

   JKS, VCOCONFIG;

   @Override
   public KeystoreType convert(String value) {
      // Input is uppercased, so "jks" and "vcoconfig" both match; other names make valueOf throw.
      return KeystoreType.valueOf(value.toUpperCase());
   }
}
