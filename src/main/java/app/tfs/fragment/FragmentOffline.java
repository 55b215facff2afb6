/*
 * Shows a placeholder screen titled with the app name, with a profile image, a disabled secondary
 * button and a primary button that opens the host activity's library tab. The binding is cleared
 * in onDestroyView so the views are not held once the view is gone.
 */
package app.tfs.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import app.tfs.AppResources;
import app.tfs.activity.MediaActivityBase;

import app.tfs.ui.ToolbarBaseFragment;

import databinding.FragmentOfflineBinding;

public class FragmentOffline extends ToolbarBaseFragment {

    private FragmentOfflineBinding binding;

    @Override
    public String getTitle(Context context) {
        return context.getString(AppResources.Strings.app_name);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentOfflineBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public String getScreenName() {
        return "FragmentOffline";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindProfileImage(this, binding.profileImage, null, null);

        // The secondary button is disabled and drawn at half opacity so it reads as unavailable.
        binding.secondaryButton.setEnabled(false);
        binding.secondaryButton.setAlpha(0.5f);
        binding.primaryButton.setOnClickListener(this::onDownloadedClicked);
    }

    private void onDownloadedClicked(View v) {
        FragmentActivity activity = getActivity();
        // Acts only when the host is a MediaActivityBase; with any other host the tap does
        // nothing.
        if (activity instanceof MediaActivityBase) {
            ((MediaActivityBase) activity).showLibraryTab();
        }
    }

}
