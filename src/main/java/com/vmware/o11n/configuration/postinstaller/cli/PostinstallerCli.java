/*
 * Entry point of the post-install command line. main registers every command object with
 * JCommander, parses the arguments and runs the chosen command's execute. Exit codes tell failures
 * apart: 1 for bad arguments, a missing or unknown command, or any unexpected error; 2 for a
 * ParameterException raised while a command runs; 3 for a CommandException.
 */
package com.vmware.o11n.configuration.postinstaller.cli;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.ParameterException;
import com.vmware.o11n.cli.BaseCommand;

import java.util.Map;
import java.util.TreeMap;

public class PostinstallerCli {

	public static void main(String[] args) throws Exception {
		
		PostinstallerCli cli = new PostinstallerCli();
	    
		JCommander jc = new JCommander(cli);
	    
	    // Each map key must equal the command's JCommander name, because the parsed name is looked
	    // up here after parsing; a key that does not match sends the user to the usage text and
	    // exit code 1.
	    Map<String, BaseCommand>  commands = new TreeMap<String, BaseCommand>();
	    
	    commands.put("certificates", new CertificatesCommand());
	    commands.put("cm-register", new CmCommand());
	    commands.put("db", new DbCommand());
	    commands.put("license", new LicenseCommand());
	    commands.put("masterCertificate", new MasterCertificateCommand());
	    commands.put(NetworkCommand.NAME, new NetworkCommand());
	    commands.put(PluginsCommand.NAME, new PluginsCommand());
	    commands.put(SsoCommand.NAME, new SsoCommand());
	    commands.put("sso-solution", new SsoSolutionCommand());
	    commands.put("cafe", new CafeCommand());
	    commands.put("vcPlugin", new VcPluginCommand());
		commands.put("cmlookup", new CmLookupCommand());
		commands.put(ProbeUrlCommand.NAME, new ProbeUrlCommand());
		commands.put("sst", new SstCommand());
		commands.put("configuratorauth", new ConfiguratorAuthCommand());
		commands.put("cm-unregister", new CmUnregisterCommand());
		commands.put(PostgresqlUpdateCommand.NAME,new PostgresqlUpdateCommand());
		commands.put("upgradeDb", new DbUpgradeCommand());
		commands.put("certificateValidator", new CertificateValidatorCommand());
	    
	    for(BaseCommand c: commands.values()) {
	      jc.addCommand(c);
	    }
	    try{
	      jc.setProgramName(PostinstallerCli.class.getName());
	      jc.parse(args);
	    }catch (ParameterException e) {
	      System.err.println(e.getLocalizedMessage());
	      // Usage is narrowed to one command when parsing got far enough to know it, for example a
	      // bad option after a valid command name.
	      if(null == jc.getParsedCommand()) {
	        jc.usage();
	      }else{
	        jc.usage(jc.getParsedCommand());
	      }
	      System.exit(1);
	    }
	    
	    String commandName = jc.getParsedCommand();
	    if (commandName != null && commands.containsKey(commandName)) {
	    	try {
		      commands.get(jc.getParsedCommand()).execute();
		    }catch(CommandException e) {
		      e.printStackTrace();
		      System.exit(3);
		    } catch (ParameterException e) {
			    System.err.println(e.getLocalizedMessage());
			    System.exit(2);
			} catch(Throwable t) {
		      t.printStackTrace();
		      System.exit(1);
		    }
	    } else {
	    	//no command or incorrect one
	        jc.usage();
	        System.exit(1);
	    }
  }
}
