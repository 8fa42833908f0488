/*
 * Restores saved accounts into the local login database while a percentage bar and a frame
 * animation run. onCreate either posts a cloud-restore message or asks the server for data, and
 * mainHandler reacts to the result codes. On code 139/7100 it starts a worker thread that calls
 * loadRestoreData repeatedly; each call returns the next stage mark (10, 30, 70) or -1, and the
 * thread steps the bar one percent at a time through ProgressHandler. On code 138/7000 a separate
 * thread runs saveRestoredItems, which rewrites the database and pushes progress from 70 to 100.
 * The field progress is the state these threads share, and CompleteHandler ends the flow with
 * either a failure alert or a fade-in that leads on to the main screen.
 */
package com.TelsaTo;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TelsaTo.observer.ActivityNavigator;
import com.TelsaTo.model.AccountInfo;
import com.TelsaTo.database.SecuHalfDataHelper;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.TelsaTo.utility.Base64Codec;

import java.util.ArrayList;
import java.util.Arrays;

@SuppressLint("HandlerLeak")
public class ViewRestore extends BaseActivity implements View.OnClickListener
{
	/**
	 * Frame animation taken from the loading image; it is started in onCreate and onResume, and
	 * stopped on pause, on destroy and on completion.
	 */
	AnimationDrawable anim = null;	
	ImageView iv = null;
	
	ProgressBar progressBar;
	TextView tv_percent;
	TextView tv_ment;
	
	RelativeLayout rl_check;
	Animation loadAnimation;
	
	/**
	 * Result of the duplicate-removal stage; later passes clear and refill it rather than
	 * allocating a new list.
	 */
	public ArrayList<AccountInfo> restoredItems = null;
	
	int itemCount = 0;
	/**
	 * Stage mark shared by the worker, saveRestoredItems and markComplete. It is 0 before parsing,
	 * then 10, 30, 70 and up to 100, or -1 on failure.
	 */
	int progress = 0;
	/**
	 * Next percentage to display; the worker raises it one step every 10 ms until it passes
	 * progress, so the bar animates instead of jumping.
	 */
	int nowProgress = 0;
	
	/**
	 * Message what used for progress updates; it must match the 100 that ProgressHandler checks.
	 */
	int progressWhat = 100;
	
	/**
	 * Semicolon-joined hints of the restored half-data records, sent with the half-data restore
	 * log.
	 */
	String halfDataNames = "";
	String restoredItemsNames = "";
	/**
	 * Number of merged items before duplicates are removed, as reported by sendRestoreLog.
	 */
	int uploadCount = 0;
	
	// 저장 단계에서 누적된 진행률
	float savedProgress = 0.0f;
	
	/**
	 * Read from the cloud intent extra; it chooses the start message in onCreate and the failure
	 * alert id.
	 */
	boolean fromCloud = false;
	
	/**
	 * Set on the UI thread (error codes, onDestroy) and read by the worker thread, hence volatile.
	 * The worker returns at the start of its next pass once this is true.
	 */
	volatile boolean stopped = false;
	
	private ProgressHandler mProgressHandle = null;
	private CompleteHandler mCompleteHandle = null;
	
	/**
	 * Accounts parsed from the decoded payload in the first stage. The field stays null until
	 * then, and later stages treat null as failure.
	 */
	ArrayList<AccountInfo> myItems = null;

