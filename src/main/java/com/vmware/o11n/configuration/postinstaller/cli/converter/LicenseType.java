package com.vmware.o11n.configuration.postinstaller.cli.converter;

import com.beust.jcommander.IStringConverter;

public enum LicenseType implements IStringConverter<LicenseType> {

   // Serial key
   SERIAL,
   // VC credentials
   VC,
   // Cis credentials
   CIS,
   // Eval
   EVAL;

   @Override
   public LicenseType convert(String value) {
      // Accepts serial, vc, cis or eval in any case; anything else makes valueOf throw.
      return LicenseType.valueOf(value.toUpperCase());
   }
}
