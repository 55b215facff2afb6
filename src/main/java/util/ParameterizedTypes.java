/*
 * Builds the reflective Type that Gson needs for generic containers, and parses JSON against such
 * a Type.
 */
package util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/** Generic types for Gson, e.g. of(ArrayList.class, String.class) for ArrayList&lt;String&gt;. */
public final class ParameterizedTypes {

    private ParameterizedTypes() {}

    /**
     * Each class in arguments fills one type parameter of raw, in order.
     */
    public static Type of(Class raw, Class... arguments) {
        return TypeToken.getParameterized(raw, arguments).getType();
    }

    public static Object fromJson(Gson gson, Type type, String json) {
        return gson.fromJson(json, type);
    }
}
