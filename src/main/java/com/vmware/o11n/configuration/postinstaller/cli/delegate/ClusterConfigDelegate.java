/*
 * Cluster settings for an Orchestrator node: the server mode plus heartbeat and active-node
 * limits, each with an initial value.
 */
package com.vmware.o11n.configuration.postinstaller.cli.delegate;

import com.beust.jcommander.Parameter;
import com.vmware.o11n.configuration.postinstaller.cli.converter.ClusterModeType;

public class ClusterConfigDelegate {
   /**
    * The mode text goes through ClusterModeType, which accepts only standalone or cluster.
    */
   @Parameter(names = "--mode", description = "Server mode", required = true, converter = ClusterModeType.class)
   public ClusterModeType serverMode = ClusterModeType.CLUSTER;

   /**
    * With the initial values, 5000 ms heartbeats and 12 allowed misses mean a node counts as
    * failed after about 12 × 5000 = 60000 ms, one minute, of silence.
    */
   @Parameter(names = "--heartbeatInterval",
      description = "Time interval in milliseconds on which an Orchestrator node sends heartbeats "
      + "to show it is up and running.", required = true)
   public Integer heartbeatInterval = 5000;

   @Parameter(names = "--failoverHeartbeats",
      description = "Indicates how many heartbeats can be missed before an Orchestrator node is considered as failed.",
      required = true)
   public Integer failoverHeartbeats = 12;

   @Parameter(names = "--activeNodes",
      description = "Maximum number of active vRealize Orchestrator server instances (Orchestrator nodes) in the cluster.",
      required = true)
   public Integer activeNodes = 1;
}
