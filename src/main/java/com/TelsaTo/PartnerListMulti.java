/*
 * Shows the accounts in AppState.multiAccountList under the logo of the first account, and acts on
 * the row the user picks. The "flag" intent extra sets the prompt text. For "login" it also swaps
 * in AppState.loginAccountList and hides the back and manager buttons. A row click stores its
 * position in AppState.selectedPosition and then does one of three things: opens the delete
 * confirmation as dialog 1, opens Sending, or requests account details and waits for the reply in
 * messageHandler. Server replies arrive as messages whose what and arg1 codes choose the next
 * screen or alert. A local account row is removed either at once or after the server reports a
 * successful delete.
 */
package com.TelsaTo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.TelsaTo.common.ProgressPopup;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.model.AccountInfo;
import com.TelsaTo.list.SimplePartnerListAdapter;
import com.TelsaTo.observer.ConstantValue;
import com.TelsaTo.utility.AppUtils;
import com.TelsaTo.utility.CustomDialog;
import com.TelsaTo.utility.AppState;

public class PartnerListMulti extends BaseActivity implements OnClickListener, OnTouchListener {
	/**
	 * Shared by every logo request below: images are cached in memory and on disk, EXIF
	 * orientation is honoured, and bitmaps are decoded as RGB_565, which uses two bytes per pixel
	 * instead of four.
	 */
	DisplayImageOptions imageOptions;

	ListView accountList;
	TextView promptText;

	SimplePartnerListAdapter accountAdapter = null;
	private ImageView logoImage = null;
	private ImageView loadingView = null;
	AnimationDrawable loadingAnimation = null;
	/**
	 * Holds the "flag" intent extra, or null when the extra is absent; with null, onCreate leaves
	 * the prompt text as the layout set it.
	 */
	String flag = null;
	Context context;

	/**
	 * Set by the first row click so that later taps are dropped. The delete and partner-select
	 * paths clear it at once, and onResume clears it for the account-info path.
	 */
	boolean clickPending = false;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On every finger lift in the window, before the event reaches any view, the last row
		// image touched gets the transparent box background.
		if( ev.getAction()==MotionEvent.ACTION_UP ) {
			if( pressedView != null )
				pressedView.setBackgroundResource(R.drawable.main_thumbnail_box_transparent);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View view) {
		// Both ids share one branch, so the back button and the login manager label each close the
		// screen with RESULT_OK.
		switch (view.getId()) {
		case R.id.btn_back:
		case R.id.tv_login_manager:
			finishActivities(Activity.RESULT_OK);
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_account_list_dialog);


		AppUtils.setStatusBarColor(this, AppState.statusBarColor);

		flag = getIntent().getStringExtra( "flag" );


		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true)
			   .cacheOnDisk(true)
			   .considerExifParams(true)
			   .bitmapConfig(Bitmap.Config.RGB_565 );
		imageOptions = builder.build();

		findViewById(R.id.btn_back ).setOnClickListener( this );
		findViewById(R.id.tv_login_manager ).setOnClickListener( this );

		context = this;
		loadingView = (ImageView) findViewById(R.id.iv_loading );
		loadingView.setBackgroundResource(R.drawable.loading_imgdownload_animation);
		// The AnimationDrawable is read from the background set on the line above, so
		// loadingAnimation.start and stop drive this view's spinner.
		loadingAnimation = (AnimationDrawable) loadingView.getBackground();

		logoImage = (ImageView) findViewById(R.id.iv_logo );

		accountList = (ListView) findViewById(R.id.lv_popup_account_list);
		accountList.setOnItemClickListener( itemClickListener );

		promptText	= (TextView)findViewById(R.id.tv_input_plz1);

