/*
 * Lists an account's profiles in a two-column grid and logs in with the one the user taps. The
 * profile list comes either straight from a factory method or as JSON in the fragment arguments,
 * along with either an email and password or a token. A tap on a PIN-protected profile hands
 * everything on to the PIN entry screen. Any other profile is logged in here, and the result goes
 * to the host SessionActivity. A loading flag in the view model tracks the request and is
 * forwarded to that activity while the view exists.
 */
package app.tfs.ui;

import util.ListUtils;
import util.Logger;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;

import app.tfs.AppResources;
import app.tfs.activity.SessionActivity;
import app.tfs.model.TfsProfile;
import app.tfs.web.error.ApiError;
import app.tfs.web.responses.LoginResponse;
import app.tfs.web.responses.ProfilesForLoginResponse;

import app.tfs.api.ApiClient;
import app.tfs.api.GsonProvider;

import app.header.SelectProfileItem;

import app.tfs.adapter.ItemAdapter;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.core.SingleObserver;

import io.reactivex.rxjava3.disposables.Disposable;

import databinding.FragmentSelectProfileBinding;

import recycler.ItemListAdapter;

import java.util.ArrayList;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

public class FragmentSelectProfile extends ToolbarBaseFragment {
    private FragmentSelectProfileBinding binding;

