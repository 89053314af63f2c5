/*
 * Resets the password of a configuration-interface account from the command line. The user name
 * defaults to vmware. The new password comes from --newpassword or, with --stdin, from the first
 * line of standard input. Both values are checked for blanks before UserFactory does the reset,
 * and every failure surfaces as a CommandException.
 */
package com.vmware.o11n.configuration.postinstaller.cli;

import ch.dunes.vso.configuration.web.commons.login.UserFactory;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.vmware.o11n.cli.BaseCommand;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reset password of vmware user for the vCO Configuration interface
 *
 */
@Parameters(commandNames = ConfiguratorAuthCommand.NAME, commandDescription = "Changes the password for the vmware user account of the vCO Configuration interface.")
public class ConfiguratorAuthCommand implements BaseCommand {
    private static Logger log = LoggerFactory.getLogger(ConfiguratorAuthCommand.class);
    public static final String NAME = "configuratorauth";
    /**
     * Default user: JCommander replaces it only when --username is given, and execute rejects a
     * blank value.
     */
    @Parameter(names = { "--username" }, description = "Optional user name of the account, for which you want to change the password (must be vmware).")
    public String user = "vmware";
    /**
     * Marked as a JCommander password option. Its value is replaced when --stdin is set.
     */
    @Parameter(names = { "--newpassword" }, description = "New vCO Configuration interface password.", password = true)
    public String password;
    @Parameter(names = { "--stdin" }, description = "Indicates that the new password must be read from a standard input or pipelined.")
    public boolean stdin = false;

    public String getName() {
        return NAME;
    }

    @Override
    public void execute() {
        // With --stdin, the line read here overrides any --newpassword value. Only the first line
        // is used, so a pipe's trailing newline is not part of the password. Empty input makes
        // readLine return null, which the blank check below rejects.
        if (stdin) {
          BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
          try {
            password = br.readLine();
          } catch (IOException e) {
            throw new CommandException("Cannot read password from stdin", e);
          } finally {
            try {
              // Closing the reader also closes System.in. A failure here is only logged, because
              // the password has already been read.
              br.close();
            } catch (IOException e)
            {
              log.debug("Cannot close stdin", e);
            }
          }
        }

        if (StringUtils.isBlank(user)) {
            throw new CommandException("Username cannot be empty");
        }
        if (StringUtils.isBlank(password)) {
            throw new CommandException("Password cannot be empty");
        }
        try {
            // Any exception from the reset, checked or unchecked, is wrapped so the caller sees a
            // single CommandException type.
            UserFactory.getFactory().resetPassword(user, password);
        } catch (Exception e) {
            throw new CommandException("Cannot reset password", e);
        }

        // Only the user name is logged, never the password.
        log.info("Updated password for user " + user + ".");
    }
}
