package app.tfs.fragment

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.format.DateUtils
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.tfs.api.ApiClient
import app.tfs.MyApp
import app.tfs.R
import app.tfs.activity.SessionActivity as AppActivity
import app.tfs.ui.SoloSettingsFragment as FragmentSoloSettings
import app.tfs.db.DbMain
import app.tfs.model.TfsProfile
import app.tfs.web.error.ApiError
import app.tfs.web.responses.ProfilesForLoginResponse
import config.AppFlags
import download.DownloadUpdates
import info.AppVersion
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import util.DisposableUtils
import observers.SimpleObserver
import query.QueryBuilder
import app.tfs.ui.FragmentSelectProfile
import app.tfs.menu.NetworkUtils
import app.tfs.menu.OfflinePolicy
import app.tfs.menu.PlaceholderTemplate
import app.tfs.menu.StorageChecker

/**
 * Nested settings page; dialogs and the loading indicator assume the parent fragment is a
 * FragmentSoloSettings and the activity is an AppActivity, and those casts throw otherwise.
 */
class FragmentSoloSettingsInner : PreferenceFragmentCompat() {
    private var disposables: CompositeDisposable? = null
    private var placeholdersSet = false
    /**
     * Set only once an update has been seen running, so the completion toast shows on a
     * true-to-false change and not on the first false value.
     */
    private var updating = false

    /**
     * Called with false to ask for confirmation; the OK button calls back with true to perform the
     * reset.
     */
    private fun clearAllDownloads(confirmed: Boolean) {
        if (confirmed) {
            MyApp.getInstance(requireContext()).createResetCompletable().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose { (this@FragmentSoloSettingsInner.activity as AppActivity).setLoading(false) }
                .subscribe(object : CompletableObserver {
                    override fun onComplete() {
                        (this@FragmentSoloSettingsInner.activity as AppActivity).setLoading(false)
                        // Stats are refreshed after success or failure so the counts reflect
                        // whatever the reset managed to remove.
                        this@FragmentSoloSettingsInner.updateStats()
                    }

                    override fun onError(th: Throwable) {
                        (this@FragmentSoloSettingsInner.activity as AppActivity).setLoading(false)
                        ApiError(th).forOnline(false).handleAndShowDialog(this@FragmentSoloSettingsInner.parentFragment as FragmentSoloSettings)
                        this@FragmentSoloSettingsInner.updateStats()
                    }

                    override fun onSubscribe(disposable: Disposable) {
                        // Tracked before the loading indicator is shown so onDestroyView can
                        // dispose the reset even while it is still running.
                        this@FragmentSoloSettingsInner.track(disposable)
                        (this@FragmentSoloSettingsInner.activity as AppActivity).setLoading(true)
                    }
                })
            return
        }
        AlertDialog.Builder(requireContext()).setTitle(R.string.clear_all_downloads_title)
            .setMessage(R.string.clear_all_downloads_msg).setPositiveButton(android.R.string.ok) { _: DialogInterface, _: Int ->
                this@FragmentSoloSettingsInner.clearAllDownloads(true)
            }.setNegativeButton(android.R.string.cancel, null as DialogInterface.OnClickListener?).show()
    }

    private fun logout() {
        AlertDialog.Builder(requireContext()).setMessage(R.string.solo_logout_message)
            .setTitle(R.string.log_out_q).setPositiveButton(R.string.log_out) { _: DialogInterface, _: Int ->
                MainScope().launch { MyApp.getInstance(
                    requireContext()
                ).stopAndClearFromFragment(
                    this@FragmentSoloSettingsInner
                ) }
            }.setNegativeButton(android.R.string.cancel, null as DialogInterface.OnClickListener?)
            .show()
    }

