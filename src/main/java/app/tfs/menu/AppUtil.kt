/*
 * Shared helpers for device identification, flag-driven choices, colour and HTML parsing, and
 * TextView link handling. Two pieces of state live here: applicationContext, which must be
 * assigned before isHebrewLocale runs, and a lazily built cache of compiled regex patterns.
 * setLinkedHtmlText passes text through fromHtmlSafe, linkifies it and replaces each URLSpan with
 * a LinkClickSpan that publishes an AppEvent. removeClipboardMenuItems only acts when
 * isSpecialDevice, which combines the build flags with getDeviceModelName.
 */
package app.tfs.menu

import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.text.util.LinkifyCompat

import app.tfs.MyApp
import app.tfs.R
import app.tfs.activity.ActivityMain
import app.tfs.activity.BaseActivity

import com.bumptech.glide.load.model.GlideUrl

import config.AppFlags
import events.AppEvent
import util.Logger

import java.util.HashMap
import java.util.Locale
import java.util.regex.Pattern

object AppUtil {
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, so
     * isHebrewLocale depends on it being set first.
     */
    lateinit var applicationContext: MyApp

    @JvmStatic
    fun booleanToInteger(bool: Boolean?): Int? {
        return when (bool) {
            null -> null
            true -> 1
            else -> 0
        }
    }

    @JvmStatic
    fun getBottomSheetPeekHeight(resources: Resources): Int {
        // Picks the peek-height dimension by AppFlags.IS_SOLO and returns it as whole pixels.
        return resources.getDimensionPixelSize(if (AppFlags.IS_SOLO) R.dimen.bottomsheetSoloPeekHeight else R.dimen.bottomsheetFullPeekHeight)
    }

    /**
     * Null becomes an empty string so callers can test isNotEmpty; one fixed raw value is replaced
     * by another display name, and anything else passes through unchanged.
     */
    private fun normalizeDeviceString(text: String?): String {
        if (text == null) return ""
        return when (text) {
            "MP5" -> "Solo2" //override system name,which is MP5
            else -> text
        }
    }

    @JvmStatic
    fun getDeviceName(): String {
        val manufacturer = normalizeDeviceString(Build.MANUFACTURER)
        val model = normalizeDeviceString(Build.MODEL)
        val deviceName = if (model.isNotEmpty()) {
            model
        } else if (manufacturer.isNotEmpty()) {
            manufacturer
        } else "Android"
        return deviceName.replace("_", " ")
    }

    @JvmStatic
    fun toGlideUrl(value: String?): GlideUrl? {
        if (value == null) return null
        return GlideUrl(value)
    }

    @JvmStatic
    fun containsHebrew(text: CharSequence?): Boolean {
        if (text.isNullOrEmpty()) return false
        val pattern = getPattern("\\p{InHebrew}")
        val matcher = pattern.matcher(text)
        return matcher.find()
    }

    @JvmStatic
    fun isCollectionEmpty(collection: Collection<Any?>?): Boolean {
        return collection == null || collection.count() == 0
    }

    @JvmStatic
    fun isSoloOrFamilyPlayer(): Boolean {
        return AppFlags.IS_SOLO || AppFlags.IS_FAMILY_PLAYER
    }

    @JvmStatic
    fun getMainActivityClass(): Class<*> {
        return if (AppFlags.IS_SOLO) BaseActivity::class.java else ActivityMain::class.java
    }

    @JvmStatic
    fun parseColorOrNull(color: String): Int? {
        if (color.isEmpty()) return null
        val hexColor = if (color.startsWith("#")) color else "#$color"
        try {
            return Color.parseColor(hexColor)
        } catch (ex: Exception) {
            Logger.error("AppUtil", ex)
        }
        return null
    }

