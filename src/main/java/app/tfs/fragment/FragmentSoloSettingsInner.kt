/*
 * Builds a settings screen from the solo_preferences XML. It shows summaries for the account,
 * downloads, storage and version, and maps taps on preference keys to actions. Destructive actions
 * first show a confirmation dialog whose OK button calls the same method again with confirmed
 * true; that call runs an Rx completable on the io scheduler and handles the result on the main
 * thread. Every Rx subscription goes through track into one shared CompositeDisposable, which
 * onDestroyView disposes. Download counts come from queries on the tiles table, run on the IO
 * dispatcher, and are written to summaries on the main dispatcher; they are refreshed every five
 * seconds.
 */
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
 * Preference keys handled here ("logout", "switch_account", "stats", "spaceleft", "version",
 * "offline", "update_downloads" and others) must match the keys in solo_preferences. A missing key
 * makes findPreference return null, and the code skips that preference.
 */
class FragmentSoloSettingsInner : PreferenceFragmentCompat() {
    /**
     * Stays null until the first track call. It is replaced once disposed, because a disposed
     * CompositeDisposable immediately disposes anything added to it afterwards.
     */
    private var disposables: CompositeDisposable? = null
    /**
     * Makes sure the blank stats and space summaries are written only on the first updateStats
     * call. Later five-second refreshes keep the previous numbers visible while new counts load.
     */
    private var placeholdersSet = false
    /**
     * Set while the update-downloads LiveData reports true. The "Updates complete" toast then
     * shows only on a true-to-false change, not when the observer first receives false.
     */
    private var updating = false

    /**
     * Called with false from the preference tap, which only shows the dialog. The dialog's OK
     * button calls it again with true, which runs the reset.
     */
    private fun clearAllDownloads(confirmed: Boolean) {
        if (confirmed) {
            // The reset completable runs on the io scheduler and is observed on the main thread,
            // because the callbacks touch the activity's loading state and the preference
            // summaries.
            MyApp.getInstance(requireContext()).createResetCompletable().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose { (this@FragmentSoloSettingsInner.activity as AppActivity).setLoading(false) }
                .subscribe(object : CompletableObserver {
                    // Refreshes the counts right away so the summaries show the cleared downloads
                    // without waiting for the next five-second tick.
                    override fun onComplete() {
                        (this@FragmentSoloSettingsInner.activity as AppActivity).setLoading(false)
                        this@FragmentSoloSettingsInner.updateStats()
                    }

                    // The error is shown on the parent settings fragment through ApiError with
                    // forOnline(false). Stats are refreshed on failure too, so the screen matches
                    // the database.
                    override fun onError(error: Throwable) {
                        (this@FragmentSoloSettingsInner.activity as AppActivity).setLoading(false)
                        ApiError(error).forOnline(false).handleAndShowDialog(this@FragmentSoloSettingsInner.parentFragment as FragmentSoloSettings)
                        this@FragmentSoloSettingsInner.updateStats()
                    }

                    // Runs before any work starts. Tracking the disposable lets onDestroyView
                    // cancel the reset; that cancellation triggers doOnDispose above, which turns
                    // the loading indicator off.
                    override fun onSubscribe(disposable: Disposable) {
                        this@FragmentSoloSettingsInner.track(disposable)
                        (this@FragmentSoloSettingsInner.activity as AppActivity).setLoading(true)
                    }
                })
            // Returning here keeps the confirmed path from showing the dialog again.
            return
        }
        // Unconfirmed path: the OK button re-enters with true, and Cancel has no listener, so it
        // only closes the dialog.
        AlertDialog.Builder(requireContext()).setTitle(R.string.clear_all_downloads_title)
            .setMessage(R.string.clear_all_downloads_msg).setPositiveButton(android.R.string.ok) { _: DialogInterface, _: Int ->
                this@FragmentSoloSettingsInner.clearAllDownloads(true)
            }.setNegativeButton(android.R.string.cancel, null as DialogInterface.OnClickListener?).show()
    }

    /**
     * Logout runs only after confirmation. The work is launched in a new MainScope, not
     * lifecycleScope, so the coroutine is not cancelled when this fragment is destroyed during
     * logout.
     */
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

