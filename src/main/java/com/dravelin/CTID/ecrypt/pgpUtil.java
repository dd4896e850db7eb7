/*
 * Encrypts one file into a passphrase-protected OpenPGP message with Bouncy Castle's lightweight
 * API. A data generator for AES-256 with an integrity packet gets one password-based key method
 * and is opened over the output file. The input file is then streamed into it as a binary
 * literal-data packet. Failures are only logged, so a caller learns nothing of them from the
 * method.
 */
package com.dravelin.CTID.ecrypt;

import com.dravelin.CTID.facelivedetection.utils.LogUtil;

import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.operator.bc.BcPBEKeyEncryptionMethodGenerator;
import org.bouncycastle.openpgp.operator.bc.BcPGPDataEncryptorBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;

public class pgpUtil {
	private static final String TAG = "pgpUtil";

	/** Writes the file at inPath to outPath as an OpenPGP message encrypted with the passphrase key. */
	public static void buildPGPFile(String inPath, String outPath, String key) {
		// The integrity packet lets a reader detect altered ciphertext; the SecureRandom supplies
		// the generator's randomness.
		PGPEncryptedDataGenerator generator = new PGPEncryptedDataGenerator(
				new BcPGPDataEncryptorBuilder(SymmetricKeyAlgorithmTags.AES_256)
						.setWithIntegrityPacket(true).setSecureRandom(new SecureRandom()));
		// A null key throws here, before any file is opened.
		generator.addMethod(new BcPBEKeyEncryptionMethodGenerator(key.toCharArray()));
		// Resources close in reverse order, so the encrypted stream is finished before the file
		// closes; the 64 KiB buffer sets the size of the packets written.
		try (OutputStream out = new FileOutputStream(outPath);
				OutputStream encrypted = generator.open(out, new byte[1 << 16])) {
			PGPUtil.writeFileToLiteralData(encrypted, PGPLiteralData.BINARY, new File(inPath));
		} catch (IOException | PGPException e) {
			// A missing input file lands here too, and the output file may be left partly written.
			LogUtil.e(TAG, "buildPGPFile " + inPath + ": " + e);
		}
	}
}
