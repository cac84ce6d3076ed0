// Stand-in for RxJava's (obfuscated) rx.g_2, an rx.Observable whose just() hands on to Observable.just.
package rx;

public class g_2<T> extends Observable<T> {

    protected g_2(OnSubscribe<T> onSubscribe) {
        super(onSubscribe);
    }

    /** Emits the one value, then completes. */
    public static <T> g_2<T> just(T value) {
        final Observable<T> source = Observable.just(value);
        return new g_2<T>(new OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                source.unsafeSubscribe(subscriber);
            }
        });
    }
}
