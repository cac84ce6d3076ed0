// Stand-in for the (obfuscated) JSON mapper com.a.a.f; delegates to Gson, which is final.
package com.a.a;

import com.google.gson.Gson;

public class f {
    private final Gson gson = new Gson();

    /** Object to JSON text. */
    public String a(Object src) {
        return gson.toJson(src);
    }

    /** JSON text to an object of the given class. */
    public <T> T a(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
