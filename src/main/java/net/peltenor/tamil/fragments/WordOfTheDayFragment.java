/*
 * Shows one daily word in a fragment with four tabs: the word on a template page with share,
 * bookmark and speak buttons, a locally built dictionary page, and two remote pages for an online
 * dictionary and a translator. refreshWord sets the shared wordText and languageIndex from the
 * manager's default position, and every loader, button handler and share message reads those two
 * fields. So refreshWord must run before loadWotdHtml or any tab load, and after initViews,
 * because it sets the favorite button's icon. Each time the word changes, the onlineLoaded and
 * translateLoaded flags are cleared, so the remote tabs load the new word on their next visit.
 */
package net.peltenor.tamil.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.InputStream;
import java.util.List;
import java.util.Random;

import net.peltenor.tamil.R;
import net.peltenor.tamil.activities.WotdActivity;
import app.dictionary.WordPageBuilder;
import app.data.WordOfTheDayManager;
import app.data.WordDictionaryStore;
import app.util.AppUtils;
import app.util.SoundPlayer;
import app.data.model.WordEntry;
import app.util.AnalyticsLogger;
import app.util.Logger;

public class WordOfTheDayFragment extends Fragment implements
		OnItemSelectedListener, OnClickListener {
	private Spinner categorySpinner;
	private WordOfTheDayManager wotdManager;
	private WebView wotdView;
	private ImageButton twitterButton, facebookButton, speakButton,
			favoriteButton;
	/**
	 * Current word text, set only by refreshWord and read by every loader, speak, bookmark and
	 * share path.
	 */
	private String wordText;
	/**
	 * Spinner position of the current word; 0 maps to language code "tm" and any other position
	 * maps to "en" wherever a code is derived.
	 */
	private int languageIndex;
	private AlphaAnimation clickAnimation;
	private AppUtils messenger;
	private SoundPlayer speaker;
	private LinearLayout webLayout;
	private LinearLayout shareLayout;
	private TabHost tabHost;
	private WebView dictionaryView;
	private WebView onlineView;
	private WebView translateView;
	private Dialog webDialog;
	private WordPageBuilder wordLookup;
	/**
	 * Each flag is set once its tab has issued a load and is cleared when the word changes, so
	 * revisiting a tab does not fetch the page again.
	 */
	private boolean onlineLoaded;
	private boolean translateLoaded;
	/**
	 * Kept in a field rather than a local so the runnable posted in showWordEntry reads the page
	 * when it runs.
	 */
	private String pageHtml;
	private WotdActivity activity;
	private WordDictionaryStore wordHistory;
	/**
	 * Entry behind the dictionary page, replaced on every showWordEntry call; the pronunciation
	 * links and the JavaScript bridge read it.
	 */
	private WordEntry currentWord;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_settings, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		boolean forceRefresh;
		View rootView = inflater.inflate(R.layout.fragment_wotd, container,
				false);
		// The cast fails if the fragment is hosted by any other activity, and the tab listener
		// relies on it for the online and offline tab hooks.
		activity = (WotdActivity) getActivity();
		
		messenger = new AppUtils(getActivity());
		wotdManager = new WordOfTheDayManager(getActivity());
		speaker = new SoundPlayer(getActivity());
		wordLookup = new WordPageBuilder(getActivity());
		wordHistory = new WordDictionaryStore(getActivity());
		webDialog = new Dialog(getActivity());
		webDialog.setContentView(R.layout.webview_layout);
		// Without this the menu callbacks below are never invoked, so the settings dialog would be
		// unreachable.
		setHasOptionsMenu(true);
		Intent intent = getActivity().getIntent();
		// An intent without the extra counts as not forced.
		forceRefresh = intent.getBooleanExtra("wotd_force", false);
		wotdManager.refreshIfDue(forceRefresh);
		
		if(forceRefresh){
			Logger.log("WOTD FORCED");
		}
		
		// Views must exist before refreshWord, which sets the favorite button's icon.
		initViews(rootView);

		List<String> categoryList = wotdManager.getCategories(true, false);

		categorySpinner = (Spinner) rootView
				.findViewById(R.id.category_spinner);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity().getApplicationContext(),
				R.layout.spinner_item, categoryList);
		categorySpinner.setAdapter(dataAdapter);
		categorySpinner.setOnItemSelectedListener(this);


		// Must precede loadWotdHtml, which embeds wordText into the page.
		refreshWord();

		loadWotdHtml();
		// The saved default position doubles as the spinner index, so the category list order must
		// match the positions the manager uses. When the spinner reports this selection,
		// onItemSelected stores the position again and reloads the word.
		categorySpinner.setSelection(languageIndex);
		onlineLoaded = false;
		translateLoaded = false;
		return rootView;
	}

	private void initViews(View rootView) {
		wotdView = (WebView) rootView.findViewById(R.id.webView);

		twitterButton = (ImageButton) rootView.findViewById(R.id.btnTwitter);
		twitterButton.setOnClickListener(this);

		facebookButton = (ImageButton) rootView.findViewById(R.id.btnFacebook);
		facebookButton.setOnClickListener(this);

		favoriteButton = (ImageButton) rootView.findViewById(R.id.btnFavorite);
		favoriteButton.setOnClickListener(this);

		speakButton = (ImageButton) rootView.findViewById(R.id.btnSpeak);
		speakButton.setOnClickListener(this);

		webLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutWeb);		
		shareLayout = (LinearLayout) rootView.findViewById(R.id.layoutLinearShare);
		
		dictionaryView = (WebView) rootView
				.findViewById(R.id.webViewDictionary);

		onlineView = (WebView) rootView.findViewById(R.id.webViewOnline);

		translateView = (WebView) rootView.findViewById(R.id.webViewTranslate);

		// Software rendering, together with the transparent background, is applied to each of the
		// three web views.
		dictionaryView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		dictionaryView.setBackgroundColor(Color.TRANSPARENT);
		dictionaryView.setVerticalScrollBarEnabled(true);
		WebSettings webSettings = dictionaryView.getSettings();
		webSettings.setAppCacheEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setJavaScriptEnabled(true);
		dictionaryView.setWebChromeClient(new WebChromeClient());
		// Page script calls the bridge as window.Android, here to follow links to other words.
		dictionaryView.addJavascriptInterface(
				new WordLinkBridge(getActivity().getApplicationContext()), "Android");
		WebViewClient webclient_dic = new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {

			}

			// The dictionary page requests pronunciations through these pseudo-URLs
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.log("URL : " + url);

				// The checks are independent and the method returns true for every URL, so the
				// dictionary view never navigates anywhere; non-matching links are only logged.
				// currentWord is set before this page is loaded, so it is present when a link
				// fires.
				if (url.equals("xsoundword:1")) {
					Logger.log("Word Pronunciation");
					speaker.speak(currentWord.tamil, currentWord.audio);
				}

				if (url.equals("xsoundword2:2")) {
					Logger.log("Word Pronunciation other language");
					speaker.speak(currentWord.tamil,
							currentWord.audio);
				}

				// The English meaning is spoken with the "tm" code here and with "en" in the next
				// branch.
				if (url.equals("xmeanword2:2")) {
					Logger.log("Mean Pronunciation");
					speaker.speak(currentWord.english, "tm");
				}

				if (url.equals("xmeanword:2")) {
					Logger.log("Mean Pronunciation english language");
					speaker.speak(currentWord.english, "en");
				}
				return true;
			}
		};
		dictionaryView.setWebViewClient(webclient_dic);

		// ONLINE WEBVIEW
		onlineView = (WebView) rootView.findViewById(R.id.webViewOnline);
		onlineView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		onlineView.getSettings().setAppCacheEnabled(true);
		onlineView.getSettings().setDefaultTextEncodingName("utf-8");
		onlineView.getSettings().setJavaScriptEnabled(true);
		onlineView.setWebChromeClient(new WebChromeClient());
		WebViewClient webclient_online = new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				
				// onPageStarted fires for each page start, including redirects, so the toast can
				// appear more than once per load.
				messenger.showLongToastAtTop( "Loading...");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				
				messenger.showShortToastAtTop( "Internet issue occurred!");
			}

		};

		onlineView.setWebViewClient(webclient_online);

		// TRANSLATE WEBVIEW
		translateView = (WebView) rootView
				.findViewById(R.id.webViewTranslate);
		translateView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		translateView.getSettings().setAppCacheEnabled(true);
		translateView.getSettings().setDefaultTextEncodingName("utf-8");
		translateView.getSettings().setJavaScriptEnabled(true);
		translateView.setWebChromeClient(new WebChromeClient());
		WebViewClient webclient_translate = new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				
				messenger.showLongToastAtTop( "Loading...");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				
				messenger.showShortToastAtTop( "Internet issue occurred!");
			}

		};
		translateView.setWebViewClient(webclient_translate);

		// Played on every button tap in onClick, fading the tapped view from full to 80% opacity.
		clickAnimation = new AlphaAnimation(1F, 0.8F);
		setupTabs(rootView);
	}

	private void resetWotd(){
		// Passing true forces a new word regardless of the due time. The button icon and the WORD
		// page are then rebuilt from the new word, and the ONLINE and TRANSLATE tabs load again.
		wotdManager.refreshIfDue(true);		
		refreshWord();
		loadWotdHtml();
		onlineLoaded = false;
		translateLoaded = false;
		messenger.showShortToast("Word of the Day reset successfully!");
	}

	
	private void refreshWord() {
		// Example: a stored default of 0 gives code "tm"; 2 gives "en". The bookmark check uses
		// that same code, so the icon matches the word and language shown.
		languageIndex = wotdManager.getDefaultPos();	
		wordText = wotdManager.getWord(languageIndex);
		Logger.log("Default WOTD: "+wordText);
		String language = languageIndex==0?"tm":"en";
		if(wotdManager.isBookmarked(wordText, language)){
			favoriteButton.setImageResource(R.drawable.btn_favorite_enabled);
		}else{
			favoriteButton.setImageResource(R.drawable.btn_favorite);
		}
	}
	
	/**
	 * Maps the first checked radio button to 0, 1 or 2, the same values showSettingsDialog maps
	 * back; if none is checked, nothing is scheduled.
	 */
	private void saveNotificationFrequency(Dialog settingsDialog){
		boolean isChecked;
		isChecked = ((RadioButton) settingsDialog.findViewById(R.id.radioButton1))
				.isChecked();
		if (isChecked) {
			wotdManager.scheduleNotification(0);
			return;
		}
		
		isChecked = ((RadioButton) settingsDialog.findViewById(R.id.radioButton2))
				.isChecked();
		if (isChecked) {
			wotdManager.scheduleNotification(1);
			return;
		}
		
		isChecked = ((RadioButton) settingsDialog.findViewById(R.id.radioButton3))
				.isChecked();
		if (isChecked) {
			wotdManager.scheduleNotification(2);
			return;
		}
	}

	private void setupTabs(View rootView) {
		tabHost = (TabHost) rootView.findViewById(R.id.tabSegOptions);
		// A TabHost found by id needs setup() before tabs can be added.
		tabHost.setup();

		// Tab 1
		TabSpec spec1 = tabHost.newTabSpec("WORD");
		spec1.setContent(R.id.tab1);
		spec1.setIndicator("WORD");

		// Tab 2
		TabSpec spec2 = tabHost.newTabSpec("DICTIONARY");
		spec2.setIndicator("DICTIONARY");
		spec2.setContent(R.id.tab2);

		// Tab 3
		TabSpec spec3 = tabHost.newTabSpec("ONLINE");
		spec3.setIndicator("ONLINE");
		spec3.setContent(R.id.tab3);

		// Tab 4
		TabSpec spec4 = tabHost.newTabSpec("TRANSLATE");
		spec4.setIndicator("TRANSLATE");
		spec4.setContent(R.id.tab4);

		tabHost.addTab(spec1);
		tabHost.addTab(spec2);
		tabHost.addTab(spec3);
		tabHost.addTab(spec4);

		// Registered after the tabs are added, so the initial WORD tab does not trigger it; only
		// later switches do.
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				if (tabId.equals("WORD")) {
					Logger.log("WORD");
					new AnalyticsLogger(getActivity().getApplicationContext()).logEvent(getString(R.string.title_activity_wotd));
					webLayout.setVisibility(View.VISIBLE);					
					shareLayout.setVisibility(View.VISIBLE);
					activity.onOfflineTabShown();

					dictionaryView.setVisibility(View.GONE);
					onlineView.setVisibility(View.GONE);
					translateView.setVisibility(View.GONE);

				} else if (tabId.equals("DICTIONARY")) {
					Logger.log("DICTIONARY");
					new AnalyticsLogger(getActivity().getApplicationContext()).logEvent("WOTD_Online Description");

					webLayout.setVisibility(View.GONE);
					shareLayout.setVisibility(View.GONE);
					activity.onOfflineTabShown();
					
					dictionaryView.setVisibility(View.VISIBLE);
					onlineView.setVisibility(View.GONE);
					translateView.setVisibility(View.GONE);
					// Rebuilds the page from wordText on each visit, replacing any linked word the
					// user navigated to earlier.
					showWordEntry(null, null);

				} else if (tabId.equals("ONLINE")) {
					Logger.log("ONLINE");
					new AnalyticsLogger(getActivity().getApplicationContext()).logEvent("WOTD_Translate Description");

					webLayout.setVisibility(View.GONE);
					shareLayout.setVisibility(View.GONE);
					activity.onOnlineTabShown();
					
					dictionaryView.setVisibility(View.GONE);
					onlineView.setVisibility(View.VISIBLE);
					translateView.setVisibility(View.GONE);
					// Only loads when the flag is clear, so returning to this tab keeps the page
					// already shown.
					loadOnline();

				} else if (tabId.equals("TRANSLATE")) {
					Logger.log("TRANSLATE");
					new AnalyticsLogger(getActivity().getApplicationContext()).logEvent("WOTD_Translate Description");

					webLayout.setVisibility(View.GONE);
					shareLayout.setVisibility(View.GONE);
					activity.onOnlineTabShown();
					
					dictionaryView.setVisibility(View.GONE);
					onlineView.setVisibility(View.GONE);
					translateView.setVisibility(View.VISIBLE);
					loadTranslate();
				}
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menuSettings:
			showSettingsDialog();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showSettingsDialog() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.setTitle("Setting");
		dialog.setContentView(R.layout.layout_wotd_option);
		
		Switch notifSwitch = (Switch) dialog.findViewById(R.id.switchNotification);
		
		// The switch and radio buttons are set before any listener is attached, so showing the
		// current state does not reschedule or toast.
		if(wotdManager.isNotifOn()){
			notifSwitch.setChecked(true);
		}else{
			notifSwitch.setChecked(false);
		}
		
		int notifTime = wotdManager.getNotifTime();
		RadioButton checkedRadio = null;
		
		// Time 1 selects the second button and 2 the third; any other value, including 0, selects
		// the first.
		switch(notifTime){
		case 1:
			checkedRadio = ((RadioButton)dialog.findViewById(R.id.radioButton2));
			break;
		case 2:
			checkedRadio = ((RadioButton)dialog.findViewById(R.id.radioButton3));
			break;
		default:
			checkedRadio = ((RadioButton)dialog.findViewById(R.id.radioButton1));
			break;
			
		}
		checkedRadio.setChecked(true);
		
		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {

			}
		});

		// Turning the switch on schedules again using whichever frequency button is checked.
		notifSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					saveNotificationFrequency(dialog);
					showToast("Notification Enabled");
				}else{
					wotdManager.cancelNotification();
					showToast("Notification Disabled");
				}
				
			}
		});
		
		RadioGroup radioGroup = (RadioGroup)dialog.findViewById(R.id.radioGroup);
		// Changing the frequency schedules it and forces the switch on; if the switch was off,
		// setChecked(true) also fires the switch listener, which schedules again and shows its own
		// toast.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				saveNotificationFrequency(dialog);
				Switch notifSwitch = (Switch) dialog.findViewById(R.id.switchNotification);
				notifSwitch.setChecked(true);
				showToast("Notification updated successfully");
			}
			
		});
		
		Button reset = (Button)dialog.findViewById(R.id.btnReset);
		reset.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				// Takes effect at once, without closing the dialog.
				resetWotd();
			}});
		
		dialog.show();
		
		
	}

	private void speakWord() {
		String theLanguage = languageIndex==0?"tm":"en";
		speaker.speak(wordText, theLanguage);
	}

	private void toggleBookmark() {
		String theLanguage = languageIndex==0?"tm":"en";
		// In the add branch the icon changes before the bookmark is written; in the remove branch
		// it changes after the delete.
		if(wotdManager.isBookmarked(wordText, theLanguage)){
			wotdManager.deleteBookmark(wordText, theLanguage);
			favoriteButton.setImageResource(R.drawable.btn_favorite);
			showToast("Bookmark Removed!");
		}else{
			favoriteButton.setImageResource(R.drawable.btn_favorite_enabled);			
			wotdManager.addBookmark(wordText, theLanguage);			
			showToast("Bookmarked!");
		}		
	}
	
	

	private void loadTranslate() {

		if(wordLookup == null)
			return;
		WordEntry theWord = new WordEntry();
		theWord.tamil = wordText;
		theWord.audio = languageIndex==0?"tm":"en";
		
		// Example: position 0 gives "tm", so the URL is the base plus "ta/en/" and the word; any
		// other position gives the base plus "en/ta/" and the word.
		Boolean isEnglish = theWord.audio.equals("en")?true:false;
		final String url = wordLookup.getTranslateBaseUrl()+
				(isEnglish?"en":"ta")+
				"/"+(isEnglish?"ta":"en")+
				"/"+theWord.tamil;
		
		if(!translateLoaded){
			// Called from the tab listener on the UI thread, where runOnUiThread runs the load at
			// once.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					translateView.loadUrl(url);	
				}
			});	
		}
		
		Logger.log("URL: " + url);
		// Set even when no load was issued, so one word is loaded at most once until a word change
		// clears the flag.
		translateLoaded = true;
	}

	/**
	 * With null html, builds the page for the current word; otherwise shows the given html and
	 * entry from a followed link. Either way currentWord is replaced, so the pronunciation links
	 * act on the word on screen.
	 */
	private void showWordEntry(String html, WordEntry theWord) {
		currentWord = new WordEntry();
		pageHtml = null;
		if (html == null) {
			currentWord.tamil = wordText;
			currentWord.audio = languageIndex==0?"tm":"en";
			
			// The new entry holds only the word and language code when passed to lookupMeaning,
			// and the page is then built from it.
			wotdManager.lookupMeaning(
					currentWord, false);
			
			pageHtml = new WordPageBuilder(
					getActivity().getApplicationContext())
					.buildHtml(currentWord);
		}else{
			pageHtml = html;
			currentWord = theWord;
		}
		
		// The bridge calls this off the UI thread, so the WebView load is always posted to the UI
		// thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {	
				// The asset base URL lets the generated page reference bundled files by relative
				// path.
				dictionaryView.loadDataWithBaseURL(
						"file:///android_asset/", pageHtml,
						"text/html", "utf-8", null);
			}
		});
	}

	private void shareWord() {
		String shareText = buildShareMessage();
		
		messenger.shareText(shareText, true);
	}


	private void showToast(String string) {
		Toast.makeText(getActivity().getApplicationContext(), string, Toast.LENGTH_SHORT).show();
	}

	private String buildShareMessage() {
		Random rand = new Random();

		String theMessage;
		// nextInt(5) yields 0 to 4, so each of the five numbered messages is chosen with equal
		// odds.
		switch (rand.nextInt(5)) {
		case 0:
			theMessage = "Tamil Dictionary's word of the day is: " + wordText
					+ ". "
					+ "Make"
					+ " sure I use it three times today";
			break;
		case 1:
			theMessage = "Tamil Dictionary's word of the day is: " + wordText
					+ ". " + "Learn new word daily";
			break;
		case 2:
			theMessage = "Just learned the word: " + wordText + ". " + "I love "
					+ "Tamil Dictionary" + " to build my vocabulary";
			break;
		case 3:
			theMessage = "Tamil Dictionary's word of the day is: " + wordText
					+ ". " + "My vocabulary improves daily";
			break;
		case 4:
			theMessage = "Just learned the word: " + wordText + ". "
					+ "Tamil Dictionary" + " is the best educational app";
			break;
		default:

			theMessage = "Today I learned the word: " + wordText + ". "
					+ "Tamil Dictionary" + " motivates me daily";
			break;
		}

		return theMessage;
	}

	private void loadOnline() {
		WordEntry theWord = new WordEntry();
		theWord.tamil = wordText;
		theWord.audio = languageIndex==0?"tm":"en";
		
		Boolean isEnglish = theWord.audio.equals("en")?true:false;
		
		// Same language mapping as loadTranslate; the URL itself comes from the page builder.
		final String url = wordLookup.buildDictionaryUrl(theWord.tamil, isEnglish);
		Logger.log("URL: " + url);
		
		if(!onlineLoaded){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onlineView.loadUrl(url);	
				}
			});	
		}
		
		
		onlineLoaded = true;
	}

	/**
	 * Methods annotated with JavascriptInterface run on a WebView background thread, not the UI
	 * thread; the constructor's context is not stored.
	 */
	public class WordLinkBridge {
		WordLinkBridge(Context c) {

		}

		@JavascriptInterface
		public void crossWordLinkClicked(String theWord) {
			Logger.log("WORD: " + theWord);		
			
			// Looks the linked word up in the language of the entry currently shown, with the
			// history store passed along.
			WordEntry theEntry = wordLookup.lookupWord(
					theWord, currentWord.audio, wordHistory);
			// A null entry or an empty English meaning both count as not found.
			if (theEntry != null && theEntry.english.length()>0) {
				String theHtml = wordLookup
						.buildHtml(theEntry);
				// Recorded in history before the page is shown; the third argument is passed as
				// false.
				wordHistory.addHistory(theEntry.tamil, theEntry.audio, false);
				showWordEntry(theHtml, theEntry);

			} else {
				// The page calls this on its bridge thread; a toast needs the UI thread.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						messenger.showShortToastAtTop("Word not found");
					}
				});
			}
		}
	}

	@Override
	public void onClick(View view) {
		view.startAnimation(clickAnimation);
		switch (view.getId()) {
		// Both share buttons run the same share path.
		case R.id.btnTwitter:
			shareWord();
			break;
		case R.id.btnFacebook:
			shareWord();
			break;
		case R.id.btnFavorite:
			toggleBookmark();
			break;
		case R.id.btnSpeak:
			speakWord();
			break;
		}
	}
	/**
	 * The word is appended as a div after the raw template text, so the template's styles can
	 * apply to it.
	 */
	private void loadWotdHtml() {
		StringBuffer html = new StringBuffer();
		InputStream templateStream = getResources()
				.openRawResource(R.raw.wotd);

		html.append(messenger.readStream(templateStream)).append(
						"<div class='word'><span>" + wordText + "</span></div>");
		// A null base URL means the page has no base for relative links, unlike the dictionary
		// page.
		wotdView.loadDataWithBaseURL(null, html.toString(), "text/html",
				"UTF-8", null);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		// Stores the position as the new default first, because refreshWord reads the word back
		// through getDefaultPos. A remote tab already on screen is not reloaded until the user
		// switches away and back.
		wotdManager.setDefaultPos(position);
		refreshWord();
		loadWotdHtml();		
		onlineLoaded = false;
		translateLoaded = false;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	
	}	
}
