/*
 * Sets up fingerprint login backed by an AES key held in the Android keystore. On construction, if
 * every condition in useFingerprint holds, it generates the key, initialises the shared cipher for
 * encryption with it and wraps that cipher in cryptoObject; otherwise cryptoObject stays null.
 * startAuth later checks the same conditions again, starts a scan with cryptoObject and returns a
 * signal the caller can use to cancel it. Results go to the callback the caller passes in. The
 * lazily created keyStore and cipher are used both when the key is generated and when the cipher
 * is set up.
 */
package com.brivinor.login

import android.Manifest
import android.app.KeyguardManager
import android.content.Context
import android.content.pm.PackageManager
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import androidx.core.app.ActivityCompat
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brivinor.settings.model.Settings
import com.brivinor.store.Store
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey

class FingerprintHandler constructor(private val context: Context) {
	private val keyStore: KeyStore by lazy {
		KeyStore.getInstance("AndroidKeyStore")
	}
	/**
	 * The transformation must match the block mode and padding the key is generated with in
	 * generateKey; if they differ, cipher.init fails with InvalidKeyException, which initCipher
	 * turns into false.
	 */
	private val cipher: Cipher by lazy {
		Cipher.getInstance(
			KeyProperties.KEY_ALGORITHM_AES + "/"
					+ KeyProperties.BLOCK_MODE_CBC + "/"
					+ KeyProperties.ENCRYPTION_PADDING_PKCS7
		)
	}

	private val fingerprintManager: FingerprintManagerCompat = FingerprintManagerCompat.from(context)
	private val keyguardManager: KeyguardManager
	/**
	 * Null unless the constructor found fingerprint use allowed and also initialised the cipher;
	 * startAuth passes it on as it is.
	 */
	private var cryptoObject: FingerprintManagerCompat.CryptoObject? = null

	private inner class FingerprintException internal constructor(e: Exception) :
		Exception(e)

	init {
		keyguardManager = context.getSystemService(
			Context.KEYGUARD_SERVICE
		) as KeyguardManager
		if (useFingerprint(fingerprintManager, keyguardManager)) {
			try {
				// A key is generated under KEY_NAME each time a handler is built with fingerprint
				// allowed; a failure here is only printed, and initCipher then works from whatever
				// key the store holds.
				generateKey()
			} catch (e: FingerprintException) {
				e.printStackTrace()
			}
			if (initCipher()) {
				cryptoObject = FingerprintManagerCompat.CryptoObject(cipher)
			}
		}
	}

	@Throws(FingerprintException::class)
	private fun generateKey() {
		try {
			val keyGenerator = KeyGenerator.getInstance(
				KeyProperties.KEY_ALGORITHM_AES,
				"AndroidKeyStore"
			)
			// Loading with null initialises the keystore instance before it is used.
			keyStore.load(null)
			keyGenerator.init(
				KeyGenParameterSpec.Builder(
					KEY_NAME,
					KeyProperties.PURPOSE_ENCRYPT or
							KeyProperties.PURPOSE_DECRYPT
				)
					.setBlockModes(KeyProperties.BLOCK_MODE_CBC)
					.setUserAuthenticationRequired(true)
					.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
					.build()
			)
			keyGenerator.generateKey()
		} catch (e: KeyStoreException) {
			e.printStackTrace()
			// Each checked failure is wrapped in FingerprintException so the constructor needs
			// only one catch.
			throw FingerprintException(e)
		} catch (e: NoSuchAlgorithmException) {
			e.printStackTrace()
			throw FingerprintException(e)
		} catch (e: NoSuchProviderException) {
			e.printStackTrace()
			throw FingerprintException(e)
		} catch (e: InvalidAlgorithmParameterException) {
			e.printStackTrace()
			throw FingerprintException(e)
		} catch (e: CertificateException) {
			e.printStackTrace()
			throw FingerprintException(e)
		} catch (e: IOException) {
			e.printStackTrace()
			throw FingerprintException(e)
		}
	}

	private fun initCipher(): Boolean {
		return try {
			keyStore.load(null)
			val key = keyStore.getKey(
				KEY_NAME,
				null
			) as? SecretKey ?: return false
			cipher.init(Cipher.ENCRYPT_MODE, key)
			true
		} catch (e: KeyPermanentlyInvalidatedException) {
			false
		} catch (e: KeyStoreException) {
			FirebaseCrashlytics.getInstance().recordException(e)
			false
		} catch (e: CertificateException) {
			FirebaseCrashlytics.getInstance().recordException(e)
			false
		} catch (e: UnrecoverableKeyException) {
			FirebaseCrashlytics.getInstance().recordException(e)
			false
		} catch (e: IOException) {
			FirebaseCrashlytics.getInstance().recordException(e)
			false
		} catch (e: NoSuchAlgorithmException) {
			FirebaseCrashlytics.getInstance().recordException(e)
			false
		} catch (e: InvalidKeyException) {
			FirebaseCrashlytics.getInstance().recordException(e)
			false
		} catch (e: NoSuchPaddingException) {
			FirebaseCrashlytics.getInstance().recordException(e)
			false
		}
	}


	private fun useFingerprint(
		fingerprintManager: FingerprintManagerCompat, keyguardManager: KeyguardManager
	): Boolean {
		// The conditions are checked in order and evaluation stops at the first false one, so the
		// subscription and the setting are checked before any hardware, permission or enrollment
		// query.
		return (Store.hasBackupSubscription(context)
				&& Settings.getUseFingerprint() && fingerprintManager.isHardwareDetected && ActivityCompat.checkSelfPermission(
			context,
			Manifest.permission.USE_FINGERPRINT
		) == PackageManager.PERMISSION_GRANTED && fingerprintManager.hasEnrolledFingerprints()
				&& keyguardManager.isKeyguardSecure)
	}

	fun startAuth(
		fingerprintCallback: FingerprintManagerCompat.AuthenticationCallback?
	): CancellationSignal? {
		// These checks run again because the setting, subscription or enrolled fingerprints can
		// change after construction; null tells the caller that no scan was started.
		if (!useFingerprint(fingerprintManager, keyguardManager)) {
			return null
		}

		val cancellationSignal = CancellationSignal()
		fingerprintManager.authenticate(
			cryptoObject,
			0,  /* flags */
			cancellationSignal,
			fingerprintCallback!!,
			null /* handler */
		)
		return cancellationSignal
	}

	companion object {
		private const val KEY_NAME = "yourKey"
	}
}
