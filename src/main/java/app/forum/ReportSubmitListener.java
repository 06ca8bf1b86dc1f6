package app.forum;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class ReportSubmitListener implements MaterialDialog.SingleButtonCallback {

	public final ShowReportDialogRunnable showRunnable;

	public ReportSubmitListener(ShowReportDialogRunnable showRunnable) {
		this.showRunnable = showRunnable;
	}

	@Override
	public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
		new ReportSubmitRunnable(this, dialog).run();
	}
}
