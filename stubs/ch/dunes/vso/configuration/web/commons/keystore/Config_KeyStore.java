/*
 * loadConfiguration must run first: until it loads the datasource, isCreateNewKeystore answers
 * true and createKeyStore stores nothing. Each call opens and closes its own connection, and
 * createKeyStore returns failure messages rather than throwing.
 */
package ch.dunes.vso.configuration.web.commons.keystore;

import ch.dunes.crypto.SSLCertManager;
import ch.dunes.util.jdbc.DatasourceConnectionFromXmlFile;
import ch.dunes.util.jdbc.DatasourceConnectionUtil;
import ch.dunes.util.jdbc.DatasourceInformation;

import java.io.ByteArrayOutputStream;
import java.security.KeyStore;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.Vector;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.X509Name;

/**
 * Replacement for the server's master keystore configuration: a PKCS12 keystore, base64 encoded,
 * in the row MASTER_ID of VMO_Keystore of the configured database.
 */
public class Config_KeyStore {
	public static final String MASTER_ID = "master";
	private DatasourceInformation dsInfo;
	private String error;

	public void loadConfiguration(Vector<?> messages) {
		try {
			dsInfo = DatasourceConnectionUtil.getDatasourceInformation();
		} catch (Exception e) {
			error = "No database configured: " + e.getMessage();
		}
	}

	/** True while no master keystore is stored, or the database can't tell. */
	public boolean isCreateNewKeystore() {
		if (dsInfo == null) {
			return true;
		}
		DatasourceConnectionFromXmlFile holder = new DatasourceConnectionFromXmlFile(dsInfo);
		try (PreparedStatement st = holder.getConnection().prepareStatement("select count(*) from VMO_Keystore where id = ?")) {
			st.setString(1, MASTER_ID);
			try (ResultSet rs = st.executeQuery()) {
				return !rs.next() || rs.getInt(1) == 0;
			}
		} catch (Exception e) {
			return true;
		} finally {
			holder.close();
		}
	}

	/** Null when stored, else the error text. */
	public String createKeyStore(X509Name name) {
		if (dsInfo == null) {
			return error;
		}
		DatasourceConnectionFromXmlFile holder = new DatasourceConnectionFromXmlFile(dsInfo);
		try {
			KeyStore.PrivateKeyEntry entry = SSLCertManager.createSelfSigned(X500Name.getInstance(name));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			SSLCertManager.identityKeyStore(entry.getPrivateKey(), entry.getCertificateChain()).store(out, SSLCertManager.PASSWORD);
			try (PreparedStatement st = holder.getConnection().prepareStatement("insert into VMO_Keystore (id, content) values (?, ?)")) {
				st.setString(1, MASTER_ID);
				st.setString(2, Base64.getEncoder().encodeToString(out.toByteArray()));
				st.executeUpdate();
			}
			return null;
		} catch (Exception e) {
			return e.getMessage();
		} finally {
			holder.close();
		}
	}
}
