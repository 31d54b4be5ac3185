package com.rh.client;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * <p>Description: DES解密（ECB，PKCS5填充），密文为加密字节的十六进制串</p>
 * 
 *
 */
public class DES {
	/**
	 * 密钥
	 */
	private static final String KEY = "rhclient";

	/**
	 * <p>解密</p>
	 *
	 * @param hex 十六进制的密文
	 * @return 明文
	 */
	public static String desDecrypt(String hex) {
		try {
			byte[] bytes = new byte[hex.length() / 2];
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
			}
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE,
					SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
			return new String(cipher.doFinal(bytes), "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}
}
