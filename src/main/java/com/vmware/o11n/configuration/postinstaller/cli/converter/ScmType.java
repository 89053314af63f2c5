/*
 * Service control actions; convert upper-cases the option text, so "restart" maps to RESTART.
 */
package com.vmware.o11n.configuration.postinstaller.cli.converter;

import com.beust.jcommander.IStringConverter;

public enum ScmType implements IStringConverter<ScmType> {

   START,
   STOP,
   RESTART;

   @Override
   public ScmType convert(String value) {
      return ScmType.valueOf(value.toUpperCase());
   }
}
