package com.TelsaTo.ui.net;

import com.TelsaTo.database.SecuHalfDataHelper;
import com.TelsaTo.model.AccountInfo;
import com.TelsaTo.net2.PacketBuilder;
import com.TelsaTo.ui.ByteUtils;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.Base64Codec;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Sends the app's requests to its server. A request is its 4-digit code, then each field as a
 * 6-digit byte length and the field's bytes (text in UTF-8, a flag as "1"/"0", a number in
 * decimal). PacketBuilder frames it: encrypted with the session key behind a 6-digit length
 * header, or in the clear for the two requests of the certificate exchange, which carry the app's
 * public key. Codes are grouped: 10xx link and start, 11xx sign-up, 12xx PIN and login, 13xx user
 * settings, 14xx site accounts, 15xx wallet records, 16xx sending, 17xx backup, 18xx notices and
 * logs, 19xx purchases. Requests of one shape and purpose share a code.
 */
public class PacketSender {

	private static final class Request extends PacketBuilder {
		Request(String code, Object[] fields) {
			ByteArrayOutputStream body = fields(fields);
			// code(4), the body, and room for the 6-digit length header
			writeTextWithHeader(true, code, body.size());
			System.arraycopy(body.toByteArray(), 0, data, position, body.size());
		}

		boolean send(boolean clear) {
			if (clear) sendLocal(); else sendLongHeader();
			return isSuccess();
		}

		@Override
		public void prepare() {}

		@Override
		public boolean execute2() { return true; }
	}

