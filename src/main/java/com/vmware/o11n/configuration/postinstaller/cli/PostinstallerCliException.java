/*
 * Unchecked exception that only wraps a cause, so no throws clause is needed.
 */
package com.vmware.o11n.configuration.postinstaller.cli;

public class PostinstallerCliException extends RuntimeException {

  public PostinstallerCliException(Throwable e) {
    super(e);
  }

  private static final long serialVersionUID = 1L;

}
