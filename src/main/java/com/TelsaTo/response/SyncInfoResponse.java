/*
 * Decodes a long fixed-layout sync record and spreads its fields over AppState, SharedPreferences
 * and follow-up requests. execute2 walks the fields from position, storing most values at once. It
 * compares server counts with local account and invite data, and when they differ it sends sync
 * requests through PacketSender. prepare must follow: on "0000" it publishes the session token,
 * saves nation and phone, and posts either the signature or an empty message. Every other result
 * maps to one code of message 103, with "0105" also carrying subCode.
 */
package com.TelsaTo.response;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.database.AppInfoDbHelper;
import com.TelsaTo.database.SecuHalfDataHelper;
import com.TelsaTo.model.AccountInfo;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.net2.PacketBuilder;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.TelsaTo.utility.Base64Codec;

public class SyncInfoResponse extends PacketBuilder {

	/**
	 * Held here and copied to AppState.sessionToken only when prepare sees result "0000".
	 */
	String sessionToken;
	/**
	 * The 64-byte signature field; after a non-zero field it holds the Base64-decoded bytes.
	 */
	byte[] signature;
	String command;
	/**
	 * Kept at 0 if its three digits fail to parse; only the "0105" result passes it on.
	 */
	int subCode = 0;
	/**
	 * Set to 1 by an all-zero signature field, otherwise left at 0.
	 */
	int dataFlag = 0;
	/**
	 * Server-side invite count compared in execute2 with the local count; a failed parse leaves 0.
	 */
	int inviteLimit = 0;
	
	public SyncInfoResponse(byte[] packet) {
		super.setData(packet);
	}
	
	@Override
	public void prepare() {

		if (command.equals("0000")) {
			// nationCode and phoneNum were filled by execute2 from this packet, so this persists
			// the values just received.
			AppState.sessionToken = sessionToken;
			AppState.appInfoDb.updateNation(AppState.nationCode);
			AppState.appInfoDb.updatePhoneNum(AppState.phoneNum);
			// The signature goes to the handler when the signature field was non-zero, or when it
			// was all zero and the first stored app info's e-mail is "empty" or "". Reading index 0
			// assumes appInfoList is non-null and non-empty, but appInfoList is reloaded only on
			// the non-zero branch.
			if(dataFlag == 0 || (dataFlag==1 && AppState.appInfoList.get(0).getEmail().equals("empty"))||(dataFlag==1 && AppState.appInfoList.get(0).getEmail().equals("")))
				CertTranHandler.getInstance().postMessageFull(103, 5300, 0, signature);
			else
				CertTranHandler.getInstance().postMessageFull(147, 7800, 0, null);

		} else if (command.equals("0011")) {
			CertTranHandler.getInstance().postMessage(103, 5301);
		} else if (command.equals("0103")) {
			CertTranHandler.getInstance().postMessage(103, 5303);
		} else if(command.equals("0105")) {
			CertTranHandler.getInstance().postMessageWithExtra(103, 5304, subCode);
		} else if(command.equals("0106")) {
			CertTranHandler.getInstance().postMessage(103, 5305);
		} else if(command.equals("0114")){
			CertTranHandler.getInstance().postMessage(103, 5315);
		} else if(command.equals("0115")){
			CertTranHandler.getInstance().postMessage(103, 5314);
		} else if(command.equals("0131")) {
			CertTranHandler.getInstance().postMessage(103, 5306);
		}else if(command.equals("0132")) {
			CertTranHandler.getInstance().postMessage(103, 5308);
		}else if(command.equals("0133")) {
			CertTranHandler.getInstance().postMessage(103, 5309);
		}else if(command.equals("0134")) {
			CertTranHandler.getInstance().postMessage(103, 5307);
		}else if(command.equals("0136")) {
			CertTranHandler.getInstance().postMessage(103, 5310);
		}else if(command.equals("0137")) {
			CertTranHandler.getInstance().postMessage(103, 5311);
		}else if(command.equals("0138")) {
			CertTranHandler.getInstance().postMessage(103, 5312);
		}else if (command.equals("0139")) {
			CertTranHandler.getInstance().postMessage(103, 5313);
		} else if(command.equals("0140")){
			CertTranHandler.getInstance().postMessage(103, 5316);
		}else if(command.equals("0152")){
			CertTranHandler.getInstance().postMessage(103, 5317);
		}else if(command.equals("0160")){
			CertTranHandler.getInstance().postMessage(103, 5318);
		}else if(command.equals("0161")){
			CertTranHandler.getInstance().postMessage(103, 5319);
		}
		else {
			CertTranHandler.getInstance().postMessage(103, 5302);
		}
	}

