/*
 * Drives the email-and-password login screen. Text watchers copy each field into LoginViewModel's
 * LiveData, and observers enable the login button when both fields are non-empty and forward the
 * loading flag to a SessionActivity host. A login click fetches the profiles for the credentials.
 * With exactly one profile it either logs in directly or opens PIN entry; otherwise it opens
 * profile selection. The forgot-password button opens ForgotPasswordDialog, whose listener
 * requests a reset email. Each request runs on the io scheduler, reports on the main thread, and
 * registers its Disposable through addDisposable.
 */
package app.tfs.ui;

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
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.tfs.R;
import app.tfs.activity.SessionActivity;
import app.tfs.model.TfsProfile;
import app.tfs.web.error.ApiError;
import app.tfs.web.responses.LoginResponse;
import app.tfs.web.responses.MessageResponse;
import app.tfs.web.responses.ProfilesForLoginResponse;

import io.reactivex.rxjava3.core.SingleObserver;

import io.reactivex.rxjava3.disposables.Disposable;

import databinding.LoginBinding;

import app.tfs.menu.AppUtil;

import app.tfs.api.ApiClient;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

public class LoginFragment extends ToolbarBaseFragment {
    /**
     * Scoped to this fragment, so typed input and the loading flag outlive a view recreation.
     */
    private LoginViewModel viewModel;
    /**
     * Set in onCreateView and null after onDestroyView, so it may be touched only while the view
     * exists.
     */
    private LoginBinding binding;

    /**
     * Perform login
     */
    private void attemptLogin() {
        // Either value stays null until its field is first edited, because the LiveData starts
        // without a value; null is then passed on as is.
        final CharSequence emailCs = viewModel.emailInput.getValue();
        final CharSequence passwordCs = viewModel.passwordInput.getValue();

        final String email = (emailCs != null ? emailCs.toString() : null);
        final String password = (passwordCs != null ? passwordCs.toString() : null);

        ApiClient.getApiForFragment(this)
                .fetchProfiles(email, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<ProfilesForLoginResponse>() {
                    @Override
                    public void onSuccess(ProfilesForLoginResponse response) {
                        // Only exactly one profile skips selection. Zero or several, for example
                        // two, lead to FragmentSelectProfile with the credentials. The
                        // single-profile path leaves loading on, for proceedWithProfile to clear.
                        if (response.profiles.size() == 1) {
                            proceedWithProfile(response, response.profiles.get(0), email, password);
                        } else {
                            viewModel.loadingState.setValue(false);
                            navigateTo(FragmentSelectProfile.newInstanceWithCredentials(response, email, password));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every failure path clears loading before showing the error, so the
                        // host's indicator never stays on.
                        viewModel.loadingState.setValue(false);

                        Logger.error("FragmentLogin", "onError", e);

                        new ApiError(e)
                                .handleAndShowDialog(getHostActivity());
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                        // Loading goes on at subscription, before the request runs, and is cleared
                        // in onSuccess or onError.
                        viewModel.loadingState.setValue(true);
                    }
                });
    }

    /**
     * Perform password reset request
     */
    private void requestPasswordReset(String emailAddress) {
        ApiClient.getApiForFragment(this)
                .sendPasswordReset(emailAddress)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<MessageResponse>() {
                    @Override
                    public void onSuccess(MessageResponse response) {
                        // The reset request shows progress through setProgressVisible rather than
                        // loadingState, so the SessionActivity indicator is not involved.
                        setProgressVisible(false);
                        String message = response.message;

                        // Falls back to the local account_recovery_email_sent text when the server
                        // sends no message or an empty one.
                        if (TextUtils.isEmpty(message)) {
                            message = getString(R.string.account_recovery_email_sent);
                        }

                        Toast.makeText(
                                        getContext(),
                                        message,
                                        Toast.LENGTH_LONG
                                )
                                .show();
                    }

                    @Override
                    public void onError(Throwable e) {
                        setProgressVisible(false);

                        Logger.error("FragmentLogin", e);
                        // Unlike the login calls, the error is handled with this fragment as the
                        // target rather than the host activity.
                        new ApiError(e)
                                .handleAndShowDialog(LoginFragment.this);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                        setProgressVisible(true);
                    }
                });
    }

    /**
     * Called on email address changed
     */
    private void onEmailChanged(CharSequence emailAddress) {
        // Pairs the new email with the stored password, so the button reflects both fields
        // whichever one changed.
        updateLoginButton(emailAddress, viewModel.passwordInput.getValue());
    }

    /**
     * Called on password changed
     */
    private void onPasswordChanged(CharSequence password) {
        updateLoginButton(viewModel.emailInput.getValue(), password);
    }

