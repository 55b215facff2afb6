/*
 * Lets a user enter the four-digit PIN for a chosen profile and logs in as soon as four characters
 * are typed. newInstance packs the profile list, credentials, token and selected profile id into
 * the arguments and also sets the fields. After recreation, onViewCreated rebuilds the fields from
 * the arguments. attemptLogin picks token or email/password login, runs it on the IO scheduler and
 * hands the response to SessionActivity. The loading flag lives in EnterPinViewModel and is
 * mirrored onto the host activity's progress indicator.
 */
package app.tfs.ui;

import util.AppSettingsProvider;
import util.FilterUtils;
import util.ListUtils;
import util.Logger;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.tfs.api.ApiClient;
import app.tfs.api.GsonProvider;

import app.tfs.AppResources.Drawable;
import app.tfs.AppResources.Strings;
import app.tfs.activity.SessionActivity;
import app.tfs.model.TfsPhoto;
import app.tfs.model.TfsProfile;
import app.tfs.web.error.ApiError;
import app.tfs.web.responses.LoginResponse;
import app.tfs.web.responses.ProfilesForLoginResponse;

import com.bumptech.glide.Glide;

import io.reactivex.rxjava3.core.SingleObserver;

import io.reactivex.rxjava3.disposables.Disposable;

import app.tfs.menu.AppUtil;

import databinding.FragmentEnterPinBinding;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

public class EnterPinFragment extends ToolbarBaseFragment {
    private FragmentEnterPinBinding binding;
    private EnterPinViewModel viewModel;
    private ProfilesForLoginResponse profilesResponse;
    /**
     * Id of the profile the PIN is for; it selects the profile image and is sent with each login.
     */
    private Long selectedProfile;

    /**
     * Picks the selected profile out of the login profile list by id.
     */
    private boolean matchesProfile(TfsProfile p) {
        return ListUtils.areEqual(p.id, this.selectedProfile);
    }

    /**
     * Forwards the loading flag only when the host is a SessionActivity; other hosts show no
     * progress.
     */
    private void setLoading(Boolean loading) {
        FragmentActivity activity = this.getActivity();
        if (activity instanceof SessionActivity) {
            ((SessionActivity) activity).setLoading(loading);
        }

    }

    /**
     * The fields are set as well, so the first onViewCreated skips parsing the JSON.
     */
    public static EnterPinFragment newInstance(ProfilesForLoginResponse response, String email, String password, String token, Long selectedProfile) {
        EnterPinFragment result = (EnterPinFragment) (new EnterPinFragment()).argsBuilder().putString("profilesForLoginResponse", GsonProvider.getGson().toJson(response)).putString("email", email).putString("password", password).putString("token", token).putLong("selectedProfile", selectedProfile).build();
        result.profilesResponse = response;
        result.selectedProfile = selectedProfile;
        return result;
    }

    /**
     * Clears focus from the PIN input first, and reads the arguments fresh on each call. Loading
     * is set true on subscribe and false on success or error. On success, the response and email
     * go to SessionActivity.completeLogin when the host is one.
     */
    private void attemptLogin(String pin) {
        this.binding.pinInput.clearFocus();
        String email = (String) ListUtils.getArgument(this.getArguments(), "email");
        String password = (String) ListUtils.getArgument(this.getArguments(), "password");
        String token = (String) ListUtils.getArgument(this.getArguments(), "token");
        SingleObserver observer = new SingleObserver() {

            @Override
            public void onSubscribe(Disposable d) {
                EnterPinFragment.this.viewModel.loading.setValue(true);
            }

            public void onLoginResponse(LoginResponse response) {
                EnterPinFragment.this.viewModel.loading.setValue(false);
                FragmentActivity activity = EnterPinFragment.this.getActivity();
                if (activity instanceof SessionActivity) {
                    ((SessionActivity) activity).completeLogin(response, email);
                }

            }

            @Override
            public void onError(Throwable e) {
                EnterPinFragment.this.viewModel.loading.setValue(false);
                Logger.error("FragmentEnterPin", e);
                (new ApiError(e)).fromLogin(true).handleAndShowDialog(EnterPinFragment.this.getHostActivity());
            }

            @Override
            public void onSuccess(Object result) {
                onLoginResponse((LoginResponse) result);
            }
        };
        // Without email and password the stored token is used to log in
        if (TextUtils.isEmpty(email) && TextUtils.isEmpty(password) && !TextUtils.isEmpty(token)) {
            ApiClient.getApiForFragment(this).loginWithToken(this.selectedProfile, pin).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        } else {
            ApiClient.getApiForFragment(this).login(email, password, this.selectedProfile, pin).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        }

    }

    @Override
    public String getTitle(Context context) {
        return context.getString(Strings.log_in);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The ViewModel is scoped to this fragment, so the loading flag survives configuration
        // changes.
        this.viewModel = (new ViewModelProvider(this)).get(EnterPinFragment.EnterPinViewModel.class);
        this.binding = FragmentEnterPinBinding.inflate(inflater, container, false);
        return this.binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.binding = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after ToolbarBaseFragment.onStart hides the keyboard, so the PIN input ends up with
        // the keyboard shown.
        AppSettingsProvider.showKeyboard(this.getContext(), this.binding.pinInput, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.setupToolbar(this.binding.toolbar, false);
        // The fields are null after recreation, because only the arguments survive; they are then
        // rebuilt from the JSON and the stored id.
        if (this.profilesResponse == null) {
            String profilesString = (String) ListUtils.getArgument(this.getArguments(), "profilesForLoginResponse");
            this.profilesResponse = GsonProvider.getGson().fromJson(profilesString, ProfilesForLoginResponse.class);
            this.selectedProfile = (Long) ListUtils.getArgument(this.getArguments(), "selectedProfile");
        }

        // Observed with the view lifecycle owner, so updates stop once the view is destroyed.
        this.viewModel.loading.observe(this.getViewLifecycleOwner(), this::setLoading);
        // When no profile matches the selected id, image stays null and the placeholder is shown.
        TfsProfile profile = (TfsProfile) FilterUtils.findFirst(this.profilesResponse.profiles, candidate -> matchesProfile((TfsProfile) candidate));
        TfsPhoto image = profile == null ? null : profile.getImage();
        // The small image loads with the placeholder shown while loading and as fallback.
        // Otherwise any pending Glide load is cleared, so an earlier request cannot replace the
        // placeholder later.
        if (image != null && image.getSmall() != null) {
            Glide.with(this.binding.profileImage).load(AppUtil.toGlideUrl(image.getSmall())).placeholder(Drawable.placeholder_square).fallback(Drawable.placeholder_square).into(this.binding.profileImage);
        } else {
            Glide.with(this.binding.profileImage).clear(this.binding.profileImage);
            this.binding.profileImage.setImageResource(Drawable.placeholder_square);
        }

        // The PIN has four digits; log in as soon as it is complete
        this.binding.pinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit that leaves exactly four characters. Typing 1234 logs in on
                // the fourth digit, and deleting one digit and typing another logs in again with
                // the new PIN.
                if (s != null && s.length() == 4) {
                    EnterPinFragment.this.attemptLogin(s.toString());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public String getScreenName() {
        return "FragmentEnterPin";
    }

    public static class EnterPinViewModel extends ViewModel {
        /**
         * Starts false, becomes true in onSubscribe and goes back to false on either result.
         */
        private final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);

        public EnterPinViewModel() {
        }
    }
}
