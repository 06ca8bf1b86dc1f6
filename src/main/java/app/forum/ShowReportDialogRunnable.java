package app.forum;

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
		// Does nothing when the topic can no longer be found in the fragment, so no report dialog
		// opens for a missing topic.
		if (ForumThreadFragment.findTopic(fragment, topicId) == null) {
			return;
		}
		new f.a.a.f_2.d_2(fragment.getActivity())
				.q(R.string.report)
				.d(R.layout.forum_report_dialog_edittext, false)
				.l(R.string.submit)
				.b(new ReportSubmitListener(this))
				.j(com.just.agentweb.filechooser.R.string.cancel)
				.p(f.a.a.p_2.DARK).n();
	}
}
