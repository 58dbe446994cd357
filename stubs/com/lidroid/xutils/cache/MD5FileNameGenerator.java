// Stand-in for the xUtils 2 library, which cannot be had here; written for this project from its callers.
package com.lidroid.xutils.cache;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Names a disk-cache file after the hex MD5 of its key (the image URL). */
public class MD5FileNameGenerator {

	public String generate(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
