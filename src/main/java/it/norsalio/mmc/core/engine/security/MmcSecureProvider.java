/*
 * Keeps one RSA key pair in the Android Keystore under a fixed alias and uses it to encrypt
 * strings into Base64 text and decrypt them back. The class is a lazily created singleton: init
 * stores the context, loadKeyPair then reads the stored pair or generates a new one, and only
 * after that can encrypt and decrypt run; each static method throws IllegalStateException when an
 * earlier step was skipped. The loaded pair is cached in the singleton and reused by every encrypt
 * and decrypt call. Checked exceptions from the keystore and cipher calls are logged and turned
 * into a false or null result.
 */
package it.norsalio.mmc.core.engine.security;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

import timber.log.Timber;

public class MmcSecureProvider {

   /**
    * Alias of the key pair in the keystore, also used in the certificate subject name.
    */
   private static final String MASTER_KEY = "MASTER_KEY";
   private static final String ALGORITHM = "RSA";
   /**
    * RSA with PKCS#1 v1.5 padding encrypts one block, so the plaintext must fit in the modulus
    * size minus 11 bytes, e.g. at most 245 bytes for a 2048-bit key.
    */
   private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
   private static final String ANDROID_KEY_STORE = "AndroidKeyStore";

   /**
    * Single shared instance, set once by init and never replaced.
    */
   private static MmcSecureProvider provider;

   /**
    * Null until loadKeyPair succeeds; encrypt and decrypt throw while it is null.
    */
   private KeyPair keyPair;

   /**
    * Held weakly so the singleton does not keep the context alive; it is read only on the pre-M
    * key generation path.
    */
   private final WeakReference<Context> refContext;

   private MmcSecureProvider(Context context) {
      refContext = new WeakReference<>(context);
   }

   /**
    * <p>
    * Initialize the singleton object
    * </p>
    */
   public static void init(Context context) {

      // Locking on the class makes concurrent first calls create one instance; later calls keep
      // the first context and ignore their argument.
      synchronized (MmcSecureProvider.class) {
         if (provider == null) {
            provider = new MmcSecureProvider(context);
         }
      }
   }

   private boolean initKeyPair() {
      Timber.d("initKeyPair called");

      if (provider == null) {
         throw new IllegalStateException("initKeyPair called before init");
      }

      KeyPairGenerator kpg;

      try {
         // Generating through the AndroidKeyStore provider stores the new pair under MASTER_KEY,
         // so a later loadKeyPair reads it instead of generating again.
         kpg = KeyPairGenerator.getInstance(ALGORITHM, ANDROID_KEY_STORE);

         Calendar start = Calendar.getInstance();
         Calendar end = Calendar.getInstance();
         // The self-signed certificate is valid from now until the same moment 25 calendar years
         // later.
         end.add(Calendar.YEAR, 25);

         X500Principal masterKeyPrincipal = new X500Principal("CN=" + MASTER_KEY + " CA Certificate");

         // On API 23 and later the spec must list the purposes, block mode and padding the key may
         // be used with; they match TRANSFORMATION so the keystore lets Cipher use the private key
         // in decrypt.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            kpg.initialize(new KeyGenParameterSpec.Builder(MASTER_KEY, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .setCertificateSubject(masterKeyPrincipal)
                    .setCertificateNotBefore(start.getTime())
                    .setCertificateNotAfter(end.getTime())
                    .setCertificateSerialNumber(BigInteger.ONE)
                    .build());

         } else {
            // Older versions use the deprecated KeyPairGeneratorSpec, which needs the stored
            // Context.
            kpg.initialize(new KeyPairGeneratorSpec.Builder(provider.refContext.get())
                    .setAlias(MASTER_KEY)
                    .setSubject(masterKeyPrincipal)
                    .setSerialNumber(BigInteger.ONE)
                    .setStartDate(start.getTime())
                    .setEndDate(end.getTime())
                    .build());
         }

         provider.keyPair = kpg.generateKeyPair();