    private fun switchAccount() {
        ApiClient.getApiForFragment(this).loadProfiles().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnDispose { (this@FragmentSoloSettingsInner.activity as AppActivity).setLoading(false) }
            .subscribe(object : SingleObserver<ProfilesForLoginResponse> {
                override fun onError(th: Throwable) {
                    (this@FragmentSoloSettingsInner.activity as AppActivity).setLoading(false)
                    ApiError(th).handleAndShowDialog(this@FragmentSoloSettingsInner.parentFragment as FragmentSoloSettings)
                }

                override fun onSubscribe(disposable: Disposable) {
                    this@FragmentSoloSettingsInner.track(disposable)
                    (this@FragmentSoloSettingsInner.activity as AppActivity).setLoading(true)
                }

                override fun onSuccess(profilesForLoginResponse: ProfilesForLoginResponse) {
                    (this@FragmentSoloSettingsInner.activity as AppActivity).setLoading(false)
                    (this@FragmentSoloSettingsInner.parentFragment as FragmentSoloSettings).navigateTo(
                        FragmentSelectProfile.newInstanceWithToken(
                            profilesForLoginResponse, MyApp.getInstance(
                                this@FragmentSoloSettingsInner.requireContext()).appState.token.get()
                        ))
                }
            })
    }

    private fun updateDownloads(confirmed: Boolean) {
        // An update is started only when none is in progress.
        if (!DownloadUpdates.updatesInProgress().value!!) {
            DownloadUpdates.startUpdate(requireContext())
        }
    }

    private fun updateOfflineSummary() {
        val findPreference = this.findPreference<Preference>("offline")
        if (NetworkUtils.NetworkState.isConnected()) {
            findPreference?.title = this.getString(R.string.online)
        } else {
            findPreference?.title = this.getString(R.string.offline)
        }
        // The summary always shows the remaining offline days, whether the device is online or
        // offline.
        findPreference?.summary = PlaceholderTemplate(requireContext(), R.string.you_have_x_offline_days_remaining)
            .addPlaceholder("X", OfflinePolicy.instance.count().toString()).render()
    }

    private fun cancelPendingDownloads(confirmed: Boolean) {
        if (confirmed) {
            MyApp.getInstance(requireContext()).createPurgeCompletable().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose { (this@FragmentSoloSettingsInner.activity as AppActivity).setLoading(false) }
                .subscribe(object : CompletableObserver {
                    override fun onComplete() {
                        (this@FragmentSoloSettingsInner.activity as AppActivity).setLoading(false)
                        this@FragmentSoloSettingsInner.updateStats()
                    }

                    override fun onError(th: Throwable) {
                        (this@FragmentSoloSettingsInner.activity as AppActivity).setLoading(false)
                        ApiError(th).forOnline(false).handleAndShowDialog(this@FragmentSoloSettingsInner.parentFragment as FragmentSoloSettings)
                        this@FragmentSoloSettingsInner.updateStats()
                    }

                    override fun onSubscribe(disposable: Disposable) {
                        this@FragmentSoloSettingsInner.track(disposable)
                        (this@FragmentSoloSettingsInner.activity as AppActivity).setLoading(true)
                    }
                })
            return
        }
        AlertDialog.Builder(requireContext()).setTitle(R.string.cancel_pending_downloads_title)
            .setMessage(R.string.cancel_pending_downloads_msg).setPositiveButton(android.R.string.ok) { _: DialogInterface, _: Int ->
                this@FragmentSoloSettingsInner.cancelPendingDownloads(true)
            }.setNegativeButton(android.R.string.cancel, null as DialogInterface.OnClickListener?).show()
    }

    /**
     * Falls back from the account name to the current profile's name, then to an empty string.
     */
    fun updateAccountSummaries() {
        val findPreference = this.findPreference<Preference>("logout")
        val findPreference2 = this.findPreference<Preference>("switch_account")
        val appState = MyApp.getInstance(requireContext()).appState
        var accountName = appState.loginEmail.get()
        if (accountName == null) {
            accountName = (appState.profile.get() as TfsProfile?)?.name ?: ""
        }
        findPreference?.summary = PlaceholderTemplate(requireContext(), R.string.logged_in_as_x).addPlaceholder(
            "X", accountName
        ).render()
        // The switch_account preference may be absent from the loaded XML, in which case only the
        // logout summary is set.
        if (findPreference2 != null) {
            val addPlaceholder = PlaceholderTemplate(requireContext(), R.string.current_profile_x).addPlaceholder(
                "X", (appState.profile.get() as TfsProfile?)?.name ?: ""
            )
            findPreference2.summary = addPlaceholder.render()
        }
    }