    /**
     * Holds the state of the profile page UI.
     */
    public static class SelectProfileViewModel extends ViewModel {
        /**
         * Starts false. It becomes true when a login request is subscribed, and false again on
         * success, on error or when the PIN screen opens. The outer fragment uses this private
         * field directly, which Java allows for nested classes.
         */
        private final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);
    }

    private SelectProfileViewModel viewModel;
    /**
     * Set by the factory methods, or parsed from the arguments in onViewCreated when unset. It is
     * also passed on to the PIN screen.
     */
    private ProfilesForLoginResponse profilesForLoginResponse;

    /**
     * Forwards the loading state to the activity.
     *
     * @param loading The loading state.
     */
    private void forwardLoadingState(Boolean loading) {
        // Does nothing when the host is not a SessionActivity.
        FragmentActivity activity = getActivity();
        if (activity instanceof SessionActivity)
            ((SessionActivity)activity).setLoading(loading);
    }

    /**
     * Called when the user clicks on a profile.
     *
     * @param profile The profile.
     * @param view The view clicked.
     */
    private void onProfileClick(TfsProfile profile, View view) {
        loginWithProfile(profile);
    }

    /**
     * Creates instance of profile selector fragment using token.
     *
     * @param profilesForLoginResponse the response.
     * @param token the token.
     * @return the profile selector fragment.
     */
    public static FragmentSelectProfile newInstanceWithToken(ProfilesForLoginResponse profilesForLoginResponse, String token) {
        // Keeps the response both as a JSON argument and in the field. The field saves a parse,
        // and the argument lets onViewCreated recover the response when the field is empty.
        FragmentSelectProfile f = (FragmentSelectProfile) new FragmentSelectProfile().argsBuilder()
            .putString("profilesForLoginResponse", GsonProvider.getGson().toJson(profilesForLoginResponse))
            .putString("token", token)
            .build();
        f.profilesForLoginResponse = profilesForLoginResponse;
        return f;
    }
    /**
     * Creates instance of profile selector fragment using user credentials.
     *
     * @param profilesForLoginResponse the response.
     * @param email the email.
     * @param password the password.
     * @return the profile selector fragment.
     */
    public static FragmentSelectProfile newInstanceWithCredentials(ProfilesForLoginResponse profilesForLoginResponse, String email, String password) {
        // Same as the token variant, but it stores an email and password in place of a token.
        // loginWithProfile picks its login call from which of these are non-empty.
        FragmentSelectProfile f = (FragmentSelectProfile) new FragmentSelectProfile().argsBuilder()
            .putString("profilesForLoginResponse", GsonProvider.getGson().toJson(profilesForLoginResponse))
            .putString("email", email)
            .putString("password", password)
            .build();
        f.profilesForLoginResponse = profilesForLoginResponse;
        return f;
    }

    /**
     * Logs in with a specific profile (which can be pin protected)
     *
     * @param profile The profile.
     */
    private void loginWithProfile(TfsProfile profile) {

        // Read input arguments
        final String email = (String) ListUtils.getArgument(getArguments(), "email");
        final String password = (String) ListUtils.getArgument(getArguments(), "password");
        final String token = (String) ListUtils.getArgument(getArguments(), "token");

        // When pin_required is true, no login call is made here. The PIN screen gets the profile
        // id and every credential, so it can finish the login.
        if (ListUtils.isTrue(profile.pin_required)) {
            // Go to pin entry.
            viewModel.loading.setValue(false);
            // Clears the loading flag before leaving this screen.
            navigateTo(EnterPinFragment.newInstance(profilesForLoginResponse, email, password, token, profile.id));
        } else {
            // One observer serves both login routes. The email-and-password call is used when
            // either of those is non-empty or when the token is empty. Only a non-empty token with
            // both email and password empty takes loginWithToken. For example, a non-empty email
            // with no token calls login, while a token with an empty email and password calls
            // loginWithToken.
            final SingleObserver<LoginResponse> o = new SingleObserver<LoginResponse>() {

                @Override
                public void onSubscribe(Disposable d) {
                    // Subscribing marks the start of the request, and both outcomes below reset
                    // the flag.
                    viewModel.loading.setValue(true);
                }

                @Override
                public void onSuccess(LoginResponse loginResponse) {
                    viewModel.loading.setValue(false);
                    FragmentActivity activity = getActivity();
                    // The result goes only to a SessionActivity host, together with the email read
                    // above.
                    if (activity instanceof SessionActivity)
                        ((SessionActivity)activity).completeLogin(loginResponse, email);
                }

                @Override
                public void onError(Throwable error) {
                    viewModel.loading.setValue(false);
                    Logger.error("FragmentSelectProfile", error);
                    new ApiError(error)
                        .fromLogin(true)
                        .handleAndShowDialog(getHostActivity());
                }
            };

            // No PIN is required.
            if (!TextUtils.isEmpty(email) || !TextUtils.isEmpty(password) || TextUtils.isEmpty(token)) {
                // The user logged in with email / password.
                ApiClient.getApiForFragment(this)
                        .login(email, password, profile.id, "")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(o);
            } else {
                // The user logged in with token. Continue.
                ApiClient.getApiForFragment(this)
                        .loginWithToken(profile.id, "")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(o);
            }
        }
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(AppResources.Strings.log_in);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Obtains the view model here, so it exists before onViewCreated starts observing its
        // loading flag.
        viewModel = new ViewModelProvider(this).get(SelectProfileViewModel.class);
        binding = FragmentSelectProfileBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the binding so no view references are kept after the view is gone. The binding is
        // valid only between onCreateView and this call.
        binding = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup the toolbar.
        setupToolbar(binding.toolbar, false);
        // Observes with the view lifecycle owner, so forwarding ends once the view is destroyed.
        viewModel.loading.observe(getViewLifecycleOwner(),
            v -> forwardLoadingState(v));
        // Read the profile login response.
        if (profilesForLoginResponse == null) {
            // Runs when no factory method set the field, for example when the framework recreates
            // the fragment from its arguments.
            final String profileJson = (String) ListUtils.getArgument(getArguments(), "profilesForLoginResponse");
            profilesForLoginResponse = GsonProvider.getGson().fromJson(profileJson, ProfilesForLoginResponse.class);
        }
        // Layout the profile UI.
        binding.recyclerView
            .setLayoutManager(new GridLayoutManager(getContext(), 2));
        ArrayList<ItemAdapter> items = new ArrayList<>();
        // Each profile becomes one grid cell. The lambda captures p, so a click on a cell logs in
        // with that cell's own profile.
        for (TfsProfile p : profilesForLoginResponse.profiles)
            items.add(new SelectProfileItem(p,
                        v -> onProfileClick(p, v)));
        ItemListAdapter adapter = new ItemListAdapter(items, null, true);
        binding.recyclerView.setAdapter(adapter);
    }

    @Override
    public String getScreenName() {
        return "FragmentSelectProfile";
    }
}
