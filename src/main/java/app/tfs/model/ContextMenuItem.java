/*
 * Describes one context menu entry: an icon resource, an optional photo, a title and the action to
 * run. It also carries a mutable enabled flag, an optional count and an optional key. The
 * constructors fix the display fields, and the with methods change the rest and return the same
 * object, so calls can be chained after construction.
 */
package app.tfs.model;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.Keep;
import androidx.annotation.StringRes;

import menu.MenuAction;

@SuppressWarnings("WeakerAccess")
@Keep
public class ContextMenuItem {

    public final int icon;
    public final TfsPhoto image;
    public final String title;
    public final String subtitle;
    public boolean enabled = true;

    public final MenuAction listener;

    public Integer count = null;

    public String key = null;

    /**
     * Resolves the string resource through the Context and then delegates, so image and subtitle
     * end up null.
     */
    public ContextMenuItem(Context c, @DrawableRes int icon, @StringRes int title, MenuAction listener) {
        this(c, icon, c.getString(title), listener);
    }

    public ContextMenuItem(Context c, @DrawableRes int icon, String title, MenuAction listener) {
        this.icon = icon;
        this.image = null;
        this.title = title;
        this.subtitle = null;
        this.listener = listener;
    }

    public ContextMenuItem(Context c, @DrawableRes int icon, TfsPhoto image, String title, MenuAction listener) {
        this.icon = icon;
        this.image = image;
        this.title = title;
        this.subtitle = null;
        this.listener = listener;
    }

    /**
     * Falls back to the title when no key was set, so two unkeyed items with equal titles share a
     * key.
     */
    public String getKey() {
        if (key != null) return key;
        return title;
    }

    public ContextMenuItem withCount(Integer count) {
        this.count = count;
        return this;
    }

    public ContextMenuItem withEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public ContextMenuItem withKey(String key) {
        this.key = key;
        return this;
    }

}