	@Override
	public boolean execute2() {

		int countPos = 0;

		try {

			countPos = encode();
			if (countPos <= 0)
				return true;

			// Layout from start position p: code 0-3, sub code 4-7, user flag 8, country 9, device
			// id 10-29, signature 30-93, record count 94-99, account count 100-105, heartbeat
			// 106-109, invite count 110-113, token 114-177, mobile 178-189, nation 190-193, phone
			// 194-213, then six-digit fields and the tail up to byte 287.
			command = new String(data, position, 4).trim();
			position += 4;

			// 3-digit sub code inside a 4-byte field
			try {
				subCode = Integer.parseInt(new String(data, position, 3));
			} catch (NumberFormatException e) {
			}
			position += 4;

            // A read failure here is swallowed and position still advances, as with every later
            // field. A packet cut short therefore keeps the later AppState values unchanged, and
            // execute2 still returns true unless the invite check below throws.
            try {
                AppState.userFlag = new String(data, position, 1).trim();
                // A blank or NUL-only flag byte trims to "" and is stored as "N".
                if(AppState.userFlag.equals("")) {
                    AppState.userFlag = "N";
                }
            } catch (Exception e) {
            }
            position += 1;

            try {
                AppState.countryCode = new String(data, position,
                        1).trim();
            } catch (Exception e) {
            }
            position += 1;

			try {
				AppState.deviceId = new String(data, position,
						20).trim();
			} catch (Exception e) {
			}
			position += 20;

			try {
				signature = new byte[64];
				System.arraycopy(data, position, signature, 0,
						64);
				// An all-zero signature field sets dataFlag to 1. Otherwise the account list is
				// reloaded and the signature is decoded and turned into the data key before
				// prepare posts it.
				if (AppUtils.isAllZero(signature))
					dataFlag = 1;
				else {
					// The helper is created on first use from AppState.appContext before the
					// stored app info is reloaded.
					if(AppState.appInfoDb == null)
						AppState.appInfoDb = new AppInfoDbHelper(AppState.appContext);
					AppState.appInfoList = AppState.appInfoDb.getAll();
					signature = Base64Codec.decode(signature);
					DialogManager.lock.makeDek32Bytes(signature);
				}
			} catch (Exception e) {
			}
			position += 64;

			try {
				// A failed parse keeps the previous record count.
				AppState.recordCount = Integer.parseInt(new String(data, position,
						6).trim());
			} catch (Exception e) {
			}
			position += 6;

			try {
				// One try covers the parse and the check, so an unparsable count sends nothing.
				// With no local list, a request goes out only if the server reports accounts.
				// Otherwise a mismatch sends the local count and each domain followed by ";":
				// domains a and b against a server count of 3 send 2 and "a;b;".
				AppState.accountCount = Integer.parseInt(new String(data,
						position, 6).trim());
				ArrayList<AccountInfo> accounts = AppState.loginInfoDb.reloadSorted();
				
				if(accounts == null)
				{
					if(AppState.accountCount > 0)
						PacketSender.sendAccountSync("1",0, "");
				}
				else
				{
					int localCount = accounts.size();
					if(AppState.accountCount != localCount)
					{
						String accountStrs = "";
						for (int i = 0; i < localCount; i++) {
							accountStrs += accounts.get(i).domain + ";";
						}
						PacketSender.sendAccountSync("1",localCount,accountStrs);
					}
				}
			} catch (Exception e) {
			}
			position += 6;

			try {
				AppState.heartbeatInterval = Integer.parseInt(new String(data, position,
						4).trim());
			} catch (Exception e) {
			}
			position += 4;

			try {
				AppState.inviteCount = Integer.parseInt(new String(data, position,
						4).trim());
				
				// Saved with commit(), which writes synchronously; a failed parse skips both the
				// AppState update and the save.
				SharedPreferences sp = AppState.appContext.getSharedPreferences("invite_count", Context.MODE_PRIVATE);
        		SharedPreferences.Editor edit = sp.edit();
        		edit.putInt("invite_count", AppState.inviteCount);
        		edit.commit();
			} catch (Exception e) {
			}
			position += 4;

			try {
				// Kept in the field rather than AppState until prepare confirms result "0000".
				sessionToken = new String(data, position,
						64).trim();
			} catch (Exception e) {
			}
			position += 64;

			try {
				AppState.mobileNumber = new String(data, position,
						11).trim();
				AppState.mobileNumber = AppState.mobileNumber.replace("\0", "");

			} catch (Exception e) {
			}
			// The mobile field takes 12 bytes, although only the first 11 are read.
			position += 12;
			
			try {
				AppState.nationCode = new String(data, position,
						4).trim();
			} catch (Exception e) {
			}
			position += 4;

			try {
				AppState.phoneNum = new String(data, position,
						20).trim();
			} catch (Exception e) {
			}
			position += 20;

			try {
				int oldcount = Integer.parseInt(new String(data, position,
						6).trim());
			
			} catch (Exception e) {
			}
			position += 6;

			try {
				inviteLimit = Integer.parseInt(new String(data, position,
						6).trim());
			
			} catch (Exception e) {
			}
			position += 6;

			// Unlike the reads around it, this check has no inner try, so an exception from the
			// helper or the request ends execute2 with false.
			if(AppState.secuHalfDataHelper == null)
				AppState.secuHalfDataHelper = new SecuHalfDataHelper(AppState.appContext);
			
			// The local count comes from reloadCache; if inviteLimit failed to parse it stays 0,
			// so any non-zero local count triggers a sync.
			int count0 = AppState.secuHalfDataHelper.reloadCache(null);
			if(count0!=inviteLimit) // local count differs from the server's
			{
				// Values of listE, listD, listC, listB, listA, listZ and listY are joined in that
				// order, each followed by ";", with null lists skipped; a local count of 0 sends
				// an empty string.
				String listA = "";
				if(count0 == 0)
				{
				}
				else
				{
					if(AppState.listE != null)
					{
						for(int i=0; i<AppState.listE.size(); i++)
						{
							listA += AppState.listE.get(i).value+";";
						}
					}
					
					if(AppState.listD != null)
					{
						for(int i=0; i<AppState.listD.size(); i++)
						{
							listA += AppState.listD.get(i).value+";";
						}
					}
					
					if(AppState.listC != null)
					{
						for(int i=0; i<AppState.listC.size(); i++)
						{
							listA += AppState.listC.get(i).value+";";
						}
					}
					
					if(AppState.listB != null)
					{
						for(int i=0; i<AppState.listB.size(); i++)
						{
							listA += AppState.listB.get(i).value+";";
						}
					}
					
					if(AppState.listA != null)
					{
						for(int i=0; i<AppState.listA.size(); i++)
						{
							listA += (AppState.listA.get(i).value+";");
						}
					}
					
					if(AppState.listZ != null)
					{
						for(int i=0; i<AppState.listZ.size(); i++)
						{
							listA += AppState.listZ.get(i).value+";";
						}
					}
					
					if(AppState.listY != null)
					{
						for(int i=0; i<AppState.listY.size(); i++)
						{
							listA += AppState.listY.get(i).value+";";
						}
					}
				}
				PacketSender.sendInviteSync("1",count0, listA);
			}
			
			try {
				int count2 = Integer.parseInt(new String(data, position,
						6).trim());
				// This and the later six-digit limits are each saved under a preference file and
				// key of the same name; a failed parse leaves the stored value as it was, while
				// position still moves on.
				SharedPreferences sp = AppState.appContext.getSharedPreferences("app_use_limit_count", Context.MODE_PRIVATE);
        		SharedPreferences.Editor edit = sp.edit();
        		edit.putInt("app_use_limit_count", count2);
        		edit.commit();
					
			} catch (Exception e) {
			}
			position += 6;
			
			try {
				
				int auto_backup_time = Integer.parseInt(new String(data,position, 6).trim());
				SharedPreferences sp = AppState.appContext.getSharedPreferences("auto_backup_time", Context.MODE_PRIVATE);
        		SharedPreferences.Editor edit = sp.edit();
        		edit.putInt("auto_backup_time", auto_backup_time);
        		edit.commit();
				
			} catch (Exception e) {
			}
			position += 6;
			
			try {
				// Four-character code kept in AppState as read.
				AppState.authCode = new String(data, position,
						4).trim();
		
				
			} catch (Exception e) {
			}
			position += 4;
				
			try {
				int count2 = Integer.parseInt(new String(data, position,
						6).trim());
				SharedPreferences sp = AppState.appContext.getSharedPreferences("save_account_limit_count", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putInt("save_account_limit_count", count2);
				edit.commit();
					
			} catch (Exception e) {
			}
			position += 6;

			try {
				int count2 = Integer.parseInt(new String(data, position,
						6).trim());
				SharedPreferences sp = AppState.appContext.getSharedPreferences("invite_limit_count", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putInt("invite_limit_count", count2);
				edit.commit();
					
			} catch (Exception e) {
			}
			position += 6;
			// the push setting is only stored when its flag could be read
			try {
				String pushFlagValue = new String(data, position,
						1).trim();
				try {
					if (pushFlagValue != null
							&& pushFlagValue.equals("1")) {
						// Only "1" stores true; any other byte, blank included, stores false.
						SharedPreferences sp = AppState.appContext.getSharedPreferences("push_set", Context.MODE_PRIVATE);
						SharedPreferences.Editor edit = sp.edit();
						edit.putBoolean("push_set", true);
						edit.commit();
					} else {
						SharedPreferences sp = AppState.appContext.getSharedPreferences("push_set", Context.MODE_PRIVATE);
						SharedPreferences.Editor edit = sp.edit();
						edit.putBoolean("push_set", false);
						edit.commit();
					}
				} catch (Exception e) {
				}
			} catch (Exception e) {
			}
			
			try {
				// Skips the push flag byte read above, before the account key.
				position += 1;
				// Cleared first, so a failed read leaves null rather than an earlier key.
				AppState.accountKey = null;
				try {
					AppState.accountKey = new String(data,
							position, 12).trim();
				} catch (Exception e) {
				}
				position += 12;
	
				try {
					AppState.memberType = new String(data, position,
							1).trim();
				} catch (Exception e) {
				}
				position += 1;
	
				try {
					AppState.memberName = new String(data, position,
							20).trim();
				} catch (Exception e) {
				}
				position += 20;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
