/*
 * Unchecked exception the commands throw to report a failed command, with a message, a cause, or
 * both.
 */
package com.vmware.o11n.configuration.postinstaller.cli;

/**
 * A command that could not be carried out; PostinstallerCli exits with 3.
 */
public class CommandException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public CommandException(String message) {
    super(message);
  }

  public CommandException(Throwable cause) {
    super(cause);
  }

  public CommandException(String message, Throwable cause) {
    super(message, cause);
  }
}
