/*
 * Form for saving the current page as a bookmark, prefilled from the "url" and "title" extras of
 * the starting intent. Saving writes a thumbnail under "/bookmark", removes any existing row with
 * the same URL, and inserts the new row through the shared database in AppState. It then returns
 * "state_site_add" true with the edited URL; cancel and back return false, and the caller reloads
 * its list only when the flag is true.
 */
package com.TelsaTo.Browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.TelsaTo.BaseActivity;
import com.TelsaTo.R;
import com.TelsaTo.model.BookmarkInfo;
import com.TelsaTo.observer.ActivityNavigator;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;

import java.util.ArrayList;

public class BookMarkSave extends BaseActivity implements View.OnClickListener  {
	
	EditText titleEdit;
	EditText urlEdit;
	
	String url = "";
    String title2 = "";
    
    /**
     * Posted on focus so the caret moves to the end of the title after the EditText has finished
     * its own focus handling.
     */
    public Handler textHandler = new Handler()
    {
         @Override
         public void handleMessage(Message msg)
         {
             super.handleMessage(msg);
             Editable editable = titleEdit.getText();
             int len = editable.length();
             Selection.setSelection(editable, len);
         }
     };
    
    
    @Override
	public void onClick(View v) {
		
		switch( v.getId() ) {
			case R.id.btn_save :
			{
					// Every new bookmark gets a copy of the same template image as its thumbnail.
					Bitmap bitmap = BitmapFactory.decodeFile(getFilesDir().getPath().toString() + "/bookmark/templete.jpg");   	          	
				  	// Named by whole seconds since the epoch, e.g. 1234567 ms gives 1234567 / 1000
				  	// = 1234 and "/1234.jpg".
				  	String thumbnailFileName = "/" + String.valueOf(System.currentTimeMillis() / 1000L) + ".jpg";
				  	AppUtils.saveBitmapJpeg(AppState.appContext, bitmap, "/bookmark", thumbnailFileName);
	     	
				  	// For a URL that is already saved, the old image file and row are removed
				  	// first, so the new row replaces the old one.
				  	ArrayList<BookmarkInfo> bookmarks = AppState.bookmarkDb.findBookmarksByUrl(urlEdit.getText().toString());
				     	
					if( bookmarks != null && bookmarks.size() > 0 ) {
	     	
						AppUtils.deleteFile(getFilesDir().getPath().toString() + bookmarks.get(0).folderPath + bookmarks.get(0).imagePath);
				     	AppState.bookmarkDb.deleteByUrl(bookmarks.get(0).url);
				     	Toast.makeText(AppState.appContext, getString(R.string.bookmark_already_save), Toast.LENGTH_SHORT).show();
					}
				  	
				  	// "/bookmark" matches the folder the thumbnail was written to, so BookMarkList
				  	// can rebuild the file path from folder plus name.
				  	AppState.bookmarkDb.insertBookmark("BookMark", "/bookmark", titleEdit.getText().toString(), urlEdit.getText().toString(), thumbnailFileName );
				  	finishWithResult(true);
			}
			break;
			case R.id.btn_cancel :
			{
					finishWithResult(false);
			}
			break;
		}
			
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	    
		setContentView(R.layout.bookmark_save);
		
		titleEdit = (EditText)findViewById(R.id.et_favorite_title);
		urlEdit = (EditText)findViewById(R.id.et_favorite_url);
		
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
	
	
		Intent it = getIntent();
		url = it.getStringExtra("url");
		title2 = it.getStringExtra("title");
		// Without a title, one derived from the URL by ActivityNavigator is used.
		if( title2 == null || title2.equals("") ) title2 = ActivityNavigator.getTitleFromUrl(url);
		
		titleEdit.setText(title2);
		titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if( hasFocus ) {
					
					Message message = textHandler.obtainMessage();
                     textHandler.sendMessage(message);
				}
			}
		});
		
		urlEdit.setText(url);
		
		// Refreshes the shared AppState.bookmarkList from the database.
		AppState.bookmarkList = AppState.bookmarkDb.getBookmarks();
		
	}
	
	@Override
     public void onDestroy()
     {
         super.onDestroy();
     }
	
	@Override
     public void onPause()
     {
     	super.onPause();
     }	
     
     @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
     	// Back acts like cancel; returning false skips the default handling.
     	if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN )
     	{
     		finishWithResult(false);
     		return false;
     	}    	
     	return super.onKeyDown(keyCode, event); 
     }
     
     /**
      * The result code is always RESULT_OK; the outcome lies in "state_site_add", and "go_to_url"
      * carries the URL as edited.
      */
     public void finishWithResult(boolean state ) {
    	
     	Intent intent = new Intent();
     	intent.putExtra("state_site_add", state);
     	intent.putExtra("go_to_url", urlEdit.getText().toString());
     	setResult(RESULT_OK, intent);
     	finishActivities(RESULT_OK);
     }
}
