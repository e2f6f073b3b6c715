/*
 * Shows the options screen, where onViewCreated sends each option's clicks to onClick, which runs
 * the matching helper. The bookmark actions go to the host activity through OptionsCallBack, which
 * onAttach takes from it. The other options start intents: help and store activities, a feedback
 * email, a share message and several external pages. onAttach must run before any bookmark choice,
 * because the dialog calls the callback directly.
 */
package net.peltenor.tamil.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import net.peltenor.tamil.R;
import net.peltenor.tamil.activities.HelpActivity;
import net.peltenor.tamil.activities.StoreActivity;

public class OptionsFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set in onAttach from the host activity and used only by the bookmark dialog.
	 */
	private OptionsCallBack callback;

	private void showBookmarkOptions() {
		String[] list = new String[]{"Clear Recent", "Clear Bookmarks", "Export Bookmarks"};
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Bookmark Options")
			.setItems(list, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The which value is the index into list, so reordering the labels also
					// requires reordering these cases.
					switch (which) {
						case 0:
							callback.clearRecent();
							break;
						case 1:
							callback.clearBookmarks();
							break;
						case 2:
							callback.exportBookmarks();
							break;
					}
				}
			});
		builder.create().show();
	}

	private void sendFeedbackEmail() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to apps that handle email; with none
		// installed, startActivity throws and a toast is shown instead.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@exampleapps.example"});
		intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback from " + getString(R.string.app_name) + " Android");
		// The body is empty, so the user writes it.
		intent.putExtra(Intent.EXTRA_TEXT, "");
		try {
			startActivity(Intent.createChooser(intent, "Send mail..."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}

	private void openHelp() {
		Intent intent = new Intent(getActivity(), HelpActivity.class);
		getActivity().startActivity(intent);
	}

	private void openDeveloperPage() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=ExampleApps"));
		getActivity().startActivity(intent);
	}

	private void rateApp() {
		Intent intent = new Intent(
			Intent.ACTION_VIEW,
			Uri.parse("market://details?id=net.peltenor.tamil"));
		try {
			getActivity().startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getActivity(), "There is no app store installed.", Toast.LENGTH_SHORT).show();
		}
	}

	private void shareApp() {
		// The placeholders in the template are replaced with the language and app name, and then
		// the store link and tags are appended.
		String message = "Translates English & OTHERLANGNAME with games to make studying fun. Try APPNAME"
			.replace("OTHERLANGNAME", "Tamil").replace("APPNAME", "Tamil Dictionary");
		message += " https://play.google.com/store/apps/details?id=net.peltenor.tamil #exampleapps,#android";
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);
		getActivity().startActivity(Intent.createChooser(intent, "Share"));
	}

	private void openStore() {
		Intent intent = new Intent(getActivity(), StoreActivity.class);
		getActivity().startActivity(intent);
	}

	private void openTwitter() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("http://twitter.com/exampleapps"));
		getActivity().startActivity(intent);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host activity that doesn't implement OptionsCallBack fails right away with a
			// clearer message, rather than failing later at a bookmark choice.
			callback = (OptionsCallBack) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.getLocalClassName() + " must implement OptionsCallBack");
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_settings, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_options, container, false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// No menu item is handled here, so every selection goes to the default handling.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		// All eight options share this fragment as their listener, and onClick tells them apart by
		// view id.
		v.findViewById(R.id.options_help).setOnClickListener(this);
		v.findViewById(R.id.options_bookmarks).setOnClickListener(this);
		v.findViewById(R.id.options_moreapps).setOnClickListener(this);
		v.findViewById(R.id.options_store).setOnClickListener(this);
		v.findViewById(R.id.options_share).setOnClickListener(this);
		v.findViewById(R.id.options_review).setOnClickListener(this);
		v.findViewById(R.id.options_email).setOnClickListener(this);
		v.findViewById(R.id.options_twitter).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.options_bookmarks:
				showBookmarkOptions();
				break;
			case R.id.options_email:
				sendFeedbackEmail();
				break;
			case R.id.options_help:
				openHelp();
				break;
			case R.id.options_moreapps:
				openDeveloperPage();
				break;
			case R.id.options_review:
				rateApp();
				break;
			case R.id.options_share:
				shareApp();
				break;
			case R.id.options_store:
				openStore();
				break;
			case R.id.options_twitter:
				openTwitter();
				break;
		}
	}

	/**
	 * Implemented by the host activity to carry out the bookmark actions chosen in the dialog.
	 */
	public static interface OptionsCallBack {

		public void clearBookmarks();

		public void exportBookmarks();

		public void clearRecent();
	}
}
