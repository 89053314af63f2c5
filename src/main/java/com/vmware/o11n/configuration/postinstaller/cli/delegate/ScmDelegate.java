/*
 * Service control options: the required start, stop or restart action, and how many milliseconds
 * to wait, 30000 when not given.
 */
package com.vmware.o11n.configuration.postinstaller.cli.delegate;

import com.beust.jcommander.Parameter;
import com.vmware.o11n.configuration.postinstaller.cli.converter.ScmType;

public class ScmDelegate {
   @Parameter(names = "--action", description = "start/stop/restart", required = true, converter = ScmType.class)
   public ScmType action;

   @Parameter(names = "--timeout", description = "How long to wait for scm command to complete in ms")
   public Long timeout = 30000L;
}
