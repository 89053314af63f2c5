package ch.dunes.util.network;

import java.util.Arrays;
import java.util.List;

/**
 * Replacement for the server's address helper.
 */
public class IPHelper {
	/** The addresses that mean every interface; the first is the IPv4 any-address. */
	public static final List<String> ANY_ADDRESSES = Arrays.asList("0.0.0.0", "::");

	/**
	 * scheme://host:port/path, the host in brackets when it is an IPv6 address, no port when it is
	 * "-1" or empty.
	 */
	public static String buildEscapedUrl(String scheme, String host, String port, String[] path) {
		StringBuilder url = new StringBuilder(scheme).append("://");
		url.append(host.contains(":") && !host.startsWith("[") ? "[" + host + "]" : host);
		if (port != null && port.length() > 0 && !"-1".equals(port)) {
			url.append(':').append(port);
		}
		for (String part : path) {
			url.append(part.startsWith("/") ? "" : "/").append(part);
		}
		return url.toString();
	}
}
