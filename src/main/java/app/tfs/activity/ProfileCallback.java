/*
 * Receives the profile fetched by the offline-too-long screen's sync button and reports back to
 * that activity. Subscribing registers the disposable with the activity and turns its loader on;
 * success or failure turns it off. A success stores the profile's offline-day limit, and a failure
 * is logged and shown as an API error dialog.
 */
package app.tfs.activity;

import util.Logger;

import app.tfs.menu.OfflinePolicy;
import app.tfs.model.TfsProfile;
import app.tfs.web.error.ApiError;

import io.reactivex.rxjava3.core.SingleObserver;

import io.reactivex.rxjava3.disposables.Disposable;

class ProfileCallback implements SingleObserver<TfsProfile> {

    final ActivityOfflineTooLong activity;

    ProfileCallback(ActivityOfflineTooLong activity) {

        this.activity = activity;
    }

    public void handleProfile(TfsProfile profile) {

        activity.setLoading(false);

        // Only a positive limit is stored; null or zero leaves the current policy unchanged.
        if (profile.max_offline_days != null && profile.max_offline_days > 0)

            OfflinePolicy.instance.setMaxOfflineDays(activity, profile.max_offline_days);
    }

    @Override
    public void onError(Throwable e) {

        activity.setLoading(false);

        Logger.error("ActivityOfflineTooLong", e);
        new ApiError(e).handleAndShowDialog(activity);
    }

    @Override
    public void onSubscribe(Disposable d) {

        activity.addDisposable(d);
        activity.setLoading(true);
    }

    @Override
    public void onSuccess(TfsProfile value) {

        handleProfile(value);
    }
}
