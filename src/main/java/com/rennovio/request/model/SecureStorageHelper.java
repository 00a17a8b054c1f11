/*
 * Stores byte values under string keys in a private SharedPreferences file, choosing a backend
 * when constructed. Below API 18 bytes are kept as Base64 text; from API 18 an RSA key pair in the
 * Android keystore, valid for ten years, encrypts each value with the public key and decrypts it
 * with the private key, and the Base64 ciphertext is stored. If keystore setup returns false or
 * throws, the helper falls back to the Base64 backend. Each new instance runs init again, so every
 * construction touches the keystore.
 */
package com.rennovio.request.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

public class SecureStorageHelper {
    private final static String LOG_TAG = SecureStorageHelper.class.getSimpleName();
    /**
     * Chosen once in the constructor and never null after it; every public method delegates here.
     */
    private SecureStorageImpl secureStorage = null;

    /**
     * init must run before the other methods, since it opens the preferences and sets the alias;
     * false means the backend is unusable.
     */
    private interface SecureStorageImpl {
        boolean init(Context context);

        byte[] getData(String name);

        void setData(String name, byte[] value);

        void remove(String name);
    }

    public SecureStorageHelper(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            secureStorage = new SecureStorageHelper_SDK16();
        } else {
            secureStorage = new SecureStorageHelper_SDK18();
        }
        boolean ok = false;
        try {
            // An exception from init is logged and leaves ok false, so it is handled like a false
            // return.
            ok = secureStorage.init(context);
        } catch (Exception er) {
            Log.e(LOG_TAG, "SecureStorage initialisation error:" + er.getMessage(), er);
        }
        if (!ok) {
            // Only the keystore backend has a fallback; the Base64 backend's init always returns
            // true.
            if (secureStorage instanceof SecureStorageHelper_SDK18) {
                // Fallback to SharedPreferences
                secureStorage = new SecureStorageHelper_SDK16();
                secureStorage.init(context);
            }
        }
    }

    public void setData(String key, byte[] data) {
        secureStorage.setData(key, data);
    }

    /**
     * Returns null for a missing key; the keystore backend also returns null when decryption
     * fails.
     */
    public byte[] getData(String key) {
        return secureStorage.getData(key);
    }

    public void remove(String key) {
        secureStorage.remove(key);
    }

    /**
     * Base64-encodes bytes into the preference file; no key is involved, so values read back
     * exactly as written.
     */
    private static class SecureStorageHelper_SDK16 implements SecureStorageImpl {
        private SharedPreferences preferences;

        public boolean init(Context context) {
            this.preferences = context.getSharedPreferences("jci", Context.MODE_PRIVATE);
            return true;
        }

        public void setData(String key, byte[] data) {
            // A null array leaves any existing entry unchanged rather than removing it.
            if (data == null) return;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, Base64.encodeToString(data, Base64.DEFAULT));
            // commit writes synchronously, and its boolean result is ignored.
            editor.commit();
        }

        public byte[] getData(String key) {
            String v = preferences.getString(key, null);
            if (v == null) return null;
            return Base64.decode(v, Base64.DEFAULT);
        }

        public void remove(String key) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(key);
            editor.commit();
        }
    }

    private static class SecureStorageHelper_SDK18 implements SecureStorageImpl {
        private static final String KEYSTORE_PROVIDER_ANDROID_KEYSTORE = "AndroidKeyStore";
        private static final String RSA_ECB_PKCS1_PADDING = "RSA/ECB/PKCS1Padding";
        private static final String KEY_ALGORITHM_RSA = "RSA";

        private String alias = null;
        private SharedPreferences preferences;

        /**
         * Any failure, including bad Base64, a null or mismatched private key, or bad padding,
         * returns null just as absent data does.
         */
        private static byte[] decrypt(PrivateKey decryptionKey, String encryptedData) {
            if (encryptedData == null) {
                return null;
            }
            try {
                byte[] encryptedBytes = Base64.decode(encryptedData, Base64.DEFAULT);
                Cipher cipher = Cipher.getInstance(RSA_ECB_PKCS1_PADDING);
                cipher.init(Cipher.DECRYPT_MODE, decryptionKey);
                return cipher.doFinal(encryptedBytes);
            } catch (Exception er) {
                return null;
            }
        }

        /**
         * Encrypts the whole array in one doFinal, so input longer than one RSA block throws
         * IllegalBlockSizeException instead of being split.
         */
        @SuppressLint("TrulyRandom")
        private static String encrypt(PublicKey encryptionKey, byte[] unencryptedBytes)
                throws NoSuchAlgorithmException,
                NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException,
                BadPaddingException {
            Cipher cipher = Cipher.getInstance(RSA_ECB_PKCS1_PADDING);
            cipher.init(Cipher.ENCRYPT_MODE, encryptionKey);
            return Base64.encodeToString(cipher.doFinal(unencryptedBytes), Base64.DEFAULT);
        }

        @SuppressLint({"NewApi", "TrulyRandom"})
        public boolean init(Context context) {
            this.preferences = context.getSharedPreferences("jci", Context.MODE_PRIVATE);
            this.alias = "com.cbre.request";
            KeyStore keyStore;
            try {
                keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
                keyStore.load(null);
                final PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, null);
                // The pair counts only if the private key, the certificate and its public key all
                // exist; a partial entry falls through and is regenerated under the same alias.
                if (privateKey != null && keyStore.getCertificate(alias) != null && keyStore.getCertificate(alias).getPublicKey() != null)
                    return true;
            } catch (final Exception e) {
                return false;
            }
            // Create a start and end time, for the validity range of the key pair that's about to be
            // generated.
            Calendar start = new GregorianCalendar();
            Calendar end = new GregorianCalendar();
            end.add(Calendar.YEAR, 10);

            // The KeyPairGeneratorSpec object is how parameters for the key pair are passed
            // to the KeyPairGenerator.
            KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                    // The alias is used later to retrieve the key.
                    .setAlias(alias)
                    // The subject used for the self-signed certificate of the generated pair
                    .setSubject(new X500Principal("CN=" + alias))
                    // The serial number used for the self-signed certificate of the
                    // generated pair.
                    .setSerialNumber(BigInteger.TEN)
                    // Date range of validity for the generated pair.
                    .setStartDate(start.getTime())
                    .setEndDate(end.getTime())
                    .build();

            // Initialize a KeyPair generator using RSA and the AndroidKeyStore.
            try {
                KeyPairGenerator kpg = KeyPairGenerator.getInstance(KEY_ALGORITHM_RSA, KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
                kpg.initialize(spec);
                // generateKeyPair stores the pair in the keystore under the alias, so its return
                // value is not needed; unchecked exceptions thrown here propagate to the
                // constructor's catch.
                kpg.generateKeyPair();
            } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | NoSuchProviderException e) {
                if (keyStore != null) {
                    try {
                        // Clears any partial entry so the next init does not find it.
                        keyStore.deleteEntry(alias);
                    } catch (Exception ignored) {
                    }
                }
                // Without a key pair nothing could be stored, so the caller falls back.
                return false;
            }
            return true;
        }

        public void setData(String key, byte[] data) {
            // A null value writes nothing, as in the fallback.
            if (data == null) return;
            try {
                // The keystore is reloaded on every write; a missing certificate returns without
                // writing or logging.
                KeyStore keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
                keyStore.load(null);
                if (keyStore.getCertificate(alias) == null) return;
                PublicKey publicKey = keyStore.getCertificate(alias).getPublicKey();
                if (publicKey == null) {
                    Log.d(LOG_TAG, "Error: Public key was not found in Keystore");
                    return; // can't encrypt without public key
                }
                // If encryption throws, the catch below ends the call with nothing written and any
                // earlier value kept.
                String valueEncrypted = encrypt(publicKey, data);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(key, valueEncrypted);
                editor.commit();
            } catch (NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException
                    | IllegalBlockSizeException | BadPaddingException | KeyStoreException
                    | CertificateException | IOException e) {
            }
        }

        public byte[] getData(String key) {
            try {
                KeyStore keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
                keyStore.load(null);
                // A missing key entry gives a null private key, which decrypt turns into a null
                // result.
                PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, null);
                // An absent preference gives null, which decrypt returns as null without touching
                // the cipher.
                String valueEncrypted = preferences.getString(key, null);
                return decrypt(privateKey, valueEncrypted);
            } catch (KeyStoreException | NoSuchAlgorithmException | CertificateException
                    | IOException | UnrecoverableEntryException e) {
            }
            return null;
        }

        /**
         * Deletes only the stored ciphertext; the key pair stays in the keystore for other values.
         */
        public void remove(String key) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(key);
            editor.commit();
        }
    }
}
