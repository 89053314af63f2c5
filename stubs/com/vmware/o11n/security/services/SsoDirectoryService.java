package com.vmware.o11n.security.services;

import ch.dunes.crypto.SSLCertManager;
import ch.dunes.util.LinkedProperties;
import ch.dunes.util.VSOPathConstants;

import com.vmware.o11n.configuration.postinstaller.cli.CertificateValidatorCommand;
import com.vmware.o11n.configuration.postinstaller.cli.CertificatesCommand;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.bouncycastle.asn1.x500.X500Name;

/**
 * Stand-in for the SSO server, a sign-in service that is not rebuilt here. Its directory is the
 * properties file INSTALL/sso-directory.properties, which the user may fill before a run:
 * admin.NAME=PASSWORD (an admin who logs in by password), admincert.LABEL=SHA-256 fingerprint of
 * an admin certificate (hex, colons allowed), domain.DOMAIN=GROUP,GROUP (the domains and their
 * groups; every group holds every role). The stand-in writes solution.NAME=INSTALL for each
 * solution user it registers, and adds the groups it creates. A login by password keeps the
 * registered solution user's key and certificate as the SSO keystore. The system domain is the
 * last part of the STS URL's path.
 */
public class SsoDirectoryService implements ISsoAdminService, ISsoConfigurationService {
	private String stsUrl;
	private String vcoAdminGroupName;

	private static File directoryFile() {
		return new File(VSOPathConstants.getInstallPath(), "sso-directory.properties");
	}

	private static Properties load() throws IOException {
		Properties directory = new LinkedProperties();
		if (directoryFile().exists()) {
			try (InputStream in = new FileInputStream(directoryFile())) {
				directory.load(in);
			}
		}
		return directory;
	}

	private static void save(Properties directory) throws IOException {
		try (OutputStream out = new FileOutputStream(directoryFile())) {
			directory.store(out, "SSO stand-in directory");
		}
	}

	private void login(String stsUrl, String username, String password) throws IOException {
		String expected = load().getProperty("admin." + username);
		if (expected == null || !expected.equals(password)) {
			throw new SecurityException("SSO login refused for " + username + ": wrong user name or password");
		}
		this.stsUrl = stsUrl;
	}

	private Object[] registerSolutionUser() throws Exception {
		String name = "vco-" + UUID.randomUUID();
		KeyStore.PrivateKeyEntry entry = SSLCertManager.createSelfSigned(new X500Name("CN=" + name));
		Properties directory = load();
		directory.setProperty("solution." + name, VSOPathConstants.getInstallPath());
		save(directory);
		return new Object[] { entry.getCertificate(), entry.getPrivateKey(), name };
	}

	/**
	 * The admin URL is ignored here. The password is checked only against the admin. entries of
	 * the directory file, rather than by the sign-in service at stsUrl.
	 */
	@Override
	public Object[] createSSOAdminClient(String stsUrl, String adminUrl, String username, String password) throws Exception {
		login(stsUrl, username, password);
		Object[] solutionUser = registerSolutionUser();
		CertificatesCommand.saveIdentity(CertificatesCommand.getSsoKeystoreFile().getPath(), (PrivateKey) solutionUser[1],
				new Certificate[] { (Certificate) solutionUser[0] });
		return solutionUser;
	}

	@Override
	public Object[] createSSOAdminClient(String stsUrl, String adminUrl, X509Certificate certificate, PrivateKey key) throws Exception {
		if (certificate == null || key == null) {
			throw new SecurityException("SSO login refused: an admin certificate and its private key are needed");
		}
		String fingerprint = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded()));
		boolean known = false;
		for (Map.Entry<Object, Object> e : load().entrySet()) {
			known |= e.getKey().toString().startsWith("admincert.")
					&& e.getValue().toString().replace(":", "").equalsIgnoreCase(fingerprint);
		}
		if (!known) {
			throw new SecurityException("SSO login refused: unknown admin certificate " + certificate.getSubjectX500Principal());
		}
		if (!CertificateValidatorCommand.keyMatches(key, certificate)) {
			throw new SecurityException("SSO login refused: the private key does not belong to the certificate");
		}
		this.stsUrl = stsUrl;
		return registerSolutionUser();
	}

	@Override
	public String getSystemDomainName() {
		String path = URI.create(stsUrl).getPath();
		return path.substring(path.lastIndexOf('/') + 1);
	}

	@Override
	public boolean createSSOAdminGroup(String stsUrl, String adminUrl, String username, String password, String group, String domain) {
		try {
			login(stsUrl, username, password);
			Properties directory = load();
			String groups = directory.getProperty("domain." + domain);
			directory.setProperty("domain." + domain, groups == null || groups.isEmpty() ? group : groups + "," + group);
			save(directory);
			vcoAdminGroupName = group;
			return true;
		} catch (IOException | SecurityException e) {
			return false;
		}
	}

	@Override
	public String getVcoAdminGroupName() {
		return vcoAdminGroupName;
	}

	@Override
	public void removeSolutionUser() throws Exception {
		Properties directory = load();
		boolean removed = false;
		for (Object name : new ArrayList<Object>(directory.keySet())) {
			String key = name.toString();
			if (key.startsWith("solution.") && VSOPathConstants.getInstallPath().equals(directory.getProperty(key))) {
				directory.remove(key);
				removed = true;
			}
		}
		if (!removed) {
			throw new IllegalStateException("No solution user of this install is registered");
		}
		save(directory);
	}

	/**
	 * The role argument is ignored, so each group of a domain is answered for any role; this is
	 * why isRoleValid can pass null.
	 */
	@Override
	public Map<String, List<String>> getSSORoles(String role) {
		Map<String, List<String>> roles = new LinkedHashMap<String, List<String>>();
		try {
			for (Map.Entry<Object, Object> e : load().entrySet()) {
				String key = e.getKey().toString();
				if (key.startsWith("domain.")) {
					roles.put(key.substring("domain.".length()), new ArrayList<String>(Arrays.asList(e.getValue().toString().split("\\s*,\\s*"))));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		return roles;
	}

	@Override
	public boolean isRoleValid(String group, String domain) {
		List<String> groups = getSSORoles(null).get(domain);
		return groups != null && groups.contains(group);
	}
}