    fun updateStats() {
        val findPreference = this.findPreference<Preference>("stats")
        val findPreference2 = this.findPreference<Preference>("spaceleft")
        val findPreference3 = this.findPreference<Preference>("version")
        if (findPreference3 != null) {
            findPreference3.summary = AppVersion.VERSION.toString() + "\n\n\n\n\n"
        }
        // The blank summaries are set only on the first call, so the five-second refreshes keep
        // the previous counts visible while the queries run instead of blanking them.
        if (!this.placeholdersSet) {
            if (findPreference != null) {
                // Four lines, matching the artists, albums, songs and playlists lines of the final
                // stats summary.
                findPreference.summary = " \n\n\n"
            }
            if (findPreference2 != null) {
                findPreference2.summary = " "
            }
            this.placeholdersSet = true
        }
        // Queries run on the IO dispatcher; the summaries are written back on Main.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                val appState = MyApp.getInstance(requireContext()).appState
                val tfsProfile = appState.profile.get() as TfsProfile?
                val j = tfsProfile?.id ?: -1L
                val database = DbMain.instance.database
                val counts = Counts()
                val queryBuilder = QueryBuilder().select("count(_id)").from("tiles")
                    .where("profile_id = ?", j).where("type = ?", "artist")
                counts.artists = queryBuilder.queryInt(database)
                val queryBuilder2 =
                    QueryBuilder().select("count(DISTINCT id)").from("tiles").where("profile_id = ?", j).where(
                        "type = ?", "content"
                    ).where("download_status = ?", "complete")
                // In builds that are neither music-only nor solo, songs are limited to music so
                // podcasts can be listed on their own line; otherwise every content type is
                // counted here.
                if (!AppFlags.IS_MUSIC_ONLY && !AppFlags.IS_SOLO) {
                    queryBuilder2.where("content_type = ?", "music")
                }
                counts.downloadedContent = queryBuilder2.queryInt(database)
                counts.podcasts = QueryBuilder().select("count(DISTINCT id)").from("tiles").where("profile_id = ?", j)
                    .where("content_type = ?", "podcast").where("download_status = ?", "complete").where("type = ?", "content")
                    .queryInt(database)
                val queryBuilder3 =
                    QueryBuilder().select("count(DISTINCT id)").from("tiles").where("profile_id = ?", j).where(
                        "type = ?", "content"
                    ).where("download_status != ?", "complete")
                if (!AppFlags.IS_MUSIC_ONLY && !AppFlags.IS_SOLO) {
                    queryBuilder3.where("content_type = ?", "music")
                }
                counts.pendingContent = queryBuilder3.queryInt(database)
                counts.pendingPodcasts = QueryBuilder().select("count(DISTINCT id)").from("tiles").where("profile_id = ?", j)
                    .where("content_type = ?", "podcast").where("download_status != ?", "complete")
                    .where("type = ?", "content").queryInt(database)
                val queryBuilder4 = QueryBuilder().select("count(_id)").from("tiles").where("profile_id = ?", j).where(
                    "type = ?", "collection"
                ).where("download_status = ?", "complete")
                if (!AppFlags.IS_MUSIC_ONLY && !AppFlags.IS_SOLO) {
                    queryBuilder4.where("content_type = ?", "music")
                }
                counts.collections = queryBuilder4.queryInt(database)
                counts.playlists = QueryBuilder().select("count(_id)").from("tiles").where("profile_id = ?", j).where(
                    "type = ?", "playlist"
                ).where("download_status = ?", "complete").queryInt(database)
                // Switch to the Main thread to update the UI
                withContext(Dispatchers.Main) {
                    // Update UI with the data
                    val artists = getString(R.string.artists)
                    val albums = getString(R.string.albums)
                    var songs = getString(R.string.songs)
                    val playlists = getString(R.string.playlists)
                    var podcasts = getString(R.string.podcasts)
                    val inProgress = getString(R.string.in_progress)

                    // With 3 pending items this gives the songs label followed by " (3 " plus the
                    // in-progress label and ")".
                    if (counts.pendingContent > 0) {
                        songs += " (${counts.pendingContent} $inProgress)"
                    }

                    if (counts.pendingPodcasts > 0) {
                        podcasts += " (${counts.pendingPodcasts} $inProgress)"
                    }

                    // The podcast line appears only in builds that also split songs off by
                    // content_type.
                    val str = if (!AppFlags.IS_MUSIC_ONLY && !AppFlags.IS_SOLO) {
                        "\n${counts.podcasts} $podcasts"
                    } else {
                        ""
                    }

                    if (findPreference != null) {
                        findPreference.summary =
                            "${counts.artists} $artists\n" +
                                    "${counts.collections} $albums\n" +
                                    "${counts.downloadedContent} $songs" + str + "\n" +
                                    "${counts.playlists} $playlists"
                    }

                    if (findPreference2 != null) {
                        val addPlaceholder = PlaceholderTemplate(requireContext(), R.string.x_gb_free).addPlaceholder(
                            "X", String.format("%.1f", StorageChecker.freeBytes() / 1_000_000_000f)
                        )

                        findPreference2.summary = addPlaceholder.render()
                    }
                }
            }
        }
    }

    override fun onCreatePreferences(bundle: Bundle?, str: String?) {
        this.setPreferencesFromResource(R.xml.solo_preferences, str)
        lifecycleScope.launch { this@FragmentSoloSettingsInner.updateOfflineSummary() }
        this.updateStats()
        // Refresh the stats every five seconds
        lifecycleScope.launch {
            while (true) {
                delay(DateUtils.SECOND_IN_MILLIS * 5)
                this@FragmentSoloSettingsInner.updateStats()
            }
        }
        this.updateAccountSummaries()
        MyApp.getInstance(requireContext()).appState
    }

    override fun onDestroyView() {
        // Cancels the reset, purge, profile-load and connectivity subscriptions so their callbacks
        // no longer reach this view; a cancelled operation turns loading off in its doOnDispose.
        DisposableUtils.dispose(this.disposables)
        super.onDestroyView()
    }

    /**
     * Every click is reported as handled, including keys not listed here.
     */
    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        when (preference.key) {
            "logout" -> this.logout()
            "switch_account" -> this.switchAccount()
            "clear_all_downloads" -> this.clearAllDownloads(false)
            "ble" -> activity?.startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
            "wifi" -> activity?.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
            "update_downloads" -> this.updateDownloads(false)
            "cancel_pending_downloads" -> this.cancelPendingDownloads(false)
        }
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Keeps the online/offline title in step with connectivity; the subscription is tracked so
        // onDestroyView ends it, and made again with each new view.
        NetworkUtils.NetworkState.observe().observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SimpleObserver<Boolean>() {

                override fun onNext(bool: Boolean) {
                    this@FragmentSoloSettingsInner.updateOfflineSummary()
                }

                override fun onSubscribe(disposable: Disposable) {
                    this@FragmentSoloSettingsInner.track(disposable)
                }
            })
        // Bound to the view lifecycle, so the observer is dropped with the view and re-added when
        // a new view is created.
        DownloadUpdates.updatesInProgress().observe(viewLifecycleOwner) {
            val upd = this.findPreference<Preference>("update_downloads")
            if (it == true) {
                upd?.isEnabled = false
                upd?.setSummary(R.string.updates_in_progress_summary)
                this@FragmentSoloSettingsInner.updating = true
                return@observe
            }
            upd?.isEnabled = true
            upd?.setSummary(R.string.update_downloads_summary)
            if (this@FragmentSoloSettingsInner.updating) {
                Toast.makeText(context, "Updates complete", Toast.LENGTH_SHORT).show()
                this@FragmentSoloSettingsInner.updating = false
            }
        }

    }

    /**
     * Adding to a disposed CompositeDisposable disposes the new item at once, so a fresh container
     * is made after onDestroyView has disposed the old one.
     */
    fun track(disposable: Disposable) {
        if (this.disposables == null || this.disposables!!.isDisposed) {
            this.disposables = CompositeDisposable()
        }
        this.disposables!!.add(disposable)
    }

    /**
     * Holds the query results built on the IO thread; every field defaults to 0.
     */
    inner class Counts {
        var artists: Int = 0
        var collections: Int = 0
        var downloadedContent: Int = 0
        var pendingContent: Int = 0
        var pendingPodcasts: Int = 0
        var playlists: Int = 0
        var podcasts: Int = 0
    }

}
