// Stand-in for RxJava's (obfuscated) zero-argument function rx.c.f, handing on to rx.functions.Func0.
package rx.c;

import rx.functions.Func0;

public interface f<R> extends Func0<R> {
}
