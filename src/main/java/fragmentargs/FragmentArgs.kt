package fragmentargs

import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import kotlin.reflect.KClass

/**
 * Passes a fragment's arguments as one Parcelable under [KEY].
 */
object FragmentArgs {
    private const val KEY = "PARCEL_ARGUMENTS"

    /** Stores [args] in the fragment's arguments and returns the same fragment. */
    fun <F : Fragment> create(fragment: F, args: Parcelable): F {
        val bundle = fragment.arguments ?: Bundle()
        bundle.putParcelable(KEY, args)
        fragment.arguments = bundle
        return fragment
    }

    /** The Parcelable stored under [key], or null when the bundle is null or holds none of [cls]. */
    fun <T : Any> readArgs(key: String, bundle: Bundle?, cls: KClass<T>): T? {
        bundle ?: return null
        bundle.classLoader = cls.java.classLoader
        @Suppress("DEPRECATION")
        val value = bundle.getParcelable<Parcelable>(key)
        return if (cls.isInstance(value)) cls.java.cast(value) else null
    }
}
