package app.forum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.appyet.context.ApplicationContext;
import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

import java.util.ArrayList;
import java.util.List;

import app.core.common.enums.DisplayMode;
import app.core.data.forum.ForumSummary;
import app.core.helper.AsyncTaskBase;
import app.core.util.ErrorLogger;

/**
 * Lists the forums under one forum ("ForumId"), or the root forums when there is none. A
 * category or a forum with sub-forums opens the next level, any other forum its topics; both
 * replace this list on the back stack of whoever holds it.
 */
public class ForumBrowseFragment extends Fragment {
	public ApplicationContext appContext;
	public long moduleId;
	public String forumId;
	public ListView listView;
	public TextView emptyView;
	public final List<ForumSummary> forums = new ArrayList<ForumSummary>();
	public List<ForumSummary> allForums;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (ApplicationContext) getActivity().getApplicationContext();
		moduleId = getArguments().getLong("ModuleId");
		forumId = getArguments().getString("ForumId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.forum_browse, container, false);
		listView = (ListView) view.findViewById(R.id.list);
		emptyView = (TextView) view.findViewById(R.id.empty);
		listView.setAdapter(new ArrayAdapter<ForumSummary>(getActivity(), R.layout.forum_browse_row, forums) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView != null ? convertView
						: LayoutInflater.from(getContext()).inflate(R.layout.forum_browse_row, parent, false);
				((TextView) row.findViewById(R.id.title)).setText(getItem(position).name);
				((TextView) row.findViewById(R.id.description)).setText(getItem(position).description);
				return row;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openForum(forums.get(position));
			}
		});
		new LoadForumsTask().execute();
		return view;
	}

	public boolean hasSubForums(ForumSummary forum) {
		for (ForumSummary item : allForums) {
			if (forum.id.equals(item.parentId)) {
				return true;
			}
		}
		return false;
	}

	public void openForum(ForumSummary forum) {
		Fragment fragment;
		Bundle args = new Bundle();
		if (forum.isCategory || hasSubForums(forum)) {
			fragment = new ForumBrowseFragment();
			args.putString("ForumId", forum.id);
			args.putLong("ModuleId", moduleId);
		} else {
			fragment = new ForumTopicFragment();
			args.putString("ARG_FORUM_ID", forum.id);
			args.putLong("ARG_MODULE_ID", moduleId);
			args.putSerializable("ARG_DISPLAY_MODE", DisplayMode.Browse);
		}
		fragment.setArguments(args);
		getParentFragmentManager().beginTransaction()
				.replace(((View) getView().getParent()).getId(), fragment)
				.addToBackStack(null)
				.commit();
	}

	public class LoadForumsTask extends AsyncTaskBase<Void, Void, List<ForumSummary>> {
		@Override
		public List<ForumSummary> doInBackground(Void... params) {
			try {
				return appContext.forumManager.loadForums(moduleId);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return null;
			}
		}

		@Override
		public void onPostExecute(List<ForumSummary> result) {
			if (!isAdded()) {
				return;
			}
			getView().findViewById(R.id.progress).setVisibility(View.GONE);
			if (result == null) {
				Toast.makeText(getActivity(), R.string.standard_error_message, Toast.LENGTH_LONG).show();
			} else {
				allForums = result;
				forums.clear();
				for (ForumSummary forum : result) {
					if (forumId == null ? "-1".equals(forum.parentId) : forumId.equals(forum.parentId)) {
						forums.add(forum);
					}
				}
				((ArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
			}
			emptyView.setVisibility(forums.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}
}
