/*
 * Turns --mode option text into a server mode for JCommander, matching either accepted word
 * without regard to case.
 */
package com.vmware.o11n.configuration.postinstaller.cli.converter;

import com.beust.jcommander.IStringConverter;
import com.vmware.o11n.configuration.postinstaller.cli.CommandException;

public enum ClusterModeType implements IStringConverter<ClusterModeType> {

   STANDALONE, CLUSTER;

   @Override
   public ClusterModeType convert(String value) {
      // Any other text, null included, ends in CommandException naming the value, so "Cluster"
      // works but "clustered" fails.
      if ("standalone".equalsIgnoreCase(value)) {
         return STANDALONE;
      } else if ("cluster".equalsIgnoreCase(value)) {
         return CLUSTER;
      } else {
         throw new CommandException("Unknown server mode " + value);
      }
   }
}
