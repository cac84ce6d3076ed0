// Stand-in for the image loader's (obfuscated) MD5 disk-cache file-name generator, backed by
// universal-image-loader's Md5FileNameGenerator.
package com.c.a.a.a.b;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

public class c_2 extends Md5FileNameGenerator {
}
