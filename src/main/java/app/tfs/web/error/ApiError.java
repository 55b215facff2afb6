/*
 * Turns a throwable from a network call into a user-facing message and a handling action. The
 * constructor unwraps RuntimeException causes first. For a Retrofit HttpException it records the
 * status and reads the error body, parsing it as ApiErrorFormat or else wrapping any non-empty
 * JSON object as its errors. Unknown-host and timeout errors are flagged as offline. The chained
 * setters forOnline and fromLogin must be called before getErrorString or the handle methods,
 * which choose the text from these fields and can end the session on a 401.
 */
package app.tfs.web.error;

import util.ParameterizedTypes;
import util.Logger;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.tfs.MyApp;
import app.tfs.R;
import app.tfs.api.GsonProvider;
import app.tfs.menu.NetworkUtils.NetworkState;

import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

@Keep
public class ApiError {
    // --------------------- Utils & Consts -----------------------
    public static final int ERROR_RES_EMPTY = -1;
    private static final String TAG = "ApiError";
    public static final int ERROR_RES_OFFLINE =
            -2; // pair with isOfflineError == true and then ApiError.getErrorString will update errorRes

    /**
     * A value other than ERROR_RES_EMPTY takes priority over message in getErrorString, and
     * ERROR_RES_OFFLINE is replaced there by a concrete string resource.
     */
    private int errorRes = ERROR_RES_EMPTY;

    // ------------------------ Http Error ------------------------
    private int http_status = -1;  //default as unknown
    private String http_message;

    /**
     * Filled from the error body at construction, then overwritten by getErrorString whenever a
     * resource or a fallback applies.
     */
    private String message;
    private String debugInfo;

    private boolean forOnline = true;  // used for check online connection when check if offline error
    private boolean fromLogin = false; // used for check expired error
    public boolean isOfflineError = false;

    public ApiError(@Nullable Throwable throwable) {

        // A null throwable matches none of the branches below and leaves every default in place.
        throwable = getRootException(throwable);

        try {
            if (throwable instanceof HttpException) {
                HttpException exception = (HttpException) throwable;

                http_status = exception.code();
                http_message = exception.message();

                // try-with-resources closes the body once it has been read. The body is null when
                // the exception carries no response or the response has no error body.
                try (ResponseBody error =
                        (exception.response() == null ? null : exception.response().errorBody())) {
                    if (error != null) {
                        // important, make sure all HTTP Error can go throw this code

                        String errStr = error.string(); // can read once only, IO, very slow
                        // 1st, does accept error format?
                        try {
                            ApiErrorFormat errJson =
                                    (ApiErrorFormat)
                                            ParameterizedTypes.fromJson(
                                                    GsonProvider.getGson(),
                                                    ApiErrorFormat.class,
                                                    errStr);
                            // Falls back when the body parsed to null or to an object with none of
                            // the three known fields, for example {"email":["taken"]}.
                            if (errJson == null
                                    || (errJson.error == null
                                            && errJson.errors == null
                                            && errJson.message == null)) {
                                // 2nd, dose not accept {error, errors, message} format? try accept
                                // JsonObject
                                try {
                                    JsonObject jo =
                                            (JsonObject)
                                                    ParameterizedTypes.fromJson(
                                                            GsonProvider.getGson(),
                                                            JsonObject.class,
                                                            errStr);
                                    // Putting the whole object in errors lets getErrorMessage
                                    // collect its array values; for example, {"email":["taken"]}
                                    // with status 422 yields the message "taken".
                                    if (jo != null && jo.size() > 0) {
                                        errJson = new ApiErrorFormat();
                                        errJson.errors = jo;
                                    }
                                } catch (Exception e) {
                                    Logger.error(TAG, e);
                                }
                            }
                            if (errJson != null) {
                                // getErrorMessage returns null for status 500, which leaves
                                // message empty so that getErrorString falls back to a string
                                // resource.
                                message = errJson.getErrorMessage(http_status);
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, e);
                        }
                    }
                }
            } else if (throwable instanceof UnknownHostException) {
                // Unknown host and timeout are both treated as offline, and getErrorString later
                // picks which offline text to show.
                isOfflineError = true;
                errorRes = ERROR_RES_OFFLINE;
            } else if (throwable instanceof SocketTimeoutException) {
                isOfflineError = true;
                errorRes = ERROR_RES_OFFLINE;
            }
        } catch (Exception e) {
            // Any failure is logged, and the fields set before it stay as they were, so the object
            // is still usable.
            Logger.error(TAG, e);
        }
    }

