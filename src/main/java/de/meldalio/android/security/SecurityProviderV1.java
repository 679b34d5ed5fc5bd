/*
 * Derives AES key bytes from device identity. A seed is built from the MD5-hashed device ID,
 * optionally the MD5-hashed SIM serial, and the internalSeed string resource. A SHA1PRNG generator
 * seeded with it then drives a 256-bit AES KeyGenerator. Seeds and hashed IDs are cached in static
 * fields on first use and never cleared, so later calls in the process reuse the same bytes.
 * getSecretKeyDevice uses the device-only seed, and getSecretKeySim uses the one that also
 * includes the SIM serial.
 */
package de.meldalio.android.security;

import android.content.Context;
import android.telephony.TelephonyManager;

import de.meldalio.android.epg.App;
import de.meldalio.android.epg.R;

import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class SecurityProviderV1
{
    private final static int keySize = 256;
    private static byte[] seed = null;
    private static byte[] seedWithSerialNumber = null;
    private static String md5HashedDeviceId = null;
    private static String md5HashedSimSerialNumber = null;

    public static byte[] getSecretKeyDevice() throws Exception {
        return getSecretKey(getSeed());
    }

    public static byte[] getSecretKeySim() throws Exception {
        return getSecretKey(getSeedWithSimSerialNumber());
    }

    private static byte[] getSeed() throws Exception {
        if (seed == null) {
            // The hash string is encoded with the platform default charset, unlike the resource
            // string, which is explicitly encoded as UTF-8.
            byte[] seedDeviceId = getMd5HashedDeviceId().getBytes();
            byte[] seedSecureRandom = App.getAppContext().getResources().getString(R.string.internalSeed).getBytes("UTF-8");
            seed = new byte[seedDeviceId.length + seedSecureRandom.length];
            //first concatenate deviceId to seed
            System.arraycopy(seedDeviceId, 0, seed, 0, seedDeviceId.length);
            //next append internal seed
            System.arraycopy(seedSecureRandom, 0, seed, seedDeviceId.length, seedSecureRandom.length);
        }
        return seed;
    }

    private static byte[] getSeedWithSimSerialNumber() throws Exception {
        if (seedWithSerialNumber == null) {
            byte[] seedDeviceId = getMd5HashedDeviceId().getBytes();
            byte[] seedSimSerialNumber = getMd5HashedSimSerialNumber().getBytes();
            byte[] seedSecureRandom = App.getAppContext().getResources().getString(R.string.internalSeed).getBytes("UTF-8");
            // The layout is device hash, then SIM hash, then internal seed; the offsets in the
            // three copies below must follow this order, or a different seed and key result.
            seedWithSerialNumber = new byte[seedDeviceId.length + seedSimSerialNumber.length + seedSecureRandom.length];
            //first concatenate deviceId to seed
            System.arraycopy(seedDeviceId, 0, seedWithSerialNumber, 0, seedDeviceId.length);
            //second concatenate simSerialNumber to seed
            System.arraycopy(seedSimSerialNumber, 0, seedWithSerialNumber, seedDeviceId.length, seedSimSerialNumber.length);
            //next append internal seed
            System.arraycopy(seedSecureRandom, 0, seedWithSerialNumber, seedDeviceId.length + seedSimSerialNumber.length, seedSecureRandom.length);
        }
        return seedWithSerialNumber;
    }

    private static byte[] getSecretKey(byte[] seed) throws Exception {
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        // setSeed is called before any output is drawn, and the generator is handed to the
        // KeyGenerator so the key bits come from this seeded source; a keySize of 256 gives a
        // 32-byte encoded key.
        SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
        secureRandom.setSeed(seed);
        keyGenerator.init(SecurityProviderV1.keySize, secureRandom);
        SecretKey secretKey = keyGenerator.generateKey();
        return secretKey.getEncoded();
    }

    private static String getMd5HashedDeviceId() {
        if (md5HashedDeviceId == null) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) App.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
                md5HashedDeviceId = EncryptionUtils.computeMd5Hash(telephonyManager.getDeviceId());
            } catch (Exception e) {
                md5HashedDeviceId = "Unknown";
                e.printStackTrace();
            }
        }
        return md5HashedDeviceId;
    }

    private static String getMd5HashedSimSerialNumber() {
        if (md5HashedSimSerialNumber == null) {
            // The fallback is set first so that both a null SIM serial and an exception leave
            // Unknown cached.
            md5HashedSimSerialNumber = "Unknown";
            try {
                TelephonyManager telephonyManager = (TelephonyManager)App.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager.getSimSerialNumber() != null) {
                    md5HashedSimSerialNumber  = EncryptionUtils.computeMd5Hash(telephonyManager.getSimSerialNumber());
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        return md5HashedSimSerialNumber;
    }
}
