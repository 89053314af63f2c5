/*
 * Rejects zero or negative values for the three probe timing and retry options; any other option
 * name passes unchecked.
 */
package com.vmware.o11n.configuration.postinstaller.cli.converter;

import com.beust.jcommander.IParameterValidator;
import com.beust.jcommander.ParameterException;

public class ProbeValidator implements IParameterValidator {

   @Override
   public void validate(String name, String value) throws ParameterException {
      if ("--timeout".equals(name) || "--retries".equals(name) || "--waitBeforeRetry".equals(name)) {
         // Non-numeric text throws NumberFormatException here. For example, "--retries 0" gives n
         // = 0 and a ParameterException.
         int n = Integer.parseInt(value);
         if (n <= 0) {
            throw new ParameterException(name + " must be positive. Parsed value is " + n);
         }
      }
   }
}
