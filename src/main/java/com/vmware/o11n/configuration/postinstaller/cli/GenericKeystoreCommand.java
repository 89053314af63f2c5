/*
 * Writes a KeyStore to the named file, protected with the given password, replacing whatever the
 * file held before.
 */
package com.vmware.o11n.configuration.postinstaller.cli;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class GenericKeystoreCommand {
  public static void saveKeystore(String ksName,
                                  char[] ksPassword,
                                  KeyStore keyStore)
    throws FileNotFoundException, KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {

    FileOutputStream ksOs = null;
    try {
      // append is false, so an existing file is truncated rather than extended.
      ksOs = new FileOutputStream(ksName, false);
      keyStore.store(ksOs, ksPassword);
      ksOs.flush();
    } finally {
      if (ksOs != null) {
        ksOs.close();
      }
    }
  }

}
