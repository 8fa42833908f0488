/*
 * Shows saved bookmarks in a grid and hands the chosen URL back to the caller as the "go_to_url"
 * result extra. The list is loaded from the shared bookmark database into AppState.bookmarkList
 * and rebuilt by refreshList after each change, so grid positions and view tags index that shared
 * list. A thumbnail tap is handled in two steps: the touch listener records the pressed view, and
 * dispatchTouchEvent opens it on release unless a drag began in between. Deleting goes through a
 * confirm dialog built in onCreateDialog, and adding launches BookMarkSave, whose result triggers
 * a refresh.
 */
package com.TelsaTo.Browser;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.TelsaTo.BaseActivity;
import com.TelsaTo.R;
import com.TelsaTo.list.BookmarkAdapter;
import com.TelsaTo.model.BookmarkInfo;
import com.TelsaTo.database.BookmarkDbHelper;
import com.TelsaTo.utility.AlertPopup;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;

import java.util.ArrayList;

public class BookMarkList extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	BookmarkAdapter adapter = null;
    GridView gridView = null;
    /**
     * Thumbnail under the current press, set by thumbTouchListener and cleared when a scroll
     * settles; dispatchTouchEvent acts on it at release.
     */
    ImageView selectedThumb = null;
    /**
     * True while the grid is being dragged by a finger; stops a release from opening the pressed
     * thumbnail.
     */
    boolean scrolling = false;
    String currentUrl = "";
    String currentTitle = "";
    
    /**
     * Position in AppState.bookmarkList picked for deletion, or -1 when none is picked.
     */
    int selectedIndex = -1;

    /**
     * Whether BookMarkSave reported a save; returned to the caller on exit under "state_site_add".
     */
    boolean siteAdded = false;
      

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
		// Runs before child views get the event, so a release is seen even when the grid consumes
		// it.
		switch (ev.getAction()){
		case MotionEvent.ACTION_UP:
			if( selectedThumb != null ){
				// The unpressed frame is restored whether or not this release opens a bookmark.
				selectedThumb.setBackgroundResource(R.drawable.main_thumbnail_box_transparent);
				if( ! scrolling ){
					// The view tag is read as an Integer index into AppState.bookmarkList.
					int index = (Integer)selectedThumb.getTag();
					try{
						Intent intent = new Intent();
						intent.putExtra("go_to_url", AppState.bookmarkList.get(index).url);
						setResult(RESULT_OK, intent);
						finishActivities(RESULT_OK);
						// Marks that the list closed by choosing a bookmark rather than by being
						// dismissed.
						AppState.bookmarkDismissed = false;
					} catch( Exception e) {}				
				}
			}
			// Reset so the next press starts un-scrolled.
			scrolling = false;
			break;
		}
		// The event still goes to super, so the grid's own click and scroll handling runs.
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A missing extra reads as false, and the value is overwritten each time, so a later
		// cancelled save clears an earlier true.
		siteAdded = data.getBooleanExtra("state_site_add", false);
		
		if( siteAdded ) {
			refreshList();
		}
	}	
	
	@Override
	public void onClick(View v) {
	
		switch( v.getId() ) {
		case R.id.btn_back :
			{
				Intent intent = new Intent();
				intent.putExtra("state_site_add", siteAdded);
				intent.putExtra("go_to_url", currentUrl);
				setResult(RESULT_OK, intent);
				finishActivities(RESULT_OK);
				AppState.bookmarkDismissed = true;
			}
			break;
		case R.id.btn_plus :
			{
				Intent it = new Intent(AppState.appContext, BookMarkSave.class);
				it.putExtra("url", currentUrl);
				it.putExtra("title", currentTitle);
				// onActivityResult does not check this request code; any result is handled the
				// same way.
				startActivityForResult(it, 20000);
				
				
			}
			break;
		// Same result as the back button: the page URL passed in is returned unchanged along with
		// siteAdded.
		case R.id.tv_login_manager :
			{
				Intent intent = new Intent();
				intent.putExtra("state_site_add", siteAdded);
				intent.putExtra("go_to_url", currentUrl);
				setResult(RESULT_OK, intent);
				finishActivities(RESULT_OK);
				AppState.bookmarkDismissed = true;
			}
			break;
		}
		 		
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.bookmark_list);

        Intent it = getIntent();
        // Page the caller is showing; used as defaults for a new bookmark and returned unchanged
        // on back.
        currentUrl = it.getStringExtra("url");
        currentTitle = it.getStringExtra("title");
        
        gridView = (GridView)findViewById(R.id.gv_bookmark_list);
        gridView.setOnItemClickListener(this);
            
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a finger drag counts as scrolling; a fling or idle clears the pressed
				// thumbnail, so a release after a fling opens nothing.
				if( scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL ){
					scrolling = true;	
				} else {
					scrolling = false;	
					selectedThumb = null;
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
        
        findViewById(R.id.btn_plus).setOnClickListener(this);
    	findViewById(R.id.btn_back).setOnClickListener(this);
    	findViewById(R.id.tv_login_manager).setOnClickListener(this);
    	
    	// The helper is created on first use and kept in AppState so other screens share it.
    	if( AppState.bookmarkDb == null ) 
    		AppState.bookmarkDb = new BookmarkDbHelper(AppState.appContext);
    	AppState.bookmarkList = AppState.bookmarkDb.getBookmarks();
    	
    	refreshList();
    }
    
    
     // 삭제 버튼 클릭 이벤트 처리 : 삭제 확인 팝업 표시
     private View.OnClickListener deleteListener = new View.OnClickListener() {
         @Override
         public void onClick(View view) {
                // The delete button's tag holds the list position as text.
                String tag = view.getTag().toString();             
                   
                selectedIndex = Integer.parseInt(tag);
                
                // Each close path calls removeDialog(1), so dialog 1 is rebuilt with the current
                // selectedIndex every time it is shown.
                BookMarkList.this.showDialog(1);             
         }
	};
     
     // 썸네일 클릭 이벤트 처리 : 배경 변경
     private View.OnTouchListener thumbTouchListener = new View.OnTouchListener() {
         @Override
         public boolean onTouch(View view, MotionEvent event) {
        	 
        	final int action = event.getAction();
        	
        	// Any touch records the thumbnail; returning false lets the grid still receive the
        	// touch for clicks and scrolling.
        	selectedThumb = (ImageView)view;
        	
        	int tag = (Integer)selectedThumb.getTag();
            
            if( selectedThumb != null  && action == MotionEvent.ACTION_DOWN ) {
            	selectedThumb.setBackgroundResource(R.drawable.thumbnail_sel2);
            }
            
			return false;
         }
     };
      
	 
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// A dialog that super supplies for this id takes precedence.
		Dialog dialog = super.onCreateDialog(id);
		
        if( dialog != null ) return dialog;
        
        switch(id) {
			case 1:
			{
				if( selectedIndex != -1 ) {
					// Looked up by URL so the title and image paths come from the database row;
					// only the first match is used.
					final ArrayList<BookmarkInfo> bookmarks = AppState.bookmarkDb.findBookmarksByUrl(AppState.bookmarkList.get(selectedIndex).url);
					if( bookmarks != null && bookmarks.size() > 0 ) {
						
						// alertDialog is reused across openings; its title, message and buttons
						// are set again each time.
						if( alertDialog == null )
							alertDialog = new AlertPopup(this);
				        
						alertDialog.setPopupTitle(getString(R.string.popup_title_alert));
						alertDialog.setPopupMessage("\"" + bookmarks.get(0).title + "\" " + getString(R.string.bookmark_delete_qua));
			        	alertDialog.setOkButton(getString(R.string.ok), new View.OnClickListener() {
			        		@Override
							public void onClick(View v) {
			        			BookMarkList.this.removeDialog(1);
			        			Toast.makeText(AppState.appContext, getString(R.string.bookmark_delete), Toast.LENGTH_SHORT).show();
			        			
			        			if( selectedIndex != -1 ) {
			        				if( bookmarks != null && bookmarks.size() > 0 ) {
			        					// Files directory plus the row's folder and image name,
			        					// e.g. ".../files" + "/bookmark" + "/1234.jpg".
			        					String fileName = getFilesDir().getPath().toString() + bookmarks.get(0).folderPath + bookmarks.get(0).imagePath;
			        					AppUtils.deleteFile(fileName);
			        					AppState.bookmarkDb.deleteByUrl(AppState.bookmarkList.get(selectedIndex).url);
			        				}
				        			// The list is reloaded after the row goes, so positions shift
				        			// and the grid is rebuilt to match.
				        			AppState.bookmarkList = AppState.bookmarkDb.getBookmarks();
									refreshList();
			        			}
			        			
			        		
			        		}
			        	});
			        	
			        	alertDialog.setCancelButton(getString(R.string.cancel), new View.OnClickListener() {
			        		@Override
							public void onClick(View v) {
			        			BookMarkList.this.removeDialog(1);
			        		}
			        	});
			        	
			        	alertDialog.setCloseListener(new View.OnClickListener() {		                                        
			                public void onClick(View v) {
			                       BookMarkList.this.removeDialog(1);    
			                }
			           });

			        	return alertDialog;	

					}
				}
				
				// With nothing selected or no matching row, this falls through and returns super's
				// dialog, so the app shows no confirmation.
				break;
			}
    	}
    	
		return dialog;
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
     public void onResume()
     {
        super.onResume();
        // Clears a drag flag that may be left set if the screen was left mid-scroll.
        scrolling = false;
     }
      
     @Override
     public void onItemClick(AdapterView<?> gridView, View thumbImage, final int index, long arg3) {
     	
     	try{
     		Intent intent = new Intent();
			intent.putExtra("go_to_url", AppState.bookmarkList.get(index).url);
			setResult(RESULT_OK, intent);
			finishActivities(RESULT_OK);
     	} catch( Exception e) {}
     	
     }
     
     @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back returns siteAdded without a "go_to_url" extra; returning false skips the default
    	// back handling.
    	if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN )
    	{
    		Intent intent = new Intent();
    		intent.putExtra("state_site_add", siteAdded);
    		
    		setResult(RESULT_OK, intent);
    		finishActivities(RESULT_OK);
    		AppState.bookmarkDismissed = true;
    		return false;
    	}    	
    	return super.onKeyDown(keyCode, event);
     }

     /**
      * A fresh adapter over the reloaded list keeps grid positions and view tags in step with
      * AppState.bookmarkList.
      */
     public void refreshList() {
     	
    	AppState.bookmarkList = AppState.bookmarkDb.getBookmarks();
      	adapter = new BookmarkAdapter(this, R.layout.gridview_bookmark_info, AppState.bookmarkList, thumbTouchListener, deleteListener);
      	gridView.setAdapter(adapter);
     
     }
}
