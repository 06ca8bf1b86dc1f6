/*
 * Opens a dark report dialog with a free-text field for one topic. It passes this runnable to
 * ReportSubmitListener so the submit path can reach the fragment and topic id.
 */
package app.forum;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

public class ShowReportDialogRunnable implements Runnable {

	public final ForumThreadFragment fragment;
	public final String topicId;

	public ShowReportDialogRunnable(ForumThreadFragment fragment, String topicId) {
		this.fragment = fragment;
		this.topicId = topicId;
	}

	@Override
	public void run() {
		// If the fragment cannot find a topic with this id, no dialog is shown at all.
		if (ForumThreadFragment.findTopic(fragment, topicId) == null) {
			return;
		}
		new MaterialDialog.Builder(fragment.getActivity())
				.title(R.string.report)
				.customView(R.layout.forum_report_dialog_edittext, false)
				.positiveText(R.string.submit)
				.onPositive(new ReportSubmitListener(this))
				.negativeText(R.string.cancel)
				// Stays open on a refused submit, so the error shows; Cancel and a sent submit close it.
				.autoDismiss(false)
				.onNegative((shown, which) -> shown.dismiss())
				.theme(Theme.DARK).show();
	}
}
