/*
 * Puts the RIFF, fmt and data chunk headers, built from the constructor's fields, into one
 * little-endian buffer and writes it to the stream in a single call; the numBytes sample bytes are
 * meant to follow it.
 */
package com.selravo.xylophone.audio;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * The canonical 44-byte RIFF/WAVE header, little-endian, for numBytes bytes of sample data.
 */
public class WaveHeader {

	private static final Charset ASCII = Charset.forName("US-ASCII");

	private final short format;
	private final short numChannels;
	private final int sampleRate;
	private final short bitsPerSample;
	private final int numBytes;

	public WaveHeader(short format, short numChannels, int sampleRate, short bitsPerSample, int numBytes) {
		this.format = format;
		this.numChannels = numChannels;
		this.sampleRate = sampleRate;
		this.bitsPerSample = bitsPerSample;
		this.numBytes = numBytes;
	}

	public void write(OutputStream out) throws IOException {
		// Bytes per sample frame: mono 16-bit gives 1 * 16 / 8 = 2, and the byte rate written
		// below is then 44100 * 2 = 88200.
		int blockAlign = numChannels * bitsPerSample / 8;

		ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		// Counts everything after this size field, that is 36 header bytes plus the data, so an
		// empty recording gives 36 here and a 44-byte file.
		header.put("RIFF".getBytes(ASCII)).putInt(36 + numBytes).put("WAVE".getBytes(ASCII));
		header.put("fmt ".getBytes(ASCII)).putInt(16).putShort(format).putShort(numChannels)
				.putInt(sampleRate).putInt(sampleRate * blockAlign).putShort((short) blockAlign)
				.putShort(bitsPerSample);
		header.put("data".getBytes(ASCII)).putInt(numBytes);

		out.write(header.array());
	}
}
