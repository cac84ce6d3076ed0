/*
 * Template for chunked stream transforms. transform writes a header, then loops: readChunkSize
 * gives a size, which is cut into getStepSize pieces for writeChunk, then endChunk runs. The loop
 * ends only when writeChunk throws StopChunkException, and then writeFooter runs. The default
 * writeChunk throws at once, so a subclass must override it to output anything past the header.
 */
package crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

public abstract class ChunkCodec {

	protected abstract int getDefaultChunkSize();
	
	protected int readChunkSize(PushbackInputStream in, OutputStream out) {
		return getDefaultChunkSize();		
	}	

	protected void writeChunk(PushbackInputStream in, OutputStream out, int size) throws IOException {
		throw new StopChunkException();
	}
	protected void endChunk(PushbackInputStream in, OutputStream out) {
	}
	
	
	protected void writeHeader(PushbackInputStream in, OutputStream out) {
	}
	
	protected void writeFooter(PushbackInputStream in, OutputStream out) {
	}

	
	protected abstract int getStepSize();
	/**
	 * Fills data from off one byte at a time; returns length when full, the count so far if the
	 * stream ends midway, or -1 if it ends before any byte.
	 */
	protected int readBlock(InputStream in, byte[] data, int off, int length) throws IOException {
		int result = -1;
		int i = 0;
		while (i < length) {
			int read = in.read();
			if (read != -1) {
				data[i+off] = (byte)read;
				i++;
			} else if (i != 0) {
				result = i;
				break;				
			} else {
				break;
			}
		}
		if (i == length) {
			result = length;
		}
		return result;
	}
		
	
	public void transform(InputStream in, OutputStream out) throws IOException {
		int size;
		
		PushbackInputStream sr = new PushbackInputStream(in);

		writeHeader(sr, out);

		int current = 0;
		try {
			// runs until writeChunk signals the end with StopChunkException
			while (true) {
				size = readChunkSize(sr, out);
				int i = 0;
				// With step 3 and size 7 the loop writes 3 and 3 and the tail branch writes 1;
				// with size 6 it writes 3 and the tail branch writes the last full 3; size 0 gives
				// one writeChunk of 0.
				for (; (i + getStepSize() < size); i += getStepSize()) {
					writeChunk(sr, out, getStepSize());
					current += getStepSize();
				}
				if ((i + getStepSize()) == size) {
					writeChunk(sr, out, getStepSize());
					current += getStepSize();
				} else {
					writeChunk(sr, out, size - i);
					current += size - i;
				}
				endChunk(sr, out);
			}
		} catch (StopChunkException e) {
			writeFooter(sr, out);
		}

	}

	public byte[] transformString(String in) throws IOException {

		byte[] inChars = new byte[in.length()];
		// This getBytes overload keeps only the low eight bits of each char.
		in.getBytes(0, in.length(), inChars, 0);
		ByteArrayInputStream bais = new ByteArrayInputStream(inChars);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		transform(bais, baos);
		return baos.toByteArray();

	}

}
