/*
 * Shows a paged list of forum topics, optionally headed by forum rows, for one forum module in the
 * display mode given by the fragment's arguments. onActivityCreated reads the arguments, sets up
 * the list, header spacer, loading footer, floating button and listeners, then starts a
 * LoadTopicsTask. That task fetches one page on a background thread, picking the call from
 * displayMode, and on the UI thread turns topic and forum summaries into ForumListItem rows that
 * are appended to TopicAdapter. The fields page, canLoadMore, loading, loadTask and footerView
 * hold the shared paging state. Refresh, pull-to-refresh and a posted new topic clear the adapter
 * and set page back to -1 before a new task starts. Taps, the context menu and scroll direction
 * open topics, toggle subscriptions, share links and show or hide the floating button and toolbar.
 */
package app.forum;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.fragment.app.FragmentTransaction;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumNewTopicActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.data.Module;
import com.appyet.view.MultiSwipeRefreshLayout;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.paul.waiganjo.kikuyu.gospel.songs.app.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.clans.fab.FloatingActionButton;

import app.core.api.ApiResults;
import app.core.common.enums.DisplayMode;
import app.core.common.enums.PageType;
import app.core.data.forum.ForumListItem;
import app.core.data.forum.ForumListItem.ItemType;
import app.core.data.forum.ForumModule;
import app.core.data.forum.ForumSummary;
import app.core.data.forum.TopicSummary;
import app.core.helper.AsyncTaskBase;
import app.core.helper.AsyncTaskBase.TaskStatus;
import app.core.helper.ColorUtils;
import app.core.helper.IconTinter;
import app.core.util.ColorParser;
import app.core.util.DateFormatter;
import app.core.util.DimenUtils;
import app.core.util.ErrorLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ForumTopicFragment extends Fragment implements SearchView.OnQueryTextListener,
		SearchView.OnCloseListener, SwipeRefreshLayout.OnRefreshListener, ObservableScrollViewCallbacks {

	/**
	 * Application-wide context, set in onCreate before onActivityCreated or any load task uses its
	 * managers.
	 */
	public ApplicationContext appContext;
	/**
	 * Set only when the host is MainActivity; otherwise it stays null, and onUpOrCancelMotionEvent
	 * then leaves the toolbar alone.
	 */
	public MainActivity mainActivity;
	public ObservableListView listView;
	public TextView emptyView;
	public MultiSwipeRefreshLayout swipeRefresh;
	/**
	 * Created by the first load that returns data and kept afterwards; refreshes clear it rather
	 * than replace it, so later pages are appended with addAll.
	 */
	public TopicAdapter adapter;
	/**
	 * The host activity, cast in onAttach; it is told which topic row was tapped.
	 */
	public OnTopicSelectedListener listener;
	/**
	 * Created with no Looper argument, so it posts to the looper of the thread that constructs the
	 * fragment; onRefresh uses it to stop the refresh spinner after a delay.
	 */
	public final Handler handler = new Handler();

	/**
	 * Blank spacer row placed over the list top so the first row is not hidden under the action
	 * bar; only added for the search and main activities.
	 */
	public View headerView;
	public long moduleId;
	public String userId;
	public String userName;
	public String searchQuery;
	public String forumId;
	public MenuItem searchMenuItem = null;
	public SearchView searchView;
	public ForumModule moduleInfo;
	/**
	 * Either 0 or 1: the number of header rows the list adds before adapter rows. List positions
	 * minus this value give adapter positions.
	 */
	public int headerCount;
	/**
	 * Loading row at the list end while more pages may come. onPostExecute removes it once
	 * canLoadMore is false, and onPreExecute adds a fresh one when a reload starts at page -1.
	 */
	public View footerView;
	public Module module;
	/**
	 * Cleared when a page brings fewer than pageSize topics, and always by the StartedBy and
	 * RepliedBy modes, which fetch a single result set.
	 */
	public boolean canLoadMore = true;
	/**
	 * True from onPreExecute until onPostExecute; while set, the scroll listener starts no further
	 * page.
	 */
	public boolean loading = false;
	/**
	 * Index of the last page shown; -1 means none yet, so the next task requests page 0.
	 */
	public int page = -1;
	/**
	 * Page length sent to every paged call; a page shorter than this ends paging, for example 7
	 * topics of 20.
	 */
	public int pageSize = 20;
	public int offset = 0;
	public LoadTopicsTask loadTask;
	/**
	 * Read from ARG_DISPLAY_MODE; chooses the forumManager call in LoadTopicsTask, and only Browse
	 * shows the new-topic menu item and the floating button.
	 */
	public DisplayMode displayMode;
	public FloatingActionButton floatingButton;
	/**
	 * Set only in onCreateOptionsMenu, to whether displayMode is Browse; onActivityCreated and the
	 * scroll callback read it to decide whether the floating button may show.
	 */
	public boolean fabVisible = false;


	// Container Activity must implement this interface
	public interface OnTopicSelectedListener {
		/**
		 * Receives the module, forum and topic ids of a tapped topic row; openTopicAt stores the
		 * row in forumSession.selectedItem before this call.
		 */
		public void onTopicSelected(Long moduleId, String forumId, String topicId);
	}

	/**
	 * Reads the theme's actionBarSize attribute and converts it to pixels; the result is -1 when
	 * the theme gives no size, because that is the default passed in.
	 */
	public int getActionBarHeight() {
		TypedValue tv = new TypedValue();
		int[] attrs = {R.attr.actionBarSize};
		TypedArray array = getActivity().obtainStyledAttributes(tv.data, attrs);
		int actionBarHeight = array.getDimensionPixelSize(0, -1);
		// The TypedArray goes back to the system here, so it must not be read after this line.
		array.recycle();
		return actionBarHeight;
	}

	/**
	 * Turns an adapter position into the on-screen child index. For example, position 12 with one
	 * header row and first visible 9 gives child 4. Returns null when the row is not on screen.
	 */
	public final View getVisibleChildView(int viewPosition) {
		View v = null;
		try {
			int visiblePosition = viewPosition + headerCount;
			if (visiblePosition >= listView.getFirstVisiblePosition()
					&& visiblePosition <= listView.getLastVisiblePosition()) {
				int firstVisiblePosition = listView.getFirstVisiblePosition();

				// Within the bounds, we can get the view.
				final int childIndex = visiblePosition - firstVisiblePosition;
				v = listView.getChildAt(childIndex);
			} else {
				v = null;
			}
		} catch (Exception ex) {
			// Any failure during the lookup is logged and reported like an off-screen row, as
			// null.
			ErrorLogger.logException(ex);
			v = null;
		}
		return v;
	}

	/**
	 * Fades the progress bar out instead of hiding it at once. A view animation only changes
	 * drawing, so without HideProgressListener setting GONE at the end the bar would reappear when
	 * the fade finishes. The method does nothing once the fragment's view is gone.
	 */
	public final void hideProgressBar() {
		try {
			// hide progress
			if (getView() != null) {
				ProgressBar progress = (ProgressBar) getView().findViewById(
						R.id.progress);

				Animation fadeout = AnimationUtils.loadAnimation(getActivity(),
						R.anim.fade_out_fast);
				fadeout.setAnimationListener(new HideProgressListener(progress));
				progress.startAnimation(fadeout);
			}
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	/**
	 * Chooses the screen for a forum id. A non-category forum that no entry in moduleInfo.forums
	 * names as parent gets a new ForumTopicFragment in Browse mode. A category, or a forum with
	 * children, gets a ForumBrowseFragment. Both replace a frame in the parent fragment's child
	 * manager and go on the back stack, so Back returns here. An id the forum manager does not
	 * know makes the method return with no change.
	 */
	public void openForum(Long moduleId, String forumId, String selectedId) {
		try {
			ForumModule moduleInfo = this.appContext.forumManager.getForumModule(moduleId);
			ForumSummary forum = this.appContext.forumManager
					.getForum(moduleId, forumId);
			if (forum == null) {
				return;
			}
			// Categories skip the scan; for other forums it stops at the first forum whose
			// parentId equals forumId.
			boolean isFoundSubForum = false;
			if (!forum.isCategory) {
				for (ForumSummary item : moduleInfo.forums) {
					if (item.parentId.equals(forumId)) {
						isFoundSubForum = true;
						break;
					}
				}
			}

			// a forum without sub forums opens its topic list
			if (!forum.isCategory && !isFoundSubForum || selectedId == forumId) {
				Fragment fragment = new ForumTopicFragment();
				Bundle args = new Bundle();
				// These keys and the Browse mode are what onActivityCreated reads back when the
				// new fragment sets itself up.
				args.putString("ARG_FORUM_ID", forumId);
				args.putLong("ARG_MODULE_ID", moduleId);
				args.putSerializable("ARG_DISPLAY_MODE", DisplayMode.Browse);
				fragment.setArguments(args);

				FragmentTransaction ft = getParentFragment()
						.getChildFragmentManager().beginTransaction();
				ft.replace(R.id.forum_topic_root_frame, fragment,
						"ForumTopicFragment");
				ft.addToBackStack("ForumTopicFragment");
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ft.commit();
			}
			// else a category or a forum with sub forums opens the forum browser
			else {
				Fragment fragment = new ForumBrowseFragment();
				Bundle args = new Bundle();
				// The browse fragment is given its ids under the keys ForumId and ModuleId, not
				// the ARG_ keys used for a topic list.
				args.putString("ForumId", forumId);
				args.putLong("ModuleId", moduleId);
				fragment.setArguments(args);

				FragmentTransaction ft = getParentFragment()
						.getChildFragmentManager().beginTransaction();
				ft.replace(R.id.forum_browse_root_frame, fragment,
						"ForumBrowseFragment");
				ft.addToBackStack("ForumBrowseFragment");
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ft.commit();
			}

		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	/**
	 * Takes an adapter position, with the header already subtracted by the click listener, and
	 * opens that row's forum with selectedId "-1".
	 */
	public final void openForumAt(int position) {
		try {
			ForumListItem item = this.adapter.getItem(position);
			openForum(moduleId, item.forumId, "-1");

		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	/**
	 * Forum rows and missing items are ignored. The row is put into the shared forum session
	 * before the listener runs, so the host can read the full item and not only the ids passed to
	 * it.
	 */
	public final void openTopicAt(int position) {
		try {
			ForumListItem item = this.adapter.getItem(position);

			if (item == null || item.type != ItemType.Topic) {
				return;
			}

			appContext.forumSession.selectedItem = item;
			this.listener.onTopicSelected(this.moduleId, item.forumId, item.topicId);

		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	/**
	 * Needs searchView to be set first, which onCreateOptionsMenu does just before calling this.
	 * The view starts collapsed to its icon, gets the searchable configuration declared for the
	 * host activity's component when a SearchManager exists, and sends submit and close events to
	 * this fragment.
	 */
	public final void setupSearchView() {
		try {
			searchView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
			searchView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
			searchView.setIconifiedByDefault(true);
			searchView.setQueryHint(getString(R.string.search));

			SearchManager searchManager = (SearchManager) appContext
					.getSystemService(Context.SEARCH_SERVICE);
			if (searchManager != null) {
				SearchableInfo info = searchManager
						.getSearchableInfo(getActivity().getComponentName());

				searchView.setSearchableInfo(info);
			}

			searchView.setOnQueryTextListener(this);
			searchView.setOnCloseListener(this);

		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	public final void shareTopic(int position) {
		try {
			ForumListItem item = this.adapter.getItem(position);
			if (item == null) {
				return;
			}
			if (item.type != ItemType.Topic) {
				return;
			}

			// The link comes from the module and the topic's id, title, forum and announcement
			// flag.
			String url = ApiResults.buildTopicUrl(
					moduleInfo, item.topicId, item.title, item.forumId, item.isAnnouncement);

			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, item.title);
			// The shared text is the title, a blank line, then the link; for a title Hello it
			// reads Hello, an empty line, and the URL.
			sendIntent.putExtra(Intent.EXTRA_TEXT, item.title + "\n\n" + url);
			sendIntent.setType("text/plain");
			// A chooser is shown each time, so the user picks the receiving app rather than a
			// remembered default.
			startActivity(Intent.createChooser(sendIntent,
					getString(R.string.share)));

		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		} catch (Error ex) {
			ErrorLogger.logError(ex);
		}
	}

	/**
	 * Unlike hideProgressBar, this shows the bar at once with no animation; if the fragment has no
	 * view, the lookup throws and the exception is only logged.
	 */
	public final void showProgressBar() {
		try {
			// show progress
			((ProgressBar) getView().findViewById(R.id.progress))
                    .setVisibility(View.VISIBLE);

		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	/**
	 * Changes the row's subscribe icon at once from the current flag, hiding it for a subscribed
	 * topic and showing it otherwise, before any server call. ToggleSubscribeTask then flips the
	 * flag and calls the server, and undoes the change if the call fails.
	 */
	public final void toggleSubscribe(int position) {
		try {
			ForumListItem item = this.adapter.getItem(position);

			if (item.isSubscribed) {
				View v = getVisibleChildView(position);
				ImageView img = (ImageView) v
						.findViewById(R.id.subscribe_icon);
				img.setVisibility(View.GONE);
			} else {
				View v = getVisibleChildView(position);
				ImageView img = (ImageView) v
						.findViewById(R.id.subscribe_icon);
				img.setVisibility(View.VISIBLE);
			}

			// A new task is built for each toggle because a task instance runs only once.
			new ToggleSubscribeTask(position).execute();

		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		} catch (Error ex) {
			ErrorLogger.logError(ex);
		}
	}

	/**
	 * Hides the given progress bar when the fade animation ends; the start and repeat callbacks do
	 * nothing.
	 */
	public class HideProgressListener implements Animation.AnimationListener {

		public ProgressBar progressBar;

		public HideProgressListener(ProgressBar progressBar) {
			super();
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * One holder type serves both row kinds and is stored as the row view's tag. Forum rows fill
	 * only forumNameView and forumIconView; topic rows fill the other fields.
	 */
	public class ViewHolder {
		// For forum section
		public TextView forumNameView;// forum title
		public ImageView forumIconView;// forum icon

		// For topic section
		public TextView titleView;
		public TextView authorView;
		public TextView replyCountView;
		public ImageView replyIcon;
		/**
		 * breaker, breaker2 and breaker3 are separators between footer fields; getView decides
		 * which of them show from what else is visible.
		 */
		public ImageView breaker;
		public TextView likeCountView;
		public ImageView likeIcon;
		public ImageView breaker3;
		public TextView viewCountView;
		public ImageView viewIcon;
		public ImageView breaker2;
		public ImageView subscribeIcon;
		public ImageView stickyIcon;
		public ImageView announcementIcon;
		public ImageView closedIcon;
		// Drawee
		public SimpleDraweeView avatarView;
		public TextView shortContentView;
		public TextView timeView;
		public RelativeLayout forumTitleLayout; // forum title lay
		public TextView forumTitleView;//forum title

	}

	/**
	 * Builds both row kinds itself: forum rows from a card layout picked by theme, topic rows from
	 * layoutRes. The resource passed to the super constructor is not what getView inflates.
	 */
	public class TopicAdapter extends ArrayAdapter<ForumListItem> {
		public LayoutInflater inflater;
		public ApplicationContext appContext;
		public int layoutRes;

		public TopicAdapter(Context context, int resource,
				List<ForumListItem> objects, int layoutResId) {
			super(context, resource, objects);
			this.appContext = (ApplicationContext) context
					.getApplicationContext();
			layoutRes = layoutResId;
			inflater = (LayoutInflater) this.appContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Two view types let the list recycle forum rows only into forum rows and topic rows only
		 * into topic rows. Every ItemType ordinal returned below must stay between 0 and 1 for
		 * this to hold.
		 */
		public int getViewTypeCount() {
			return 2;
		} // forum and topic rows

		public int getItemViewType(int position) {
			// Reads through the fragment's adapter field, which refers to this adapter once it has
			// been assigned.
			return adapter.getItem(position).type.ordinal();
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View view = null;
			if (getItemViewType(position) == ItemType.Forum.ordinal()) { // forum section
				// using viewholder pattern
				try {
					ViewHolder holder = null;
					if (convertView == null) {
						// The dark or light card is chosen only when a row is inflated; a recycled
						// row keeps the layout it was first built with.
						if (appContext.themeManager.isDarkTheme()) {
							view = inflater.inflate(R.layout.forum_browse_item_card_dark, null, false);
						} else {
							view = inflater.inflate(R.layout.forum_browse_item_card_light, null, false);
						}
						holder = new ViewHolder();
						
						holder.forumIconView = (ImageView) view.findViewById(R.id.icon);
						holder.forumNameView = (TextView) view.findViewById(R.id.title);
												
						view.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
						view = convertView;
					}
					
					ForumListItem listItem = adapter.getItem(position);
					
					// Set text
					holder.forumNameView.setText(listItem.forumName);
					
					if (appContext.themeManager.isDarkTheme()) {
						// A forum is drawn in the dimmer footer colour only when the module
						// supports permissions, the user is signed in and the forum is marked not
						// accessible; for example, a signed-out user sees every forum in the title
						// colour.
						if (moduleInfo.supportsPermissions() && moduleInfo.isSignedIn() && !listItem.isAccessible) {
							holder.forumNameView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
							holder.forumIconView.setColorFilter(appContext.getResources().getColor(R.color.theme_dark_footer));
						} else {
							holder.forumNameView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
							holder.forumIconView.setColorFilter(appContext.getResources().getColor(R.color.theme_dark_title));
						}
					} else {
						if (moduleInfo.supportsPermissions() && moduleInfo.isSignedIn() && !listItem.isAccessible) {
							holder.forumNameView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
							holder.forumIconView.setColorFilter(appContext.getResources().getColor(R.color.theme_light_footer));
						} else {
							holder.forumNameView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
							holder.forumIconView.setColorFilter(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				} catch (Exception ex) {
					ErrorLogger.logException(ex);
				}
			} else { // topic section

				try {
					ViewHolder holder = null;
					if (convertView == null) {
						// The topic card is inflated with no parent, so the list applies its own
						// layout params when the row is added.
						view = inflater.inflate(layoutRes, null, false);
						holder = new ViewHolder();
						holder.titleView = (TextView) view
								.findViewById(R.id.topictitle);
						holder.replyCountView = (TextView) view.findViewById(R.id.reply_num);
						holder.replyIcon = (ImageView) view
								.findViewById(R.id.reply_icon);
						holder.breaker = (ImageView) view.findViewById(R.id.breaker);
						holder.likeCountView = (TextView) view.findViewById(R.id.like_num);
						holder.likeIcon = (ImageView) view.findViewById(R.id.like_icon);
						holder.breaker3 = (ImageView) view
								.findViewById(R.id.breaker3);
						holder.viewCountView = (TextView) view.findViewById(R.id.view_num);
						holder.viewIcon = (ImageView) view
								.findViewById(R.id.view_icon);
						holder.breaker2 = (ImageView) view
								.findViewById(R.id.breaker2);
						holder.subscribeIcon = (ImageView) view
								.findViewById(R.id.subscribe_icon);
						holder.authorView = (TextView) view
								.findViewById(R.id.topicauthor);
						holder.shortContentView = (TextView) view
								.findViewById(R.id.shortcontent);
						holder.timeView = (TextView) view
								.findViewById(R.id.topictime);
						holder.avatarView = (SimpleDraweeView) view
								.findViewById(R.id.usericon);
						holder.stickyIcon = (ImageView) view.findViewById(R.id.topic_sticky);// 右上角置顶
						holder.announcementIcon = (ImageView) view.findViewById(R.id.topic_ann);// 右上角公告
						holder.closedIcon = (ImageView) view.findViewById(R.id.close);// 右上角关闭
						holder.forumTitleLayout = (RelativeLayout) view
								.findViewById(R.id.forumtitle_lay);
						holder.forumTitleView = (TextView) view
								.findViewById(R.id.forumtitle);
						view.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
						view = convertView;
					}

					ForumListItem listItem = adapter.getItem(position);
					
					// The title uses the same dimming rule as forum rows: footer colour for an
					// inaccessible topic when permissions apply and the user is signed in.
					if (appContext.themeManager.isDarkTheme()) {
						if (moduleInfo.supportsPermissions() && moduleInfo.isSignedIn() && !listItem.isAccessible) {
							holder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						} else {
							holder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						}
					} else {
						if (moduleInfo.supportsPermissions() && moduleInfo.isSignedIn() && !listItem.isAccessible) {
							holder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						} else {
							holder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}

					// The strike-through flag is also cleared explicitly, because a recycled row
					// may still carry it from a deleted topic shown earlier.
					if (listItem.isDeleted) {
						holder.titleView.setPaintFlags(holder.titleView.getPaintFlags()
								| Paint.STRIKE_THRU_TEXT_FLAG);
					} else {
						holder.titleView
								.setPaintFlags(holder.titleView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
					}
					holder.titleView.setText(listItem.title);
					// All secondary text uses the footer colour of the current theme.
					if (appContext.themeManager.isDarkTheme()) {
						holder.authorView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						holder.replyCountView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						holder.viewCountView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						holder.likeCountView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						holder.timeView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						holder.shortContentView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));

					} else {
						holder.authorView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						holder.replyCountView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						holder.likeCountView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						holder.viewCountView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						holder.timeView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						holder.shortContentView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
					}
					
					// The author shown is the first non-null of authorName, authorDisplayName and
					// authorLoginName; when all three are null the field is set empty so a
					// recycled row does not keep an old name.
					String authorName = listItem.authorName;
					if (authorName == null) {
						authorName = listItem.authorDisplayName;
					}
					if (authorName == null) {
						authorName = listItem.authorLoginName;
					}
					
					if (authorName == null) {
						holder.authorView.setText("");
					} else {
						holder.authorView.setText(authorName);
					}
					
					// A count of zero hides both the number and its icon; for example, 0 views
					// with 12 replies shows only the reply count.
					if (listItem.viewCount > 0) {
						holder.viewCountView.setText(String.valueOf(listItem.viewCount));
						holder.viewCountView.setVisibility(View.VISIBLE);
						holder.viewIcon.setVisibility(View.VISIBLE);
					} else {
						holder.viewCountView.setVisibility(View.GONE);
						holder.viewIcon.setVisibility(View.GONE);
					}
					if (listItem.replyCount > 0) {
						holder.replyCountView.setText(String.valueOf(listItem.replyCount));
						holder.replyCountView.setVisibility(View.VISIBLE);
						holder.replyIcon.setVisibility(View.VISIBLE);
					} else {
						holder.replyCountView.setVisibility(View.GONE);
						holder.replyIcon.setVisibility(View.GONE);
					}
					// The like count takes breaker3 with it, so that separator never shows without
					// a like count.
					if (listItem.likeCount > 0) {
						holder.likeCountView.setText(String.valueOf(listItem.likeCount));
						holder.likeCountView.setVisibility(View.VISIBLE);
						holder.likeIcon.setVisibility(View.VISIBLE);
						holder.breaker3.setVisibility(View.VISIBLE);
					} else {
						holder.likeCountView.setVisibility(View.GONE);
						holder.likeIcon.setVisibility(View.GONE);
						holder.breaker3.setVisibility(View.GONE);
					}
					// The last reply date is preferred and the post date is the fallback. A date
					// on today's calendar day shows only its time; any other day shows its date,
					// both in the device's default time zone.
					Date dateTime = listItem.lastReplyDate;
					if (dateTime == null) {
						dateTime = listItem.postDate;
					}

					if (dateTime != null) {
						holder.timeView.setVisibility(View.VISIBLE);
						if (DateFormatter.isSameDay(dateTime,
								new Date())) {
							holder.timeView.setText(DateFormatter.formatTime(
									appContext, dateTime,
									TimeZone.getDefault()));
						} else {
							holder.timeView.setText(DateFormatter.formatDate(
									appContext, dateTime,
									TimeZone.getDefault()));
						}
					} else {
						// With no date the time field stays visible with empty text, so it still
						// counts as visible in the separator logic below.
						holder.timeView.setVisibility(View.VISIBLE);
						holder.timeView.setText("");
					}

					if (listItem.shortContent != null
							&& listItem.shortContent.length() > 0) {
						holder.shortContentView.setText(listItem.shortContent);
						holder.shortContentView.setVisibility(View.VISIBLE);
					} else {
						holder.shortContentView.setVisibility(View.GONE);
					}

					// A non-empty avatar URL is loaded into the image view; otherwise a built-in
					// default avatar matching the theme is shown.
					if (listItem.avatarUrl != null
							&& listItem.avatarUrl.length() > 0) {
						Uri uri = Uri.parse(listItem.avatarUrl);
						holder.avatarView.setImageURI(uri);
					} else {
						if (appContext.themeManager.isDarkTheme()) {
							holder.avatarView
									.setImageResource(R.drawable.default_avatar_dark);
						} else {
							holder.avatarView
									.setImageResource(R.drawable.default_avatar_light);
						}
					}

					// Closed, sticky and announcement badges are each set both ways, because
					// recycled rows may still show another topic's badges.
					if (listItem.isClosed) {
						holder.closedIcon.setVisibility(View.VISIBLE);
					} else {
						holder.closedIcon.setVisibility(View.GONE);
					}
					if (listItem.isSticky) {
						holder.stickyIcon.setVisibility(View.VISIBLE);
					} else {
						holder.stickyIcon.setVisibility(View.GONE);
					}
					if (listItem.isAnnouncement) {
						holder.announcementIcon.setVisibility(View.VISIBLE);
					} else {
						holder.announcementIcon.setVisibility(View.GONE);
					}
					// Both separators start hidden and are shown below by how many of reply count,
					// view count and time are visible.
					holder.breaker.setVisibility(View.GONE);
					holder.breaker2.setVisibility(View.GONE);
					// count the visible footer fields to place the breakers
					int count = 0;
					// Example: 5 replies and 0 views gives count 2 and, with the time field
					// visible, only breaker2 shows; 5 replies and 40 views gives count 3 and both
					// show; a count of 1 leaves both hidden.
					if (holder.replyCountView.getVisibility() == View.VISIBLE) {
						count++;
					}
					if (holder.viewCountView.getVisibility() == View.VISIBLE) {
						count++;
					}
					if (holder.timeView.getVisibility() == View.VISIBLE) {
						count++;
					}
					if (count == 3) {
						// show both
						holder.breaker.setVisibility(View.VISIBLE);
						holder.breaker2.setVisibility(View.VISIBLE);
					} else if (count == 2) {
						if (holder.replyCountView.getVisibility() == View.VISIBLE
								&& holder.viewCountView.getVisibility() == View.VISIBLE
								&& holder.timeView.getVisibility() == View.GONE) {
							// only show 1
							holder.breaker.setVisibility(View.VISIBLE);
							holder.breaker2.setVisibility(View.GONE);
						} else {
							holder.breaker.setVisibility(View.GONE);
							holder.breaker2.setVisibility(View.VISIBLE);
						}
					}
					// Matches the icon to the item's flag; toggleSubscribe has already changed the
					// icon before the server answers.
					if (listItem.isSubscribed) {
						holder.subscribeIcon.setVisibility(View.VISIBLE);
					} else {
						holder.subscribeIcon.setVisibility(View.GONE);
					}
				} catch (Exception ex) {
					ErrorLogger.logException(ex);
				}
			}

			return view;
		}
	}

	// Called when the user makes a search
	@Override
	public boolean onQueryTextSubmit(String query) {
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		startActivity(intent);

		if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
			searchMenuItem.collapseActionView();
		}

		return true;
	}

	// Called as you type in the search box
	@Override
	public boolean onQueryTextChange(String query) {
		// Returning false leaves typing to the search view's default behaviour.
		return false;
	}

	@Override
	public boolean onClose() {
		// Returning false lets the search view clear and collapse itself as usual.
		return false;
	}

	@Override
	public void onRefresh() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				swipeRefresh.setRefreshing(false);
			}
		}, 1000);

		if (loadTask == null
				|| loadTask.getStatus() == TaskStatus.FINISHED) {
			if (displayMode == DisplayMode.Subscribed) {
				// In Subscribed mode the module's subscription cache is cleared first, so the new
				// load fetches fresh subscriptions.
				appContext.forumManager.clearSubscriptionCache(moduleId);
			}

			// update caches
			if (adapter != null) {
				adapter.clear();
				adapter.notifyDataSetChanged();
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
			}
			// Back to -1, so the new task asks for page 0 and onPreExecute brings the loading
			// footer back if paging had ended.
			page = -1;

			loadTask = new LoadTopicsTask();
			loadTask.execute();
		}
	}

	/**
	 * Loads one page: doInBackground fills the result fields below off the UI thread, and
	 * onPostExecute turns them into rows on it. Each instance runs once, which is why every load
	 * builds a new task.
	 */
	public class LoadTopicsTask extends
			AsyncTaskBase<Void, Void, Boolean> {
		public List<TopicSummary> pinnedTopics;
		public List<TopicSummary> announcements;
		public List<TopicSummary> topics;
		public List<ForumSummary> forums;
		public String errorMessage;
		/**
		 * Turns false only when a StartedBy or RepliedBy result reports failure; onPostExecute
		 * then shows the server's message and keeps any rows already shown.
		 */
		public boolean success = true;

		@Override
		public void onPreExecute() {
			loading = true;
			// The first page requested again starts paging over, with the loading footer back.
			if (page == -1 && !canLoadMore) {
				canLoadMore = true;
				// A new footer is inflated because the old one was removed when paging ended.
				footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_loading, listView, false);
				listView.addFooterView(footerView);
			}
			// The full progress bar appears only when nothing is listed; later pages rely on the
			// footer row.
			if (adapter == null || adapter.getCount() == 0) {
				showProgressBar();
			}
		}

		@Override
		public Boolean doInBackground(Void... param) {
			try {
				// One past the last page shown, so page -1 requests page 0.
				int currentPageIndex = page + 1;
				
				// The module's config, and its features when missing, are loaded on first use; the
				// API key is set from the configured app id and key before features are loaded if
				// none is set yet.
				if(moduleInfo.config == null){
					appContext.forumManager.loadConfig(moduleId);
				}
				if (moduleInfo.features == null) {
					if (!appContext.forumManager.hasApiKey()) {
						String appId = appContext.configManager.getForumAppId(moduleInfo);
						String appKey = appContext.configManager.getForumAppKey(moduleInfo);
						appContext.forumManager.setApiKey(appId, appKey);
					}
					appContext.forumManager.loadFeatures(moduleId);
				}

				// On page 0, Browse mode also fetches two extra lists with the mode strings TOP
				// and ANN, using the same page index and size; onPostExecute marks them sticky and
				// announcement and places them first.
				if (displayMode == DisplayMode.Browse) {
					if (currentPageIndex == 0) {
						pinnedTopics = appContext.forumManager
								.getTopics(moduleId, forumId,
										currentPageIndex, pageSize, "TOP");
						announcements = appContext.forumManager
								.getTopics(moduleId, forumId,
										currentPageIndex, pageSize, "ANN");
					}
					topics = appContext.forumManager
							.getTopics(moduleId, forumId, currentPageIndex,
									pageSize, "");
				} else if (displayMode == DisplayMode.Subscribed) {
					// On page 0 the subscribed forums are refreshed and fetched as well, and they
					// become forum rows above the topics.
					topics = appContext.forumManager.getSubscribedTopics(
							moduleId, currentPageIndex, pageSize);
					if (currentPageIndex == 0) {
						// update forum summaries
						appContext.forumManager.updateSubscribedForums(moduleId);
						forums = appContext.forumManager
								.getSubscribedForums(moduleId);
					}
				} else if (displayMode == DisplayMode.Participated) {
					topics = appContext.forumManager.getParticipatedTopics(moduleId,
							currentPageIndex, pageSize,
							userName, userId);
				} else if (displayMode == DisplayMode.Unread) {
					topics = appContext.forumManager
							.getUnreadTopics(moduleId, currentPageIndex, pageSize);
				} else if (displayMode == DisplayMode.Timeline) {
					topics = appContext.forumManager
							.getLatestTopics(moduleId, currentPageIndex, pageSize);
				} else if (displayMode == DisplayMode.StartedBy) {
					// This mode and RepliedBy fetch one result set without a page index or size,
					// take success and message from the result, and turn paging off.
					ApiResults.DataResult results = appContext.forumManager
							.getTopicsStartedBy(moduleId, userName, userId);
					if (results != null) {
						topics = (List<TopicSummary>) results.data;
						success = results.success;
						errorMessage = results.message;
					}
					canLoadMore = false;
				} else if (displayMode == DisplayMode.RepliedBy) {
					ApiResults.DataResult results = appContext.forumManager
							.getTopicsRepliedBy(moduleId, userName, userId);
					if (results != null) {
						topics = (List<TopicSummary>) results.data;
						success = results.success;
						errorMessage = results.message;
					}
					canLoadMore = false;
				} else if (displayMode == DisplayMode.Search) {
					// Search mode uses the query given in the fragment's arguments.
					topics = appContext.forumManager.searchTopics(moduleId,
							currentPageIndex, pageSize, searchQuery);
				}

			} catch (Exception ex) {
				ErrorLogger.logException(ex);
				return false;
			}
			return true;
		}

		@Override
		public void onPostExecute(Boolean result) {
			try {
				// The load is over on every path, so a failed page can be requested again.
				loading = false;
				// A fragment no longer attached to its activity skips all view work; loading has
				// already been cleared.
				if (!isAdded()) {
					return;
				}
				// On a reported failure the server message is shown if there is one, and rows
				// already listed stay visible; otherwise the empty view appears.
				if (!success) {
					// show error message
					if (!TextUtils.isEmpty(errorMessage)) {
						Toast.makeText(appContext, errorMessage,
								Toast.LENGTH_LONG).show();
					}
					if (adapter != null && adapter.getCount() > 0) {
						emptyView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
					hideProgressBar();
					return;
				}

				if (result != null && result) {
					// No topics and no forums shows the empty view without advancing page, so the
					// next attempt asks for the same page again.
					if (topics == null && forums == null) {
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
						hideProgressBar();
						return;
					}

					// page is advanced before the page 0 checks below, so the first load sees 0
					// here.
					page++;
					// if first page, display pinned and announcements
					if (page == 0) {
						// Each pinned topic is inserted at index 0, which reverses their order,
						// and announcements are then inserted ahead of them; for example, pinned
						// A, B and announcement C give C, B, A and then the ordinary topics.
						// Deleted ones are left out.
						if (pinnedTopics != null && pinnedTopics.size() > 0) {
							for (TopicSummary topic : pinnedTopics) {
								if (topic.isDeleted) {
									continue;
								}
								topic.isSticky = true;
								topics.add(0, topic);
							}
						}
						if (announcements != null && announcements.size() > 0) {
							for (TopicSummary topic : announcements) {
								if (topic.isDeleted) {
									continue;
								}
								topic.isAnnouncement = true;
								topics.add(0, topic);
							}
						}
					}

					// Forum rows always come before topic rows in a page.
					List<ForumListItem> items = new ArrayList<ForumListItem>();

					if (forums != null && forums.size() > 0) {
						for (ForumSummary forum : forums) {
							ForumListItem listItem = new ForumListItem();
							listItem.type = ItemType.Forum;
							listItem.forumId = forum.id;
							// for now item.topicId remains null
							listItem.forumName = forum.name;
							listItem.forumDescription = forum.description;
							listItem.isAccessible = forum.isAccessible;
							listItem.forumIcon = forum.icon;
							items.add(listItem);
						}
					}

					for (TopicSummary topic : topics) {
						ForumListItem listItem = new ForumListItem();
						listItem.type = ItemType.Topic;
						listItem.forumId = topic.forumId;
						listItem.topicId = topic.topicId;
						listItem.title = topic.title;
						listItem.isSticky = topic.isSticky;
						listItem.isAnnouncement = topic.isAnnouncement;
						listItem.isClosed = topic.isClosed;
						listItem.isDeleted = topic.isDeleted;
						listItem.replyCount = topic.replyCount;
						listItem.isAccessible = topic.isAccessible;
						listItem.viewCount = topic.viewCount;
						listItem.authorName = topic.authorName;
						listItem.authorDisplayName = topic.authorDisplayName;
						listItem.authorLoginName = topic.authorLoginName;
						listItem.likeCount = topic.likeCount;
						listItem.lastReplyDate = topic.lastReplyDate;
						listItem.postDate = topic.postDate;
						listItem.shortContent = topic.shortContent;
						listItem.avatarUrl = topic.avatarUrl;
						listItem.isSubscribed = topic.isSubscribed;
						listItem.isApproved = topic.isApproved;
						listItem.canDelete = topic.canDelete;
						listItem.isMoved = topic.isMoved;
						listItem.canClose = topic.canClose;
						listItem.canStick = topic.canStick;
						listItem.canMove = topic.canMove;
						listItem.canApprove = topic.canApprove;
						listItem.participated = topic.participated;

						items.add(listItem);
					}

					// The first page creates the adapter with the theme's topic card; later pages
					// are appended with addAll, which also refreshes the list.
					if (adapter == null) {
						if (appContext.themeManager.isDarkTheme()) {
							adapter = new TopicAdapter(
									appContext,
									R.layout.forum_topic,
									items,
									R.layout.forum_topic_item_card_dark);
						} else {
							adapter = new TopicAdapter(
									appContext,
									R.layout.forum_topic,
									items,
									R.layout.forum_topic_item_card_light);
						}
						listView.setAdapter(adapter);
					} else {
						adapter.addAll(items);
						// The adapter is attached again when the list has none.
						if (listView.getAdapter() == null) {
							listView.setAdapter(adapter);
						}
					}

					// A page shorter than pageSize is taken as the last one; for example, 20 of 20
					// keeps paging and 13 of 20 stops it.
					if (topics.size() < pageSize) {
						canLoadMore = false;
					}

					// remove if cant load anymore
					if (canLoadMore == false) {
						listView.removeFooterView(footerView);
					}

					if (adapter == null || adapter.getCount() == 0) {
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					} else {
						listView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
					}

					// if first page, scroll to top
					if (page == 0) {
						// On the first page the list jumps to the first row after the header
						// spacer.
						listView.setSelectionAfterHeaderView();
					}

					loading = false;

					hideProgressBar();
				} else {
					// A false result from doInBackground shows the standard error and empties the
					// screen.
					Toast.makeText(getActivity(),
							getString(R.string.standard_error_message),
							Toast.LENGTH_LONG).show();
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					hideProgressBar();
				}
			} catch (Exception ex) {
				ErrorLogger.logException(ex);
			}
		}

		@Override
		public void onProgressUpdate(Void... values) {
		}
	}

	/**
	 * Toggles one topic's subscription on the server; the item's flag is flipped before the call
	 * and flipped back in onPostExecute when the call fails or returns nothing.
	 */
	public class ToggleSubscribeTask extends AsyncTaskBase<Void, Void, ApiResults.ActionResult> {
		public ForumListItem item;
		public int position;

		public ToggleSubscribeTask(int position) {
			this.position = position;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showProgressBar();

			try {
				// The row is read on the UI thread before the background step; a missing row or a
				// forum row cancels the task.
				item = adapter.getItem(position);
				if (item == null || item.type != ItemType.Topic) {
					cancel(false);
				}
			} catch (Exception ex) {
				ErrorLogger.logException(ex);
			}
		}

		@Override
		public ApiResults.ActionResult doInBackground(Void... params) {
			try {
				// The new state goes into the flag before the request, and the result alone
				// decides whether onPostExecute restores the old one.
				if (item.isSubscribed) {
					item.isSubscribed = false;

					return appContext.forumManager.unsubscribeTopic(moduleId,
							item.topicId);
				} else {
					item.isSubscribed = true;

					return appContext.forumManager.subscribeTopic(moduleId,
							item.topicId);
				}
			} catch (Exception ex) {
				ErrorLogger.logException(ex);
				// An exception returns null, which onPostExecute treats as a failure and reverts.
				return null;
			}

		}

		@Override
		public void onPostExecute(ApiResults.ActionResult result) {
			// The progress bar is hidden for success and failure alike.
			hideProgressBar();

			// A failure shows the server message when there is one, otherwise the standard error
			// text, and undoes the toggle.
			if (result == null || !result.success) {
				// The flag and the row's icon go back to the state before the toggle.
				item.isSubscribed = !item.isSubscribed;
				adapter.notifyDataSetChanged();
				if (result != null && !TextUtils.isEmpty(result.message)) {
					Toast.makeText(getActivity(), result.message,
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity(),
							getString(R.string.standard_error_message),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Fragments need a public no-argument constructor so the system can re-create them; all setup
	 * comes from the arguments bundle.
	 */
	public ForumTopicFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the layout supplies the list, empty view, refresh container,
		// progress bar and floating button that later methods look up.
		View view = inflater.inflate(R.layout.forum_topic_card, null);

		return view;
	}

	/**
	 * Fails at attach time, with a clear message, when the host does not implement
	 * OnTopicSelectedListener, rather than later at the first topic tap.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			listener = (OnTopicSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnTopicSelectedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so the system calls onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true);
		if (getActivity() instanceof MainActivity) {
			mainActivity = (MainActivity) getActivity();
		}
		appContext = (ApplicationContext) getActivity()
				.getApplicationContext();

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		swipeRefresh = (MultiSwipeRefreshLayout) view
				.findViewById(R.id.swipe_container);
		// Pull-to-refresh calls onRefresh on this fragment.
		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh.setColorSchemeResources(android.R.color.holo_red_light,
				android.R.color.holo_blue_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);

		// offset the refresh indicator below the action bar
		int start = getResources().getDimensionPixelSize(
				R.dimen.swipe_refresh_progress_bar_start_margin);
		int end = getResources().getDimensionPixelSize(
				R.dimen.swipe_refresh_progress_bar_end_margin);
		// Example: if the action bar is 168 pixels and the 50 dp value converts to 150, both the
		// start and end offsets grow by 318 pixels.
		int refreshHeight = getActionBarHeight()
				+ DimenUtils.dpToPx(getContext(), 50);
		start += refreshHeight;
		end += refreshHeight;

		swipeRefresh.setProgressViewOffset(false, start, end);
		// The gesture is watched on both the list and the empty view, so pulling also works when
		// no topics are shown.
		swipeRefresh.setSwipeableChildren(R.id.list, R.id.empty);
		if (appContext.themeManager.isDarkTheme()) {
			swipeRefresh.setBackgroundColor(getResources().getColor(R.color.main_background_dark));
		} else {
			swipeRefresh.setBackgroundColor(getResources().getColor(R.color.main_background_light));
		}

	}

	/**
	 * Does the main setup once the activity exists: reads the arguments, looks up the module,
	 * builds header, footer and listeners, and either starts the first load or shows what an
	 * earlier task loaded. Missing arguments make the first lookup throw, and the exception is
	 * only logged.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			Bundle args = getArguments();
			moduleId = args.getLong("ARG_MODULE_ID");
			userName = args.getString("ARG_USER_NAME");
			userId = args.getString("ARG_USER_ID");
			searchQuery = args.getString("ARG_SEARCH_QUERY");

			module = appContext.moduleManager.getModule(moduleId);
			moduleInfo = appContext.forumManager.getForumModule(moduleId);

			displayMode = (DisplayMode) args
					.getSerializable("ARG_DISPLAY_MODE");
			// Only Browse mode arguments carry a forum id; other modes leave forumId null.
			if (args.containsKey("ARG_FORUM_ID")) {
				forumId = args.getString("ARG_FORUM_ID");
			}

			View view = getView();
			emptyView = (TextView) view.findViewById(R.id.empty);
			listView = (ObservableListView) view.findViewById(R.id.list);

			// The spacer equals the action bar height plus 4 dp for the search activity, or plus
			// 54 dp for MainActivity; other hosts get no header and headerCount stays 0.
			headerCount = 0;
			if (getActivity() instanceof ForumSearchActivity
					|| getActivity() instanceof MainActivity) {
				headerCount = 1;
				int addSize = 0;
				if (getActivity() instanceof MainActivity) {
					addSize = 50;
				}
				headerView = new View(getActivity());
				headerView.setLayoutParams(new android.widget.AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						getActionBarHeight() + DimenUtils.dpToPx(appContext,
								addSize + 4)));
				headerView.setMinimumHeight(getActionBarHeight());
				headerView.setClickable(true);
				listView.addHeaderView(headerView);
			}
			listView.setScrollViewCallbacks(this);

			floatingButton = (FloatingActionButton) view
					.findViewById(R.id.float_action_button);
			// A theme colour that Color.parseColor rejects is logged and the button keeps its
			// default colours; the pressed colour is the normal one darkened by 0.2.
			try {
				floatingButton
						.setColorNormal(Color.parseColor(appContext.themeManager
								.getTheme().FloatActionButtonBgColor));
				floatingButton
						.setColorPressed(ColorUtils.darken(
								Color.parseColor(appContext.themeManager
										.getTheme().FloatActionButtonBgColor), 0.2));
			} catch (Exception ex) {
				ErrorLogger.logException(ex);
			}
			
			// fabVisible is set only by onCreateOptionsMenu, so until that runs it is false and
			// the button starts hidden.
			if (fabVisible) {
				floatingButton.setVisibility(View.VISIBLE);
				floatingButton.show(false);
			} else {
				floatingButton.setVisibility(View.GONE);
				floatingButton.hide(false);
			}
			floatingButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Signed-out users go to sign-in first; signed-in users open the new topic
					// screen with request code 4, which onActivityResult checks before reloading.
					if (!moduleInfo.isSignedIn()) {
						// sign in first
						Intent intent = new Intent(appContext, ForumSignInActivity.class);
						intent.putExtra("ARG_MODULE_ID", moduleId);
						startActivity(intent);

					} else {
						Intent intent = new Intent(appContext,
								ForumNewTopicActivity.class);
						intent.putExtra("ARG_MODULE_ID",moduleId);
						intent.putExtra("ARG_FORUM_ID", forumId);
						startActivityForResult(intent, 4);
					}
				}
			});

			// Both stay hidden until a load decides which one to show.
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			// Note this is the context menu
			registerForContextMenu(listView);

			if (appContext.themeManager.isDarkTheme()) {
				emptyView.setTextColor(getResources().getColor(
						R.color.main_text_dark));
			} else {
				emptyView.setTextColor(getResources().getColor(
						R.color.main_text_light));
			}

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {

					// The row type is read through the list, whose positions count the header; the
					// open methods get the adapter position after headerCount is subtracted.
					if (((ForumListItem) parent.getItemAtPosition(position)).type == ItemType.Forum) {
						openForumAt(position - headerCount);
					} else {
						openTopicAt(position - headerCount);
					}
				}
			});

			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
												 int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
									 int visibleItemCount, int totalItemCount) {
					// The next page loads when the last row, usually the footer, comes into view;
					// for example, first visible 15 plus 6 visible equals a total of 21. The
					// counts include header and footer rows.
					if (canLoadMore) {
						if (visibleItemCount > 0
								&& totalItemCount > 0
								&& firstVisibleItem + visibleItemCount == totalItemCount) {
							// Only a finished earlier task lets a new page start, so the scroll
							// listener never starts the first load; that happens at the end of
							// this method.
							if (!loading && loadTask != null
									&& loadTask.getStatus() == TaskStatus.FINISHED) {
								// create a new instance, as an AsyncTask can only be
								// used once
								loadTask = new LoadTopicsTask();
								loadTask.execute();
							}
						}
					}
				}
			});

			// A view rebuilt after paging ended gets no footer.
			if (canLoadMore) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				footerView = inflater.inflate(R.layout.footer_loading,
						listView, false);
				listView.addFooterView(footerView);
			}

			// A first creation starts loading. A rebuilt view whose task has finished re-attaches
			// the kept adapter instead of fetching again; a task still running fills the list when
			// it ends.
			if (loadTask == null) {
				loadTask = new LoadTopicsTask();
				loadTask.execute();
			} else if (loadTask.getStatus() == TaskStatus.FINISHED) {
				if (adapter != null) {
					if (adapter.getCount() > 0) {
						listView.setAdapter(adapter);
						listView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
					} else {
						listView.setAdapter(adapter);
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				} else {
					listView.setAdapter(adapter);
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			}

		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	/**
	 * Request code 4 with result code 1 from the new topic screen reloads from page 0, the same
	 * way a refresh does, but without clearing the subscription cache.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// reload after a new topic was posted
		if (requestCode == 4 && resultCode == 1) {
			if (adapter != null) {
				adapter.clear();
				adapter.notifyDataSetChanged();
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
			}
			page = -1;

			loadTask = new LoadTopicsTask();
			loadTask.execute();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Every resume records a screen view with the analytics manager.
		appContext.analyticsManager
		.trackScreen(PageType.FeedArticleView);
		
		
		final TextView searchBar = ((TextView) getActivity()
				.findViewById(R.id.app_bar_search));
		if (searchBar != null) {
			// A tap on the app bar search field expands the search action view, which
			// onCreateOptionsMenu must already have assigned; the field shows only when the search
			// mode is 2.
			searchBar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// expand the search menu
					searchMenuItem.expandActionView();
				}
			});
			if (appContext.menuManager.getSearchMode() == 2){
				searchBar.setVisibility(View.VISIBLE);
			} else {
				searchBar.setVisibility(View.GONE);
			}
		}
		this.setMenuVisibility(true);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Context menu selections are offered to each fragment in turn, so only the fragment the
		// user sees acts on them and the others return false.
		if(getUserVisibleHint()) // only handle if fragment is visible
		{
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();

			try {

				// The menu info counts the header row; the adapter does not.
				if (item.getItemId() == R.id.menu_toggle_subscribe) {
					toggleSubscribe(info.position - headerCount);

					return true;
				} else if (item.getItemId() == R.id.menu_share) {
					shareTopic(info.position - headerCount);
					return true;
				} else if (item.getItemId() == R.id.menu_jump_to_original_post) {

					return true;
				} else if (item.getItemId() == R.id.menu_jump_to_first_unread) {

					return true;
				} else if (item.getItemId() == R.id.menu_jump_to_most_recent) {

					return true;
				}
			} catch (Exception ex) {
				ErrorLogger.logException(ex);
			}

			return super.onContextItemSelected(item);
		} else {
			return false;
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		try {
			// The menu info position counts the header row, so headerCount is subtracted to find
			// the adapter row whose title heads the menu.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			String title = adapter
					.getItem(info.position - headerCount).title;
			if (title != null) {
				menu.setHeaderTitle(title);
			}

			MenuInflater inflater = getActivity().getMenuInflater();
			inflater.inflate(R.menu.forum_topic_context_menu, menu);

			MenuItem toggleSub = menu
					.findItem(R.id.menu_toggle_subscribe);
			// Subscribing needs a signed-in user, so the toggle is hidden otherwise.
			if (!moduleInfo.isSignedIn()) {
				toggleSub.setVisible(false);
			}
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Inflate the options menu from XML
		inflater.inflate(R.menu.forum_topic_option_menu, menu);

		try {

			// The later checks set the final search visibility: the item shows only when the user
			// is signed in or guests may search, and the host is MainActivity. Only then is the
			// search view set up.
			searchMenuItem = menu.findItem(R.id.menu_search);
			if (appContext.menuManager.getSearchMode() == 1){
				searchMenuItem.setVisible(true);
			}
			// search is available when signed in or when guests may search
			if (!moduleInfo.isSignedIn() && !moduleInfo.isGuestSearchAllowed()) {
				searchMenuItem.setVisible(false);
			} else {
				searchMenuItem.setVisible(true);

				// Hide search menu if it is in slider context
				if (getActivity() instanceof MainActivity)// main activity
				{
					// Get the SearchView and set the searchable configuration
					searchView = (SearchView) searchMenuItem.getActionView();
					setupSearchView();

					searchMenuItem.setVisible(true);
				} else {
					searchMenuItem.setVisible(false);
				}
			}

			MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);
			MenuItem newThreadMenuItem = menu.findItem(R.id.menu_new_thread);
			// Posting a new topic needs a forum, so the menu item and the floating button show
			// only in Browse mode.
			newThreadMenuItem
					.setVisible(displayMode == DisplayMode.Browse);

			fabVisible = displayMode == DisplayMode.Browse;
			if (fabVisible) {
				floatingButton.show(false);
			} else {
				floatingButton.hide(false);
			}

			// Icons are tinted white on any action bar colour other than white, and grey600 on a
			// white one, so they stay visible.
			if (ColorParser.parseColor(
					appContext.themeManager.getTheme().ActionBarBgColor) != Color.WHITE) {
				refreshMenuItem.setIcon(R.drawable.refresh);
				IconTinter.tint(appContext, refreshMenuItem,R.color.white);
				newThreadMenuItem.setIcon(R.drawable.pencil_outline);
				IconTinter.tint(appContext, newThreadMenuItem,R.color.white);
				searchMenuItem.setIcon(R.drawable.magnify);
				IconTinter.tint(appContext, searchMenuItem,R.color.white);
			} else {
				refreshMenuItem.setIcon(R.drawable.refresh);
				IconTinter.tint(appContext, refreshMenuItem,R.color.grey600);
				newThreadMenuItem.setIcon(R.drawable.pencil_outline);
				IconTinter.tint(appContext, newThreadMenuItem, R.color.grey600);
				searchMenuItem.setIcon(R.drawable.magnify);
				IconTinter.tint(appContext, searchMenuItem, R.color.grey600);
			}

			MenuItem toggleMenuItem = menu
					.findItem(R.id.menu_toggle_subscribe);
			// The subscription toggle is never offered in the options menu; it lives in the row
			// context menu.
			toggleMenuItem.setVisible(false);

		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		switch (item.getItemId()) {
			// Does the same as a tap on the floating button: sign-in when signed out, otherwise
			// the new topic screen with request code 4.
			case R.id.menu_new_thread: {
				if (!moduleInfo.isSignedIn()) {
					// sign in first
					Intent intent = new Intent(appContext, ForumSignInActivity.class);
					intent.putExtra("ARG_MODULE_ID", moduleId);
					startActivity(intent);

				} else {
					Intent intent = new Intent(appContext, ForumNewTopicActivity.class);
					intent.putExtra("ARG_MODULE_ID", moduleId);
					intent.putExtra("ARG_FORUM_ID", forumId);
					startActivityForResult(intent, 4);
				}
				break;
			}
			case R.id.menu_refresh: {

				// Same reload steps as onRefresh, without the spinner timer; a load still running
				// makes this do nothing.
				if (loadTask == null
						|| loadTask.getStatus() == TaskStatus.FINISHED) {
					if (displayMode == DisplayMode.Subscribed) {
						appContext.forumManager
								.clearSubscriptionCache(moduleId);
					}

					// update caches
					if (adapter != null) {
						adapter.clear();
						adapter.notifyDataSetChanged();
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.GONE);
					}
					page = -1;

					loadTask = new LoadTopicsTask();
					loadTask.execute();
				}
				break;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The refresh item is enabled every time the menu is shown.
		MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
		refreshItem.setEnabled(true);

		// Call through to super
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDownMotionEvent() {
	}

	/**
	 * A finger moving up hides the floating button, and with a MainActivity host also the toolbar
	 * and bottom bar; moving down shows them again. The button reacts only when fabVisible is
	 * true, and each change happens only when the current state differs.
	 */
	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		if (scrollState == ScrollState.UP) {
			if (fabVisible && !floatingButton.isHidden()) {
				floatingButton.hide(true);
			}
		} else if (scrollState == ScrollState.DOWN) {
			if (fabVisible && floatingButton.isHidden()) {
				floatingButton.show(true);
			}
		}

		if (mainActivity != null) {
			if (scrollState == ScrollState.UP) {
				if (mainActivity.isToolbarShown()) {
					mainActivity.hideToolbar(null);
					appContext.bottomBar.hide();
				}
			} else if (scrollState == ScrollState.DOWN) {
				if (!mainActivity.isToolbarShown()) {
					mainActivity.showToolbar(null);
					appContext.bottomBar.show();
				}
			}
		}
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll,
								boolean dragging) {
	}

	/**
	 * The static helpers from here to the end read or write this fragment's fields, or call its
	 * methods, with no further logic; setters return the value assigned.
	 */
	public static int getHeaderCount(ForumTopicFragment fragment) {
		return fragment.headerCount;
	}

	public static DisplayMode getDisplayMode(ForumTopicFragment fragment) {
		return fragment.displayMode;
	}

	public static int getPageSize(ForumTopicFragment fragment) {
		return fragment.pageSize;
	}

	public static String getUserName(ForumTopicFragment fragment) {
		return fragment.userName;
	}

	public static String getUserId(ForumTopicFragment fragment) {
		return fragment.userId;
	}

	public static String getSearchQuery(ForumTopicFragment fragment) {
		return fragment.searchQuery;
	}

	public static TextView getEmptyView(ForumTopicFragment fragment) {
		return fragment.emptyView;
	}

	public static ObservableListView getListView(ForumTopicFragment fragment) {
		return fragment.listView;
	}

	public static View getFooterView(ForumTopicFragment fragment) {
		return fragment.footerView;
	}

	public static void handleForumClick(ForumTopicFragment fragment,
										int position) {
		fragment.openForumAt(position);
	}

	public static void handleTopicClick(ForumTopicFragment fragment,
										int position) {
		fragment.openTopicAt(position);
	}

	public static boolean isCanLoadMore(ForumTopicFragment fragment) {
		return fragment.canLoadMore;
	}

	/**
	 * Changing this flag does not add or remove the footer; only the load task does that.
	 */
	public static boolean setCanLoadMore(ForumTopicFragment fragment,
										 boolean canLoadMore) {
		return fragment.canLoadMore = canLoadMore;
	}

	public static boolean isLoading(ForumTopicFragment fragment) {
		return fragment.loading;
	}

	public static boolean setLoading(ForumTopicFragment fragment,
									 boolean loading) {
		return fragment.loading = loading;
	}

	public static LoadTopicsTask getLoadTask(ForumTopicFragment fragment) {
		return fragment.loadTask;
	}

	public static LoadTopicsTask setLoadTask(ForumTopicFragment fragment,
											 LoadTopicsTask loadTask) {
		return fragment.loadTask = loadTask;
	}

	public static MultiSwipeRefreshLayout getSwipeRefresh(ForumTopicFragment fragment) {
		return fragment.swipeRefresh;
	}

	public static ForumModule getModuleInfo(ForumTopicFragment fragment) {
		return fragment.moduleInfo;
	}

	public static String getForumId(ForumTopicFragment fragment) {
		return fragment.forumId;
	}

	public static void hideProgress(ForumTopicFragment fragment) {
		fragment.hideProgressBar();
	}

	public static void showProgress(ForumTopicFragment fragment) {
		fragment.showProgressBar();
	}

	public static TopicAdapter getAdapter(ForumTopicFragment fragment) {
		return fragment.adapter;
	}

	public static TopicAdapter setAdapter(ForumTopicFragment fragment,
										  TopicAdapter adapter) {
		return fragment.adapter = adapter;
	}

	public static int getPage(ForumTopicFragment fragment) {
		return fragment.page;
	}

	/**
	 * Post-increment: returns the page before it is advanced, so page 2 returns 2 and leaves 3.
	 */
	public static int nextPage(ForumTopicFragment fragment) {
		return fragment.page++;
	}
}
