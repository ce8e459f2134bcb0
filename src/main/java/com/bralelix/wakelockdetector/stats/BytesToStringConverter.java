package com.bralelix.wakelockdetector.stats;

import com.tananaev.adblib.AdbBase64;

import org.apache.commons.codec.binary.Base64;

/**
 * Encoder handed to AdbKeyPair.load and generate; each byte array goes through Base64.encodeBase64
 * and is wrapped in a String.
 */
final class BytesToStringConverter implements AdbBase64
{
	@Override
	public String encodeToString(final byte[] b)
	{
		return new String(Base64.encodeBase64(b));
	}
}
