package app.forum;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class EditTitleSubmitListener implements MaterialDialog.SingleButtonCallback {

	public final ShowEditTitleDialogRunnable showRunnable;

	public EditTitleSubmitListener(ShowEditTitleDialogRunnable showRunnable) {
		this.showRunnable = showRunnable;
	}

	@Override
	public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
		new EditTitleSubmitRunnable(this, dialog).run();
	}
}
