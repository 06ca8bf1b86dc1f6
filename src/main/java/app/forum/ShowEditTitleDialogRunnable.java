/*
 * Builds and shows a dark edit-title dialog for one topic, prefilled with the topic's current
 * title. Submit goes to EditTitleSubmitListener and the neutral button to
 * EditTitleNeutralListener; both receive this runnable so they can reach the fragment and topic
 * id.
 */
package app.forum;

import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

import app.core.service.entity.Topic;

public class ShowEditTitleDialogRunnable implements Runnable {

	public final ForumThreadFragment fragment;
	public final String topicId;
	public final Topic topic;

	public ShowEditTitleDialogRunnable(ForumThreadFragment fragment, String topicId, Topic topic) {
		this.fragment = fragment;
		this.topicId = topicId;
		this.topic = topic;
	}

	@Override
	public void run() {
		MaterialDialog dialog = new MaterialDialog.Builder(fragment.getActivity())
				.title(R.string.edit_title)
				.customView(R.layout.forum_moderate_edit_topic_title_edittext, false)
				.positiveText(R.string.submit)
				.onNeutral(new EditTitleNeutralListener(this))
				.onPositive(new EditTitleSubmitListener(this))
				.negativeText(R.string.cancel)
				// Stays open on a refused submit, so the error shows; Cancel and a sent submit close it.
				.autoDismiss(false)
				.onNegative((shown, which) -> shown.dismiss())
				.theme(Theme.DARK)
				.build();
		// The custom view exists once build() returns, so the field can be filled before show().
		// This is the same R.id.text field the submit runnable reads back.
		EditText editText = (EditText) dialog.getCustomView().findViewById(R.id.text);
		editText.setText(topic.title);
		dialog.show();
	}
}
