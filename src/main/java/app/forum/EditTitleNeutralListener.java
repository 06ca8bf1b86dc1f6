package app.forum;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * The edit-title dialog's neutral button closes the dialog without a change.
 */
public class EditTitleNeutralListener implements MaterialDialog.SingleButtonCallback {

	public final ShowEditTitleDialogRunnable showRunnable;

	public EditTitleNeutralListener(ShowEditTitleDialogRunnable showRunnable) {
		this.showRunnable = showRunnable;
	}

	@Override
	public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
		dialog.dismiss();
	}
}
