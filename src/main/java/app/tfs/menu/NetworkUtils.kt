package app.tfs.menu

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject

/**
 * Watches connectivity through ConnectivityManager and publishes it in [NetworkState]. Started once
 * by the application with `NetworkUtils(context).init()`; every activity resume checks again.
 */
class NetworkUtils(context: Context) {

    private val connectivity = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    fun init(): NetworkUtils {
        NetworkState.monitor = this
        connectivity.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = check()
            override fun onLost(network: Network) = check()
            override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) = check()
        })
        check()
        return this
    }

    /** Called on every activity resume: the state is read again. */
    fun setActive(active: Boolean) {
        if (active) check()
    }

    @Suppress("DEPRECATION")
    fun check() {
        val info = connectivity.activeNetworkInfo
        val connected = info != null && info.isConnected
        val capabilities = connectivity.activeNetwork?.let { connectivity.getNetworkCapabilities(it) }
        NetworkState.onWifi = connected && (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            ?: (info?.type == ConnectivityManager.TYPE_WIFI))
        NetworkState.metered = connected && connectivity.isActiveNetworkMetered
        if (NetworkState.online.value != connected) NetworkState.online.onNext(connected)
    }

    /** The current connectivity, for every screen. */
    object NetworkState {
        internal val online: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
        @Volatile internal var onWifi = false
        @Volatile internal var metered = false
        internal var monitor: NetworkUtils? = null

        @JvmStatic
        fun isConnected(): Boolean = online.value == true

        @JvmStatic
        fun isOnWifi(): Boolean = onWifi

        @JvmStatic
        fun isMetered(): Boolean = metered

        /** The current state first, then each change. */
        @JvmStatic
        fun observe(): Observable<Boolean> = online.distinctUntilChanged()

        /** Reads the state again now. */
        @JvmStatic
        fun recheck() {
            monitor?.check()
        }
    }
}