    @JvmStatic
    fun removeClipboardMenuItems(vararg editTexts: EditText) {
        if (!isSpecialDevice()) return
        editTexts.forEach {
            it.customSelectionActionModeCallback = object : ActionMode.Callback {
                override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                    return true
                }

                override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                    return false
                }

                override fun onDestroyActionMode(mode: ActionMode) {
                }

                override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                    // Any failure while pruning is swallowed, so the action mode still opens.
                    try {
                        val itemsToRemove = mutableListOf<Int>() //removing items within the loop would change menu.size()
                        val count = menu.size()
                        for (i in 0 until count) {
                            val menuItem = menu.getItem(i)
                            if (menuItem.itemId != android.R.id.cut && menuItem.itemId != android.R.id.copy && menuItem.itemId != android.R.id.paste) {
                                itemsToRemove.add(menuItem.itemId)
                            }
                        }
                        itemsToRemove.forEach { itemId -> menu.removeItem(itemId) }
                    } catch (ex: Exception) {

                    }
                    // Returning true lets the action mode start with the pruned menu.
                    return true
                }
            }
        }
    }

    @JvmStatic
    fun setViewWidth(root: View, width: Int) {
        val layoutParams = root.layoutParams
        layoutParams.width = width
        root.layoutParams = layoutParams
    }

    fun isHebrewLocale(): Boolean {
        // Resolves the context for the per-app language, then reads the primary locale: locales[0]
        // on N and later, the older single locale below that.
        val context = ContextCompat.getContextForLanguage(applicationContext)
        val locale =
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) context.resources?.configuration?.locales?.get(0) else context.resources?.configuration?.locale
        return (locale?.language == Locale("iw").language)
    }

    fun fromHtmlSafe(text: String?): CharSequence? {
        // Null input gives null; any Throwable from parsing is logged and also gives null.
        if (text == null) return null
        try {
            // On N and later, compact mode plus line-break separators for lists, list items, divs
            // and headings; older versions use the single-argument call.
            return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
                Html.fromHtml(
                    text,
                    Html.FROM_HTML_MODE_COMPACT or Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST or Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM or Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV or Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING
                )
            else Html.fromHtml(text)
        } catch (ex: Throwable) {
            Logger.error("AppUtil", ex)
        }
        return null
    }

    fun getDeviceModelName(): String {
        val manufacturer = normalizeDeviceString(Build.MANUFACTURER)
        val model = normalizeDeviceString(Build.MODEL)
        // Avoids repeating the manufacturer, case-insensitively: "Google" with "google Pixel"
        // gives "google Pixel", while "Samsung" with "SM-A50" gives "Samsung SM-A50". An empty
        // manufacturer is a prefix of every model, so the model is returned alone.
        return if (model.lowercase(Locale.getDefault()).startsWith(manufacturer.lowercase(Locale.getDefault())))
            model
        else "$manufacturer $model".trim { it <= ' ' }
    }

    //compiled patterns are cached by their source
    private var patternCache: HashMap<String, Pattern>? = null
    /**
     * The cache is keyed by source string only, and every entry is compiled with DOTALL and
     * CASE_INSENSITIVE, so the same string always returns the same Pattern.
     */
    fun getPattern(pattern: String): Pattern {
        if (patternCache == null) patternCache = HashMap()
        var ret = patternCache!![pattern]
        if (ret == null) {
            ret = Pattern.compile(pattern, Pattern.DOTALL or Pattern.CASE_INSENSITIVE)
            patternCache!![pattern] = ret
        }
        return ret
    }

    fun isSpecialDevice(): Boolean {
        // True for solo or family-player builds, or when the lowercased model name contains a
        // fixed substring.
        return (isSoloOrFamilyPlayer() || getDeviceModelName().lowercase(Locale.getDefault()).contains("24six"))
    }

    /**
     * Shows the html text; when [transformLinksIntoSpannables] is set (and the device is not solo or family player),
     * plain links are turned into clickable spans that are reported through [AppEvent].
     */
    fun setLinkedHtmlText(textView: TextView, text: String?, transformLinksIntoSpannables: Boolean) {
        val content = fromHtmlSafe(text)
        // Empty or unparseable HTML returns early and leaves the TextView's current text
        // untouched.
        if (content == null || content.isEmpty()) return
        // Solo and family-player builds never get clickable links, even when the caller asks for
        // them.
        val needsUrlTransform = transformLinksIntoSpannables && !isSoloOrFamilyPlayer()
        val spannableString = SpannableStringBuilder(content)
        if (needsUrlTransform) {
            LinkifyCompat.addLinks(spannableString, Linkify.ALL)
            // Every URLSpan, whether from Linkify or from HTML anchors, is swapped for a
            // LinkClickSpan with the same range and flags and then removed, so a tap goes to the
            // event stream instead of opening the URL.
            spannableString.getSpans(0, content.length, URLSpan::class.java).forEach {
                val start = spannableString.getSpanStart(it)
                val end = spannableString.getSpanEnd(it)
                val flags = spannableString.getSpanFlags(it)
                spannableString.setSpan(LinkClickSpan(it), start, end, flags)
                spannableString.removeSpan(it)
            }
        }
        textView.text = spannableString
        // ClickableSpans only receive taps with LinkMovementMethod, so it is set only when spans
        // were replaced.
        if (needsUrlTransform) {
            textView.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * Keeps the original span only to read its URL on click.
     */
    class LinkClickSpan(private val span: URLSpan) : ClickableSpan() {
        override fun onClick(view: View) {
            // Publishes the clicked view and URL on the shared AppEvent subject; no navigation
            // happens here.
            AppEvent.subject().onNext(AppEvent(view, span.url))
        }
    }
}
