package app.forum;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.appyet.context.ApplicationContext;
import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

import java.util.ArrayList;
import java.util.List;

import app.core.api.ApiResults.ActionResult;
import app.core.helper.AsyncTaskBase;
import app.core.service.entity.Topic;
import app.core.util.ErrorLogger;

/**
 * The thread screen: the selected topic's title, author and content, with edit title and report
 * for a signed-in user.
 */
public class ForumThreadFragment extends Fragment {
	public ApplicationContext appContext;
	public long moduleId;
	public String topicId;
	public final List<Topic> topics = new ArrayList<Topic>();
	public final Handler handler = new Handler();

	public static ForumThreadFragment newInstance(long moduleId, String forumId, String topicId) {
		ForumThreadFragment fragment = new ForumThreadFragment();
		Bundle args = new Bundle();
		args.putLong("ARG_MODULE_ID", moduleId);
		args.putString("ARG_FORUM_ID", forumId);
		args.putString("ARG_TOPIC_ID", topicId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The loaded topic with this id, or null when the fragment does not hold it.
	 */
	public static Topic findTopic(ForumThreadFragment fragment, String topicId) {
		for (Topic topic : fragment.topics) {
			if (topic.topicId.equals(topicId)) {
				return topic;
			}
		}
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		appContext = (ApplicationContext) getActivity().getApplicationContext();
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		topicId = getArguments().getString("ARG_TOPIC_ID");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.forum_thread, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		new LoadTopicTask().execute();
	}

	public void showTopic(Topic topic) {
		((TextView) getView().findViewById(R.id.thread_title)).setText(topic.title);
		((TextView) getView().findViewById(R.id.thread_author)).setText(topic.authorName);
		((TextView) getView().findViewById(R.id.thread_content)).setText(topic.content);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_thread_option_menu, menu);
		boolean enabled = appContext.forumManager.getForumModule(moduleId).isSignedIn()
				&& findTopic(this, topicId) != null;
		menu.findItem(R.id.menu_edit_title).setVisible(enabled);
		menu.findItem(R.id.menu_report).setVisible(enabled);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_edit_title) {
			handler.post(new ShowEditTitleDialogRunnable(this, topicId, findTopic(this, topicId)));
			return true;
		} else if (item.getItemId() == R.id.menu_report) {
			handler.post(new ShowReportDialogRunnable(this, topicId));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void showResult(ActionResult result, String successMessage) {
		if (result != null && result.success) {
			if (successMessage != null) {
				Toast.makeText(getActivity(), successMessage, Toast.LENGTH_LONG).show();
			}
		} else if (result != null && !TextUtils.isEmpty(result.message)) {
			Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(getActivity(), getString(R.string.standard_error_message), Toast.LENGTH_LONG).show();
		}
	}

	public class LoadTopicTask extends AsyncTaskBase<Void, Void, Topic> {
		@Override
		public Topic doInBackground(Void... params) {
			try {
				return appContext.forumManager.getTopic(moduleId, topicId);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return null;
			}
		}

		@Override
		public void onPostExecute(Topic topic) {
			if (!isAdded()) {
				return;
			}
			if (topic == null) {
				showResult(null, null);
				return;
			}
			topics.clear();
			topics.add(topic);
			showTopic(topic);
			getActivity().invalidateOptionsMenu();
		}
	}

	public class EditTitleTask extends AsyncTaskBase<Void, Void, ActionResult> {
		public final String topicId;
		public final String title;

		public EditTitleTask(String topicId, String title) {
			this.topicId = topicId;
			this.title = title;
		}

		@Override
		public ActionResult doInBackground(Void... params) {
			try {
				return appContext.forumManager.renameTopic(moduleId, topicId, title);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return null;
			}
		}

		@Override
		public void onPostExecute(ActionResult result) {
			if (!isAdded()) {
				return;
			}
			showResult(result, null);
			Topic topic = findTopic(ForumThreadFragment.this, topicId);
			if (result != null && result.success && topic != null) {
				topic.title = title;
				showTopic(topic);
			}
		}
	}

	public class ReportTask extends AsyncTaskBase<Void, Void, ActionResult> {
		public final String topicId;
		public final String message;

		public ReportTask(String topicId, String message) {
			this.topicId = topicId;
			this.message = message;
		}

		@Override
		public ActionResult doInBackground(Void... params) {
			try {
				return appContext.forumManager.reportTopic(moduleId, topicId, message);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return null;
			}
		}

		@Override
		public void onPostExecute(ActionResult result) {
			if (isAdded()) {
				showResult(result, getString(R.string.report_sent));
			}
		}
	}
}