    /**
     * Loads the profile list on io. On success it navigates the parent settings fragment to
     * profile selection, passing the response and the token currently held in app state.
     */
    private fun switchAccount() {
        ApiClient.getApiForFragment(this).loadProfiles().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnDispose { (this@FragmentSoloSettingsInner.activity as AppActivity).setLoading(false) }
            .subscribe(object : SingleObserver<ProfilesForLoginResponse> {
                // Load failures are shown through ApiError on the parent fragment, with loading
                // turned off first.
                override fun onError(error: Throwable) {
                    (this@FragmentSoloSettingsInner.activity as AppActivity).setLoading(false)
                    ApiError(error).handleAndShowDialog(this@FragmentSoloSettingsInner.parentFragment as FragmentSoloSettings)
                }

                // Tracked like the completables, so leaving the view disposes the request and
                // doOnDispose clears the loading indicator.
                override fun onSubscribe(disposable: Disposable) {
                    this@FragmentSoloSettingsInner.track(disposable)
                    (this@FragmentSoloSettingsInner.activity as AppActivity).setLoading(true)
                }

                // The token is read when the response arrives, so a token changed during the
                // request is the one passed on.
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

    /**
     * The LiveData value must already be set, because of the !! check. An update starts only when
     * it reads false, so taps during a running update do nothing.
     */
    private fun updateDownloads(confirmed: Boolean) {
        if (!DownloadUpdates.updatesInProgress().value!!) {
            DownloadUpdates.startUpdate(requireContext())
        }
    }

    /**
     * The title follows current connectivity. The summary places the offline-days count from
     * OfflinePolicy into the X placeholder; a count of 3 renders the template with "3" for X.
     */
    private fun updateOfflineSummary() {
        val offlinePreference = this.findPreference<Preference>("offline")
        if (NetworkUtils.NetworkState.isConnected()) {
            offlinePreference?.title = this.getString(R.string.online)
        } else {
            offlinePreference?.title = this.getString(R.string.offline)
        }
        offlinePreference?.summary = PlaceholderTemplate(requireContext(), R.string.you_have_x_offline_days_remaining)
            .addPlaceholder("X", OfflinePolicy.instance.count().toString()).render()
    }

    /**
     * Same confirm-then-run flow as clearAllDownloads, but it subscribes to the purge completable
     * instead of the reset.
     */
    private fun cancelPendingDownloads(confirmed: Boolean) {
        if (confirmed) {
            // Subscribed on io and observed on main, for the same reason as the reset.
            MyApp.getInstance(requireContext()).createPurgeCompletable().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose { (this@FragmentSoloSettingsInner.activity as AppActivity).setLoading(false) }
                .subscribe(object : CompletableObserver {
                    // Counts are refreshed at once so cancelled pending items leave the "in
                    // progress" figures.
                    override fun onComplete() {
                        (this@FragmentSoloSettingsInner.activity as AppActivity).setLoading(false)
                        this@FragmentSoloSettingsInner.updateStats()
                    }

                    // Errors are shown as in the reset flow, and stats are still refreshed.
                    override fun onError(error: Throwable) {
                        (this@FragmentSoloSettingsInner.activity as AppActivity).setLoading(false)
                        ApiError(error).forOnline(false).handleAndShowDialog(this@FragmentSoloSettingsInner.parentFragment as FragmentSoloSettings)
                        this@FragmentSoloSettingsInner.updateStats()
                    }

                    // Tracked so onDestroyView can cancel the purge, which also turns loading off
                    // through doOnDispose.
                    override fun onSubscribe(disposable: Disposable) {
                        this@FragmentSoloSettingsInner.track(disposable)
                        (this@FragmentSoloSettingsInner.activity as AppActivity).setLoading(true)
                    }
                })
            // Stops the confirmed path from falling through to the dialog.
            return
        }
        // The OK button re-enters with true; Cancel only closes the dialog.
        AlertDialog.Builder(requireContext()).setTitle(R.string.cancel_pending_downloads_title)
            .setMessage(R.string.cancel_pending_downloads_msg).setPositiveButton(android.R.string.ok) { _: DialogInterface, _: Int ->
                this@FragmentSoloSettingsInner.cancelPendingDownloads(true)
            }.setNegativeButton(android.R.string.cancel, null as DialogInterface.OnClickListener?).show()
    }

    /**
     * Public so other code can refresh the account lines. It reads app state on each call and
     * writes nothing when a preference is missing.
     */
    fun updateAccountSummaries() {
        val logoutPreference = this.findPreference<Preference>("logout")
        val switchAccountPreference = this.findPreference<Preference>("switch_account")
        val appState = MyApp.getInstance(requireContext()).appState
        var accountName = appState.loginEmail.get()
        // The login email wins. Without one, the profile name is used; with neither, the summary
        // renders with an empty string for X.
        if (accountName == null) {
            accountName = appState.profile.get()?.name ?: ""
        }
        logoutPreference?.summary = PlaceholderTemplate(requireContext(), R.string.logged_in_as_x).addPlaceholder(
            "X", accountName
        ).render()
        // The current-profile line always uses the profile name, even when the logout line shows
        // an email.
        if (switchAccountPreference != null) {
            val profileTemplate = PlaceholderTemplate(requireContext(), R.string.current_profile_x).addPlaceholder(
                "X", appState.profile.get()?.name ?: ""
            )
            switchAccountPreference.summary = profileTemplate.render()
        }
    }

    /**
     * Called from onCreatePreferences, every five seconds, and after reset or purge. Each call
     * launches its own coroutine, so calls close together can run their queries at the same time.
     */
    fun updateStats() {
        val statsPreference = this.findPreference<Preference>("stats")
        val spaceLeftPreference = this.findPreference<Preference>("spaceleft")
        val versionPreference = this.findPreference<Preference>("version")
        if (versionPreference != null) {
            // The version summary is rewritten on every call, padded with trailing newlines.
            versionPreference.summary = AppVersion.VERSION.toString() + "\n\n\n\n\n"
        }
        // Blank summaries reserve lines for stats and free space only until real values have been
        // written once.
        if (!this.placeholdersSet) {
            if (statsPreference != null) {
                statsPreference.summary = " \n\n\n"
            }
            if (spaceLeftPreference != null) {
                spaceLeftPreference.summary = " "
            }
            this.placeholdersSet = true
        }
        // The queries run on Dispatchers.IO. The coroutine belongs to lifecycleScope, so it is
        // cancelled when the fragment is destroyed.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                val appState = MyApp.getInstance(requireContext()).appState
                val tfsProfile = appState.profile.get()
                // With no profile, -1 is used as the id, and every count matches rows with
                // profile_id -1.
                val profileId = tfsProfile?.id ?: -1L
                val database = DbMain.instance.database
                val counts = Counts()
                // Artists are counted as rows whose type is "artist", with no download-status
                // filter.
                val artistQuery = QueryBuilder().select("count(_id)").from("tiles")
                    .where("profile_id = ?", profileId).where("type = ?", "artist")
                counts.artists = artistQuery.queryInt(database)
                // Content is counted by DISTINCT id, so several tile rows sharing one id count
                // once.
                val downloadedQuery =
                    QueryBuilder().select("count(DISTINCT id)").from("tiles").where("profile_id = ?", profileId).where(
                        "type = ?", "content"
                    ).where("download_status = ?", "complete")
                // The music-only filter is added only when neither flag is set. In music-only or
                // solo builds the downloaded count covers every content_type, podcasts included.
                if (!AppFlags.IS_MUSIC_ONLY && !AppFlags.IS_SOLO) {
                    downloadedQuery.where("content_type = ?", "music")
                }
                counts.downloadedContent = downloadedQuery.queryInt(database)
                // Podcasts are counted the same way as content, but limited to content_type
                // "podcast".
                counts.podcasts = QueryBuilder().select("count(DISTINCT id)").from("tiles").where("profile_id = ?", profileId)
                    .where("content_type = ?", "podcast").where("download_status = ?", "complete").where("type = ?", "content")
                    .queryInt(database)
                // Pending means any download_status other than "complete", so items of any
                // non-complete status are counted here.
                val pendingQuery =
                    QueryBuilder().select("count(DISTINCT id)").from("tiles").where("profile_id = ?", profileId).where(
                        "type = ?", "content"
                    ).where("download_status != ?", "complete")
                if (!AppFlags.IS_MUSIC_ONLY && !AppFlags.IS_SOLO) {
                    pendingQuery.where("content_type = ?", "music")
                }
                counts.pendingContent = pendingQuery.queryInt(database)
                counts.pendingPodcasts = QueryBuilder().select("count(DISTINCT id)").from("tiles").where("profile_id = ?", profileId)
                    .where("content_type = ?", "podcast").where("download_status != ?", "complete")
                    .where("type = ?", "content").queryInt(database)
                // Albums are tiles of type "collection", counted per row with _id, not by distinct
                // id.
                val collectionQuery = QueryBuilder().select("count(_id)").from("tiles").where("profile_id = ?", profileId).where(
                    "type = ?", "collection"
                ).where("download_status = ?", "complete")
                if (!AppFlags.IS_MUSIC_ONLY && !AppFlags.IS_SOLO) {
                    collectionQuery.where("content_type = ?", "music")
                }
                counts.collections = collectionQuery.queryInt(database)
                // Playlists never get the content_type filter, whatever the flags.
                counts.playlists = QueryBuilder().select("count(_id)").from("tiles").where("profile_id = ?", profileId).where(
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

                    // Pending counts are added to the label text. For example, pendingContent 2
                    // turns the songs label into the label followed by " (2 " plus the in-progress
                    // string and ")".
                    if (counts.pendingContent > 0) {
                        songs += " (${counts.pendingContent} $inProgress)"
                    }

                    if (counts.pendingPodcasts > 0) {
                        podcasts += " (${counts.pendingPodcasts} $inProgress)"
                    }

                    // The podcast line appears only when neither flag is set, which matches the
                    // builds where songs were limited to music.
                    val podcastLine = if (!AppFlags.IS_MUSIC_ONLY && !AppFlags.IS_SOLO) {
                        "\n${counts.podcasts} $podcasts"
                    } else {
                        ""
                    }

                    // The result is one summary of four or five lines, for example "5 artists", "3
                    // albums", "40 songs", "12 playlists".
                    if (statsPreference != null) {
                        statsPreference.summary =
                            "${counts.artists} $artists\n" +
                                    "${counts.collections} $albums\n" +
                                    "${counts.downloadedContent} $songs" + podcastLine + "\n" +
                                    "${counts.playlists} $playlists"
                    }

                    if (spaceLeftPreference != null) {
                        // Free bytes are divided by 1e9, which gives decimal gigabytes:
                        // 12,345,678,901 bytes becomes "12.3". String.format uses the default
                        // locale, so the separator may be a comma.
                        val spaceTemplate = PlaceholderTemplate(requireContext(), R.string.x_gb_free).addPlaceholder(
                            "X", String.format("%.1f", StorageChecker.freeBytes() / 1_000_000_000f)
                        )

                        spaceLeftPreference.summary = spaceTemplate.render()
                    }
                }
            }
        }
    }

    /**
     * The XML must be loaded first, because every later step looks up preferences by key.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        this.setPreferencesFromResource(R.xml.solo_preferences, rootKey)
        // Sets the online/offline title once at creation; the connectivity subscription in
        // onViewCreated keeps it current afterwards.
        lifecycleScope.launch { this@FragmentSoloSettingsInner.updateOfflineSummary() }
        this.updateStats()
        // Refresh the stats every five seconds
        lifecycleScope.launch {
            // The loop ends only when lifecycleScope is cancelled. Each pass starts a fresh
            // updateStats coroutine five seconds after the previous start.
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
     * Returns true for every key, including ones not listed, so each tap counts as handled here.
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

    /**
     * Runs for each new view, so both observers are attached again after the view is recreated.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Keeps the online/offline title in step with connectivity; the subscription is tracked so
        // onDestroyView ends it, and made again with each new view.
        NetworkUtils.NetworkState.observe().observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SimpleObserver<Boolean>() {

                override fun onNext(online: Boolean) {
                    this@FragmentSoloSettingsInner.updateOfflineSummary()
                }

                override fun onSubscribe(disposable: Disposable) {
                    this@FragmentSoloSettingsInner.track(disposable)
                }
            })
        // Observing with viewLifecycleOwner removes this observer when the view is destroyed.
        DownloadUpdates.updatesInProgress().observe(viewLifecycleOwner) {
            val updatePreference = this.findPreference<Preference>("update_downloads")
            // A null value falls through to the not-in-progress branch, because only true disables
            // the preference.
            if (it == true) {
                updatePreference?.isEnabled = false
                updatePreference?.setSummary(R.string.updates_in_progress_summary)
                this@FragmentSoloSettingsInner.updating = true
                return@observe
            }
            updatePreference?.isEnabled = true
            updatePreference?.setSummary(R.string.update_downloads_summary)
            if (this@FragmentSoloSettingsInner.updating) {
                Toast.makeText(context, "Updates complete", Toast.LENGTH_SHORT).show()
                this@FragmentSoloSettingsInner.updating = false
            }
        }

    }

    /**
     * Every Rx subscription in this fragment passes through here. After onDestroyView disposes the
     * set, the next call starts a new one, so subscriptions from a recreated view are still
     * tracked.
     */
    fun track(disposable: Disposable) {
        if (this.disposables == null || this.disposables!!.isDisposed) {
            this.disposables = CompositeDisposable()
        }
        this.disposables!!.add(disposable)
    }

    /**
     * Mutable holder that is filled on the IO dispatcher and then read on the main dispatcher
     * inside the same coroutine. Every field starts at 0, so a query that is never run leaves its
     * count at 0.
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
