package app.net;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The JDK's "AES/CBC/NoPadding": data must be whole 16-byte blocks.
 */
public final class AesCipher {
    public final Cipher cipher;

    public AesCipher() {
        try {
            this.cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * mode is Cipher's: 1 encrypt, 2 decrypt. The IV is the first 16 bytes of iv, so a 32-byte
     * key can serve as its own IV.
     */
    public void init(byte[] key, int mode, byte[] iv) throws InvalidKeyException, InvalidAlgorithmParameterException {
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv, 0, 16));
    }

    public byte[] doFinal(byte[] data) throws IllegalBlockSizeException, BadPaddingException {
        return cipher.doFinal(data);
    }
}
