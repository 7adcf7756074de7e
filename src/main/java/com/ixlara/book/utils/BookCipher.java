package com.ixlara.book.utils;

import com.ixlara.book.download.Base64Codec;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class BookCipher {
	public static byte[] decodeBytes(String text)
	{
		byte[] bytes = Base64Codec.decode(text);
		return bytes;
	}

	// A byte of 127 is not output; it marks that the next byte is shifted by 127.
	// The key is applied cyclically over its first 8 bytes.
	public static byte[] decrypt(byte[] data, byte[] key)
	{
		ByteBuffer buffer = ByteBuffer.allocate(data.length);
		int escaped = 0;
		int keyPos = 0;
		for (byte b : data)
		{
			// Only bytes that produce output advance the key position, so an escape marker does
			// not use up a key byte.
			int k = keyPos % 8;
			if (b == 127)
			{
				escaped = 1;
			}
			else
			{
				if (escaped != 0)
					buffer.put((byte)(b + 127 - key[k]));
				else
					buffer.put((byte)(b - key[k]));
				keyPos++;
				escaped = 0;
			}
		}
		((Buffer) buffer).flip();
		// The result is shorter than the input by one byte for each 127 marker. For example, {127,
		// 10} with key[0] = 5 gives one byte, 10 + 127 - 5.
		byte[] result = new byte[buffer.limit()];
		buffer.get(result);
		return result;
	}
}
