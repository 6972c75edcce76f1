package org.drararia.jhx2;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESPlus {

	private Cipher encryptCipher;

	// DES, ECB with PKCS5 padding; DESKeySpec takes the key's first eight bytes
	public DESPlus(String strKey) throws Exception {
		// One Cipher serves every call; doFinal resets it after each message, so calls must not
		// overlap.
		encryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		encryptCipher.init(Cipher.ENCRYPT_MODE,
				SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(strKey.getBytes("UTF-8"))));
	}

	// the cipher text of the UTF-8 bytes, as lowercase hex digits
	public String encrypt(String strIn) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : encryptCipher.doFinal(strIn.getBytes("UTF-8"))) {
			// A negative byte still gives two digits, e.g. -1 gives "ff"; padded output comes in
			// 8-byte blocks, so 16 hex characters each.
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
