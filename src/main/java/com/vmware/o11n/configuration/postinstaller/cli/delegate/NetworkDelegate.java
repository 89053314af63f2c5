/*
 * Optional HTTP and HTTPS port numbers for the Orchestrator server; JCommander parses them as
 * integers, and an absent option leaves null.
 */
package com.vmware.o11n.configuration.postinstaller.cli.delegate;

import com.beust.jcommander.Parameter;

public class NetworkDelegate {

	@Parameter(names = "--app-server-http", description = "vRealize Orchestrator Server http port")
	public Integer appServerHttp;

	@Parameter(names = "--app-server-https", description = "vRealize Orchestrator Server https port")
	public Integer appServerHttps;
}
