/*
 * Shows a forum module's account screen as two cards: an account card whose rows depend on whether
 * the session is signed in, and a forum card with people and statistics entries. onActivityCreated
 * reads the module id from the arguments, fetches that module's ForumSession, hides both cards and
 * starts LoadAccountTask. The task fills in missing config and user data off the main thread, then
 * builds fresh card lists and shows both cards. Each row carries a string key that its click
 * listener checks to pick which activity to open. The action bar offers refresh, which reruns the
 * load, and search, which hands the query to ForumSearchActivity.
 */
package app.forum;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumConversationActivity;
import com.appyet.activity.forum.ForumMessageActivity;
import com.appyet.activity.forum.ForumPeopleActivity;
import com.appyet.activity.forum.ForumProfileActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.activity.forum.ForumSettingsActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.activity.forum.ForumSignUpActivity;
import com.appyet.activity.forum.ForumStatisticsActivity;
import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.LinearListView;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

import app.data.forum.ForumSession;
import app.core.helper.AsyncTaskBase;
import app.core.helper.IconTinter;
import app.core.util.ColorParser;
import app.core.util.ErrorLogger;

public class ForumAccountFragment extends Fragment implements
        SearchView.OnQueryTextListener,
        SearchView.OnCloseListener {
    /**
     * Application-wide context, cast from the activity's application context in onCreate; it gives
     * access to the theme, forum manager and stored preferences.
     */
    public ApplicationContext context;
    /**
     * Module id taken from the ARG_MODULE_ID argument; every intent launched here passes it on
     * under the same key.
     */
    public long moduleId;
    /**
     * The most recent load task; refresh checks its status so that two loads started from the menu
     * never overlap.
     */
    public LoadAccountTask loadTask;
    public CardViewNative accountCard;
    public CardViewNative forumCard;
    public SearchView searchView;
    /**
     * Session for moduleId, looked up once in onActivityCreated; the card builders and click
     * handlers all read it through getSession.
     */
    public ForumSession session;
    /**
     * Kept as a field so onQueryTextSubmit can collapse the expanded search view after launching a
     * search.
     */
    public MenuItem searchMenuItem = null;

    public ForumAccountFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Must run after the fragment is attached, because getActivity() is dereferenced here.
        context = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // The light or dark layout is chosen once per view creation from the current theme.
        // Passing null as the root means the container's layout params are not applied to the
        // inflated root.
        if (context.themeManager.isDarkTheme())
            view = inflater.inflate(R.layout.forum_account_dark, null);
        else
            view = inflater.inflate(R.layout.forum_account_light, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = this.getArguments();
        // Throws if the fragment was created without arguments; whoever creates this fragment must
        // supply ARG_MODULE_ID.
        moduleId = bundle.getLong("ARG_MODULE_ID");
        session = context.forumManager.getForumSession(moduleId);
        // The cards are looked up in this fragment's own view. Both stay hidden until the first
        // load finishes.
        accountCard = (CardViewNative) getView().findViewById(R.id.card_account);
        accountCard.setVisibility(View.GONE);
        forumCard = (CardViewNative) getView().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);

        loadTask = new LoadAccountTask();
        // The first load starts here, after the cards are found and hidden, because onPostExecute
        // writes to both card fields.
        loadTask.execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.forum_browse_option_menu, menu);
        // Any exception while setting up the menu is logged and swallowed, so a failure can leave
        // some icons untinted without crashing the screen.
        try {
            // Refresh
            MenuItem menuItemRefresh = menu.findItem(R.id.menu_refresh);

            // Search
            searchMenuItem = menu.findItem(R.id.menu_search);
            // Search is offered only when guests may search or the user is signed in, and only
            // inside MainActivity; otherwise the item is hidden and searchView stays unset.
            if ((session.canGuestSearch() || session.isSignedIn()) && (getActivity() instanceof MainActivity)) {
                searchMenuItem.setVisible(true);
                searchView = (SearchView) searchMenuItem.getActionView();
                setupSearchView();
                // The theme's action bar colour string is parsed to an int and compared exactly
                // with Color.WHITE.
                int actionBarBgColor = ColorParser.parseColor(context.themeManager.getTheme().ActionBarBgColor);
                // Any colour but pure white gets white icons; a white action bar gets grey600.
                if (actionBarBgColor != Color.WHITE) {
                    menuItemRefresh.setIcon(R.drawable.refresh);
                    IconTinter.tint(context, menuItemRefresh, R.color.white);

                    searchMenuItem.setIcon(R.drawable.magnify);
                    IconTinter.tint(context, searchMenuItem, R.color.white);
                } else {
                    menuItemRefresh.setIcon(R.drawable.refresh);
                    IconTinter.tint(context, menuItemRefresh, R.color.grey600);

                    searchMenuItem.setIcon(R.drawable.magnify);
                    IconTinter.tint(context, searchMenuItem, R.color.grey600);
                }
            } else {
                searchMenuItem.setVisible(false);
            }

        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int itemId = item.getItemId();
        if (itemId == R.id.menu_refresh) {
            // A new load starts only when none exists or the last one has FINISHED; a tap while a
            // load is still running is ignored.
            if (loadTask == null || loadTask.getStatus() == AsyncTaskBase.TaskStatus.FINISHED) {
                loadTask = new LoadAccountTask();
                loadTask.execute();
            }
        }
        // The super call's result is returned for every item, refresh included.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows this fragment's menu items again each time the fragment resumes.
        setMenuVisibility(true);
    }

    public final void setupSearchView() {
        try {
            searchView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            searchView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
            // The search view starts collapsed to its icon.
            searchView.setIconifiedByDefault(true);
            searchView.setQueryHint(getString(R.string.search));
            SearchManager searchManager =
                    (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
            // getSearchableInfo is keyed by the host activity's component, so the searchable
            // configuration comes from whichever activity hosts the fragment.
            if (searchManager != null) {
                SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
                searchView.setSearchableInfo(info);
            }
            // This fragment receives both query and close events; see onQueryTextSubmit and
            // onClose below.
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public final void showProgressBar() {
        try {
            // If the view is gone, the resulting exception is logged instead of being thrown.
            ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public final void fadeOutProgress() {
        try {
            // Unlike showProgressBar, this checks for a view first, because it runs at the end of
            // a background load when the view may already be destroyed.
            if (getView() != null) {
                ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                // The animation only fades the bar; HideProgressListener sets it to GONE when the
                // fade ends so it no longer takes space.
                animation.setAnimationListener(new HideProgressListener(progressBar));
                progressBar.startAnimation(animation);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Loads or refreshes the account data, then rebuilds both cards on the main thread. The
     * progress bar shows in onPreExecute and fades out at the end of onPostExecute.
     */
    public class LoadAccountTask extends AsyncTaskBase<Void, Void, Boolean> {

        @Override
        public void onPreExecute() {
            showProgress(ForumAccountFragment.this);
        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                // Forum config is fetched only when the session has none yet, so later refreshes
                // skip it.
                if (getSession(ForumAccountFragment.this).config == null) {
                    context.forumManager.loadConfig(moduleId);
                }
                // With no user loaded, the code signs in again with the email and password stored
                // for this session if the forum manager is not signed in, then loads the user.
                // Either call failing lands in the catch and returns false.
                if (getSession(ForumAccountFragment.this).user == null) {
                    // Sign in again with the stored credentials
                    if (!context.forumManager.isSignedIn()) {
                        String email = context.preferences.getEmail(getSession(ForumAccountFragment.this));
                        String password = context.preferences.getPassword(getSession(ForumAccountFragment.this));
                        context.forumManager.signIn(email, password);
                    }
                    context.forumManager.loadUser(moduleId);
                }

                // onPostExecute does not check this result; the cards are rebuilt from whatever
                // state the session reached, whether the load succeeded or failed.
                return true;
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            // Stops once the fragment is no longer attached, since the code below calls getString
            // and touches views, which needs an attached fragment.
            if (!isAdded()) {
                return;
            }

            // A new list object is built on every load, so its rows reflect the session's current
            // sign-in state and feature flags.
            AccountCardList accountList = new AccountCardList(context);
            accountList.init();

            // The first load sets the card; later loads pass the new list to replaceCard on the card already
            // set.
            if (getAccountCard(ForumAccountFragment.this).getCard() == null) {
                getAccountCard(ForumAccountFragment.this).setCard(accountList);
            } else {
                getAccountCard(ForumAccountFragment.this).replaceCard(accountList);
            }

            getAccountCard(ForumAccountFragment.this).setVisibility(View.VISIBLE);

            StatisticsCardList forumList = new StatisticsCardList(context);
            forumList.init();

            if (getForumCard(ForumAccountFragment.this).getCard() == null) {
                getForumCard(ForumAccountFragment.this).setCard(forumList);
            } else {
                getForumCard(ForumAccountFragment.this).replaceCard(forumList);
            }
            getForumCard(ForumAccountFragment.this).setVisibility(View.VISIBLE);

            hideProgress(ForumAccountFragment.this);
        }


        @Override
        public void onProgressUpdate(Void... values) {
        }

    }

    /**
     * Syncs this module after sign-out. hasChanged records what syncModule returned, and the
     * pending changes are applied in the same background call.
     */
    public class SyncTask extends AsyncTaskBase<Void, Void, Void> {
        public boolean hasChanged;

        @Override
        public void onPreExecute() {
        }

        @Override
        public Void doInBackground(Void... params) {
            hasChanged = context.forumManager.syncModule(moduleId);
            context.forumManager.applyChanges();
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Only checks that the fragment is still attached; nothing is updated on the main
            // thread after the sync.
            try {
                if (!isAdded())
                    return;

            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Static accessors that take the fragment explicitly; the inner classes call them with
     * ForumAccountFragment.this to reach the outer fields.
     */
    public static ForumSession getSession(ForumAccountFragment fragment) {
        return fragment.session;
    }

    public static CardViewNative getAccountCard(ForumAccountFragment fragment) {
        return fragment.accountCard;
    }

    public static CardViewNative getForumCard(ForumAccountFragment fragment) {
        return fragment.forumCard;
    }

    /**
     * Delegates to showProgressBar, which makes the bar visible immediately without animation.
     */
    public static void showProgress(ForumAccountFragment fragment) {
        fragment.showProgressBar();
    }

    /**
     * Delegates to fadeOutProgress, so hiding is animated and finishes after the fade ends.
     */
    public static void hideProgress(ForumAccountFragment fragment) {
        fragment.fadeOutProgress();
    }

    /**
     * Account card: a header showing the user's name and avatar, plus action rows chosen from the
     * session's sign-in state and supported features.
     */
    public class AccountCardList extends CardWithList {
        public List<CardWithList.ListObject> rows;

        public AccountCardList(Context context) {
            super(context);
        }

        @Override
        public CardHeader initCardHeader() {
            AccountHeaderCard mainHeader = new AccountHeaderCard(getContext());
            // The generic "account" title is used when signed out, or when signed in with an empty
            // user name; only a non-empty name also sets the avatar URL.
            if (!getSession(ForumAccountFragment.this).isSignedIn() || TextUtils.isEmpty(getSession(ForumAccountFragment.this).user.userName)) {
                mainHeader.setTitle(getString(R.string.account));
            } else {
                mainHeader.setTitle(getSession(ForumAccountFragment.this).user.userName);
                mainHeader.avatarUrl = getSession(ForumAccountFragment.this).user.avatarUrl;
            }
            return mainHeader;
        }

        @Override
        public List<CardWithList.ListObject> initChildren() {
            // The row list is rebuilt from scratch on each call. Signed out gives Sign in, then
            // Sign up if supported. Signed in gives Messages and Conversations when each is
            // supported, then Profile and Sign out. For example, signed in with messages supported
            // but conversations not, the rows are Messages, Profile, Sign out.
            this.rows = new ArrayList();

            if (!getSession(ForumAccountFragment.this).isSignedIn()) {
                // Sign in
                AccountRow rowSignIn = new AccountRow(this);
                rowSignIn.title = getString(R.string.sign_in);
                // The key is what the click listener in AccountRow matches to pick the action, so
                // it must stay in step with the strings checked there.
                rowSignIn.key = "SIGNIN";
                rowSignIn.iconRes = R.drawable.account_outline;
                rows.add(rowSignIn);
            }

            if (!getSession(ForumAccountFragment.this).isSignedIn() && getSession(ForumAccountFragment.this).isSignUpSupported()) {
                // Sign up
                AccountRow rowSignUp = new AccountRow(this);
                rowSignUp.title = getString(R.string.sign_up);
                rowSignUp.key = "SIGNUP";
                rowSignUp.iconRes = R.drawable.account_outline;
                rows.add(rowSignUp);
            }

            if (getSession(ForumAccountFragment.this).isSignedIn() && getSession(ForumAccountFragment.this).isMessageSupported()) {
                // personal message
                AccountRow rowPersonalMessage = new AccountRow(this);
                rowPersonalMessage.title = getString(R.string.messages);
                rowPersonalMessage.key = "MESSAGE";
                rowPersonalMessage.iconRes = R.drawable.message_text_outline;
                rows.add(rowPersonalMessage);
            }

            if (getSession(ForumAccountFragment.this).isSignedIn() && getSession(ForumAccountFragment.this).isConversationSupported()) {
                // conversation
                AccountRow rowConversation = new AccountRow(this);
                rowConversation.title = getString(R.string.conversations);
                rowConversation.key = "CONVERSATION";
                rowConversation.iconRes = R.drawable.message_text_outline;
                rows.add(rowConversation);
            }

            if (getSession(ForumAccountFragment.this).isSignedIn()) {
                // Profile
                AccountRow rowProfile = new AccountRow(this);
                rowProfile.title = getString(R.string.profile);
                rowProfile.key = "PROFILE";
                rowProfile.iconRes = R.drawable.account_outline;
                rows.add(rowProfile);
            }

            if (getSession(ForumAccountFragment.this).isSignedIn()) {
                // Sign out
                AccountRow rowSignOut = new AccountRow(this);
                rowSignOut.title = getString(R.string.sign_out);
                rowSignOut.key = "SIGNOUT";
                rowSignOut.iconRes = R.drawable.logout_variant;
                rows.add(rowSignOut);
            }

            return rows;
        }

        @Override
        public int getChildLayoutId() {
            // Each row's layout follows the theme, the same way as the fragment's own layout.
            if (context.themeManager.isDarkTheme()) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        @Override
        public View setupChildView(int rowIndex, CardWithList.ListObject row, View convertView,
                                 ViewGroup parent) {
            // The row view is filled from the row object and returned, so the same view is reused
            // rather than inflated here.
            TextView labelView = (TextView) convertView.findViewById(R.id.row_label);
            TextView valueView = (TextView) convertView.findViewById(R.id.row_value);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.icon);
            // The cast holds because initChildren adds only AccountRow items to this card.
            AccountRow accountRow = (AccountRow) row;
            labelView.setText(accountRow.title);
            // Rows built in initChildren never set value, so this view shows no text.
            valueView.setText(accountRow.value);
            imageView.setImageResource(accountRow.iconRes);
            // Tinting the icon with the value text colour makes it match the text colour set by
            // the themed row layout.
            imageView.setColorFilter(valueView.getCurrentTextColor());
            return convertView;
        }

        @Override
        public void initCard() {
        }

        /**
         * One account row, holding the label, optional value text, icon resource and the action
         * key that its click handler checks.
         */
        public class AccountRow extends CardWithList.DefaultListObject {
            public String title;
            public String value;
            public int iconRes;
            public String key;

            public AccountRow(Card parentCard) {
                super(parentCard);
                // Each row registers its own listener as it is built, so every row created here
                // can be clicked.
                setupClick();
            }

            public final void setupClick() {
                setOnItemClickListener(new CardWithList.OnItemClickListener() {
                    @Override
                    public void onItemClick(LinearListView parent, View view,
                                  int position, CardWithList.ListObject row) {
                        // Keys are compared with equals in a chain, and a key that matches no
                        // branch does nothing.
                        AccountRow mainRow = (AccountRow) row;
                        // Message
                        if (mainRow.key.equals("MESSAGE")) {
                            Intent intent = new Intent(context, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        } else if (mainRow.key.equals("CONVERSATION")) {
                            Intent intent = new Intent(context, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        } else if (mainRow.key.equals("SETTINGS")) {
                            Intent intent = new Intent(context, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        } else if (mainRow.key.equals("PEOPLE")) {
                            Intent intent = new Intent(context, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        } else if (mainRow.key.equals("PROFILE")) {
                            // Profile opens only while still signed in, and passes the current
                            // user's name and id along with the module id.
                            if (getSession(ForumAccountFragment.this).isSignedIn()) {
                                Intent intent = new Intent(context, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", getSession(ForumAccountFragment.this).user.userName);
                                intent.putExtra("ARG_USER_ID", getSession(ForumAccountFragment.this).user.userId);
                                getActivity().startActivity(intent);
                            }
                        } else if (mainRow.key.equals("SIGNIN")) {
                            Intent intent = new Intent(context, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Started through the host activity, so the result for request code 3
                            // goes to the activity's onActivityResult, not this fragment's;
                            // sign-up below uses 7 the same way.
                            getActivity().startActivityForResult(intent, 3);
                        } else if (mainRow.key.equals("SIGNUP")) {
                            Intent intent = new Intent(context, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 7);
                        } else if (mainRow.key.equals("SIGNOUT")) {
                            // Sign-out asks first; No only closes the dialog, and the session is
                            // changed only in the Yes handler.
                            MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Clearing the user and stored credentials first means
                                            // the next load will not sign in again automatically.
                                            getSession(ForumAccountFragment.this).user = null;
                                            context.preferences.setEmail(getSession(ForumAccountFragment.this), null);
                                            context.preferences.setPassword(getSession(ForumAccountFragment.this), null);
                                            // The sync runs in the background while the module
                                            // refresh below is requested right away, so the two
                                            // are not ordered against each other.
                                            SyncTask task = new SyncTask();
                                            task.execute();

                                            // The host is cast to MainActivity to ask it to
                                            // refresh this module with the given flags.
                                            MainActivity activity = ((MainActivity) getActivity());
                                            activity.refreshModule(true, false, moduleId);
                                        }
                                    })
                                    .setNegativeButton(
                                            getString(R.string.no), null);
                            dialog.show();
                        }
                    }
                });
            }
        }

        /**
         * Header for the account card that shows an avatar and a themed title.
         */
        public class AccountHeaderCard extends CardHeader {
            /**
             * Set by initCardHeader only when signed in with a non-empty user name; otherwise it
             * stays null.
             */
            public String avatarUrl;

            public AccountHeaderCard(Context context) {
                // Both card headers inflate this same header layout.
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void setupInnerViewElements(ViewGroup parent, View view) {
                if (view != null) {
                    SimpleDraweeView userThumbnail = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (userThumbnail != null) {
                        try {
                            // An empty or null URL falls back to the default avatar drawable for
                            // the current theme; otherwise the avatar is loaded from the parsed
                            // URL.
                            if (TextUtils.isEmpty(avatarUrl)) {
                                if (context.themeManager.isDarkTheme()) {
                                    // Passing the old controller lets Fresco reuse the view's
                                    // existing controller instead of creating another one.
                                    userThumbnail.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark)
                                                    .build())
                                            .setAutoPlayAnimations(false)
                                            .setOldController(userThumbnail.getController())
                                            .build());
                                } else {
                                    userThumbnail.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light)
                                                    .build())
                                            .setAutoPlayAnimations(false)
                                            .setOldController(userThumbnail.getController())
                                            .build());
                                }
                            } else {
                                userThumbnail.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl))
                                                .build())
                                        .setAutoPlayAnimations(false)
                                        .setOldController(userThumbnail.getController())
                                        .build());
                            }
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                    }
                    // mTitle is the text passed to setTitle in initCardHeader; its colour follows
                    // the theme.
                    TextView t = (TextView) view.findViewById(R.id.card_header_title);
                    if (t != null) {
                        t.setText(mTitle);
                        if (context.themeManager.isDarkTheme()) {
                            t.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            t.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }
    }

    /**
     * Forum card: a fixed "forum" title with People and Statistics rows, each shown only when the
     * session supports that feature.
     */
    public class StatisticsCardList extends CardWithList {
        public List<CardWithList.ListObject> rows;

        public StatisticsCardList(Context context) {
            super(context);
        }

        @Override
        public CardHeader initCardHeader() {
            StatisticsHeaderCard mainHeader = new StatisticsHeaderCard(getContext());
            mainHeader.setTitle(getString(R.string.forum));
            return mainHeader;
        }

        @Override
        public List<CardWithList.ListObject> initChildren() {
            // Rebuilt on each call; with both features supported the order is People, then
            // Statistics, and with neither the card has no rows.
            this.rows = new ArrayList();
            if (getSession(ForumAccountFragment.this).isPeopleSupported()) {
                // PEOPLE
                StatisticsRow rowPeople = new StatisticsRow(this);
                rowPeople.title = getString(R.string.people);
                rowPeople.key = "PEOPLE";
                rowPeople.iconRes = R.drawable.account_outline;
                rows.add(rowPeople);
            }

            if (getSession(ForumAccountFragment.this).isStatisticsSupported()) {
                // STATISTICS
                StatisticsRow rowStatistics = new StatisticsRow(this);
                rowStatistics.title = getString(R.string.statistics);
                rowStatistics.key = "STATISTICS";
                rowStatistics.iconRes = R.drawable.label_variant_outline;
                rows.add(rowStatistics);
            }
            return rows;
        }

        @Override
        public int getChildLayoutId() {
            // Uses the same row layouts as the account card, so both cards look alike.
            if (context.themeManager.isDarkTheme()) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        @Override
        public View setupChildView(int rowIndex, CardWithList.ListObject row, View convertView,
                                  ViewGroup parent) {
            TextView labelView = (TextView) convertView.findViewById(R.id.row_label);
            TextView valueView = (TextView) convertView.findViewById(R.id.row_value);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.icon);
            // The cast holds because initChildren adds only StatisticsRow items to this card.
            StatisticsRow statRow = (StatisticsRow) row;
            labelView.setText(statRow.title);
            valueView.setText(statRow.value);
            imageView.setImageResource(statRow.iconRes);
            imageView.setColorFilter(valueView.getCurrentTextColor());
            return convertView;
        }

        @Override
        public void initCard() {
        }

        /**
         * One forum row; its key decides which activity a click opens.
         */
        public class StatisticsRow extends CardWithList.DefaultListObject {
            public String title;
            public String value;
            public int iconRes;
            public String key;

            public StatisticsRow(Card parentCard) {
                super(parentCard);
                setupClick();
            }

            public final void setupClick() {
                setOnItemClickListener(new CardWithList.OnItemClickListener() {
                    @Override
                    public void onItemClick(LinearListView parent, View view,
                                  int position, CardWithList.ListObject row) {
                        // Only STATISTICS and PEOPLE are matched; any other key does nothing.
                        StatisticsRow statRow = (StatisticsRow) row;
                        // Statistic
                        if (statRow.key.equals("STATISTICS")) {
                            Intent intent = new Intent(context, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        } else if (statRow.key.equals("PEOPLE")) {
                            Intent intent = new Intent(context, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        }
                    }
                });
            }
        }

        /**
         * Header for the forum card; no code here sets avatarUrl, so the thumbnail depends on
         * whether that field is empty.
         */
        public class StatisticsHeaderCard extends CardHeader {
            public String avatarUrl;

            public StatisticsHeaderCard(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void setupInnerViewElements(ViewGroup parent, View view) {
                if (view != null) {
                    SimpleDraweeView userThumbnail = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (userThumbnail != null) {
                        // An empty avatar URL hides the thumbnail view entirely instead of showing
                        // a placeholder.
                        if (TextUtils.isEmpty(avatarUrl)) {
                            userThumbnail.setVisibility(View.GONE);
                        } else {
                            try {
                                userThumbnail.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl))
                                                .build())
                                        .setAutoPlayAnimations(false)
                                        .setOldController(userThumbnail.getController())
                                        .build());
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }
                    TextView t = (TextView) view.findViewById(R.id.card_header_title);
                    if (t != null) {
                        t.setText(mTitle);
                        if (context.themeManager.isDarkTheme()) {
                            t.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            t.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }
    }

    /**
     * Hides the given progress bar when its fade-out ends; the start and repeat callbacks do
     * nothing.
     */
    public class HideProgressListener implements Animation.AnimationListener {
        public ProgressBar progressBar;

        public HideProgressListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The submitted query and module id go to ForumSearchActivity, which runs the search.
        Intent intent = new Intent(context, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        getActivity().startActivity(intent);
        // Collapses the expanded search view so the action bar goes back to its icons once the
        // search screen opens.
        if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
            searchMenuItem.collapseActionView();
        }
        // Returning true marks the query as handled, so SearchView does not launch its own search
        // intent.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves text changes to the SearchView's default handling.
        return false;
    }

    @Override
    public boolean onClose() {
        // Returning false lets the SearchView clear and collapse itself as usual on close.
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 111 starts a reload here. Unlike the refresh menu, it starts a new
        // task without checking whether one is still running.
        if (requestCode == 111) {
            loadTask = new LoadAccountTask();
            loadTask.execute();
        }
    }
}
