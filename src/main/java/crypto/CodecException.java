/*
 * Checked IOException subtype that only carries a message.
 */
package crypto;

import java.io.IOException;

public class CodecException extends IOException {

	public CodecException(String msg) {
		super(msg);
	}

}
