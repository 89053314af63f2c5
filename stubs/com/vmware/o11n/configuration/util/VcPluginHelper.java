/*
 * Overwrites the VC plugin file, giving each vCenter a new random id; text is XML-escaped and each
 * entry's password encrypted anew with its own IV.
 */
package com.vmware.o11n.configuration.util;

import ch.dunes.util.EncryptHelper;
import ch.dunes.vso.sdk.helper.SDKHelper;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Replacement for the server's vCenter plugin helper: writes the VC plugin configuration with one
 * entry per vCenter, each with the user, the encrypted password and the HTTP port.
 */
public class VcPluginHelper {

	public static void patchVcConfig(String username, String password, List<String> vcenters, String vcHttpPort) throws Exception {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<vcConfig>\n");
		for (String url : vcenters) {
			xml.append("  <virtualCenterHost>\n");
			xml.append("    <id>").append(UUID.randomUUID()).append("</id>\n");
			xml.append("    <enabled>true</enabled>\n");
			xml.append("    <url>").append(StringEscapeUtils.escapeXml(url)).append("</url>\n");
			xml.append("    <username>").append(StringEscapeUtils.escapeXml(username)).append("</username>\n");
			xml.append("    <password>").append(EncryptHelper.encrypt(password)).append("</password>\n");
			xml.append("    <vcHttpPort>").append(StringEscapeUtils.escapeXml(vcHttpPort)).append("</vcHttpPort>\n");
			xml.append("  </virtualCenterHost>\n");
		}
		xml.append("</vcConfig>\n");
		try (Writer out = new OutputStreamWriter(new FileOutputStream(SDKHelper.getConfigurationPathForPluginName("VC")), "UTF-8")) {
			out.write(xml.toString());
		}
	}
}
