// Stand-in for the crypto helpers' Base64 decoder (crypto.Base64Decoder): a ChunkCodec turning
// each group of four Base64 characters (whitespace skipped, "=" padding) into one to three bytes.
package crypto;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;

public class Base64Decoder extends ChunkCodec {

	private static final String ALPHABET =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	private boolean ended;

	@Override
	protected int getDefaultChunkSize() {
		return 4;
	}

	@Override
	protected int getStepSize() {
		return 4;
	}

	@Override
	protected void writeHeader(PushbackInputStream in, OutputStream out) {
		ended = false;
	}

	@Override
	protected void writeChunk(PushbackInputStream in, OutputStream out, int size) throws IOException {
		int[] values = new int[4];
		int count = 0;
		int padding = 0;
		while (count < 4) {
			int c = in.read();
			if (c == -1) {
				break;
			}
			if (Character.isWhitespace(c)) {
				continue;
			}
			if (ended) {
				throw new CodecException("data after Base64 padding");
			}
			if (c == '=') {
				padding++;
				values[count++] = 0;
				continue;
			}
			int v = ALPHABET.indexOf(c);
			if (v < 0 || padding > 0) {
				throw new CodecException("bad Base64 character '" + (char) c + "'");
			}
			values[count++] = v;
		}
		if (count == 0) {
			throw new StopChunkException();
		}
		// a last group without its padding counts as if it were padded
		int bytes = count - 1 - padding;
		if (count == 1 || bytes < 1) {
			throw new CodecException("incomplete Base64 group");
		}
		int bits = (values[0] << 18) | (values[1] << 12) | (values[2] << 6) | values[3];
		out.write(bits >> 16);
		if (bytes > 1) {
			out.write((bits >> 8) & 0xff);
		}
		if (bytes > 2) {
			out.write(bits & 0xff);
		}
		if (padding > 0 || count < 4) {
			ended = true;
		}
	}
}
