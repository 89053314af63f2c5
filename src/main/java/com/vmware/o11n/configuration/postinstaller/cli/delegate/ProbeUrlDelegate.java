/*
 * Options for probing a URL with retries. The three numeric options go through ProbeValidator,
 * which rejects values below one.
 */
package com.vmware.o11n.configuration.postinstaller.cli.delegate;

import com.beust.jcommander.Parameter;
import com.vmware.o11n.configuration.postinstaller.cli.converter.ProbeValidator;

public class ProbeUrlDelegate {

   @Parameter(names = "--url", description = "url to probe", required = true)
   public String url;

   @Parameter(names = "--timeout", description = "connection timeout in milliseconds", validateWith = ProbeValidator.class)
   public Integer timeout = 2000;

   @Parameter(names = "--retries", description = "number of retries if connection attempt fails", validateWith = ProbeValidator.class)
   public Integer retries = 1;

   /**
    * Validation works on the option text: --waitBeforeRetry 0 or -5 is rejected, while 1 is
    * accepted.
    */
   @Parameter(names = "--waitBeforeRetry", description = "Sleep time in milliseconds if connection attempt fails. "
         + "Here is included also 'timeout' value", validateWith = ProbeValidator.class)
   public Integer waitBeforeRetry = 30000;

   @Parameter(names = "--serviceName", description="Name of the service to probe")
   public String serviceName;
}
