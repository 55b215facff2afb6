/*
 * Shows a non-cancelable dialog after a migration. It logs a "shown" event, picks its message from
 * AppFlags.isFirstMigration, and closes through its button. The constructor fixes the theme, the
 * dialog mode and cancelability before the fragment is shown. onCreateView inflates the binding,
 * and onViewCreated then fills it.
 */
package app.tfs.ui;

import navigation.DialogConfig;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.tfs.R;

import config.AppFlags;

import databinding.AfterMigrationBinding;

public class AfterMigrationDialog extends AppBaseFragment {
    private AfterMigrationBinding binding;

    public AfterMigrationDialog() {
        setTheme(R.style.Theme_Tfs_Dialog);
        setShowMode(DialogConfig.Mode.ALWAYS_DIALOG);
        setDialogCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touches outside the window do not close it, in line with the constructor's
        // non-cancelable setting.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = AfterMigrationBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs once per view creation, so a recreated view logs the event again.
        getApp().getTracker().events.logEvent("shown");

        if (AppFlags.isFirstMigration) {
            binding.message.setText(R.string.fp_after_first_migration_message);
        } else {
            binding.message.setText(R.string.standard_after_first_migration_message);
        }

        binding.button.setOnClickListener(new DismissClickListener());
    }

    @Override
    public String getScreenName() {
        return "DFragmentAfterStandardMigration";
    }

    private class DismissClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            // The listener is attached to binding.button, so that view must carry the id btn_enter
            // for a click to close the dialog.
            if (id == R.id.btn_enter) {
                dismiss();
            }
        }
    }
}
