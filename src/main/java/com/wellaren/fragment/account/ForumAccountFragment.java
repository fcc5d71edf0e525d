/*
 * Shows a forum module's account page as two cards, one with account actions and one with
 * forum-wide links, and rebuilds both after every load. A background LoadAccountTask loads the
 * module's config and signs in when the session has no user. On the main thread it then builds
 * fresh AccountCard and ForumCard objects from the session and invalidates the options menu so the
 * search entry matches the sign-in state. Each list item carries a string key that its click
 * listener maps to a forum activity, passing the module id. Signing out clears the session user
 * and stored credentials, runs LogoutTask and then loads the page again, and every inner class
 * reads the moduleId and session set in onActivityCreated.
 */
package com.wellaren.fragment.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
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

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.helper.ColorHelper;
import com.wellaren.helper.ErrorReporter;
import com.wellaren.model.forum.ForumSession;
import com.wellaren.util.BackgroundTask;
import com.baptist.daily.encounter.R;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
		/**
		 * Search menu entry, kept so onQueryTextSubmit can collapse it after launching a search;
		 * it stays null until onCreateOptionsMenu runs.
		 */
		protected MenuItem searchItem = null;
		protected ApplicationContext appContext;
		private SearchView searchView;
		/**
		 * Module id read from the fragment arguments; it is passed to every data store call and
		 * put as "ARG_MODULE_ID" into every activity this fragment starts.
		 */
		protected long moduleId;
		/**
		 * Most recent load task; the refresh action checks its status so that refresh taps do not
		 * start a second load while one is still running.
		 */
		private LoadAccountTask loadTask;
		/**
		 * Session for moduleId from the data store; cards, menu and click handlers all read its
		 * sign-in state and config, so changes made by load() or by sign-out appear at the next
		 * card rebuild.
		 */
		private ForumSession session;	
		/**
		 * Card views from the layout; they stay hidden until the first load finishes, then receive
		 * a new card object after each load.
		 */
		private CardViewNative accountCard;
		private CardViewNative forumCard;
		

		/**
		 * Hides the progress bar when its fade-out ends; a view animation only changes how the
		 * view is drawn while it runs, so setting GONE is what actually removes the bar
		 * afterwards.
		 */
		final class FadeOutListener implements Animation.AnimationListener{
		    private ProgressBar progressBar;
		    public FadeOutListener(ProgressBar progressBar){
		        this.progressBar = progressBar;
		    }
		    @Override
		    public void onAnimationEnd(Animation animation) {
		        progressBar.setVisibility(View.GONE);
		        
		    }
		    @Override
		    public void onAnimationRepeat(Animation animation) {        
		    }
		    @Override
		    public void onAnimationStart(Animation animation) {
		    }       
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // Enables the options menu so onCreateOptionsMenu is called; the cast below gives
	        // access to the config manager, forum data store and credential store used throughout.
	        setHasOptionsMenu(true);
	        appContext = (ApplicationContext) getActivity().getApplicationContext();            
	    }

		@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        // The dark layout is chosen only when PrimaryBgColor is exactly "DARK"; any other
	        // value gets the light one. Inflating with a null parent skips the parent's layout
	        // params.
	        if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
	            return inflater.inflate(R.layout.forum_account_dark, null);
	        } else {
	            return inflater.inflate(R.layout.forum_account_light, null);
	        }
	    }

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	        
	        // Arguments must be present; a missing key yields 0 as the module id.
	        moduleId = getArguments().getLong("ARG_MODULE_ID");
	        session = appContext.forumDataStore.getSession(moduleId);
	        
	        // The card views are found through the activity's view hierarchy, which holds this
	        // fragment's view by now; both start hidden so only the progress bar shows until the
	        // first load finishes.
	        accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
	        accountCard.setVisibility(View.GONE);
	        
	        forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
	        forumCard.setVisibility(View.GONE);
	        
	        loadTask = new LoadAccountTask();
	        loadTask.execute(); 
	    }
		    
		@Override
	    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {		
			super.onCreateOptionsMenu(menu, inflater);
			inflater.inflate(R.menu.forum_browse_option_menu, menu);
			
	        try {
	        	MenuItem item = menu.findItem(R.id.menu_refresh);
	        	
	        	searchItem = menu.findItem(R.id.menu_search);                        
	        	// Search is shown only when guests may search or the user is signed in, and only
	        	// inside MainActivity. Because each finished load invalidates the menu, this test
	        	// runs again with the loaded session, so a guest who signs in sees search appear.
	        	if ((session.canGuestSearch() || session.isSignedIn()) && getActivity() instanceof MainActivity) {
                    searchItem.setVisible(true);
                    searchView = (SearchView) searchItem.getActionView();
                    // Associate searchable configuration with the SearchView
                    try {
                        searchView.setIconifiedByDefault(true);
                        searchView.setQueryHint(getString(R.string.search_hint));
                        SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
                        // Without a SearchManager the view gets no searchable info and only the
                        // listeners set below react to it.
                        if (searchManager != null) {
                            SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
                            searchView.setSearchableInfo(info);
                        }
                        searchView.setOnQueryTextListener(this);
                        searchView.setOnCloseListener(this);
                    } catch (Exception ex) {
                        ErrorReporter.report(ex);
                    }
	        		// Icons are recolored only in this branch: white ones when ColorHelper gives
	        		// white as the contrast for the action bar color, black otherwise. An
	        		// unparsable ActionBarBgColor makes Color.parseColor throw, which the outer
	        		// catch reports, leaving the menu as inflated so far.
	        		if (ColorHelper.getContrastColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor)) == Color.WHITE) {
	            		item.setIcon(R.drawable.ic_refresh_white_24dp);
	            		searchItem.setIcon(R.drawable.ic_search_white_24dp);
	        		}
	        		else {
	            		item.setIcon(R.drawable.ic_refresh_black_24dp);
	            		searchItem.setIcon(R.drawable.ic_search_black_24dp);
	        		}
	        	}
	        	else {		        	
	        		searchItem.setVisible(false);
	        	}	        	
	        } catch (Exception ex) {
	            ErrorReporter.report(ex);
	        }
	    }
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId()) {
			case R.id.menu_refresh:
				// A new load starts only when none exists or the last one finished; the item is
				// still passed on to the superclass afterwards.
				if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
					loadTask = new LoadAccountTask();
			        loadTask.execute(); 
				}
	            break;
	        default:
	            break;
	        }
	        return super.onOptionsItemSelected(item);
	    }
		
		@Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);

	        // Only request code 111 reloads the page, and unlike refresh it replaces loadTask
	        // without checking whether a load is running.
	        if (requestCode == 111) {
	        	loadTask = new LoadAccountTask();
	        	loadTask.execute();	                	
	        }
	    }
	        
		/**
		 * Runs on the worker thread of LoadAccountTask. The config is loaded only if the session
		 * has none, and sign-in happens only if the session has no user. Returns true when every
		 * step completes and false after reporting the first exception; onPostExecute builds the
		 * cards from the session either way.
		 */
		private Boolean load() {
			try {			
				if (session.config == null) {
					appContext.forumDataStore.loadConfig(moduleId);
				}
				
				if (session.user == null) {	        		
		    		// When the data store holds no credentials, the user name and password saved
		    		// for this session in the credential store are copied into it before signing
		    		// in.
		    		if (!appContext.forumDataStore.hasCredentials()) {
		    			String userName = appContext.credentialStore.getUserName(session);
		    			String password = appContext.credentialStore.getPassword(session);
		    			appContext.forumDataStore.setCredentials(userName, password);
		    		}
		    		appContext.forumDataStore.signIn(moduleId);			
		    	}
				
	    		return true;
			} catch (Exception ex) {
				ErrorReporter.report(ex);
			}
			return false;
		}

	    /**
	     * Runs load() off the main thread, then rebuilds both cards on it; onPreExecute shows the
	     * progress bar and onPostExecute fades it out.
	     */
	    private final class LoadAccountTask extends BackgroundTask {
			@Override
			protected Object doInBackground() {
		        return load();
		    }

			@Override
			protected void onPostExecute(Object result) {
			    // The task can finish after the fragment is detached; getString and getActivity
			    // below need it attached, so nothing is updated then.
			    if (!isAdded()) {
			    	return;
			    }
			    
			    // Fill in card		    
		    	AccountCard newAccountCard = new AccountCard(appContext);
		        // init builds the header and the item list from the session as it is now, which is
		        // how each load picks up sign-in changes.
		        newAccountCard.init();
		        // The first load attaches the card to the view. Later loads (refresh, request 111)
		        // pass the new card to the existing view through replaceCard(newAccountCard).
		        if (accountCard.getCard() == null) {
		        	accountCard.setCard(newAccountCard);
		        }
		        else {
		        	accountCard.replaceCard(newAccountCard);
		        }
		        accountCard.setVisibility(View.VISIBLE);
		        
		        // Fill in card		    
		    	ForumCard newForumCard = new ForumCard(appContext);
		        newForumCard.init();
		        // Same first-attach versus replace rule as for the account card.
		        if (forumCard.getCard() == null) {
		        	forumCard.setCard(newForumCard);
		        }
		        else {
		        	forumCard.replaceCard(newForumCard);
		        }
		        forumCard.setVisibility(View.VISIBLE);
		        // The menu was built before the session loaded: rebuild it so search follows the session.
		        getActivity().invalidateOptionsMenu();
		    	
		    	// Stop Loading
				try {
					// With no fragment view the bar is left as it is.
					if ( getView() != null )
		            {
		            	ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
		            	
		            	Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
		            	// The fade alone would not hide the bar for good; the listener sets GONE
		            	// when it ends.
		            	fadeOut.setAnimationListener(new FadeOutListener(progressBar));
		            	progressBar.startAnimation(fadeOut);
		            	
		            }
				} catch (Exception e) {
					ErrorReporter.report(e);
				}
			}

			@Override
			protected void onPreExecute() {										
				// Shows the bar before loading; if the view is not there yet, the exception is
				// reported and the load still runs.
				try {
	            	((ProgressBar) getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
				} catch (Exception e) {
					ErrorReporter.report(e);
				}
			}

			@Override
			protected void onCancelled() {
			}
	    }
	    
	    /**
	     * Card of account actions; which rows appear is decided from the session each time the
	     * card is built.
	     */
	    public final class AccountCard extends CardWithList {
	        private List<CardWithList.ListObject> items;

	        public AccountCard(Context context) {
	            super(context);
	        }
	        
	        @Override
	        protected CardHeader initCardHeader() {
	        	AccountHeaderCard header = new AccountHeaderCard(getContext());
	        	// Add Header
	        	if (session.isSignedIn() && !TextUtils.isEmpty(session.user.userName)) {
	        		header.setTitle(session.user.userName);
		            header.avatarUrl = session.user.avatarUrl;	
	        	}
	        	else {
	        		header.setTitle(getString(R.string.account));
	        	}
	            
	            return header;
	        }

	        @Override
	        protected void initCard() {
	        	setUseEmptyView(false);
	        }

	        @Override
	        protected List<CardWithList.ListObject> initChildren() {
	            // Init a list of items
	            items = new ArrayList<CardWithList.ListObject>();
	            
	            // Rows are added in a fixed order. Signed out: SIGNIN, plus SIGNUP when
	            // signUpEnabled is "1". Signed in with messages and conversations enabled:
	            // MESSAGE, CONVERSATION, PROFILE, SIGNOUT. Either state yields at least one row.
	            if (!session.isSignedIn()) {
	            	// Sign In
	                AccountItem item = new AccountItem(this);
	                item.label = getString(R.string.sign_in);
	                item.key = "SIGNIN";
	                item.iconRes = R.drawable.ic_person_grey600_18dp;
	                items.add(item);                  
	            }
	             
	            // Sign-up needs a loaded config; if the config or its flag is null, or the flag is
	            // anything but "1", the row is left out.
	            if (!session.isSignedIn()
	            		&& session.config != null
	            		&& session.config.signUpEnabled != null
	            		&& session.config.signUpEnabled.equals("1")) {
	            	// Sign Up
	                AccountItem item = new AccountItem(this);
	                item.label = getString(R.string.sign_up);
	                item.key = "SIGNUP";
	                item.iconRes = R.drawable.ic_person_grey600_18dp;
	                items.add(item);	                 
	            }
	            
	            if (session.isSignedIn() && session.isMessageEnabled()) {
	            	// Message
	                AccountItem item = new AccountItem(this);
	                item.label = getString(R.string.messages);
	                item.key = "MESSAGE";
	                item.iconRes = R.drawable.ic_message_grey600_18dp;
	                items.add(item);	                  	            	
	            }
	            if (session.isSignedIn() && session.isConversationEnabled()) {
	            	// Conversation
	                AccountItem item = new AccountItem(this);
	                item.label = getString(R.string.conversations);
	                item.key = "CONVERSATION";
	                item.iconRes = R.drawable.ic_message_grey600_18dp;
	                items.add(item);	                  	            	
	            }

                if (session.isSignedIn()) {
                    // Profile
                    AccountItem item = new AccountItem(this);
                    item.label = getString(R.string.profile);
                    item.key = "PROFILE";
                    item.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                    items.add(item);
                }
                	            
	            if (session.isSignedIn()) {
	            	// Sign Out
	                AccountItem item = new AccountItem(this);
	                item.label = getString(R.string.sign_out);
	                item.key = "SIGNOUT";
	                item.iconRes = R.drawable.ic_person_grey600_18dp;
	                items.add(item);	                 
	            }
	                 
	            return items;
	        }
	        
	        @Override
	        public int getChildLayoutId() {
	            // Same "DARK" test as onCreateView, so rows match the page theme.
	            if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
	                return R.layout.forum_account_cardwithlist_item_dark;
	            } else {
	                return R.layout.forum_account_cardwithlist_item_light;
	            }
	        }
	        
	        @Override
	        public View setupChildView(CardWithList.ListObject object, View v) {
	            // Binds one row from its AccountItem; the cast holds because initChildren adds
	            // only AccountItem objects.
	            TextView labelView = (TextView) v.findViewById(R.id.row_label);
	            TextView valueView = (TextView) v.findViewById(R.id.row_value);
	            ImageView iconView = (ImageView) v.findViewById(android.support.v4.R.id.icon);

	            // Get data from card
	            AccountItem item = (AccountItem) object;
	            labelView.setText(item.label);
	            valueView.setText(item.value);
	            iconView.setImageResource(item.iconRes);

	            // This provides a simple color filter
	            iconView.setColorFilter(Color.argb(200, 60, 178, 239));

	            return v;
	        }
	          
	        /**
	         * Header that binds the avatar and title into the shared
	         * forum_account_cardwithlist_header_main layout.
	         */
	        public final class AccountHeaderCard extends CardHeader {
	            public String avatarUrl;

	            public AccountHeaderCard(final Context context) {
	                super(context, R.layout.forum_account_cardwithlist_header_main);
	             }

	            @Override
	            public void setupInnerViewElements(View view) {

	                if (view != null) {

	                    SimpleDraweeView headerImageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                        if (headerImageView != null) {
                            try {
                                // With no avatarUrl the bundled default avatar for the theme is
                                // shown; otherwise the URL is loaded. setOldController lets Fresco
                                // reuse the view's current controller, and
                                // setRetainImageOnFailure(false) stops a failed request from
                                // keeping the previous image. Any error is reported and leaves the
                                // image unchanged.
                                if (TextUtils.isEmpty(avatarUrl)) {
                                    if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                                        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                                                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_dark)).build());
                                        builder.setRetainImageOnFailure(false);
                                        headerImageView.setController(builder
                                                .setOldController(headerImageView.getController()).build());
                                    } else {
                                        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                                                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_light)).build());
                                        builder.setRetainImageOnFailure(false);
                                        headerImageView.setController(builder
                                                .setOldController(headerImageView.getController()).build());
                                    }
                                } else {
                                    PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build());
                                    builder.setRetainImageOnFailure(false);
                                    headerImageView.setController(builder
                                            .setOldController(headerImageView.getController()).build());
                                }
                            } catch (Exception ex) {
                                ErrorReporter.report(ex);
                            }
                        }

	                    TextView headerTextViewTitle = (TextView) view.findViewById(R.id.card_header_title);
	                    if (headerTextViewTitle != null) {
	                        // mTitle is the title set through header.setTitle(...) in initCardHeader().
	                        headerTextViewTitle.setText(mTitle);
	                        // Title color follows the same "DARK" theme test.
	                        if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
	                            headerTextViewTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
	                        } else {
	                            headerTextViewTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
	                        }
	                    }
	                }
	            }

	        }


	    	        
	        /**
	         * Row of the account card; label and iconRes are what it shows.
	         */
	        public final class AccountItem extends CardWithList.DefaultListObject {
	            public String label;
	            public String value;
	            public int iconRes;
	            // Identifies the action of the item
	            public String key;

	            /**
	             * Each item installs its own listener, which dispatches on the clicked item's key.
	             * MESSAGE, CONVERSATION, SETTINGS, PEOPLE and PROFILE start activities from the
	             * application context with the module id; a key matching no branch does nothing.
	             */
	            public AccountItem(Card parentCard) {
	                super(parentCard);
	                
	                // You can add a click listener to react when user touches the item
	                setOnItemClickListener(new CardWithList.OnItemClickListener() {          
	                    @Override
	                    public void onItemClick(CardWithList.ListObject object) {
	                    	AccountItem cardItem = (AccountItem) object;
	                    	if (cardItem.key.equals("MESSAGE")) {
	                    		Intent messageListIntent = new Intent(appContext, ForumMessageActivity.class);
	                    		messageListIntent.putExtra("ARG_MODULE_ID", moduleId);
	                    		appContext.startActivity(messageListIntent);		                    			   		
	                    	} 
	                    	else if (cardItem.key.equals("CONVERSATION")) {
	                    		Intent conListIntent = new Intent(appContext, ForumConversationActivity.class);
	                    		conListIntent.putExtra("ARG_MODULE_ID", moduleId);
	                    		appContext.startActivity(conListIntent);		                    			   		
	                    	} 	 
	                    	else if (cardItem.key.equals("SETTINGS")) {
	                    		Intent settingsIntent = new Intent(appContext, ForumSettingsActivity.class);
	                    		settingsIntent.putExtra("ARG_MODULE_ID", moduleId);
	                    		appContext.startActivity(settingsIntent);                    			   		
	                    	} 
	                    	
	                    	else if (cardItem.key.equals("PEOPLE")) {
	                    		Intent peopleIntent = new Intent(appContext, ForumPeopleActivity.class);
	                    		peopleIntent.putExtra("ARG_MODULE_ID", moduleId);
	                    		appContext.startActivity(peopleIntent);		                    			   		
	                    	}

                            else if (cardItem.key.equals("PROFILE")) {
                                // Sign-in is checked again at click time because the card may have
                                // been built before the session changed, and session.user is read
                                // only after that check.
                                if (session.isSignedIn()) {
                                    Intent profileIntent = new Intent(appContext, ForumProfileActivity.class);
                                    profileIntent.putExtra("ARG_MODULE_ID", moduleId);
                                    profileIntent.putExtra("ARG_USER_NAME", session.user.userName);
                                    profileIntent.putExtra("ARG_USER_ID", session.user.userId);
                                    appContext.startActivity(profileIntent);
                                }
                            }
	                    	
	                    	else if (cardItem.key.equals("SIGNIN")) {
	                    		// Sign-in and sign-up are started through the host activity with
	                    		// request codes 3 and 7, so their results are delivered to the
	                    		// activity's onActivityResult.
	                    		Intent signInIntent = new Intent(appContext, ForumSignInActivity.class);
	                    		signInIntent.putExtra("ARG_MODULE_ID", moduleId);
	                    		getActivity().startActivityForResult(signInIntent, 3);
	                    	}
	                    	
	                    	else if (cardItem.key.equals("SIGNUP")) {
	                    		Intent signUpIntent = new Intent(appContext, ForumSignUpActivity.class);
	                    		signUpIntent.putExtra("ARG_MODULE_ID", moduleId);
	                    		getActivity().startActivityForResult(signUpIntent, 7);
	                    	}

	                    	else if (cardItem.key.equals("SIGNOUT")) {
	                    		// Asks for confirmation first; choosing no only dismisses the
	                    		// dialog.
	                    		new AlertDialog.Builder(getActivity())
	                            .setIcon(android.R.drawable.ic_dialog_alert)
	                            .setMessage(getString(R.string.sign_out_prompt))
	                            .setPositiveButton(getString(R.string.yes), 
	                            		new DialogInterface.OnClickListener() {
	                            
	                                @Override
	                                public void onClick(DialogInterface dialog, int which) {
	                        	    	// The session user and the saved credentials are cleared
	                        	    	// at once, before the background sign-out, so anything
	                        	    	// rebuilt from the session already sees the user as signed
	                        	    	// out.
	                        	    	session.user = null;
	                        	    	appContext.credentialStore.setUserName(session, null);
	                        	    	appContext.credentialStore.setPassword(session, null);

                                        // logout
	                        			LogoutTask logoutTask = new LogoutTask();
	                        			// LogoutTask reloads the page when it finishes, while
	                        			// refreshNavigation runs right away and requires the host
	                        			// to be MainActivity.
	                        			logoutTask.execute();
                    			        
	                        			((MainActivity)getActivity()).refreshNavigation();                        					
	                                }

	                            }).setNegativeButton(getString(R.string.no), null)
	                            .show();
	                    	}  
	                    }
	                });
	            }

	        }

	      
	    }
	    
	    /**
	     * Card of forum-wide links: People when member listing is allowed for the current user,
	     * and Statistics always.
	     */
	    public final class ForumCard extends CardWithList {
	        private List<CardWithList.ListObject> items;

	        public ForumCard(Context context) {
	            super(context);
	        }
	        
	        @Override
	        protected CardHeader initCardHeader() {
	        	ForumHeaderCard header = new ForumHeaderCard(getContext());
	        	// Add Header
        		header.setTitle(getString(R.string.forum));
	            
	            return header;
	        }

	        @Override
	        protected void initCard() {
	        	setUseEmptyView(false);
	        }

	        @Override
	        protected List<CardWithList.ListObject> initChildren() {
	            // Init a list of items
	            items = new ArrayList<CardWithList.ListObject>();
	            
	            // People needs a loaded config, a member list that is not disabled, and either
	            // guestMemberList "1" or a signed-in user. A guest with guestMemberList "1" gets
	            // People and Statistics; with the config null only Statistics shows.
	            boolean showPeople = session.config != null
	            		&& !session.isMemberListDisabled()
	            		&& ((session.config.guestMemberList != null && session.config.guestMemberList.equals("1"))
	            				|| session.isSignedIn());

	            if (showPeople) {
                    // People
                    ForumItem item = new ForumItem(this);
                    item.label = getString(R.string.people);
                    item.key = "PEOPLE";
                    item.iconRes = R.drawable.ic_group_grey600_48dp;
                    items.add(item);
                }

                // Statistics
                ForumItem item = new ForumItem(this);
                item.label = getString(R.string.statistics);
                item.key = "STATISTICS";
                item.iconRes = R.drawable.ic_view_list_grey600_18dp;
                items.add(item);


	            return items;
	        }
	        
	        @Override
	        public int getChildLayoutId() {
	            // Same theme rule as the account card's rows.
	            if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
	                return R.layout.forum_account_cardwithlist_item_dark;
	            } else {
	                return R.layout.forum_account_cardwithlist_item_light;
	            }
	        }
	        
	        @Override
	        public View setupChildView(CardWithList.ListObject object, View v) {
	            TextView labelView = (TextView) v.findViewById(R.id.row_label);
	            TextView valueView = (TextView) v.findViewById(R.id.row_value);
	            ImageView iconView = (ImageView) v.findViewById(android.support.v4.R.id.icon);

	            // Get data from card
	            ForumItem item = (ForumItem) object;
	            labelView.setText(item.label);
	            valueView.setText(item.value);
	            iconView.setImageResource(item.iconRes);

	            // This provides a simple color filter
	            iconView.setColorFilter(Color.argb(200, 60, 178, 239));

	            return v;
	        }
	          
	        /**
	         * Header for the forum card; it shares the account header's layout and title coloring.
	         */
	        public final class ForumHeaderCard extends CardHeader {
	            public String avatarUrl;

	            public ForumHeaderCard(final Context context) {
	                super(context, R.layout.forum_account_cardwithlist_header_main);
	             }

	            @Override
	            public void setupInnerViewElements(View view) {

	                if (view != null) {

                        SimpleDraweeView headerImageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                        if (headerImageView != null) {
                            // An empty avatarUrl hides the icon view instead of loading a default
                            // image.
                            if (TextUtils.isEmpty(avatarUrl)) {
                                headerImageView.setVisibility(View.GONE);
                            } else {
                                try {
                                    PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build());
                                    builder.setRetainImageOnFailure(false);
                                    headerImageView.setController(builder
                                            .setOldController(headerImageView.getController()).build());
                                } catch (Exception ex) {
                                    ErrorReporter.report(ex);
                                }
                            }
                        }

	                    TextView headerTextViewTitle = (TextView) view.findViewById(R.id.card_header_title);
	                    if (headerTextViewTitle != null) {
	                        headerTextViewTitle.setText(mTitle);
	                        if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
	                            headerTextViewTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
	                        } else {
	                            headerTextViewTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
	                        }
	                    }
	                }
	            }
	        }
	    		        
	        /**
	         * Row of the forum card; its listener handles the STATISTICS and PEOPLE keys and
	         * ignores any other.
	         */
	        public final class ForumItem extends CardWithList.DefaultListObject {
	            public String label;
	            public String value;
	            public int iconRes;
	            // Identifies the action of the item
	            public String key;

	            public ForumItem(Card parentCard) {
	                super(parentCard);
	                
	                // You can add a click listener to react when user touches the item
	                setOnItemClickListener(new CardWithList.OnItemClickListener() {          
	                    @Override
	                    public void onItemClick(CardWithList.ListObject object) {
	                    	ForumItem cardItem = (ForumItem) object;
	                    	if (cardItem.key.equals("STATISTICS")) {
	                    		Intent statisticsIntent = new Intent(appContext, ForumStatisticsActivity.class);
	                    		statisticsIntent.putExtra("ARG_MODULE_ID", moduleId);
	                    		appContext.startActivity(statisticsIntent);	                    			   		
	                    	} 	 
	                    	else if (cardItem.key.equals("PEOPLE")) {
	                    		Intent peopleIntent = new Intent(appContext, ForumPeopleActivity.class);
	                    		peopleIntent.putExtra("ARG_MODULE_ID", moduleId);
	                    		appContext.startActivity(peopleIntent);		                    			   		
	                    	} 	                    	
	                    }
	                });
	            }

	        }

	      
	    }
	    	    
		@Override
		public boolean onQueryTextSubmit(String query) {
			// Opens the search screen for this module with the submitted query, then collapses the
			// search view. Returning true marks the submit as handled, so SearchView does not also
			// send its own search intent.
			Intent searchIntent = new Intent(appContext, ForumSearchActivity.class);
			searchIntent.putExtra("ARG_MODULE_ID", moduleId);
	        searchIntent.putExtra("ARG_SEARCH_QUERY", query);
	        appContext.startActivity(searchIntent);
	        searchItem.collapseActionView();
	        return true;
		}
		
		@Override
		public boolean onQueryTextChange(String newText) {
			// Returning false leaves text changes to SearchView's default handling.
			return false;
		}
		
		@Override
		public boolean onClose() {
			// Returning false keeps SearchView's default close behavior of clearing the text and
			// iconifying.
			return false;
		}
		
		/**
		 * Signs out on the worker thread, then reloads the page on the main thread.
		 */
		private final class LogoutTask extends BackgroundTask{
			  private boolean signedOut;			  
			  
		      @Override
		      protected Object doInBackground() {		    	  
		    		signedOut = appContext.forumDataStore.signOut(moduleId);
		    		
		    		// The data store's user name and password are cleared once signOut returns,
		    		// whatever it returned.
		    		appContext.forumDataStore.userName = null;
		    		appContext.forumDataStore.password = null;
		    		return null;
		      }

		      @Override
		      protected void onPostExecute(Object result) {
		    	  try {
		    		  // A detached fragment has no cards to update. Otherwise the page loads again,
		    		  // which rebuilds the cards signed out.
		    		  if (!isAdded()) {
		    			  return;
		    		  }
		    		  // Starts a load without checking whether another one is running.
		    		  loadTask = new LoadAccountTask();
		    		  loadTask.execute();
		    	  } catch (Exception ex) {
		    		  ErrorReporter.report(ex);
		    	  }
		      }

		      @Override
		      protected void onPreExecute() {}

		      @Override
		      protected void onCancelled() {}
		}

}
