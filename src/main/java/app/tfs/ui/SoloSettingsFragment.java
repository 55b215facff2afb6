/*
 * Shows a settings screen whose layout comes entirely from the inflated binding. The fragment only
 * sets up the toolbar and supplies a localized title and a fixed screen name.
 */
package app.tfs.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.tfs.AppResources;

import databinding.FragmentSoloSettingsBinding;

public class SoloSettingsFragment extends ToolbarBaseFragment {
    /**
     * Creates a new instance of the fragment.
     *
     * @return The settings fragment.
     */
    public static SoloSettingsFragment newInstance() {
        // Built with no arguments, so the fragment has nothing to read from its bundle.
        return (SoloSettingsFragment) new SoloSettingsFragment().argsBuilder()
        .build();
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(AppResources.Strings.settings);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentSoloSettingsBinding binding = FragmentSoloSettingsBinding.inflate(inflater, container, false);
        // Sets up the toolbar here, because the binding is a local variable and is not kept for
        // later lifecycle calls.
        configureToolbar(binding.toolbar, false, true);
        return binding.getRoot();
    }

    @Override
    public String getScreenName() {
        return "FragmentSoloSettings";
    }
}
