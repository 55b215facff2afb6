/*
 * Asks for a playlist name in a dialog that outside taps and cancel gestures cannot close, and
 * hands a non-empty name to the NameListener before dismissing. The listener is held only in a
 * field and must be set with setListener before the view is created; without one the dialog
 * dismisses itself at once. The enter button is enabled only while the field has text, and
 * submitName checks the text again before calling back.
 */
package app.tfs.fragment;

import util.AppSettingsProvider;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.tfs.AppResources;

import databinding.DialogCreatePlaylistBinding;

import app.tfs.ui.AppBaseFragment;

import navigation.DialogConfig;

/**
 * Dialog for entering a new playlist.
 */
public class CreatePlaylistDialog extends AppBaseFragment {

	private NameListener listener;

	private DialogCreatePlaylistBinding binding;

	public CreatePlaylistDialog() {
		setTheme(AppResources.Style.Theme_Tfs_Dialog);
		setShowMode(DialogConfig.Mode.ALWAYS_DIALOG);
		setDialogCancelable(false);
	}

	public CreatePlaylistDialog setListener(NameListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setTitle(AppResources.Strings.create_new_playlist);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = DialogCreatePlaylistBinding.inflate(inflater, container, false);
		return binding.getRoot();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// No listener means nothing could receive the name, so the dialog closes without showing
		// its controls.
		if (listener == null) {
			dismiss();
			return;
		}
		// One listener serves both buttons and dispatches on the view id.
		ButtonClickListener buttonClickListener = new ButtonClickListener();
		binding.btnCancel.setOnClickListener(buttonClickListener);
		binding.btnEnter.setOnClickListener(buttonClickListener);

		binding.editName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Enter is re-enabled or disabled on every text change, depending on whether the
				// text is empty.
				binding.btnEnter.setEnabled(!TextUtils.isEmpty(s));
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		//Show the keyboard after a short delay.
		binding.editName.postDelayed(() -> AppSettingsProvider.showKeyboard(getContext(), binding.editName, true), 200);
	}

	@Override
	public String getScreenName() {
		return "DFragmentCreatePlaylist";
	}

	private void submitName() {
		String name = binding.editName.getText().toString();

		// An empty name is ignored and the dialog stays open.
		if(!TextUtils.isEmpty(name)) {
			listener.onNameEntered(name);
			dismiss();
		}
	}

	private class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == AppResources.Id.btn_cancel) {
				CreatePlaylistDialog.this.dismiss();
			} else if(id == AppResources.Id.btn_enter) {
				submitName();
			}
		}
	}

	public interface NameListener {

		void onNameEntered(String name);
	}
}
