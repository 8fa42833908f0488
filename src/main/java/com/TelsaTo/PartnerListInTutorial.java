/*
 * Shows a tutorial version of the partner grid. On first creation it fills the shared partner
 * list, name list and name-to-index map in AppState from the site database for the saved
 * language's region, then binds them to a GridView through PartnerAdapter. Tapping a cell finds
 * the first list index for that name and starts WebLinkTask, which asks a URL built from
 * AppState.partnerUrlFormat for a link and opens it, or opens the partner's own url on failure. A
 * tutorial flag in shared preferences decides the status bar color and whether the go-web overlay
 * starts visible; exitTutorial clears that flag.
 */
package com.TelsaTo;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.TelsaTo.list.PartnerAdapter;
import com.TelsaTo.model.AccountInfo;
import com.TelsaTo.model.StringPair;
import com.TelsaTo.observer.ActivityNavigator;
import com.TelsaTo.observer.EmailValidator;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.utility.AlertPopup;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PartnerListInTutorial extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener , View.OnTouchListener {

	/**
	 * Read from the intent extra in onCreate; when true, exitTutorial starts ViewTutorial with the
	 * same extra before closing activities.
	 */
	boolean oneRemain = false;
	RelativeLayout goWebLayout = null;

	public void exitTutorial() {
		// The same string is used as file name and key; onCreate reads it back, so after this
		// write the overlay is not shown and setupGridAdapter(false, true) is taken.
		SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("tutorial_mb_use_20160419", 0).edit();
		editor.putBoolean("tutorial_mb_use_20160419", false);
		editor.commit();

		if(oneRemain) {
			Intent intent = new Intent(AppState.appContext, ViewTutorial.class);
			intent.putExtra("oneRemain", true);
			startActivity(intent);
		}

		this.finishActivities(-1);
	}

	@Override
	protected void resetData() {
		super.resetData();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if(action == MotionEvent.ACTION_UP) {
			if (selectedImage != null)
				selectedImage.setBackgroundResource(R.drawable.thumbnail_transparent_new);
		}

		return super.dispatchTouchEvent(ev);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Both the subtitle and the back button leave the tutorial, while a click on the overlay
		// itself only hides it.
		case R.id.tv_login_manager:
		case R.id.btn_back:
			exitTutorial();
			break;
		case R.id.rl_tutorial_go_web:
			goWebLayout.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// Defaults to false when the extra is absent.
		oneRemain = intent.getBooleanExtra("oneRemain", false);
		

		// The three shared collections are built only while AppState.partnerList is null, so later
		// creations reuse what is already there; they are created together so the map and name
		// list exist whenever the list does.
		if (AppState.partnerList == null) {
			AppState.partnerList = new ArrayList<AccountInfo>();
			AppState.partnerIndexMap = new HashMap<String, ArrayList<Integer>>();
			AppState.partnerNames = new ArrayList<String>();

			SharedPreferences loc_pref = getApplicationContext().getSharedPreferences("Tempete_Set_Language", 0);
			String loc_str = loc_pref.getString("Tempete_Set_Language", "US");
			// The saved language is mapped to a region code: "KO"/"ko" becomes "KR", "EN"/"en"
			// becomes "US", any other value is used as is, and "US" is the default when nothing is
			// saved.
			if (loc_str.equals("KO") || loc_str.equals("ko"))
				loc_str = "KR";
			else if (loc_str.equals("EN") || loc_str.equals("en"))
				loc_str = "US";

			//리전별 설정정보 넣어줌
			ArrayList<StringPair> listPair = AppState.siteInfoDb.findSitesByNationCode(loc_str);
			// A region with no site list falls back to the US list.
			if (listPair == null)
				listPair = AppState.siteInfoDb.findSitesByNationCode("US");
			for (int a = 0; a < listPair.size(); a++) {
				String keyName = ActivityNavigator.getKeyName(listPair.get(a).second);
				// Each site pair's second value supplies the key name, and the string stored under
				// that key in the preferences file of the same name, or "" if none, is passed in
				// as well.
				AppState.partnerList.add(new AccountInfo(0,"",0,0,"",null,null,null,keyName , keyName ,listPair.get(a).second,getApplicationContext().getSharedPreferences(keyName, 0).getString(keyName, ""),null,null,"web",0));
			}

			// group partner indices by name; a name is listed once
			for (int a = 0; a < AppState.partnerList.size(); a++) {
				String url = AppState.partnerList.get(a).url;
				String name = AppState.partnerList.get(a).domain;
				// Entries with a null or empty url are added to the names on each occurrence but
				// get no map entry, so onItemClick finds no index array for them and returns.
				if (url == null || url.equals("")) {
					AppState.partnerNames.add(name);
					continue;
				} else {
					// The first entry with a url for a name creates its index list and adds the
					// name; later entries only append their index. Example: domains A, B, A with
					// urls give map A=[0,2], B=[1] and names [A, B].
					if (AppState.partnerIndexMap.isEmpty() || AppState.partnerIndexMap.get(name) == null || AppState.partnerIndexMap.get(name).size() == 0) {
						ArrayList<Integer> index_array = new ArrayList<Integer>();
						index_array.add(a);
						AppState.partnerIndexMap.put(name, index_array);
					} else {
						ArrayList<Integer> index_array = AppState.partnerIndexMap.get(name);
						index_array.add(a);
						AppState.partnerIndexMap.put(name, index_array);
						continue;
					}
				}
				AppState.partnerNames.add(name);
			}
		}

		setContentView(R.layout.activity_partner_tutorial);

		// Semi-transparent black while the tutorial flag is set and not suppressed by AppState,
		// otherwise the app's normal status bar color.
		final String tutColorStr = getApplicationContext().getSharedPreferences("tutorial_mb_use_20160419", 0).getBoolean("tutorial_mb_use_20160419", false) && !AppState.tutorialSuppressed ? "#77000000" : AppState.statusBarColor;

		AppUtils.setStatusBarColor(this, tutColorStr);
		// All three branches build the same adapter with txt false and tuto true; since adapter is
		// then non-null, setupGridAdapter keeps this instance instead of building one from its own
		// arguments.
		if (AppState.partnerGridEnabled == true && AppState.partnerGridBlocked == false) {
			if (AppState.partnerGridLevel > 1) {
				adapter = new PartnerAdapter(this, R.layout.gridview_partner_info, AppState.partnerNames, AppState.partnerList, AppState.partnerIndexMap, thumbnailTouchListener, false, true);
			} else {
				adapter = new PartnerAdapter(this, R.layout.gridview_partner_info, AppState.partnerNames, AppState.partnerList, AppState.partnerIndexMap, thumbnailTouchListener, false, true);
			}
		} else {
			adapter = new PartnerAdapter(this, R.layout.gridview_partner_info, AppState.partnerNames, AppState.partnerList, AppState.partnerIndexMap, thumbnailTouchListener, false, true);
		}

		// 엑티비티의 back 버튼식 버튼 처리
		View backBt = findViewById(R.id.btn_back);
		backBt.setOnClickListener(this);
		View subTitleText = findViewById(R.id.tv_login_manager);
		subTitleText.setOnClickListener(this);

		partnerGrid = (GridView) findViewById(R.id.lv_partner_info_grid);

		partnerGrid.setAdapter(adapter);
		partnerGrid.setOnItemClickListener(this);

		goWebLayout = (RelativeLayout) this.findViewById(R.id.rl_tutorial_go_web);
		goWebLayout.setOnClickListener(this);
		goWebLayout.setVisibility(View.GONE);

		RelativeLayout container = (RelativeLayout) findViewById(R.id.rl_container);
		partnerGrid.setVisibility(View.VISIBLE);

		SharedPreferences loc_pref = getApplicationContext().getSharedPreferences("tutorial_mb_use_20160419", 0);
		boolean loc_str = loc_pref.getBoolean("tutorial_mb_use_20160419", false);
		// Same condition as the status bar color: in tutorial mode the overlay is shown on top of
		// the grid.
		if(loc_str && !AppState.tutorialSuppressed) {
			goWebLayout.setVisibility(View.VISIBLE);
			setupGridAdapter(true, false);
		} else {
			setupGridAdapter(false, true);
		}
		// Clearing keep-screen-on lets the display sleep as usual on this screen.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialogs the base class builds take precedence; only ids it returns null for reach the
		// switch.
		final Dialog background = super.onCreateDialog(id);
		if (background != null) {
			return background;
		}

		switch (id) {
		// Id 990000 returns the shared progress dialog held by DialogManager.
		case 990000:
			return DialogManager.progressDialog;
		case 2:
			// An existing popup is reused, and its text and buttons are set again on each
			// creation.
			if(alertDialog == null) alertDialog = new AlertPopup(this);
			alertDialog.setTitle(getString(R.string.popup_title_alert));
			alertDialog.setCheckBoxVisible(true);
			alertDialog.setMessage(getString(R.string.mobile_tutorial_cancel));
			alertDialog.setPositiveButton(getString(R.string.yes),
					new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					removeDialog(2);
					// Only a ticked checkbox writes false to "tutorial_viewing"; otherwise that
					// setting is left unchanged.
					if(alertDialog.isChecked()) {
						SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("tutorial_viewing", 0).edit();
						editor.putBoolean("tutorial_viewing", false);
						editor.commit();
					}

					// Opens the saved login web view URL if there is one, else the home URL, and
					// in both cases stores the opened URL under "go_web_url" before finishing
					// activities.
					String tutWeb = getApplicationContext().getSharedPreferences("LoginWebViewUrl", 0).getString("LoginWebViewUrl", null);
					if(tutWeb != null) {
						ActivityNavigator.openUrl(AppState.appContext, tutWeb, "ViewMain");


						SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("go_web_url", 0).edit();
						editor.putString("go_web_url", tutWeb);
						editor.commit();
					} else {
						ActivityNavigator.openUrl(AppState.appContext, AppUtils.getHomeUrl(AppState.appContext), "ViewMain");

						SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("go_web_url", 0).edit();
						editor.putString("go_web_url", AppUtils.getHomeUrl(AppState.appContext));
						editor.commit();
					}
					finishActivities(-1);

				}
			});
			alertDialog.setNegativeButton(getString(R.string.no), new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					// "No" only closes the popup and stays on this screen.
					removeDialog(2);
				}
			});
			return alertDialog;
		default:
			break;
		}
		return background;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> a, View v, int i, long k) {
		// Position i indexes partnerNames, the same order the adapter was given; storing it in
		// AppState lets the new WebLinkTask capture it when constructed.
		AppState.selectedPartnerIndex = i;
		ArrayList<Integer> index_array = AppState.partnerIndexMap.get(AppState.partnerNames.get(AppState.selectedPartnerIndex));
		if (index_array == null)
			return;

		// Only the first list index stored for the tapped name is used.
		new WebLinkTask().execute(AppState.partnerList.get(index_array.get(0)).url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The first back press shows the go-web overlay, and a second press while it is visible
		// exits the tutorial. Other keys are passed on to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if(goWebLayout.getVisibility() != View.VISIBLE ) {
				goWebLayout.setVisibility(View.VISIBLE);
			} else {
				exitTutorial();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		new MessageHelper(handler);

		// The country code is refreshed on each resume.
		locationKey = AppUtils.getCountryUpper(AppState.appContext);

		// These pending flags in AppState are cleared on each resume.
		AppState.pendingReload = false;
		AppState.pendingPopup = false;
		AppState.pendingWebReturn = false;
	}

	ImageView selectedImage = null;

	private View.OnTouchListener thumbnailTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			// The touched view becomes selectedImage, which dispatchTouchEvent and onTouch later
			// reset; the cast expects thumbnails to be ImageViews with an Integer tag.
			selectedImage = (ImageView)v;
			int posi = (Integer)selectedImage.getTag();

			if (selectedImage != null) {
				if(action == MotionEvent.ACTION_DOWN) {

					// Down shows the selected frame and up removes the background; returning false
					// lets the event go on to other handlers such as the grid's item click.
					selectedImage.setBackgroundResource(R.drawable.thumbnail_sel_new);
				} else if(action == MotionEvent.ACTION_UP) {
					selectedImage.setBackgroundResource(0);
				}

			}

			return false;
		}
	};

	/**
	 * Resets the last thumbnail on finger-up in the same way as dispatchTouchEvent.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if(action == MotionEvent.ACTION_UP) {
			if (selectedImage != null)
				selectedImage.setBackgroundResource(R.drawable.thumbnail_transparent_new);
		}
		return false;
	}

	PartnerAdapter adapter = null;
	GridView partnerGrid = null;

	/**
	 * tuto and txt only take effect when no adapter exists yet; the grid is made visible and the
	 * adapter rebound each time.
	 */
	public void setupGridAdapter(boolean tuto, boolean txt) {
		partnerGrid.setVisibility(View.VISIBLE);


		if (AppState.partnerGridEnabled == true && AppState.partnerGridBlocked == false) {
			if (AppState.partnerGridLevel > 1) {
				if (adapter == null)
					adapter = new PartnerAdapter(this, R.layout.gridview_partner_info, AppState.partnerNames, AppState.partnerList, AppState.partnerIndexMap, thumbnailTouchListener, txt, tuto);
			} else {
				if (adapter == null)
					adapter = new PartnerAdapter(this, R.layout.gridview_partner_info, AppState.partnerNames, AppState.partnerList, AppState.partnerIndexMap, thumbnailTouchListener, txt, tuto);
			}
		} else {
			if (adapter == null)
				adapter = new PartnerAdapter(this, R.layout.gridview_partner_info, AppState.partnerNames, AppState.partnerList, AppState.partnerIndexMap, thumbnailTouchListener, txt, tuto);
		}
		partnerGrid.setAdapter(adapter);

	}

	private class WebLinkTask extends AsyncTask<String, Void, Void> {

		String partnerUrl;
		/**
		 * Captured when the task is constructed, so a later click that changes the shared index
		 * does not change which partner this task handles.
		 */
		int partnerIndex = AppState.selectedPartnerIndex;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected Void doInBackground(String... s) {
			try {
				if (s != null) {
					// With several arguments only the last one is kept.
					for (String url : s)
						partnerUrl = url;
				}
				DefaultHttpClient client =  new DefaultHttpClient();
				try
				{
					// Removes every Unicode separator character from the url, formats it with the
					// upper-case country code into AppState.partnerUrlFormat, then encodes any
					// remaining spaces as %20.
					String newUrl = partnerUrl.replaceAll("\\p{Z}", "");
					String locationKey = AppUtils.getCountryUpper(AppState.appContext);
					String newQueryUrl = String.format(AppState.partnerUrlFormat,newUrl,locationKey).replaceAll(" ","%20");
					HttpGet get = new HttpGet(newQueryUrl);

					HttpResponse res = client.execute(get);
					HttpEntity entity = res.getEntity();
					// Any response with a body and a status below 400 is read as the answer.
					if( entity != null && res.getStatusLine().getStatusCode() < 400) {
						String resultText = EntityUtils.toString(entity);
						String finalOutUrl = resultText.replaceAll("\\\\","").replaceAll("\"","");
						// A body that is empty after stripping falls back to the partner's stored
						// url.
						if(!finalOutUrl.equals(""))
						{
							onUrlResolved(finalOutUrl);
						}
						else
						{
							onUrlResolved(null);
						}
					} else {
						onUrlResolved(null);
					}
				}
				catch(Exception e)
				{
					// Any error while building, sending or reading the request falls back to the
					// stored url.
					onUrlResolved(null);
				}
				finally
				{
					// The client's connections are shut down after every attempt, successful or
					// not.
					client.getConnectionManager().shutdown();
				}
			} catch (Exception exception) {
				exception.printStackTrace();
				onUrlResolved(null);
			}
			return null;
		}

		protected void onPostExecute(Void result) {
		}

		/**
		 * This is called from doInBackground, so it runs on the worker thread. It reads the
		 * partner chosen by the grid click that started this task.
		 */
		public void onUrlResolved(String signedUrl){
			if(signedUrl != null)
			{
				// The resolved URL and the partner's domain are stored in EmailValidator's targets
				// before the URL is opened.
				ArrayList<Integer> index_array = AppState.partnerIndexMap.get(AppState.partnerNames.get(partnerIndex));
				EmailValidator.targetUrl = signedUrl;
				EmailValidator.targetName = AppState.partnerList.get(index_array.get(0)).domain;

				ActivityNavigator.openUrl(AppState.appContext,  signedUrl, null);
			}
			else
			{

				// On failure the first entry's own url is stored and opened instead.
				ArrayList<Integer> index_array = AppState.partnerIndexMap.get(AppState.partnerNames.get(partnerIndex));
				EmailValidator.targetUrl = AppState.partnerList.get(index_array.get(0)).url;
				EmailValidator.targetName = AppState.partnerList.get(index_array.get(0)).domain;
				ActivityNavigator.openUrl(AppState.appContext,  AppState.partnerList.get(index_array.get(0)).url,null);
			}
		}
	}

}
