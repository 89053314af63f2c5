package ch.dunes.util;

import java.io.File;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Replacement for the server's encryption helper: AES-GCM with a key created once in
 * app-server/conf/encryption.key; the random IV and the cipher text come out as hex.
 */
public class EncryptHelper {

	public static String encrypt(String text) {
		try {
			File keyFile = new File(VSOPathConstants.getConfFile("encryption.key"));
			if (!keyFile.exists()) {
				KeyGenerator generator = KeyGenerator.getInstance("AES");
				generator.init(128);
				Files.write(keyFile.toPath(), generator.generateKey().getEncoded());
			}
			byte[] iv = new byte[12];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Files.readAllBytes(keyFile.toPath()), "AES"),
					new GCMParameterSpec(128, iv));
			byte[] out = cipher.doFinal(text.getBytes("UTF-8"));
			return HexFormat.of().formatHex(iv) + HexFormat.of().formatHex(out);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot encrypt: " + e.getMessage(), e);
		}
	}
}
