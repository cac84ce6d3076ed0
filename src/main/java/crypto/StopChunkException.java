/*
 * Thrown from writeChunk to end the loop in ChunkCodec.transform, which then writes the footer.
 */
package crypto;

import java.io.IOException;

public class StopChunkException extends IOException {

}
