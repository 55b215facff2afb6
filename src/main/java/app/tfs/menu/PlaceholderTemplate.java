/*
 * Builds text from a template, taken either from a string resource or given directly, by swapping
 * each registered [[name]] marker for its value. Callers chain addPlaceholder or addIntPlaceholder
 * and then call render.
 */
package app.tfs.menu;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import java.util.HashMap;
import java.util.Map;

public class PlaceholderTemplate {

    private final String template;
    private final HashMap placeholders;

    public PlaceholderTemplate(Context context, @StringRes int resId) {
        this(context.getString(resId));
    }

    /**
     * Replaces every literal occurrence of each marker. HashMap iteration order is unspecified, so
     * if one value contains another marker, that marker may or may not be expanded.
     */
    public String render() {
        String result = template;

        for (Object o : placeholders.entrySet()) {
            Map.Entry next = (Map.Entry) o;
            result = result.replace((String) next.getKey(), (String) next.getValue());
        }

        return result;
    }

    public PlaceholderTemplate addPlaceholder(@Nullable String name, @Nullable String value) {
        if (name == null) {
            name = "";
        }

        if (value == null) {
            value = "";
        }

        // Bare names are wrapped in brackets. "X" becomes "[[X]]", "[[X" becomes "[[X]]", and a
        // null name becomes "[[]]". Adding the same name again overwrites the earlier value.
        if (!name.startsWith("[[")) {
            name = "[[" + name;
        }

        if (!name.endsWith("]]")) {
            name = name + "]]";
        }

        placeholders.put(name, value);
        return this;
    }

    public PlaceholderTemplate addIntPlaceholder(@Nullable String name, @Nullable Integer value) {
        String stringValue = value == null ? null : Integer.toString(value);
        return addPlaceholder(name, stringValue);
    }


    public PlaceholderTemplate(String template) {
        this.template = template;
        placeholders = new HashMap();
    }
}
