/*
 * Static helpers for byte-level crypto and encoding: PBKDF2 key derivation, block-cipher
 * decryption, repeating-key XOR, MD5 of a file and hex conversion. The AES, DESede and DES decrypt
 * entry points check key and IV sizes in decryptWithDefaults, fill in a default IV when none is
 * given, then hand off to decrypt with CBC and PKCS5Padding. md5File uses toHex to format its
 * digest, and fromHex parses text in the same pairs-of-hex-digits form. No state is shared between
 * calls, and the methods that catch failures log them under TAG and return null or an empty string
 * instead of throwing.
 */
package com.belribex.lolicam;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    /**
     * Log tag shared by every error message this class writes.
     */
    private static final String TAG="atb";
    /**
     * 由用户输入的password和salt生成key，迭代次数1000
     * @param password：输入的password
     * @param salt：密钥种子
     * @param keyBitSize：key长度，以bit为单位
     * @return 由用户输入的password和salt生成key
     */
    public static byte[] deriveKey(String password, byte[] salt, int keyBitSize) {
        // The three checks run before any crypto work, so bad salts fail fast with an exception
        // rather than the null returned for factory failures.
        if (salt == null)
            throw new NullPointerException("the salt parameter must be non-null");

        if (salt.length == 0)
            throw new IllegalArgumentException("the salt parameter must not be empty");

        // Salt bytes times 8 must equal the key size in bits, e.g. a 16-byte salt requires
        // keyBitSize 128, and a 24-byte salt requires 192.
        if ((salt.length << 3) != keyBitSize)
            throw new IllegalArgumentException("the salt length should be the same as keyBitSize / 8");

        // 生成key
        char[] chars = password.toCharArray();
        // A null password has already thrown a NullPointerException from toCharArray on the line
        // above.
        PBEKeySpec pbeKeySpec = new PBEKeySpec(chars, salt, 1000, keyBitSize);

        SecretKeyFactory secretKeyFactory = null;
        try {
            secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            SecretKey secretKey = secretKeyFactory.generateSecret(pbeKeySpec);
            // The encoded key is keyBitSize / 8 bytes long, so it has the same length as the salt.
            return secretKey.getEncoded();
        } catch (Exception e) {
            Log.e(TAG, "Ciphers genKey failed", e);
            // Any provider or spec failure is logged and yields null, so callers must check the
            // result before using it as a key.
            return null;
        }
    }

    /**
     *解密数据
     * @param algorithm：AES|DESede|DES
     * @param key：密钥
     * @param iv：初始向量，为null时使用默认值
     */
    private static byte[] decryptWithDefaults(String algorithm, byte[] key, byte[] iv, byte[] content) {
        // Algorithms other than these three skip all size checks and default IVs, and reach
        // decrypt with the IV exactly as passed.
        if ("AES".equals(algorithm)) {
            if (key.length != 16 && key.length != 24 && key.length != 32)
                throw new IllegalArgumentException("AES only supports 128/192/256 bit key.");
            if( iv ==null ){
                // With no IV given, the ASCII bytes of a 16-digit string are used, giving the 16
                // bytes AES CBC needs.
                iv = "0000000000000000".getBytes();
            }else if ( iv.length!=16 ){
                throw new IllegalArgumentException("AES IV must be 16 bytes long.");
            }
        } else if ("DESede".equals(algorithm)) {
            if (key.length != 16 && key.length != 24)
                throw new IllegalArgumentException("3DES only supports 128/192 bit key.");
            if( iv ==null ){
                // 3DES and DES have an 8-byte block, so their default IV is 8 ASCII bytes.
                iv = "00000000".getBytes();
            }else if ( iv.length!=8 ){
                throw new IllegalArgumentException("3DES IV must be 8 bytes long.");
            }
        } else if ("DES".equals(algorithm)) {
            if (key.length != 8)
                throw new IllegalArgumentException("DES only supports 64 bit key.");
            if( iv ==null ){
                iv = "00000000".getBytes();
            }else if ( iv.length!=8 ){
                throw new IllegalArgumentException("DES IV must be 8 bytes long.");
            }
        }
        // Mode and padding are fixed here, so the size checks above only describe CBC with PKCS5
        // padding.
        return decrypt(algorithm, "CBC", "PKCS5Padding", key, iv, content);
    }

    /**
     * 解密数据
     * **/
    public static byte[] decrypt(String algorithm, String mode, String padding, byte[] key, byte[] iv, byte[] content) {
        // Key length is not checked here; a size the cipher rejects makes init throw, and the
        // catch turns that into null.
        SecretKeySpec skeySpec = new SecretKeySpec(key, algorithm);
        String ciphersMode = algorithm + "/" + mode + "/" + padding;
        try {
            Cipher cipher = Cipher.getInstance(ciphersMode);
            // ECB takes no IV, so the IV is dropped for ECB even when one is supplied, as it is
            // whenever it is null.
            if (iv == null || "ECB".equals(mode)) {
                cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            } else {
                IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
                cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
            }
            byte[] decryptData = cipher.doFinal(content);
            return decryptData;
        } catch (Exception e) {
            // Wrong keys usually surface here as padding failures from doFinal; they are logged
            // and the method returns null instead of throwing.
            Log.e(TAG, "Ciphers dencrypt failed", e);
        }
        return null;
    }

    public static byte[] decryptAes(byte[] key, byte[] iv, byte[] content) {
        return decryptWithDefaults("AES", key, iv, content);
    }
    public static byte[] decryptDesEde(byte[] key, byte[] iv, byte[] content) {
        return decryptWithDefaults("DESede", key, iv, content);
    }
    public static byte[] decryptDes(byte[] key, byte[] iv, byte[] content) {
        return decryptWithDefaults("DES", key, iv, content);
    }

    /**
     * Changes dest in place over its full length, with data reused as a repeating key.
     */
    public static void xor(byte[] data, byte[] dest) {
        xorBytes(data, dest, dest.length);
    }
    private static void xorBytes(byte[] data, byte[] dest, int xorlen) {
        int ext = 0;
        // ext wraps to 0 at data.length, e.g. data {a,b} against a 5-byte dest uses data indices
        // 0,1,0,1,0; an empty data array throws ArrayIndexOutOfBoundsException at the first step.
        for (int i = 0; i < xorlen; i++) {
            dest[i] = (byte) (dest[i] ^ data[ext++]);
            if (ext == data.length)
                ext = 0;
        }
    }

    /**
     * 计算文件的md5值
     */
    public static String md5File(File file) {
        InputStream inputStream = null;
        String ret = "";
        try {
            inputStream = new FileInputStream(file);
            // The file is read in 8 KB chunks, so memory use does not grow with file size.
            byte[] buffer = new byte[1024 * 8];
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int numRead = 0;
            while ((numRead = inputStream.read(buffer)) != -1) {
                digest.update(buffer, 0, numRead);
            }
            // Reaching this line means the whole file was read; any exception before it leaves ret
            // as the empty string.
            ret = toHex(digest.digest());
        } catch (Exception e) {

        } finally {
            // The stream is closed whether or not hashing succeeded, and close failures are
            // ignored.
            try {
                if (null != inputStream) {
                    inputStream.close();
                }
            } catch (Exception e) {

            }
        }
        return ret;
    }

    public static String toHex(byte[] md) {
        // Each byte becomes exactly two characters, so the output length is twice md.length.
        StringBuilder hexString = new StringBuilder(md.length);
        for (byte aMd : md) {
            String shaHex = Integer.toHexString(aMd & 0xFF);
            // toHexString drops the leading zero, so 0x0A gives "a" and is padded to "0a"; 0xFF
            // gives "ff".
            if (shaHex.length() < 2) {
                hexString.append(0);
            }
            hexString.append(shaHex);
        }
        return hexString.toString().toLowerCase();
    }

    public static byte[] fromHex(String hex) {
        // Works on the string's bytes, so only single-byte characters map one-to-one onto hex
        // digits.
        byte[] bcd = hex.getBytes();
        if (bcd.length % 2 != 0)
            throw new IllegalArgumentException("Length is not even.");

        byte[] bcdBytes = new byte[bcd.length / 2];
        for (int i = 0; i < bcd.length; i += 2) {
            String byteString = new String(bcd, i, 2);
            // Each pair is parsed as base 16 and narrowed to a byte, e.g. "ff" becomes -1 and "0a"
            // becomes 10; non-hex pairs throw NumberFormatException.
            bcdBytes[i / 2] = (byte) Integer.parseInt(byteString, 16);
        }
        return bcdBytes;
    }


    /**
     * The private constructor blocks instantiation, since every member is static.
     */
    private CryptoUtils() {
    }
}