	/** Each field as a 6-digit byte length and its bytes. */
	private static ByteArrayOutputStream fields(Object... fields) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Object field : fields) {
			byte[] b = field == null ? new byte[0] : field instanceof byte[] ? (byte[]) field
					: field instanceof Boolean ? ((Boolean) field ? "1" : "0").getBytes()
					: String.valueOf(field).getBytes(StandardCharsets.UTF_8);
			body.write(ByteUtils.padNumber(b.length, 6).getBytes(), 0, 6);
			body.write(b, 0, b.length);
		}
		return body;
	}

	private static boolean send(String code, Object... fields) {
		return new Request(code, fields).send(false);
	}

	private static boolean sendClear(String code, Object... fields) {
		return new Request(code, fields).send(true);
	}

	// State that later requests carry
	static String pushState = "1";
	static boolean verified = false;
	static boolean phoneCertified = false;
	static boolean waiting = false;

	public static void setPushState(String state) { pushState = state; }
	public static void setVerifyState(boolean state) { verified = state; }
	public static void setPhoneCertified(boolean state) { phoneCertified = state; }
	public static void setWaiting(boolean state) { waiting = state; }

	// ---- 10xx: link and start ----
	public static void sendKeepAlive() { send("1000"); }
	/** Primary certificate exchange: in the clear, with the app's new public key last. */
	public static void sendCertInfo(String country, String phone, String email, String version) {
		sendClear("1001", country, phone, email, version, DialogManager.lock.sendIndKey());
	}
	/** Secondary certificate exchange: the app's public key, in the clear. */
	public static void sendCertRequest(byte[] publicKey) { sendClear("1002", publicKey); }
	public static void sendVersion(String version) { send("1003", version); }
	public static void checkAppVersion(String version) { send("1003", version); }
	public static void requestVersionCheck(String version) { send("1003", version); }
	public static void sendLastUpdate(String lastUpdate, String country) { send("1004", lastUpdate, country); }
	public static void sendLogin(String nation, String phone, String email) { send("1005", nation, phone, email); }
	public static void sendCertInfo(String userId, String deviceKey, String email, String phone, String authToken) {
		send("1006", userId, deviceKey, email, phone, authToken);
	}
	public static void sendAppInfo(String version, String deviceUuid, String userId, String email, String language, String country, String os) {
		send("1007", version, deviceUuid, userId, email, language, country, os);
	}
	public static void sendDeviceInfo(String version, String deviceKey, String userId, String email, String model, String osVersion, String os) {
		send("1008", version, deviceKey, userId, email, model, osVersion, os);
	}
	public static void sendVerifyData(String verifyData) { send("1009", verifyData); }
	public static void sendAppVerifyData(String verifyData) { send("1009", verifyData); }

	// ---- 11xx: sign-up (replies: 130 code sent, 131 code checked, 160 e-mail and payment, 103 first PIN, 110 registered) ----
	/** A code by SMS to the number (reply 130: 6200 sent). */
	public static void requestSmsCode(String nation, String phone, String type) { send("1101", nation, phone, type); }
	public static void requestCertifyCode(String nation, String phone, String deviceKey, String type, String channel, String orderId) {
		send("1102", nation, phone, deviceKey, type, channel, orderId);
	}
	public static void requestNationCheck(String nation, String phone) { send("1103", nation, phone); }
	public static void requestPhoneVerify(String nation, String phone) { send("1104", nation, phone); }
	/** The SMS code (reply 131: 6300 right, 6301 wrong, 6302 wrong too often, 6303 none sent). */
	public static void sendCertifyCode(String code, String deviceId) { send("1105", code, deviceId, waiting); }
	/**
	 * E-mail and phone of a new user, the OS ("3"), "AG" with the store order id, or both empty
	 * (reply 160: 8900 go on, 9001 the phone needs its code, 9002 e-mail registered, 9004/9005 unpaid).
	 */
	public static void requestRegister(String nation, String phone, String email, String os, String channel, String orderId) {
		send("1106", nation, phone, email, os, channel, orderId);
	}
	/** The same for the e-mail alone (reply 160). */
	public static void sendRegistration(String nation, String userId, String email, String os, String channel, String orderId) {
		send("1107", nation, userId, email, os, channel, orderId);
	}
	/** The login after the registration (reply 104). */
	public static void sendRegistration(String nation, String phone, String email) { send("1108", nation, phone, email, verified); }
	/** The first PIN (reply 103: 5301 enter it again, 5300 the e-mail's user logged in, 5317 the phone needs its code). */
	public static void sendJoinRequest(String nation, String phone, String deviceId, String email, String pin, String joinKey, String regId, String logoutTime) {
		send("1109", nation, phone, deviceId, email, pin, joinKey, regId, logoutTime, pushState);
	}
	/** The PIN again: registers the user (reply 110: 5700 registered). */
	public static void sendRegisterFinal(String nation, String phone, String email, String joinKey, String regId, String deviceId, String pin, String notUseTelNum) {
		send("1110", nation, phone, email, joinKey, regId, deviceId, pin, notUseTelNum, pushState);
	}
	public static void sendJoinComplete() { send("1111"); }
	public static void sendInitRequest() { send("1112"); }
	/** The SMS code of a number changed on the PIN screen (reply 131). */
	public static void sendDeviceCheck(String code, String deviceId) { send("1113", code, deviceId); }
	/** A new phone number for an existing user. */
	public static void sendCertRequest(String nation, String phone) { send("1114", nation, phone); }

	// ---- 12xx: PIN and login ----
	/**
	 * The PIN check of a registered user (reply 103, SyncInfoResponse: 5300 passed, 5304 wrong PIN
	 * with the tries left, 5305 locked, 5301 no such member): the guid, phone number, device id,
	 * e-mail, PIN, app version, push id, and the device info or the lock time.
	 */
	public static void sendLogin(String guid, String phone, String deviceId, String email, String pin, String version, String regId, String logoutTime) {
		send("1202", guid, phone, deviceId, email, pin, version, regId, logoutTime);
	}
	public static void requestLogin(String guid, String phone, String deviceId, String email, String pin, String version, String regId, String deviceInfo) {
		send("1202", guid, phone, deviceId, email, pin, version, regId, deviceInfo);
	}
	public static void requestPinRegister(String guid, String phone, String email, String version, String regId, String deviceId, String pin, String notUseTelNum) {
		send("1203", guid, phone, email, version, regId, deviceId, pin, notUseTelNum);
	}
	public static void requestPinCheck(String guid, String phone, String deviceId, String email, String pin, String version, String regId, String logoutTime) {
		send("1202", guid, phone, deviceId, email, pin, version, regId, logoutTime);
	}
	public static void requestPinChange(String oldPin, String newPin) { send("1205", oldPin, newPin); }
	public static void requestPinAuth(String userId, String deviceKey, String phone, String email, String pin, String version, String regId, String deviceInfo) {
		send("1206", userId, deviceKey, phone, email, pin, version, regId, deviceInfo);
	}
	public static void verifyPin(String guid, String phone, String deviceId, String email, String pin, String version, String regId, String logoutTime) {
		send("1202", guid, phone, deviceId, email, pin, version, regId, logoutTime);
	}
	public static void registerPin(String guid, String phone, String email, String version, String regId, String deviceId, String pin, String notUseTelNum) {
		send("1203", guid, phone, email, version, regId, deviceId, pin, notUseTelNum);
	}
	/** After a passed PIN check: the user's guid, phone number and e-mail (reply 104: 5400 plus the screen to go on to). */
	public static void requestUserData(String guid, String phone, String email) { send("1209", guid, phone, email); }
	public static void requestRandomNumber() { send("1210"); }

	// ---- 13xx: user settings ----
	public static void sendPhoneCertifyRequest(String nation, String phone, String type) { send("1301", nation, phone, type); }
	public static void sendConfirmCode(String code, String model) { send("1302", code, model); }
	public static void sendPhoneNumberUpdate(String nation, String phone) { send("1303", nation, phone, phoneCertified); }
	public static void requestEmailChange(String email) { send("1304", email); }
	public static void sendEmailChangeCode(String email) { send("1304", email); }
	public static void sendEmailCertifyCode(String code) { send("1305", code); }
	public static void sendCertifyNumber(String code) { send("1305", code); }
	public static void sendCertifyCode(String code) { send("1305", code); }
	/** "07" asks for a code to the user's own address (as sendCode), an address for a code to that address (as requestEmailChange). */
	public static void requestEmailCertify(String value) { send(value.indexOf('@') < 0 ? "1313" : "1304", value); }
	public static void requestEmailVerify(String email, int type) { send("1307", email, type); }
	public static void sendLogoutTime(String userId, String logoutTime) { send("1308", userId, logoutTime); }
	public static void sendPushSetting(String setting) { send("1309", setting); }
	public static void sendAutoBackupTime(String time) { send("1310", time); }
	public static void terminateAccount(String a, String b) { send("1311", a, b); }
	public static void withdraw(String reason) { send("1312", reason); }
	public static void sendRequest(String type) { send("1313", type); }
	public static void sendCode(String type) { send("1313", type); }
	public static void requestBackup(String type) { send("1313", type); }

	// ---- 14xx: site accounts ----
	public static void requestRegister(byte[] pwPart, byte[] idPart, String site, String os) { send("1401", pwPart, idPart, site, os); }
	public static void sendNewAccount(byte[] pwPart, byte[] idPart, String site, String os) { send("1401", pwPart, idPart, site, os); }
	public static void sendRegister(byte[] pwPart, byte[] idPart, String site, String os) { send("1401", pwPart, idPart, site, os); }
	public static void sendSaveRequest(byte[] pwPart, byte[] idPart, String site, String os) { send("1401", pwPart, idPart, site, os); }
	public static void sendSave(byte[] pwPart, byte[] idPart, String site, String os) { send("1401", pwPart, idPart, site, os); }
	public static void sendSaveAccount(byte[] pwPart, byte[] idPart, String site, String os) { send("1401", pwPart, idPart, site, os); }
	public static void requestUpdate(String key, byte[] pwPart, byte[] idPart, String site) { send("1402", key, pwPart, idPart, site); }
	public static void sendUpdate(String key, byte[] pwPart, byte[] idPart, String site) { send("1402", key, pwPart, idPart, site); }
	public static void sendOverwriteRequest(String key, byte[] pwPart, byte[] idPart, String site) { send("1402", key, pwPart, idPart, site); }
	public static void requestDelete(String key) { send("1403", key); }
	public static void deleteAccount(String key) { send("1403", key); }
	public static void requestAccountInfo(String key) { send("1404", key); }
	public static void requestSiteInfo(String site, int index, boolean flag, String caller) { send("1405", site, index, flag, caller); }
	public static void requestPartnerInfo(String site, int index, boolean flag, String caller) { send("1405", site, index, flag, caller); }
	public static void queryPartner(String site, int index, boolean flag, String caller) { send("1405", site, index, flag, caller); }
	public static void sendLookup(String site, int index, boolean flag, String caller) { send("1405", site, index, flag, caller); }
	public static void sendRequest(String site, int index, boolean flag, String caller) { send("1405", site, index, flag, caller); }
	public static void sendInfoRequest(String site, int index, boolean flag, String caller) { send("1405", site, index, flag, caller); }
	public static void requestKeywordUrl(String keyword, int index, String nation) { send("1406", keyword, index, nation); }
	public static void requestPassword(String key) { send("1407", key); }
	public static void requestAutofill(String key) { send("1407", key); }
	public static void requestAccountLogin(String key) { send("1407", key); }
	public static void sendAccountLogin(String key, byte[] pwPart, byte[] idPart, String site) { send("1408", key, pwPart, idPart, site); }
	public static void sendSiteVisit(String domain, String os) { send("1410", domain, os); }
	public static void sendFillLog(String domain, String type) { send("1411", domain, type); }
	public static void sendSaveComplete() { send("1412"); }
	public static void sendCompletionStep() { send("1413"); }
	public static void requestSync() { send("1414"); }
	public static void requestSyncStatus() { send("1415"); }
	public static void sendAccountSync(String type, int count, String names) { send("1416", type, count, names); }
	public static void reportItemSync(String type, int count, String names) { send("1416", type, count, names); }
	public static void sendInviteSync(String type, int count, String values) { send("1417", type, count, values); }
	public static void reportHalfDataSync(String type, int count, String values) { send("1417", type, count, values); }
	public static void sendPendingRequest() { send("1418"); }
	public static void continueRequest() { send("1418"); }

	// ---- 15xx: wallet records ----
	public static void sendL1() { send("1500"); }
	public static void sendView(String recordId) { send("1501", recordId); }
	public static void sendDelete(String recordId) { send("1502", recordId); }
	public static void sendNew(String type, byte[] record) { send("1503", type, record); }
	public static void sendNewRecord(String type, byte[] record) { send("1503", type, record); }
	public static void sendSave(String type, byte[] record) { send("1503", type, record); }
	public static void sendAddressSave(String type, byte[] record) { send("1503", type, record); }
	public static void sendPayload(String type, byte[] record) { send("1503", type, record); }
	public static void sendT1(String type, byte[] record) { send("1503", type, record); }
	public static void sendEdit(String index, byte[] record) { send("1504", index, record); }
	public static void sendEditRecord(String index, byte[] record) { send("1504", index, record); }
	public static void sendUpdate(String index, byte[] record) { send("1504", index, record); }
	public static void sendAddressModify(String index, byte[] record) { send("1504", index, record); }
	public static void sendPayloadWithIndex(String index, byte[] record) { send("1504", index, record); }
	public static void sendA1(String index, byte[] record) { send("1504", index, record); }
	/** The first part of a record sent in parts: part kind, more-to-come flag, total length, type, part. */
	public static void sendNewChunked(String kind, String flag, int total, String type, byte[] part) { send("1505", kind, flag, total, type, part); }
	public static void sendAddressSaveChunk(String kind, String flag, int total, String type, byte[] part) { send("1505", kind, flag, total, type, part); }
	public static void sendSaveFirstChunk(String kind, String flag, int total, String type, byte[] part) { send("1505", kind, flag, total, type, part); }
	public static void sendFirstPart(String kind, String flag, int total, String type, byte[] part) { send("1505", kind, flag, total, type, part); }
	public static void sendU1(String kind, String flag, int total, String type, byte[] part) { send("1505", kind, flag, total, type, part); }
	public static void sendEditChunked(String index, String kind, String flag, int total, byte[] part) { send("1506", index, kind, flag, total, part); }
	public static void sendAddressModifyChunk(String index, String kind, String flag, int total, byte[] part) { send("1506", index, kind, flag, total, part); }
	public static void sendUpdateFirstChunk(String index, String kind, String flag, int total, byte[] part) { send("1506", index, kind, flag, total, part); }
	public static void sendFirstPartWithId(String index, String kind, String flag, int total, byte[] part) { send("1506", index, kind, flag, total, part); }
	public static void sendB1(String index, String kind, String flag, int total, byte[] part) { send("1506", index, kind, flag, total, part); }
	/** A next part ("2") of a record saved in parts; ReceiptListResponse sends it while the server wants more. */
	public static void sendChunk(String kind, String flag, String key, String info, byte[] part) { send("1505", kind, flag, key, info, part); }
	public static void sendChunkWithLength(String kind, String flag, String key, int length, byte[] part) { send("1507", kind, flag, key, length, part); }
	public static void sendLastRestore() { send("1508"); }
	public static void sendNextProfileRequest() { send("1509"); }
	public static void sendReceiptStatus(String code) { send("1510", code); }
	public static void sendEvent(String code) { send("1510", code); }

	// ---- 16xx: sending to a partner ----
	public static void selectAccount(String pcAddress) { send("1601", pcAddress); }
	public static void sendCredentials(String code, String id, byte[] password, int passwordLength, byte[] second, int secondLength, boolean flag) {
		send("1602", code, id, password, passwordLength, second, secondLength, flag);
	}
	public static void sendRegistration(String code, String id, byte[] password, int passwordLength, byte[] second, int secondLength, boolean flag) {
		send("1602", code, id, password, passwordLength, second, secondLength, flag);
	}
	public static void sendAccountRequest(byte[] pinBlock, byte[] idBlock, String a, String b) { send("1603", pinBlock, idBlock, a, b); }
	public static void sendPin(int length, byte[] pin) { send("1604", length, pin); }
	public static void sendConfirmComplete() { send("1605"); }
	/** A next part ("2") of a wallet record edited in parts (see sendEditChunked); NotifyResponse sends it. */
	public static void sendPairRequest(String userId, String kind, String flag, String sessionKey, byte[] part) {
		send("1506", userId, kind, flag, sessionKey, part);
	}

	// ---- 17xx: backup and restore ----
	/** A backup by e-mail: the flag, then the backup (backupText), which the server keeps and mails. */
	public static void requestBackup(boolean flag) { send("1702", flag, backupText()); }
	public static void requestEmailBackup(boolean flag) { send("1702", flag, backupText()); }
	/** The backup (backupText) for the cloud: the server keeps it and hands it back (reply 175). */
	public static void requestBackupData() { send("1703", backupText()); }
	public static void requestBackupInfo() { send("1704"); }
	public static void requestRestoreData() { send("1705"); }
	public static void sendBackupRequest() { send("1706"); }
	public static void sendRestoreConfirm() { send("1707"); }
	public static void sendScreenCode(String code) { send("1708", code); }
	/** The make-password screen's way to the PC number screen: the same request as requestRandomNumber. */
	public static void sendRequest() { send("1210"); }
	public static void sendRestoreLog(String type, int count, String names) { send("1710", type, count, names); }
	public static void sendHalfDataRestoreLog(String type, int count, String names) { send("1711", type, count, names); }

	/**
	 * The backup as AppUtils.loadItemsFromStorage and ViewRestore read it: the synced logins, each
	 * as twelve fields (a hint whose second character is the password level, the shown id, the id
	 * hash, the id and password halves, url, logo url, domain, title, record number (mail), group and
	 * type (registDate and visitCount, where AccountInfo keeps them and ViewRestore stores them back))
	 * behind their 7-digit length, then the wallet's local halves (SecuHalfDataHelper.exportAll);
	 * encrypted with the data key, the SHA-256 of the plain bytes after it, in Base64. Empty while
	 * there is no data key.
	 */
	static String backupText() {
		ByteArrayOutputStream items = new ByteArrayOutputStream();
		ArrayList<AccountInfo> accounts = AppState.loginInfoDb == null ? null : AppState.loginInfoDb.loadWithPassword();
		if (accounts != null)
			for (AccountInfo a : accounts) {
				byte[] b = fields("0" + a.pwLv, a.idDisplay, a.idHash, a.id, a.pw, a.url, a.logoUrl, a.domain,
						a.title, a.mail, a.registDate, a.visitCount).toByteArray();
				items.write(b, 0, b.length);
			}
		byte[] half = new SecuHalfDataHelper(AppState.appContext).exportAll();
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		plain.write(ByteUtils.padNumber(items.size(), 7).getBytes(), 0, 7);
		plain.write(items.toByteArray(), 0, items.size());
		if (half != null)
			plain.write(half, 0, half.length);
		byte[] sealed = DialogManager.lock.encryptAesCbc(1, plain.toByteArray());
		if (sealed == null)
			return "";
		byte[] hash = DialogManager.lock.idToSha256(plain.toByteArray());
		byte[] text = Arrays.copyOf(sealed, sealed.length + hash.length);
		System.arraycopy(hash, 0, text, sealed.length, hash.length);
		return new String(Base64Codec.encode(text));
	}

	// ---- 18xx: notices ----
	public static void sendNoticeRead(String noticeId) { send("1801", noticeId); }
	public static void requestNotice(String noticeKey) { send("1802", noticeKey); }

	// ---- 19xx: purchases ----
	/** A store purchase receipt: the purchase JSON and its signature (reply 149: 8000 taken, 8001 refused). */
	public static void sendPurchase(String json, String signature) { send("1901", json, signature); }
	public static void sendPurchaseReceipt(String json, String signature) { send("1901", json, signature); }
	/**
	 * The subscription check: the user's guid, the vendor code, the e-mail, the OS ("2"/"3"), "AG"
	 * with a store order id (or both empty) (reply 160: 8900 subscribed, 9004/9005 not).
	 */
	public static void requestInAppCheck(String guid, String vendor, String email, String os, String channel, String orderId) {
		send("1903", guid, vendor, email, os, channel, orderId);
	}
	public static void checkSubscription(String guid, String vendor, String email, String os, String channel, String orderId) {
		send("1903", guid, vendor, email, os, channel, orderId);
	}
	public static void sendSubscription(String guid, String vendor, String email, String os, String channel, String orderId) {
		send("1903", guid, vendor, email, os, channel, orderId);
	}
}
