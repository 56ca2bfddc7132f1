package belmetra.searchtime.util;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * Encrypts credential/PII strings before they go into form fields: AES/ECB/PKCS5Padding with a
 * fixed 16-byte key, output as standard Base64 without line breaks. The server decrypts with the
 * same key. A new Cipher is made per call, so it is thread-safe.
 */
public class AesBaseCipher
{
	private static final String KEY = "searchtimeAESkey";
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * null in gives null out; any failure also gives null. Never throws.
	 */
	public static String AesBaseEncode(String s)
	{
		if (s == null) {
			return null;
		}
		try {
			SecretKeySpec keySpec = new SecretKeySpec(KEY.getBytes(UTF8), "AES");
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			byte[] encrypted = cipher.doFinal(s.getBytes(UTF8));
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (Throwable e) {
			L.e("AesBaseCipher", "AesBaseEncode : " + e);
			return null;
		}
	}
}