	/**
	 * CertTranHandler gets first claim on every message; only messages it declines reach the
	 * switch, which is keyed by what (138 server restore, 139 cloud restore) and by the arg1
	 * result code.
	 */
	protected Handler mainHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);			
	    	
	    	if (CertTranHandler.handleMessage(msg)) {
	    		return;
	    	}

	    	switch(msg.what)
	    	{
				case 138:
					switch(msg.arg1)
					{
					// Confirms to the server, then saves on a new thread because saveRestoredItems
					// does a database write for every item.
					case 7000:
							PacketSender.sendRestoreConfirm();
							
							new Thread(new Runnable(){public void run(){
								saveRestoredItems();
							}}).start();
							
						break;
					case 7001:
							// Stops the worker loop before showing the no-member alert with id
							// 10002.
							stopped = true;
							showAlert(10002, getString(R.string.popup_title_alert), getString(R.string.no_member), getString(R.string.ok));
							break;						
					case 7002:
							stopped = true;
							showAlert(10002, getString(R.string.popup_title_alert), getString(R.string.unknown_error), getString(R.string.ok));
							break;	
					default:
							break;
					}
					break;
				case 139:	// 클라우드 복원
					switch(msg.arg1)
					{
						case 7100:
							// Worker loop: each pass runs one loadRestoreData stage, adopts its
							// result unless progress already reached 100, then ticks the bar up to
							// that value.
							new Thread(new Runnable(){public void run(){
								while(true)
								{
									try 
									{
										do
										{
											if(stopped)
												return;
											
											int nNext = loadRestoreData();
											// The lock matches markComplete, and the guard keeps a
											// finished save at 100 from being overwritten by a
											// later stage result.
											synchronized(ViewRestore.this)
											{
												if(progress < 100)
													progress = nNext;
											}
											
											// 읽어온 단계까지 진행률 표시
											while(true)
											{
												Thread.sleep(10);
												
												// Example: with progress 30 and nowProgress 11, the
												// values 11 through 30 are sent, and the loop breaks
												// when nowProgress becomes 31.
												if(nowProgress > progress)
													break;
												
												Message msg_progress = mProgressHandle.obtainMessage();
								        		msg_progress.what = progressWhat;
								        		msg_progress.arg1 = nowProgress;
												mProgressHandle.sendMessage(msg_progress);
												nowProgress++;	
											}
											
											if(progress >= 100)
											{
												// The plain obtainMessage has arg1 0, so
												// CompleteHandler takes its success branch.
												mCompleteHandle.sendMessage(mCompleteHandle.obtainMessage()); 
												return;
											}
										} while(progress != -1);
										
										// Reached only when a stage returned -1. The tick loop
										// breaks at once because nowProgress is never below 0, and
										// arg1 -1 makes CompleteHandler show the failure alert.
										Message msg_complete = mCompleteHandle.obtainMessage();
										msg_complete.what = progressWhat;
										msg_complete.arg1 = progress;
										mCompleteHandle.sendMessage(msg_complete);
										return;
									} 
						        	catch (InterruptedException e) 
						        	{ 
						        		// An interrupted sleep is logged, and the outer loop
						        		// restarts the stage loop from the current progress.
						        		e.printStackTrace(); 
						        	}
								}
							}}).start();
						
							break;
							
						case 7101:
							// Cloud failures use alert id 10001, while server results use 10002.
							showAlert(10001, getString(R.string.popup_title_alert), getString(R.string.no_member), getString(R.string.ok));
							break;						
						case 7102:
						case 7103:
							showAlert(10001, getString(R.string.popup_title_alert), getString(R.string.unknown_error), getString(R.string.ok));
							break;	
						default:
							break;
					}
				break;
	    	}	
		}
	};
	
	/**
	 * Runs the stage that matches the current progress and returns the next mark. Below 10 it
	 * decodes and parses the payload (10, or -1 on any digest or parse failure). From 10 to 29 it
	 * merges with the database (30). From 30 to 69 it removes duplicates and logs (70). Otherwise
	 * it returns 70 unchanged.
	 */
	public int loadRestoreData()
	{
		int nCurProgress = progress;
		int nResult = 0;
		
		if(nCurProgress < 10)
		{
			byte[] buffer = null;
			
		    try
			{				
				// The payload is Base64 text held in AppState.chunkedMessage; it is cleared right
				// after decoding.
				buffer = Base64Codec.decode(AppState.chunkedMessage.getBytes());
			}
			catch (Exception e)
			{
				return -1;
			}
			
			AppState.chunkedMessage = "";
			AppState.chunkedMessage = null;  
	
			// The decoded buffer ends in a 32-byte digest; everything before it is the data part.
			int length = buffer.length - 32;
			byte[] data_buffer = new byte[length];
			byte[] digest_buffer = new byte[32];
	
			System.arraycopy(buffer, 0, data_buffer, 0, buffer.length-32);
			System.arraycopy(buffer, buffer.length-32, digest_buffer, 0, digest_buffer.length);
			
			// The data part is passed through lock.encryptAesCbc with 0. idToSha256 of that output
			// must equal the trailing digest, or the stage returns -1.
			byte[] szBuffer = DialogManager.lock.encryptAesCbc(0, data_buffer);
			
			byte[] msgDigest = DialogManager.lock.idToSha256(szBuffer);
								
			boolean bFlag = Arrays.equals(msgDigest, digest_buffer);
			if(!bFlag)
			{
				return -1;
			}
			
			int nDataLength = 0;
			int nStartPos = 0;
			int nPasswordCount = 7;
			
			try
			{
				// Layout: a 7-character decimal length, then records whose fields each have a
				// 6-character decimal size followed by that many bytes. Example: for a header of "
				// 120", records are read while the position is below 127.
				nDataLength = Integer.parseInt(new String(szBuffer, 0, 7).trim());
				
				myItems = new ArrayList<AccountInfo>();
				nStartPos = 7;
				
				int nItem = 0;
								
				while(nDataLength + 7 > nStartPos)
				{
					// A size of 0 means no bytes follow and the keyboard type stays 0; otherwise
					// the keyboard type is the field's second character.
					int nPasswordHintPasswordSize = Integer.parseInt(new String(szBuffer, nStartPos, 6, "UTF-8").trim());
					nStartPos += 6;
					
					int nPasswordKeyboardType = 0;
					if(nPasswordHintPasswordSize != 0)
					{
						byte[] szPasswordHint2 = new byte[nPasswordHintPasswordSize];
						System.arraycopy(szBuffer, nStartPos, szPasswordHint2, 0, nPasswordHintPasswordSize);
						nStartPos += nPasswordHintPasswordSize;
						
						nPasswordKeyboardType = Integer.parseInt(new String(szPasswordHint2, 1, 1, "UTF-8").trim());
					}
					
					int nNameSize = Integer.parseInt(new String(szBuffer, nStartPos, 6, "UTF-8").trim());
					nStartPos += 6;
											
					String strName = new String(szBuffer, nStartPos, nNameSize, "UTF-8").trim();
					nStartPos += nNameSize;
					
					int nTagSize = Integer.parseInt(new String(szBuffer, nStartPos, 6, "UTF-8").trim());
					nStartPos += 6;
					
					byte[] szTag = new byte[nTagSize];
					System.arraycopy(szBuffer, nStartPos, szTag, 0, nTagSize);
					nStartPos += nTagSize;
					
					int nImgPathSize = Integer.parseInt(new String(szBuffer, nStartPos, 6, "UTF-8").trim());
					nStartPos += 6;
					
					byte[] szImgPath = new byte[nImgPathSize];
					System.arraycopy(szBuffer, nStartPos, szImgPath, 0, nImgPathSize);
					nStartPos += nImgPathSize;
					
					int nPasswordHintSize = Integer.parseInt(new String(szBuffer, nStartPos, 6, "UTF-8").trim());
					nStartPos += 6;
					
					byte[] szPasswordHint = new byte[nPasswordHintSize];
					System.arraycopy(szBuffer, nStartPos, szPasswordHint, 0, nPasswordHintSize);
					nStartPos += nPasswordHintSize;
					
					int nPasswordSize = Integer.parseInt(new String(szBuffer, nStartPos, 6, "UTF-8").trim());
					nStartPos += 6;
					
					String strPassword = new String(szBuffer, nStartPos, nPasswordSize, "UTF-8").trim();
					nStartPos += nPasswordSize;
					
					int nMemoSize = Integer.parseInt(new String(szBuffer, nStartPos, 6, "UTF-8").trim());
					nStartPos += 6;
					
					String strMemo = new String(szBuffer, nStartPos, nMemoSize, "UTF-8").trim();
					nStartPos += nMemoSize;
					
					int nUrlSize = Integer.parseInt(new String(szBuffer, nStartPos, 6, "UTF-8").trim());
					nStartPos += 6;
					
					String strUrl = new String(szBuffer, nStartPos, nUrlSize, "UTF-8").trim();
					nStartPos += nUrlSize;
					
					int nIdSize = Integer.parseInt(new String(szBuffer, nStartPos, 6, "UTF-8").trim());
					nStartPos += 6;
					
					String strId = new String(szBuffer, nStartPos, nIdSize, "UTF-8").trim();
					nStartPos += nIdSize;
					
					int nRecordNoSize = Integer.parseInt(new String(szBuffer, nStartPos, 6, "UTF-8").trim());
					nStartPos += 6;
					
					String strRecordNo = new String(szBuffer, nStartPos, nRecordNoSize, "UTF-8").trim();
					nStartPos += nRecordNoSize;

					int nSiteIconSize;
					String strSiteIconNumber;
					int nSiteIconNumber = 0;
					
					int nSiteIconColorSize;
					String strSiteIconColor;
					int nSiteIconColor = 0;
					
					// 아이콘 정보는 있는 경우에만 읽음
					if(nStartPos < szBuffer.length)
					{
						// Icon number and color are read only while bytes remain in the buffer;
						// text that is not a number leaves them at 0.
						nSiteIconSize = Integer.parseInt(new String(szBuffer, nStartPos, 6, "UTF-8").trim());
						nStartPos += 6;
						
						strSiteIconNumber = new String(szBuffer, nStartPos, nSiteIconSize, "UTF-8").trim();
						try{
							nSiteIconNumber = Integer.parseInt(strSiteIconNumber);
						}catch (Exception e) {
						}
						
						nStartPos += nSiteIconSize;
						
						nSiteIconColorSize = Integer.parseInt(new String(szBuffer, nStartPos, 6, "UTF-8").trim());
						nStartPos += 6;
						
						strSiteIconColor = new String(szBuffer, nStartPos, nSiteIconColorSize, "UTF-8").trim();	
						try{
							nSiteIconColor = Integer.parseInt(strSiteIconColor);
						}catch (Exception e) {
						}
						
						nStartPos += nSiteIconColorSize;
					}
					
					// nItem numbers the items in file order, starting from 0.
					AccountInfo tempItem = new AccountInfo(nItem, "", nSiteIconNumber, nSiteIconColor, strName, szTag, szImgPath, szPasswordHint, strUrl, strId, strPassword, strMemo, null, strRecordNo, null, nPasswordKeyboardType);
					myItems.add(tempItem);
					nItem++;
				}
			}
			catch (Exception e)
			{
				// Any failure inside the account loop, such as a bad number or an out-of-range
				// copy, marks the stage failed, but the helper below is still created.
				nResult = -1;
			}
			
			try
			{
				if(AppState.secuHalfDataHelper == null)
				{
					AppState.secuHalfDataHelper = new SecuHalfDataHelper(AppState.appContext);
				}
				
				// Any bytes beyond the account section are a half-data block with its own 7-byte
				// length header; it is read only when the account parse succeeded.
				if(nResult != -1 && nDataLength + 7 != szBuffer.length)
				{		
					// nPasswordCount starts at 7 to count the header. It grows by each record's
					// six 6-byte sizes plus their contents, so a header of 43 with all-zero sizes
					// holds exactly one 36-byte record.
					int nHalfDataSize = Integer.parseInt(new String(szBuffer, nStartPos, 7, "UTF-8").trim());
					nStartPos += 7;
					
					int nHalfDataCount = 0;
					
					while(nHalfDataSize > nPasswordCount)
					{
						int nHintSize = Integer.parseInt(new String(szBuffer, nStartPos, 6, "UTF-8").trim());
						nStartPos += 6;
						nPasswordCount += 6;
						String strHint = new String(szBuffer, nStartPos, nHintSize, "UTF-8").trim();
						nStartPos += nHintSize;
						
						int nEmailSize = Integer.parseInt(new String(szBuffer, nStartPos, 6, "UTF-8").trim());
						nStartPos += 6;
						String strEmail = new String(szBuffer, nStartPos, nEmailSize, "UTF-8").trim();
						nStartPos += nEmailSize;
						
						int nHintPwSize = Integer.parseInt(new String(szBuffer, nStartPos, 6, "UTF-8").trim());
						nStartPos += 6;
						byte[] szHintPw = new byte[nHintPwSize];
						System.arraycopy(szBuffer, nStartPos, szHintPw, 0, nHintPwSize);
						nStartPos += nHintPwSize;
						
						int nPwSize = Integer.parseInt(new String(szBuffer, nStartPos, 6, "UTF-8").trim());
						nStartPos += 6;
						String strPw = new String(szBuffer, nStartPos, nPwSize, "UTF-8").trim();
						nStartPos += nPwSize;
						
						int nMemoSize = Integer.parseInt(new String(szBuffer, nStartPos, 6, "UTF-8").trim());
						nStartPos += 6;
						String strMemo2 = new String(szBuffer, nStartPos, nMemoSize, "UTF-8").trim();
						nStartPos += nMemoSize;
						
						int nExtraSize = Integer.parseInt(new String(szBuffer, nStartPos, 6, "UTF-8").trim());
						nStartPos += 6;
						String strExtra = new String(szBuffer, nStartPos, nExtraSize, "UTF-8").trim();
						nStartPos += nExtraSize;
						
						nPasswordCount = nPasswordCount + nHintSize + 6 + nEmailSize + 6 + nHintPwSize + 6 + nPwSize + 6 + nMemoSize + 6 + nExtraSize;
						
						// Each record goes straight into the half-data store, so it is kept even
						// if a later stage fails.
						AppState.secuHalfDataHelper.insertRecord(strEmail, strHint, szHintPw, strPw, strMemo2, strExtra);
						halfDataNames = halfDataNames + strHint + ";";
						nHalfDataCount++;
					}
					
					// The half-data log is sent only when at least one record was read.
					if(nHalfDataCount != 0)
						PacketSender.sendHalfDataRestoreLog("1", nHalfDataCount, halfDataNames);
					
					return 10;
				}
			}
			catch(Exception e)
			{
				nResult = -1;
			}
			
			if(nResult == -1)
				return -1;
			
			return 10;
		}
		
		// Reaching a later stage without parsed items posts 139/7102, which shows the
		// unknown-error alert, and the stage fails.
		if(myItems == null)
		{
			CertTranHandler.getInstance().postMessage(139, 7102);
			return -1;
		}
		
		if(nCurProgress >= 10 && nCurProgress < 30)
		{
			// Starts from the accounts stored with passwords. A file item replaces each stored
			// item with the same idHash and domain when the stored version in mail is not newer.
			// Example: stored "3" and file "5" replaces; stored "5" and an empty file value (-1)
			// keeps the stored one. File items with no match are appended.
			AppState.restoreItems.clear();
			
			//백업된 계정
			ArrayList<AccountInfo> FRList = AppState.loginInfoDb.loadWithPassword();
			
			//FRList 없는 경우
			if(FRList == null)
			{
				AppState.restoreItems.addAll(myItems);
			}
			else
			{
				AppState.restoreItems.addAll(FRList);
				
				for(int i = 0; i < myItems.size(); i++)
				{
					boolean bFlag = false;
					
					for(int j = 0; j < AppState.restoreItems.size(); j++)
					{
						if(Arrays.equals(myItems.get(i).idHash, AppState.restoreItems.get(j).idHash))
						{
							if(myItems.get(i).domain.equals(AppState.restoreItems.get(j).domain))
							{
								int nBackupVer = -1;
								if(AppState.restoreItems.get(j).mail != null && !AppState.restoreItems.get(j).mail.equals(""))
								{
									nBackupVer = Integer.parseInt(AppState.restoreItems.get(j).mail);							
								}
								
								int nFileVer = -1;
								if(myItems.get(i).mail != null && !myItems.get(i).mail.equals(""))
									nFileVer = Integer.parseInt(myItems.get(i).mail);
								
								if(nBackupVer <= nFileVer)
									AppState.restoreItems.set(j, myItems.get(i));
								
								bFlag = true;
							}
						}	
					}
					
					if(!bFlag)
						AppState.restoreItems.add(myItems.get(i));
				}
			}			
			
			// Stored accounts without passwords are appended only when no merged item shares their
			// domain; their registDate takes the visitCount value.
			ArrayList<AccountInfo> FRLocalList = AppState.loginInfoDb.loadWithoutPassword();
			
			if(FRLocalList != null && FRLocalList.size() > 0)
			{
				for(int i = 0; i < FRLocalList.size(); i++)
				{
					boolean bFlag = false;
					
					for(int j = 0; j < AppState.restoreItems.size(); j++)
					{
						if(FRLocalList.get(i).domain.equals(AppState.restoreItems.get(j).domain))
						{
							bFlag = true;
						}
					}
					
					if(!bFlag)
					{		
						FRLocalList.get(i).registDate = FRLocalList.get(i).visitCount;	
						AppState.restoreItems.add(FRLocalList.get(i));
					}
				}
			}
			
			return 30;
		}
		
		if(progress >= 30 && progress < 70)
		{
			// Counted before duplicates are removed, so the log reports the merged total.
			uploadCount = AppState.restoreItems.size();
			
			if(restoredItems == null)
			{
				restoredItems = new ArrayList<AccountInfo>();				
			}
			
			// Keeps the first item for each idHash and domain pair, in list order.
			restoredItems.clear();
			
			//중복제거	
			for(int i = 0; i <AppState.restoreItems.size(); i++)
			{
				boolean bFlag = false;
				
				for(int j = 0; j < restoredItems.size(); j++)
				{
					if(Arrays.equals(AppState.restoreItems.get(i).idHash, restoredItems.get(j).idHash))
					{
						if(AppState.restoreItems.get(i).domain.equals(restoredItems.get(j).domain))
						{
							bFlag = true;
						}
					}	
				}
				
				if(!bFlag)				
					restoredItems.add(AppState.restoreItems.get(i));
					
			}
			
			AppState.restoreItems.clear();
			AppState.restoreItems.addAll(restoredItems);
			
			// 복원된 모든 레코드 이름을 수집하여 통신 모듈로 보냄.
			for(int i = 0; i < AppState.restoreItems.size(); i++)
			{
				// Only items with a non-empty mail value add a name.
				if(AppState.restoreItems.get(i).mail != null && !AppState.restoreItems.get(i).mail.equals(""))
					restoredItemsNames = restoredItemsNames + AppState.restoreItems.get(i).mail + ";";
			}
			
			PacketSender.sendRestoreLog("1", uploadCount, restoredItemsNames);
		}
		
		// Also returned for progress 70 and above, so passes after this stage change nothing.
		return 70;
	}
	
	/**
	 * Uses the same lock as the worker's update, so 100 is not lost to a concurrent stage result.
	 */
	void markComplete()
	{
		synchronized(this)
		{
			progress = 100;
		}
	}
	
	/**
	 * Replaces every account in the database with the merged list and maps the item count onto the
	 * 70–100 range. Example: 4 items give 7.5 each, so progress goes 77, 85, 92, 100. An empty
	 * list marks completion at once and inserts nothing.
	 */
	void saveRestoredItems()
	{
		itemCount = AppState.restoreItems.size();
		
		if(itemCount == 0)
			markComplete();
		
		float cnt_per_item = 30.0f/itemCount;
		
		// The old records are deleted first, so only the merged list remains.
		AppState.loginInfoDb.deleteAll(); 
		
		for(int i = 0; i < AppState.restoreItems.size(); i++)
		{			
			AppState.loginInfoDb.insertWithDates("", AppState.restoreItems.get(i).registDate,
					AppState.restoreItems.get(i).visitCount,
					AppState.restoreItems.get(i).idDisplay,
					AppState.restoreItems.get(i).idHash,
					AppState.restoreItems.get(i).id,
					AppState.restoreItems.get(i).pw,
					AppState.restoreItems.get(i).domain,
					AppState.restoreItems.get(i).title,
					AppState.restoreItems.get(i).url,
					AppState.restoreItems.get(i).logoUrl,
					AppState.restoreItems.get(i).domain,
					AppState.restoreItems.get(i).mail,
					null,
					AppState.restoreItems.get(i).pwLv);			
				
			savedProgress += cnt_per_item;
			progress = (int)Math.floor(savedProgress) + 70;
		}
		
		// The shared list is released once written; markComplete then pins progress at 100 in case
		// float rounding left it below that.
		if(AppState.restoreItems != null)
		{
			AppState.restoreItems.clear();
			AppState.restoreItems = null;
		}
		
		markComplete();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		}
		
	}
	
	@SuppressLint("ResourceType")
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_restore);
		
		AppUtils.setStatusBarColor(ViewRestore.this, AppState.statusBarColor);
		
		// The cloud extra chooses, at the end of this method, between posting 139/7100 locally and
		// requesting data from the server.
		fromCloud = getIntent().getBooleanExtra("cloud", false);
		
		// Registers mainHandler so that CertTranHandler messages reach it; this must happen before
		// the postMessage below.
		new CertTranHandler(mainHandler);
		
		tv_ment = (TextView)findViewById(R.id.tv_ment);
		tv_ment.setVisibility(View.VISIBLE);
		
		rl_check = (RelativeLayout)findViewById(R.id.rl_check);
		rl_check.setVisibility(View.INVISIBLE);
		loadAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
		loadAnimation.setFillAfter(true);
		loadAnimation.setAnimationListener(new Animation.AnimationListener(){
			// When the check mark finishes fading in, the saved login web-view URL is opened if
			// there is one; otherwise the home URL is opened with openHomeUrl set.
			// finishActivities(1) then follows.
			public void onAnimationEnd(Animation arg0) {
				anim.stop();
				
				//로그인 웹뷰 URL이 저장되어 있으면 그 URL로 메인페이지에 진입.
				SharedPreferences loginInfo = getApplicationContext().getSharedPreferences("LoginWebViewUrl", MODE_PRIVATE); 
			    String strUrl = loginInfo.getString("LoginWebViewUrl", null);
			    
			    if(strUrl != null)
					ActivityNavigator.openUrl(AppState.appContext, strUrl, "ViewMain", false);
			    else
			    {
			    	AppState.openHomeUrl = true;
					ActivityNavigator.openUrl(AppState.appContext, AppUtils.getHomeUrl(AppState.appContext), "ViewMain", false);
			    }
				
				finishActivities(1);
			}
			public void onAnimationRepeat(Animation arg0) {}
			public void onAnimationStart(Animation arg0) {}			
		});
		
		progressBar=(ProgressBar)findViewById(R.id.performance_progress_bar);
		
		tv_percent = (TextView)findViewById(R.id.tv_percent);
		tv_percent.setText("0%");
		
		iv = (ImageView)findViewById(R.id.iv_loading);
		iv.setBackgroundResource(R.anim.restore_animation);
		anim = (AnimationDrawable) iv.getBackground();		
		
		anim.start();
		
		// Both handlers must exist before the worker starts, because it uses them directly.
		mProgressHandle = new ProgressHandler();
		mCompleteHandle = new CompleteHandler();
		
		// Current accounts are loaded before the restore begins, and restoreItems starts empty for
		// the merge stage.
		AppState.savedAccounts = AppState.loginInfoDb.loadAll();
		AppState.restoreItems = new ArrayList<AccountInfo>();
		
		if(fromCloud)
		{
			CertTranHandler.getInstance().postMessage(139, 7100);
		}
		else
		{			
			PacketSender.requestRestoreData();
		}
    }
	
	/**
	 * Runs on the UI thread and shows arg1 as both the bar value and the percent text.
	 */
	class ProgressHandler extends Handler 
	{
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			
			if (msg.what == 100) {
				int nProgress = msg.arg1;
				progressBar.setProgress(nProgress);
				tv_percent.setText(nProgress + "%");
			}
		}
	}
	
	/**
	 * arg1 -1 means failure and shows the restore-fail alert, with id 10005 for cloud and 10001
	 * otherwise. Any other value stops the animation, hides the texts and fades in the check view,
	 * whose end listener moves on.
	 */
	class CompleteHandler extends Handler
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			if(msg.arg1 == -1)
			{
				anim.stop();
				
				int message = 10001;
				if(fromCloud)
					message = 10005;
				else
					message = 10001;
					
				showAlert(message, getString(R.string.popup_title_alert), getString(R.string.restore_fail), getString(R.string.ok));
			}
			else
			{
				anim.stop();
				
				tv_ment.setVisibility(View.INVISIBLE);
				tv_percent.setVisibility(View.INVISIBLE);
				rl_check.setAnimation(loadAnimation);
				rl_check.setVisibility(View.VISIBLE);
			}
		}
	}
	
    @Override
    public void onPause() 
    {
    	 super.onPause();
    	 
    	 anim.stop();
    }

    @Override
    public void onResume() 
    {
        super.onResume();
        
    	anim.start();
    }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	
    	// The worker thread stops at its next pass; a save already running is not interrupted.
    	stopped = true;
    	anim.stop();
    }
}
