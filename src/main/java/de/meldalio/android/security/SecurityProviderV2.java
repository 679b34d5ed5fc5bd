/*
 * Builds key material from a caller-supplied random ID plus the internalSeed string resource,
 * hashing their concatenation with SHA-256; getRandomId produces such an ID as Base64 text of 32
 * bytes from SecureRandom.getSeed.
 */
package de.meldalio.android.security;

import de.meldalio.android.epg.App;
import de.meldalio.android.epg.R;
import de.meldalio.util.Base64Coder;

import java.security.SecureRandom;

public class SecurityProviderV2
{
  private static byte[] seed = null;

  public static String getRandomId() {
    String randomId = new String(Base64Coder.encode(SecureRandom.getSeed(32)));
    return randomId;
  }

  public static byte[] getSecretKeyDevice(String randomId) throws Exception {
    return getSecretKey(getSeed( randomId));
  }

  private static byte[] getSeed(  String randomId) throws Exception {
    // The concatenated seed is cached in a static field on the first call and returned as is
    // afterwards.
    if (seed == null) {
      byte[] seedRandomId = randomId.getBytes();
      byte[] seedSecureRandom = App.getAppContext().getResources().getString(R.string.internalSeed).getBytes("UTF-8");
      seed = new byte[seedRandomId.length + seedSecureRandom.length];
      //first concatenate randomId to seed
      System.arraycopy(seedRandomId, 0, seed, 0, seedRandomId.length);
      //next append internal seed
      System.arraycopy(seedSecureRandom, 0, seed, seedRandomId.length, seedSecureRandom.length);
    }
    return seed;
  }

  private static byte[] getSecretKey(byte[] seed) throws Exception {
    // The bytes are turned back into a String with the default charset before hashing.
    return EncryptionUtils.computeSha256Hash(new String(seed));
  }
}
