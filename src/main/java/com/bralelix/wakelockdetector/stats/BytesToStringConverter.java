package com.bralelix.wakelockdetector.stats;

import com.adb.protocol.ByteEncoder;

/**
 * Encoder handed to AdbKeyPair.load and generate; each byte array goes through org.apache.a.a.a.a
 * and is wrapped in a String.
 */
final class BytesToStringConverter implements ByteEncoder
{
	@Override
	public String encode(final byte[] b)
	{
		return new String(org.apache.a.a.a.a(b));
	}
}
