/*
 * Welcome screen that shows a message and opens the login screen when Continue is tapped. The
 * message switches to the music-only text when AppFlags.IS_MUSIC_ONLY is set.
 */
package app.tfs.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.tfs.AppResources.Strings;

import config.AppFlags;

import databinding.FragmentWelcomeBinding;

public class WelcomeFragment extends ToolbarBaseFragment {
    private FragmentWelcomeBinding binding;

    private void onContinueClicked(View view) {
        // Each tap opens a new LoginFragment.
        this.navigateTo(LoginFragment.newInstance());
    }

    public static WelcomeFragment newInstance() {
        return new WelcomeFragment();
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(Strings.app_name);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = FragmentWelcomeBinding.inflate(inflater, container, false);
        // Without the flag, the layout's own message text is kept.
        if (AppFlags.IS_MUSIC_ONLY) {
            this.binding.messageText.setText(Strings.welcome_message_music_only);
        }

        return this.binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.binding = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is set once the view exists; the binding is cleared again in onDestroyView.
        this.binding.continueButton.setOnClickListener(this::onContinueClicked);
    }

    @Override
    public String getScreenName() {
        return "FragmentWelcome";
    }
}