    private Throwable getRootException(Throwable throwable) {
        // Recurses only through RuntimeException causes. For example,
        // RuntimeException(HttpException) yields the HttpException, while a checked exception or a
        // RuntimeException without a cause stops the walk.
        if (throwable instanceof RuntimeException && throwable.getCause() != null) {
            return getRootException(throwable.getCause());
        }
        return throwable;
    }

    /**
     * Defaults to true. When false, getErrorString skips the live connectivity check and falls
     * straight to the unknown-error text.
     */
    public ApiError forOnline(boolean forOnline) {
        this.forOnline = forOnline;
        return this;
    }

    /**
     * When true, a 401 is shown as a normal dialog instead of ending the session, and the offline
     * text is always the not-logged-in variant.
     */
    public ApiError fromLogin(boolean fromLogin) {
        this.fromLogin = fromLogin;
        return this;
    }

    private int getDefaultErrorResForOffline(Context context) {
        try {
            // only a signed-in user outside the login flow gets the plain offline message
            if (!fromLogin
                    && MyApp.getInstance(context).getAppState().profile.get() != null) {
                return R.string.no_internet_connection_found;
            }
        } catch (Exception e) {
            // A failure while reading app state is logged and falls through to the not-logged-in
            // text.
            Logger.error(TAG, e);
        }
        return R.string.no_internet_connection_found_not_logged_in;
    }

    public String getErrorString(Context context) {
        if (errorRes != ERROR_RES_EMPTY) {

            // The resolved resource is written back into errorRes, so later calls reuse the first
            // answer even if the login state has changed since.
            if (errorRes == ERROR_RES_OFFLINE) {
                // default error connection res
                errorRes = getDefaultErrorResForOffline(context);
            }

            message = context.getString(errorRes);
        } else if (TextUtils.isEmpty(message)) {
            if (forOnline && !NetworkState.INSTANCE.isConnected()) {
                // default error connection res
                message = context.getString(getDefaultErrorResForOffline(context));
            } else {
                message = context.getString(R.string.unknown_error);
            }
        }
        // The chosen text is also kept in message, so getMessage returns it after this call.
        return message;
    }

    public int getHttpStatus() {
        return http_status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns null if the fragment is null or is not attached to an activity; otherwise it follows
     * the activity overload.
     */
    public AlertDialog handleAndShowDialog(@Nullable Fragment fragment) {
        if (fragment == null) {
            return null;
        }
        FragmentActivity activity = fragment.getActivity();
        return activity != null ? handleAndShowDialog(activity) : null;
    }

    /** handle error at background thread */
    public void handleInBackground(MyApp application) {
        // Follows the same session-expiry rule as the dialog path, but passes no activity to
        // stopAndClear.
        if (!fromLogin && http_status == HttpURLConnection.HTTP_UNAUTHORIZED) {
            application.stopAndClear(null, application.getString(R.string.session_expired));
        }
    }

    public AlertDialog handleAndShowDialog(@Nullable FragmentActivity activity) {
        if (activity == null) {
            return null;
        }
        // A 401 outside the login flow ends the session instead of showing a dialog, and null is
        // returned.
        if (!fromLogin && http_status == HttpURLConnection.HTTP_UNAUTHORIZED) {
            MyApp.getInstance(activity)
                    .stopAndClear(activity, activity.getString(R.string.session_expired));
            return null;
        }
        // The dialog has one OK button that only dismisses it, and the dialog is shown before it
        // is returned.
        AlertDialog dialog =
                new AlertDialog.Builder(activity)
                        .setMessage(getErrorString(activity))
                        .setPositiveButton(android.R.string.ok, null)
                        .create();
        dialog.show();
        return dialog;
    }
}