         return true;

      } catch (NoSuchProviderException e) {
         Timber.e(e, "The algorithm to recover the key cannot be found");
      } catch (InvalidAlgorithmParameterException e) {
         Timber.e(e, "The algorithm to recover the key is not valid");
      } catch (NoSuchAlgorithmException e) {
         Timber.e(e, "The KeyPairGeneratorSpi implementation for the specified algorithm is not available from the specified provider");
      }

      // Reached only after a logged exception; keyPair is left as it was, so encrypt and decrypt
      // keep throwing if it was null.
      return false;
   }

   /**
    * <p>
    * Encrypt the provided text with the Public Key
    * </p>
    *
    * @param text The text to encrypt
    * @return The encrypted text
    */
   public static String encrypt(String text) {
      Timber.d("encrypt called");

      if (provider == null) {
         throw new IllegalStateException("encrypt called before init");
      }

      if (provider.keyPair == null) {
         throw new IllegalStateException("encrypt called before loadKeyPair");
      }

      // Stays null when a checked cipher exception is caught, so callers get null rather than an
      // exception.
      String encryptedText = null;

      try {

         Cipher cipher = Cipher.getInstance(TRANSFORMATION);
         // Encryption needs only the public key, which is outside the keystore's protection.
         cipher.init(Cipher.ENCRYPT_MODE, provider.keyPair.getPublic());

         byte[] encryptedData = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
         // The cipher output has the length of the modulus whatever the input, e.g. 256 bytes for
         // a 2048-bit key, which NO_WRAP encodes as 344 characters on one line, the same flag
         // decrypt uses.
         encryptedText = Base64.encodeToString(encryptedData, Base64.NO_WRAP);

      } catch (NoSuchAlgorithmException e) {
         Timber.e(e, "Transformation is not valid or Provider does not support CipherSpi implementation");
      } catch (NoSuchPaddingException e) {
         Timber.e(e, "Transformation contains a padding scheme that is not available");
      } catch (BadPaddingException e) {
         Timber.e(e, "The input data provided is not bounded by the appropriate padding bytes");
      } catch (IllegalBlockSizeException e) {
         Timber.e(e, "The encryption algorithm is unable to process the input data provided");
      } catch (InvalidKeyException e) {
         Timber.e("The provided key is inappropriate for cipher initialization or the given parameters are not valid");
      }

      return encryptedText;
   }

   /**
    * <p>
    * Decrypt the provided text with the Private Key
    * </p>
    *
    * @param text The text to decrypt
    * @return The decrypted plain text
    */
   public static String decrypt(String text) {
      Timber.d("decrypt called");

      if (provider == null) {
         throw new IllegalStateException("decrypt called before init");
      }

      if (provider.keyPair == null) {
         throw new IllegalStateException("decrypt called before loadKeyPair");
      }

      String plainText = null;

      try {

         Cipher cipher = Cipher.getInstance(TRANSFORMATION);
         // Decryption uses the keystore-held private key; its allowed padding must match
         // TRANSFORMATION.
         cipher.init(Cipher.DECRYPT_MODE, provider.keyPair.getPrivate());

         // Text that is not valid Base64 makes Base64.decode throw IllegalArgumentException, which
         // none of the catch blocks below handles.
         byte[] decodedBytes = Base64.decode(text, Base64.NO_WRAP);
         byte[] encryptedData = cipher.doFinal(decodedBytes);

         // Despite its name, encryptedData holds the decrypted bytes, read back as UTF-8 to
         // reverse the encoding done in encrypt.
         plainText = new String(encryptedData, 0, encryptedData.length, StandardCharsets.UTF_8);

      } catch (NoSuchAlgorithmException e) {
         Timber.e(e, "Transformation is not valid or Provider does not support CipherSpi implementation");
      } catch (NoSuchPaddingException e) {
         Timber.e(e, "Transformation contains a padding scheme that is not available");
      } catch (BadPaddingException e) {
         Timber.e(e, "The input data provided is not bounded by the appropriate padding bytes");
      } catch (IllegalBlockSizeException e) {
         Timber.e(e, "The encryption algorithm is unable to process the input data provided");
      } catch (InvalidKeyException e) {
         Timber.e("The provided key is inappropriate for cipher initialization or the given parameters are not valid");
      }

      return plainText;
   }

   /**
    * <p>
    * Load the KeyStore in memory
    * </p>
    *
    * @return True if initialization of the keys is successful, false otherwise
    */
   public static boolean loadKeyPair() {
      Timber.d("loadKeyPair called");

      if (provider == null) {
         throw new IllegalStateException("loadKeyPair called before init");
      }

      KeyStore keyStore;

      try {
         keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
         // The AndroidKeyStore is opened with load(null), since it takes no stream or password.
         keyStore.load(null);

         // A missing or unusable entry falls through to initKeyPair, so this method both loads
         // and, when needed, creates the pair, and returns initKeyPair's result in those cases.
         if (keyStore.containsAlias(MASTER_KEY)) {

            // Keystore entries here have no password, so null is passed.
            Key privateKey = keyStore.getKey(MASTER_KEY, null);

            if (privateKey == null) {
               Timber.e("The Private Key is null");
               return provider.initKeyPair();
            }

            if (privateKey instanceof PrivateKey) {
               // The public key is taken from the stored certificate, because the key entry itself
               // yields only the private key.
               Certificate cert = keyStore.getCertificate(MASTER_KEY);
               if (cert == null) {
                  Timber.e("The Certificate is null");
                  return provider.initKeyPair();
               }
               PublicKey publicKey = cert.getPublicKey();

               Timber.d("KeyStore available with Private and Public keys");
               // Caching the pair here is what lets encrypt and decrypt pass their null check.
               provider.keyPair = new KeyPair(publicKey, (PrivateKey) privateKey);

               return true;
            } else {
               Timber.e("Retrieved key is not a Private key");
               return provider.initKeyPair();
            }

         } else {
            return provider.initKeyPair();
         }

      } catch (KeyStoreException e) {
         Timber.e(e, "No Provider supports a KeyStoreSpi implementation for the specified type");
      } catch (CertificateException e) {
         Timber.e(e, "Any of the certificates in the keystore could not be loaded");
      } catch (NoSuchAlgorithmException e) {
         Timber.e(e, "Load store parameter cannot be recognized");
      } catch (IOException e) {
         Timber.e(e, "I/O or format problem with the KeyStore");
      } catch (UnrecoverableKeyException e) {
         Timber.e(e, "The key cannot be recovered due to wrong password");
      }

      // Reached only after a logged keystore exception; the cached key pair is left unchanged.
      return false;
   }
}
