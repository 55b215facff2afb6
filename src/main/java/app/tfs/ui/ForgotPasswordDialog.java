/*
 * Asks for an email address in a non-cancelable dialog and hands it to a ResultListener. The
 * caller must call setListener before the view is created; without a listener the dialog dismisses
 * itself at once. Cancel only dismisses. Submit passes a non-empty address to the listener and
 * dismisses in every case. The keyboard is requested 200 ms after the view appears.
 */
package app.tfs.ui;

import navigation.DialogConfig;

import util.AppSettingsProvider;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.tfs.R;

import databinding.ForgotPasswordBinding;

public class ForgotPasswordDialog extends AppBaseFragment {
    private ResultListener listener;
    private ForgotPasswordBinding binding;

    public ForgotPasswordDialog() {
        setTheme(R.style.Theme_Tfs_Dialog);
        setShowMode(DialogConfig.Mode.ALWAYS_DIALOG);
        setDialogCancelable(false);
    }


    private void submit() {
        String emailAddress = binding.emailField.getText().toString();

        // An empty field skips the listener but still closes the dialog; whitespace-only text is
        // not empty and is passed on as typed.
        if (!TextUtils.isEmpty(emailAddress)) {
            listener.onResult(emailAddress);
        }

        dismiss();
    }

    /**
     * Set listener
     */
    public ForgotPasswordDialog setListener(ResultListener listener) {
        // Returns this so that show can be chained, as LoginFragment does.
        this.listener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(R.string.forgot_password);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ForgotPasswordBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener lives only in this field, so an instance built through the no-argument
        // constructor without setListener closes right away instead of failing later in submit.
        if (listener == null) {
            dismiss();
            return;
        }

        final ClickHandler clickHandler = new ClickHandler();

        binding.cancelButton.setOnClickListener(clickHandler);
        binding.submitButton.setOnClickListener(clickHandler);

        // Posting with a 200 ms delay runs the keyboard request on the field's message queue after
        // the view has been laid out and attached.
        binding.emailField.postDelayed(() -> {
            AppSettingsProvider.showKeyboard(
                    getContext(), binding.emailField, true
            );

        }, 200);
    }

    @Override
    public String getScreenName() {
        return "DFragmentForgotPassword";
    }

    public interface ResultListener {
        void onResult(String emailAddress);
    }


    private class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            // The same handler serves both buttons and tells them apart by id: btn_cancel closes
            // without a result and btn_enter goes through submit.
            if (id == R.id.btn_cancel) {
                dismiss();

            } else if (id == R.id.btn_enter) {
                submit();
            }
        }
    }
}
