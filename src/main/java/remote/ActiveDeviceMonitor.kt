package remote

import app.tfs.MyApp
import app.tfs.api.ApiClient
import app.tfs.menu.AppUtil
import app.tfs.menu.NetworkUtils
import app.tfs.menu.OfflinePolicy
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import util.Logger

/**
 * What the player bar shows besides playback: the offline-limit warning, or the name of another
 * device of this account that played last (GET api/v3/device), looked up whenever the app comes
 * online.
 */
object ActiveDeviceMonitor {

    class State(private val offlineLimitExceeded: Boolean, private val activeDeviceName: String?) {
        fun isOfflineLimitExceeded(): Boolean = offlineLimitExceeded

        /** Null when no other device is active. */
        fun getActiveDeviceName(): String? = activeDeviceName
    }

    fun observe(): Observable<State> {
        val devices = NetworkUtils.NetworkState.observe().switchMap { online ->
            if (online) lastOtherDevice().toObservable() else Observable.just("")
        }
        return Observable.combineLatest(OfflinePolicy.instance.observeCount(), devices) { days, name ->
            State(days <= 0, name.ifEmpty { null })
        }
    }

    /** The other device's name, or "" when the last device is this one or the lookup fails. */
    private fun lastOtherDevice(): Single<String> = Single.defer {
        val app = MyApp.getInstance(AppUtil.applicationContext)
        val ownId = app.appState.deviceId.get()
        ApiClient.getApi(app).getLastUsedDevice().map { response ->
            if (response.device_id == null || response.device_id == ownId) "" else (response.device_name ?: "")
        }
    }.onErrorReturn { e -> Logger.error("ActiveDeviceMonitor", e); "" }
}