		// For "login", multiAccountList is replaced before anything below reads index 0, so the
		// logo and the rows come from the login list. "delete" and any other non-null value only
		// change the prompt text.
		if (flag != null) {

			if (flag.equals("login")) {
				promptText.setText(getString(R.string.account_info_select_login1));
				AppState.multiAccountList = AppState.loginAccountList;
				String id = AppState.loginId;
				findViewById(R.id.btn_back ).setVisibility( View.GONE );
				findViewById(R.id.tv_login_manager ).setVisibility( View.GONE );
			} else if (flag.equals("delete")) {
				promptText.setText(getString(R.string.account_info_select_del1));
				String id = AppState.multiAccountList.get(0).title;
			} else {
				promptText.setText(getString(R.string.view_or_modify3));
				String id = AppState.multiAccountList.get(0).title;
			}
		}

		// A non-empty logoUrl is tried first. The nested call is a second attempt that builds the
		// URL from logoBaseUrl and siteCode, and no_img is shown only after both fail. The
		// adapter is created in each terminal branch, so the list stays empty until a logo attempt
		// ends.
		if ( AppState.multiAccountList.get(0).logoUrl != null && !AppState.multiAccountList.get(0).logoUrl.equals("") ) {
			ImageLoader.getInstance().displayImage(AppState.multiAccountList.get(0).logoUrl,
					         logoImage,
					         imageOptions,
					         new SimpleImageLoadingListener() {
					        	    // In every listener here, onLoadingStarted shows and starts
					        	    // the spinner, and each terminal callback hides it and stops
					        	    // it.
					        	    @Override
					        	    public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {

					        	    	loadingView.setVisibility(View.GONE);
					        	    	loadingAnimation.stop();

					        	    	// The adapter gets itemTouchListener so that each row
					        	    	// image can show the pressed highlight.
					        	    	accountAdapter = new SimplePartnerListAdapter( context, R.layout.listview_dialog_account_info, AppState.multiAccountList, itemTouchListener );

					        	    	accountList.setAdapter( accountAdapter );
					        	    }

									@Override
					        	    public void onLoadingStarted(String arg0, View arg1) {


					        	    	loadingView.setVisibility(View.VISIBLE);
					        	    	loadingAnimation.start();
					        	    }

					        	    @Override
					        	    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

					        	    	// A failure of the first URL does not show no_img. Instead
					        	    	// it starts a second request into the same ImageView, for
					        	    	// logoBaseUrl followed by the first account's domain.
					        	    	loadingView.setVisibility(View.GONE);
					        	    	loadingAnimation.stop();

					        	    	// fall back to the logo served for the account's site code
					        	    	ImageLoader.getInstance().displayImage(ConstantValue.logoBaseUrl + AppState.multiAccountList.get(0).domain,
			        	        				          logoImage,
				        	        				      imageOptions,
				        	        				      new SimpleImageLoadingListener() {
				        	        				    	    	@Override
				        	        				    	    	public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {

				        	        				    	    		loadingView.setVisibility(View.GONE);
				        	        				    	    		loadingAnimation.stop();

				        	        				    	    		accountAdapter = new SimplePartnerListAdapter( context, R.layout.listview_dialog_account_info, AppState.multiAccountList, itemTouchListener );

				        	        				    	    		accountList.setAdapter( accountAdapter );
				        	        				    	    	}

																	@Override
				        	        				    	    	public void onLoadingStarted(String arg0, View arg1) {


				        	        				    	    		loadingView.setVisibility(View.VISIBLE);
				        	        				    	    		loadingAnimation.start();
				        	        				    	    	}

				        	        				    	    	@Override
				        	        				    	    	public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

				        	        				    	    		loadingView.setVisibility(View.GONE);
				        	        				    	    		loadingAnimation.stop();

				        	        				    	    		// no_img appears only after both URLs fail, and the
				        	        				    	    		// list is still filled after it.
				        	        				    	    		logoImage.setImageResource( R.drawable.no_img );

				        	        				    	    		accountAdapter = new SimplePartnerListAdapter( context, R.layout.listview_dialog_account_info, AppState.multiAccountList, itemTouchListener );

				        	        				    	    		accountList.setAdapter( accountAdapter );
				        	        				    	    	}
				        	        				      },
				        	        				      new ImageLoadingProgressListener(){
															@Override
															public void onProgressUpdate(String imageUri, View view, int current, int total) {

															}

				        	        				      });
					        	    }
					         },
					         new ImageLoadingProgressListener(){
								@Override
								public void onProgressUpdate(String imageUri, View view, int current, int total) {

								}

					         });
		} else {
			// Without a logoUrl only the domain URL is tried. Unlike the branch above, the adapter
			// is set straight away below, without waiting for the load to finish.
			ImageLoader.getInstance().displayImage(ConstantValue.logoBaseUrl + AppState.multiAccountList.get(0).domain,
					         logoImage,
				             imageOptions,
				             new SimpleImageLoadingListener() {
		      		    	    	@Override
		      		    	    	public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {

		      		    	    		loadingView.setVisibility(View.GONE);
		      		    	    		loadingAnimation.stop();

		      		    	    	}

									@Override
		      		    	    	public void onLoadingStarted(String arg0, View arg1) {


		      		    	    		loadingView.setVisibility(View.VISIBLE);
		      		    	    		loadingAnimation.start();
		      		    	    	}

		      		    	    	@Override
		      		    	    	public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

		      		    	    		loadingView.setVisibility(View.GONE);
		      		    	    		loadingAnimation.stop();

		      		    	    		logoImage.setImageResource( R.drawable.no_img );
		      		    	    	}
		      		    	  },
		      		    	  new ImageLoadingProgressListener(){
								@Override
								public void onProgressUpdate(String imageUri, View view, int current, int total) {

								}
		      		    	  });

			// 20dp is converted to pixels with the app's display density; at density 3.0, for
			// example, each side is 60 px.
			int logoWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, AppState.appContext.getResources().getDisplayMetrics());
			int logoHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, AppState.appContext.getResources().getDisplayMetrics());

			RelativeLayout.LayoutParams logoLayoutParam = new RelativeLayout.LayoutParams(logoWidth, logoHeight);
			// The logo is shrunk to this centred 20dp square only in the no-logoUrl branch; the
			// other branch keeps the size from the layout.
			logoLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

			logoImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			logoImage.setLayoutParams(logoLayoutParam);

			// The spinner is stopped here without waiting for the load callbacks, which stop it
			// again when they fire.
			loadingView.setVisibility(View.GONE);
			loadingAnimation.stop();

			accountAdapter = new SimplePartnerListAdapter( context, R.layout.listview_dialog_account_info, AppState.multiAccountList, itemTouchListener );
			accountList.setAdapter( accountAdapter );

		}



	}

	/**
	 * The superclass gets the first chance at each id. Only when it returns null does this switch
	 * build id 990000, the shared progress popup, or id 1, the delete confirmation; any other id
	 * returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = super.onCreateDialog(id);
		if (dialog != null)
			return dialog;

		switch (id)
		{
		case 990000:
			return ProgressPopup.dialog;

		//=======================================================================================
		//		계정 삭제
		case 1:
			// alertDialog is created once and reused, and its title, message and both buttons are
			// set again on each build.
			if( alertDialog == null )
				alertDialog	= new CustomDialog( this );
			alertDialog.setTitleText( getString( R.string.popup_title_alert ) );
			alertDialog.setMessageText( getString(R.string.del_qa) );
			alertDialog.setPositiveButton( getString(R.string.yes), new OnClickListener() {

				@Override
				public void onClick(View v) {
					// removeDialog drops the cached dialog so that id 1 is built again next time,
					// and delete mode ends before the delete starts.
					removeDialog( 1 );
					AppState.multiDeleteMode = false;

					AccountInfo ai = AppState.multiAccountList.get( AppState.selectedPosition );
					// An account with a mail address is first deleted on the server, and its local
					// row is removed when message 142 with 7300 arrives. An account without a mail
					// address is removed locally at once.
					if( ai.mail != null && !ai.mail.equals("") ) {
						PacketSender.requestDelete(ai.mail);
					}else {
						deleteSelectedAccount();
					}
				}

			});
			alertDialog.setNegativeButton( getString(R.string.no), new OnClickListener() {

				@Override
				public void onClick(View v) {
					removeDialog( 1 );
				}

			});
			return alertDialog;

		}

		return dialog;
	}

	/**
	 * Last row image touched. itemTouchListener writes it, and both window-level ACTION_UP
	 * handlers read it.
	 */
	ImageView pressedView = null;
	/**
	 * Only ever set to 0 here, after a successful server delete. Message 145 with codes 7601 to
	 * 7603 shows the success dialog only while it is 0.
	 */
	int deleteState = 0;
	/**
	 * Gives a row image the list_sel background on press and clears it on release. The cast
	 * assumes the adapter attaches this listener only to ImageViews. Returning false leaves the
	 * event unconsumed, so the view's own touch handling still runs.
	 */
	private OnTouchListener itemTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			pressedView = (ImageView)v;

			if( pressedView != null ) {
				if( action == MotionEvent.ACTION_DOWN )
					pressedView.setBackgroundResource(R.drawable.list_sel);
				else
				if( action == MotionEvent.ACTION_UP )
					pressedView.setBackgroundResource(0);
			}
			return false;
		}

	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Back is acted on at key down, closing with RESULT_OK and consuming the event; other keys and
	 * back key-up go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				finishActivities(Activity.RESULT_OK);
				return true;
			}
			break;
		}

		return super.onKeyDown(keyCode, event);

	}


	/**
	 * Each resume builds a CertTranHandler around messageHandler and clears clickPending. This
	 * re-enables the rows after returning from a screen that a click led to.
	 */
	@Override
	public void onResume() {
		super.onResume();
		new CertTranHandler(messageHandler);
		clickPending = false;
	}

	/**
	 * Applies the same ACTION_UP reset as dispatchTouchEvent for any view that uses this activity
	 * as its touch listener, and never consumes the event.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if( event.getAction()==MotionEvent.ACTION_UP ) {
			if( pressedView != null )
				pressedView.setBackgroundResource(R.drawable.main_thumbnail_box_transparent);
		}
		return false;
	}


	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			// A click sets the latch; any click that arrives while the latch is set returns here.
			if( !clickPending ) {
				clickPending = true;
			}else {
				return;
			}

			AppState.selectedPosition = position;
			// accountIndex is the row's position in the full AppState.accountList list, looked up by
			// accountKey, while selectedIndex is its position in shownAccounts. The two differ
			// whenever shownAccounts is a subset.
			AppState.selectedIndex = AppState.loginInfoDb.findPosition( AppState.multiAccountList.get( position ).index );

			// In delete mode the confirmation opens and the latch is cleared at once. With flag
			// "login" the code always takes the else branch, so deleting is never offered there.
			if (AppState.multiDeleteMode && !flag.equals("login")) {
				if( AppState.selectedPosition != -1 ) {
					showDialog(1);
					clickPending = false;
				}
			} else {
				if( AppState.selectedPosition != -1 ) {
					// In partner-select mode, Sending opens and this screen closes without a
					// request. Otherwise the progress popup stays up until message 136 arrives,
					// and clickPending stays set until onResume.
					if( AppState.selectPartnerMode ) {

						clickPending = false;

						startActivity(new Intent(AppState.appContext, Sending.class));
						finishActivities(Activity.RESULT_OK);
					} else {
						// The mail is read from AppState.accountList at selectedIndex rather than
						// from multiAccountList, so it depends on the position found by
						// findPosition above.
						AccountInfo accountInfo = AppState.accountList.get(AppState.selectedIndex);
						ProgressPopup.show( AppState.appContext, AppState.appContext.getString(R.string.getInfoPw), false);
						PacketSender.requestAccountInfo(accountInfo.mail);
					}
				}
			}
		}
	};



	/**
	 * CertTranHandler.handleMessage sees each message first, and when it returns true nothing
	 * below runs. Otherwise msg.what picks the reply type and msg.arg1 its result code. Unlisted
	 * arg1 values under 136 and 140 only dismiss the progress popup, while under 142 they show the
	 * unknown-error dialog.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage( Message msg ) {
			super.handleMessage(msg);

			if( CertTranHandler.handleMessage(msg)) {
				return;
			}

			switch (msg.what) {
			// Account info reply: codes 6800, 6801 and 6802 all open PartnerInfo and close this
			// screen.
			case 136:
				ProgressPopup.dismiss();

				switch (msg.arg1)
				{
				case 6800:
				case 6801:
				case 6802:
					startActivity(new Intent(AppState.appContext, PartnerInfo.class));
					finishActivities(Activity.RESULT_OK);
					break;
				}
				break;

			// 7100 reports the delete with a plain alert, while 7101 to 7103 show the same del_ok
			// text in a dialog that also has an exit button.
			case 140:
				ProgressPopup.dismiss();
				switch (msg.arg1) {
				case 7100:
					showAlert(10022, getString(R.string.popup_title_alert), getString(R.string.del_ok),
							getString(R.string.ok));
					break;
				case 7101:
				case 7102:
				case 7103:
					showConfirmDialog(10022, getString(R.string.popup_title_alert),
							getString(R.string.del_ok),
							getString(R.string.ok),
							getString(R.string.dialog_btn_exit));
					break;
				}
				break;

			case 142:
				switch( msg.arg1 ) {
				case 7300:
					AccountInfo a = AppState.multiAccountList.get(AppState.selectedPosition);
					// This is the local half of a server-side delete. AppState.accountList is reloaded
					// whatever the count, and only a count of exactly one row is reported as
					// success.
					int updateCnt = AppState.loginInfoDb.deleteEntry(a.index, a.domain);
					AppState.accountList = AppState.loginInfoDb.reloadSorted();
					if( updateCnt == 1 ) {
						deleteState = 0;
						showAlert(10022, getString( R.string.popup_title_alert ), getString( R.string.del_ok ), getString( R.string.ok ) );
					}else {
						showAlert(10022, getString( R.string.popup_title_alert ), getString( R.string.del_fail ), getString( R.string.ok ) );
					}
					break;
				// 7301 and 7302 both use dialog id 10001, with the del_fail and unknown_error
				// texts respectively.
				case 7301:
					ProgressPopup.dismiss();
					showConfirmDialog(10001, getString(R.string.popup_title_alert),
							getString(R.string.del_fail),
							getString(R.string.ok),
							getString(R.string.dialog_btn_exit));
					break;
				case 7302:
					ProgressPopup.dismiss();
					showConfirmDialog(10001, getString(R.string.popup_title_alert),
							getString(R.string.unknown_error),
							getString(R.string.ok),
							getString(R.string.dialog_btn_exit));
					break;
				default:
					ProgressPopup.dismiss();
					showConfirmDialog(10001, getString(R.string.popup_title_alert),
							getString(R.string.unknown_error),
							getString(R.string.ok),
							getString(R.string.dialog_btn_exit));
					break;
				}
				break;

			// 7600 tells PacketSender to go on with its pending request.
			case 145:
				switch( msg.arg1) {
				case 7600:
					PacketSender.continueRequest();
					break;
				case 7601:
				case 7602:
				case 7603:
					if( deleteState == 0 ) {
						showConfirmDialog(10022, getString(R.string.popup_title_alert),
								getString(R.string.del_ok),
								getString(R.string.ok),
								getString(R.string.dialog_btn_exit));
					}
					break;
				}
				break;
			}
		}
	};

	/**
	 * Removes the selected row from the local store by the account's index and domain. It then
	 * reloads AppState.accountList in sorted order, whatever the outcome. Only a count of exactly
	 * one is reported as success, so a result of 0 or 2 both show del_fail. This alert uses id
	 * 10000, while the server path uses 10022.
	 */
	void deleteSelectedAccount() {
		AccountInfo a = AppState.multiAccountList.get( AppState.selectedPosition );
		int updateCnt = AppState.loginInfoDb.deleteEntry(a.index, a.domain);
		AppState.accountList = AppState.loginInfoDb.reloadSorted();
		String alertMsg = "";
		if( updateCnt == 1 ) {
			alertMsg = getString(R.string.del_ok);
		} else {
			alertMsg = getString(R.string.del_fail);
		}

		showAlert(10000, getString(R.string.popup_title_alert), alertMsg, getString(R.string.ok));
	}
}
