/*
 * Lazily creates one default Gson on the first getGson call and returns that instance afterwards.
 */
package app.tfs.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public abstract class GsonProvider {

    private static Gson gson;

    private static void initGson() {
        gson = new GsonBuilder()
                .create();
    }

    public static Gson getGson() {
        if (gson == null) {
            initGson();
        }
        return gson;
    }
}
