/*
 * Checks the title typed into the edit-title dialog. When it is not blank, it closes the dialog
 * and starts the fragment's title-edit task for the topic held by the listener's show runnable.
 */
package app.forum;

import android.text.TextUtils;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

public class EditTitleSubmitRunnable implements Runnable {

	public final EditTitleSubmitListener listener;
	public final MaterialDialog dialog;

	public EditTitleSubmitRunnable(EditTitleSubmitListener listener, MaterialDialog dialog) {
		this.listener = listener;
		this.dialog = dialog;
	}

	@Override
	public void run() {
		EditText editText = (EditText) dialog.findViewById(R.id.text);
		// After trimming, a title of only spaces counts as empty. It gets the required error, and
		// the dialog stays open because it is built with autoDismiss off.
		String title = editText.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			editText.setError(listener.showRunnable.fragment.getString(R.string.required));
		} else {
			editText.setError(null);
			dialog.dismiss();
			listener.showRunnable.fragment.new EditTitleTask(listener.showRunnable.topicId, title).execute();
		}
	}
}
