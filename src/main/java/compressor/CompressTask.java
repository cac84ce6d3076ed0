/*
 * call compresses file with compressor at once and returns the result wrapped by g_2.just; both
 * fields must be set first.
 */
package compressor;

import java.io.File;

import rx.c.f;
import rx.g_2;

class CompressTask implements f {

	Compressor compressor;
	File file;

	@Override
	public Object call() {
		return compressAsObservable();
	}

	public g_2<File> compressAsObservable() {
		return g_2.just(compressor.compress(file));
	}
}
