package com.vmware.o11n.cli;

/**
 * Stand-in for the server's command-line library: a command that PostinstallerCli runs.
 */
public interface BaseCommand {
	void execute();
}
