package app.forum;

import android.widget.EditText;

import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

import app.core.service.entity.Topic;

public class ShowEditTitleDialogRunnable implements Runnable {

	public final ForumThreadFragment fragment;
	public final String topicId;
	public final Topic topic;

	/**
	 * topicId identifies the topic for the edit task, and topic supplies the title to prefill.
	 */
	public ShowEditTitleDialogRunnable(ForumThreadFragment fragment, String topicId, Topic topic) {
		this.fragment = fragment;
		this.topicId = topicId;
		this.topic = topic;
	}

	@Override
	public void run() {
		f.a.a.f_2 dialog = new f.a.a.f_2.d_2(fragment.getActivity())
				.q(R.string.edit_title)
				.d(R.layout.forum_moderate_edit_topic_title_edittext, false)
				.l(R.string.submit)
				.o(new EditTitleNeutralListener(this))
				.b(new EditTitleSubmitListener(this))
				.j(com.just.agentweb.filechooser.R.string.cancel)
				.p(f.a.a.p_2.DARK)
				.a();
		// The field is filled with the current title before the dialog is shown, so it never opens
		// with an empty field.
		EditText editText = (EditText) dialog.h().findViewById(com.just.agentweb.R.id.text);
		editText.setText(topic.title);
		dialog.show();
	}
}