    /**
     * Called on loading state changed
     */
    private void onLoadingChanged(Boolean isLoading) {
        FragmentActivity activity = getActivity();

        // Any other host type ignores the loading state.
        if (activity instanceof SessionActivity) {
            ((SessionActivity) activity).setLoading(isLoading);
        }
    }

    private void onLoginClicked(View v) {
        attemptLogin();
    }

    private void onForgotPasswordClicked(View v) {
        // The dialog hands its non-empty address back here, which starts the reset request.
        new ForgotPasswordDialog()
                .setListener(emailAddress -> requestPasswordReset(emailAddress))
                .show(this);
    }

    /**
     * New instance
     */
    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    private void proceedWithProfile(ProfilesForLoginResponse authResponse,
                                    TfsProfile profile,
                                    String email,
                                    String password) {

        // A profile that needs a PIN stops here: loading is cleared and EnterPinFragment receives
        // the credentials, null as its fourth argument and the profile id. Otherwise, login is
        // called with an empty string as its last argument.
        if (ListUtils.isTrue(profile.pin_required)) {
            viewModel.loadingState.setValue(false);

            navigateTo(EnterPinFragment.newInstance(
                    authResponse,
                    email,
                    password,
                    null,
                    profile.id
            ));

        } else {
            ApiClient.getApiForFragment(this)
                    .login(email, password, profile.id, "")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<LoginResponse>() {
                        @Override
                        public void onSuccess(LoginResponse response) {
                            viewModel.loadingState.setValue(false);

                            FragmentActivity activity = getActivity();

                            // Login completes only under a SessionActivity host; under any other
                            // host the response is dropped after loading is cleared.
                            if (activity instanceof SessionActivity) {
                                ((SessionActivity) activity).completeLogin(response, email);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            viewModel.loadingState.setValue(false);

                            Logger.error("FragmentLogin", e);

                            // fromLogin(true) marks the error as coming from the login step before
                            // the dialog is shown.
                            new ApiError(e)
                                    .fromLogin(true)
                                    .handleAndShowDialog(getHostActivity());
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                            viewModel.loadingState.setValue(true);
                        }
                    });
        }
    }

    private void prepareScreen() {
    }

    /**
     * Update login button state
     */
    private void updateLoginButton(CharSequence emailCs, CharSequence passwordCs) {
        // Enabled only when both values are non-null and non-empty; for example, email "a" with
        // password "" leaves the button disabled.
        binding.loginButton.setEnabled(
                emailCs != null && passwordCs != null
                        && emailCs.length() > 0 && passwordCs.length() > 0
        );
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.log_in);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ViewModelProvider(this) returns the same instance for this fragment across view
        // recreation, so the input is not lost.
        viewModel = new ViewModelProvider(this)
                .get(LoginViewModel.class);

        binding = LoginBinding.inflate(inflater, container, false);

        AppUtil.removeClipboardMenuItems(
                binding.emailField,
                binding.passwordField
        );

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view's binding; anything still calling updateLoginButton after this point
        // would fail on null.
        binding = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setupToolbar(binding.toolbar, false);

        binding.emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke stores the current text, and the observer registered below then
                // updates the button.
                viewModel.emailInput.setValue(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        binding.passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                viewModel.passwordInput.setValue(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The observers follow the view lifecycle and are registered again on each onViewCreated.
        // LiveData replays a value that was already set, so loadingState's initial false reaches
        // onLoadingChanged at once, while unset inputs do not call onEmailChanged or
        // onPasswordChanged until the first edit.
        viewModel.emailInput.observe(getViewLifecycleOwner(), this::onEmailChanged);
        viewModel.passwordInput.observe(getViewLifecycleOwner(), this::onPasswordChanged);
        viewModel.loadingState.observe(getViewLifecycleOwner(), this::onLoadingChanged);

        binding.loginButton.setOnClickListener(this::onLoginClicked);
        binding.forgotPasswordButton.setOnClickListener(this::onForgotPasswordClicked);

        prepareScreen();
    }

    @Override
    public String getScreenName() {
        return "FragmentLogin";
    }

    /**
     * Login view model
     */
    public static class LoginViewModel extends ViewModel {
        private final MutableLiveData<CharSequence> emailInput = new MutableLiveData<>();
        private final MutableLiveData<CharSequence> passwordInput = new MutableLiveData<>();
        /**
         * Starts false, so a new observer immediately receives a not-loading state.
         */
        private final MutableLiveData<Boolean> loadingState = new MutableLiveData<>(false);
    }
}
