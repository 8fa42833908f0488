package com.TelsaTo.utility;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.webkit.WebView;

import com.TelsaTo.BaseActivity;
import com.TelsaTo.CertTranHandler;
import com.TelsaTo.database.AccessAppDbHelper;
import com.TelsaTo.database.AppInfoDbHelper;
import com.TelsaTo.database.BookmarkDbHelper;
import com.TelsaTo.database.EnKeywordDbHelper;
import com.TelsaTo.database.KeywordDbHelper;
import com.TelsaTo.database.LoginInfoDbHelper;
import com.TelsaTo.database.SecuHalfDataHelper;
import com.TelsaTo.database.SiteInfoDatabase;
import com.TelsaTo.model.AccessAppInfo;
import com.TelsaTo.model.AccountEntry;
import com.TelsaTo.model.AccountInfo;
import com.TelsaTo.model.AddressData;
import com.TelsaTo.model.AppInfo;
import com.TelsaTo.model.BankAccountData;
import com.TelsaTo.model.BasicRecord;
import com.TelsaTo.model.BookmarkInfo;
import com.TelsaTo.model.CardEntry;
import com.TelsaTo.model.CompactRecord;
import com.TelsaTo.model.KeywordInfo;
import com.TelsaTo.model.MemberEntry;
import com.TelsaTo.model.NameValuePair;
import com.TelsaTo.model.StringPair;
import com.TelsaTo.model.TabItem;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * App-wide state shared by the screens, the keyboard service, the packet replies and the
 * database helpers. Everything is static: a screen sets a value and the next screen, a reply
 * handler or a helper reads it.
 *
 * The app's own server and web pages are settings that point at this machine by default. They are
 * read from Java system properties when the class loads (telsato.server.host, telsato.server.port,
 * telsato.server.secondary.host, telsato.server.secondary.port, telsato.web.url, telsato.cloud.url)
 * and can also be assigned directly before a connection is made.
 */
public class AppState {

    private static String setting(String key, String def) {
        String value = System.getProperty(key);
        return value == null || value.trim().equals("") ? def : value.trim();
    }

    private static int setting(String key, int def) {
        try {
            return Integer.parseInt(setting(key, String.valueOf(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    // ---- The app's own server (host and ports are settings, loopback by default) ----
    public static String primaryHost = setting("telsato.server.host", "127.0.0.1");
    public static int primaryPort = setting("telsato.server.port", 19090);
    // The secondary server is tried when the primary does not answer; by default it is the same one.
    public static String secondaryHost = setting("telsato.server.secondary.host", primaryHost);
    public static int secondaryPort = setting("telsato.server.secondary.port", primaryPort);
    // Base of the app's own web pages (terms, privacy, guides, logos, partner search).
    public static String webUrl = setting("telsato.web.url", "http://127.0.0.1:19091");
    // The Google Drive and Dropbox servers the backup screen talks to (see cloud/ClientProvider).
    public static String cloudUrl = setting("telsato.cloud.url", "http://127.0.0.1:19092/");

    // Reconnects: ServerConnection.scheduleReconnect(maxTry, waitTime) is given these waits (ms).
    public static int retryDelay = 3000;
    public static int reconnectWaitTime = 3000;
    public static int reconnectCount = 0;
    public static Handler reconnectHandler;
    public static Runnable reconnectRunnable;
    public static boolean readFailed = false;
    public static boolean writeFailed = false;
    public static int heartbeatInterval;
    public static byte[] lastPacket;
    public static byte[] resendPacket;

    // ---- Web pages and store links ----
    public static String termsUrl = webUrl + "/terms";
    public static String userInfoUrl = webUrl + "/privacy";
    public static String fingerGuideUrl = webUrl + "/guide/fingerprint";
    // Search page of a partner site: the keyword and the two-letter country are filled in.
    public static String partnerUrlFormat = webUrl + "/search?q=%s&nation=%s";
    public static String marketUrl = "market://details?id=com.TelsaTo";
    public static String storeUrl = marketUrl;
    public static String updateUrl = marketUrl;
    public static String supportEmail = "help@telsato.local";
    public static String noticeUrl;
    public static String noticeLoadUrl;
    public static String noticeId;
    public static String noticeKey;
    public static String noticePrefKey;
    public static String noticeState = "N";
    public static SharedPreferences noticePrefs;
    public static String ccaUrl;
    public static String serverUrl;
    public static String cachedHomeUrl;

    // ---- Contexts and activities ----
    // The context of the screen in front (an activity), so it can also show dialogs.
    public static Context appContext;
    public static Activity currentActivity;
    public static Context currentContext;
    public static BaseActivity mainActivity;
    public static Activity homeActivity;
    public static Activity subActivity;
    public static Activity extraActivity;
    public static String topClassName = "";
    public static String callerActivityName;
    // Prepared by LoginApplication before any activity starts.
    public static LinkedList<Activity> activityList;
    public static Activity webActivityRef;
    public static WebView webViewRef;

    // ---- Handlers ----
    public static CertTranHandler tranHandler;
    public static Handler certHandler;
    public static Runnable certCleanupTask;
    public static FirebaseAnalytics firebaseAnalytics;

    // ---- Databases and helpers ----
    public static AppInfoDbHelper appInfoDb;
    public static LoginInfoDbHelper loginInfoDb;
    public static AccessAppDbHelper accessAppDb;
    public static BookmarkDbHelper bookmarkDb;
    public static KeywordDbHelper keywordDb;
    public static EnKeywordDbHelper enKeywordDb;
    public static SiteInfoDatabase siteInfoDb;
    public static SecuHalfDataHelper secuHalfDataHelper;
    public static boolean chosungColumnAdded = false;

    // ---- Device and user (app info) ----
    public static ArrayList<AppInfo> appInfoList;
    public static ArrayList<AppInfo> userInfoList;
    public static String userId;
    public static String userName;
    public static String userGrade;
    public static String userFlag;
    public static String email;
    public static String syncEmail;
    public static String emailCertifyState = "N";
    public static String emailStatus = "N";
    public static String phoneNumber;
    public static String phoneNum;
    public static String mobileNumber;
    public static String countryCode;
    public static String nationCode;
    public static String guid;
    public static String vender;
    public static String vendorId;
    public static String subsId;
    public static String deviceId;
    public static String deviceUuid;
    public static String deviceKey;
    public static String storedDeviceKey;
    public static String deviceInfo;
    public static String installedAppList;
    public static String memberName;
    public static String memberType;
    public static String memberGrade;
    public static String memberStatus;
    public static int memberLevel = 0;
    public static int limitLevel = 0;
    public static int accountType = 0;
    public static boolean isAdmin = false;
    public static boolean adminJoin = false;
    public static String loginId;
    public static String customerId;
    public static String realNameCode;
    public static String authCode;
    public static String joinKey;
    public static String loginFlag;
    public static String loginState = "N";
    public static String introTipSeen = "N";

    // ---- Version ----
    public static String defaultVersion = "1.0.0";
    public static String defaultVersionName = defaultVersion;
    public static String versionName = defaultVersion;
    public static String appVersion = defaultVersion;
    public static String currentVersion = defaultVersion;
    public static String latestVersion = defaultVersion;
    // Prefix of a version string shown to the user ("v1.0.0").
    public static String versionPrefix = "v";
    // Prefix that marks a version published for one country only.
    public static String countryPrefix = "KR";

    // ---- Session, tokens and keys ----
    public static String sessionId;
    public static String sessionToken;
    public static String sessionCode;
    public static String sessionKey;
    public static String serverToken;
    public static String requestToken;
    public static String verifyToken;
    public static String serverKey;
    public static String savedKeyData;
    public static int syncKeyData;
    public static String serverMessage;
    // The server's halves of a saved login's id and password (reply 136, AccountKeyReply), which
    // the screens join with the halves stored on the device.
    public static byte[] idKey;
    public static byte[] pwKey;
    public static byte[] idBytes;
    public static byte[] pwBytes;
    public static byte[] pendingIdBytes;
    public static byte[] pendingPwBytes;
    public static int encryptedPin;
    public static String keypadData;
    public static ArrayList<byte[]> pinBlocks;
    public static ArrayList<byte[]> serverBlocks;
    public static ArrayList<byte[]> syncValues;
    public static ArrayList<String> syncExtras;
    public static String syncFlag = "N";
    public static String encryptedItemData;

    // ---- Secure keypad settings ----
    /** The keypad state's salt (SecureKeypad.setSecretKey): 36 random bytes as the 72 hex digits it takes. */
    public static String keypadKey = String.format("%072x", new java.math.BigInteger(288, new java.security.SecureRandom()));
    // Longest entry the keypad accepts for IDs and passwords.
    public static int inputLimit = 100;
    public static int passwordInputLimit = 100;
    public static int keypadMode = 100;

    // ---- Record types of the wallet (two-character codes stored with each record) ----
    // One code per kind of record; the wallet screens pass it as "category" and the database
    // helper files records by it.
    public static String cardEntryType = "01";
    public static String basicRecordType = "02";
    public static String compactRecordType = "03";
    public static String addressDataType = "04";
    public static String accountEntryType = "05";
    public static String bankAccountDataType = "06";
    public static String memberEntryType = "07";
    public static String TYPE_CARD = cardEntryType;
    public static String TYPE_BASIC_RECORD = basicRecordType;
    public static String TYPE_COMPACT_RECORD = compactRecordType;
    public static String TYPE_ADDRESS = addressDataType;
    public static String TYPE_ACCOUNT = accountEntryType;
    public static String TYPE_BANK_ACCOUNT = bankAccountDataType;
    public static String TYPE_MEMBER = memberEntryType;
    public static String creditCardCategory = cardEntryType;
    public static String passportCategory = basicRecordType;
    public static String driverLicenseCategory = compactRecordType;
    public static String addressBookCategory = addressDataType;
    public static String socialSecurityCategory = accountEntryType;
    public static String bankAccountCategory = bankAccountDataType;
    public static String safetyNoteCategory = memberEntryType;
    public static String cardCategory = cardEntryType;
    public static String driverCategory = compactRecordType;
    public static String addressCategory = addressDataType;
    public static String socialCategory = accountEntryType;
    public static String bankCategory = bankAccountDataType;
    public static String memoCategory = memberEntryType;
    public static String userKey = cardEntryType;
    public static String recordType = compactRecordType;
    public static String encryptedBytes = bankAccountDataType;
    public static String ssid = addressDataType;
    // Four-character header in front of every record sent to the server.
    public static String headerCode = "SHD1";
    public static String appPrefix = headerCode;
    public static String pwNum = headerCode;
    public static String appPackage = headerCode;

    // Records cached by SecuHalfDataHelper.reloadCache, one list per type.
    public static ArrayList<CardEntry> cardEntryList;
    public static ArrayList<BasicRecord> basicRecordList;
    public static ArrayList<CompactRecord> compactRecordList;
    public static ArrayList<AddressData> addressDataList;
    public static ArrayList<AccountEntry> accountEntryList;
    public static ArrayList<BankAccountData> bankAccountDataList;
    public static ArrayList<MemberEntry> memberEntryList;
    public static ArrayList<NameValuePair> listA;
    public static ArrayList<NameValuePair> listB;
    public static ArrayList<NameValuePair> listC;
    public static ArrayList<NameValuePair> listD;
    public static ArrayList<NameValuePair> listE;
    public static ArrayList<NameValuePair> listY;
    public static ArrayList<NameValuePair> listZ;
    public static int recordCount;
    public static int inviteCount;
    public static int selectedPosition = -1;
    public static boolean suppressItemClick = false;

    // ---- Chunked sending of records (a record longer than one packet goes in pieces) ----
    public static int chunkSize = 1024;
    public static int blockSize = chunkSize;
    public static int maxChunkSize = chunkSize;
    public static int maxPacketLength = chunkSize;
    public static ArrayList<byte[]> pendingChunks;
    public static int pendingRequest = 0;
    public static String chunkKey;
    public static String chunkInfo;
    public static String chunkDataIndex;
    public static String dataIndexCopy;
    public static String pendingDataIndex;
    public static int totalLength;
    public static int chunkTotalLength;
    public static int chunkedTotal;
    public static int pendingTotalLength;
    public static String chunkedMessage;

    // ---- Sites, accounts and partners ----
    public static ArrayList<AccountInfo> accountList;
    public static ArrayList<AccountInfo> accountItems;
    public static ArrayList<AccountInfo> multiAccounts;
    public static ArrayList<AccountInfo> multiAccountList;
    public static ArrayList<AccountInfo> loginAccountList;
    public static ArrayList<AccountInfo> mailAccountList;
    public static ArrayList<AccountInfo> restoreItems;
    public static ArrayList<AccountInfo> partnerList;
    public static ArrayList<AccountInfo> searchResults;
    public static ArrayList<AccountInfo> savedAccounts;
    public static ArrayList<AccountInfo> storedAccounts;
    public static ArrayList<AccountInfo> sortedEntries;
    public static ArrayList<AccountInfo> cachedEntries;
    public static HashMap<String, AccountInfo> partnerMap;
    public static AccountInfo currentAccount;
    public static AccountInfo matchedAccount;
    public static AccountInfo duplicateAccount;
    public static AccountInfo pendingEntry;
    public static AccountInfo pendingAccount;
    public static ArrayList<StringPair> sites;
    public static ArrayList<KeywordInfo> keywords;
    public static ArrayList<String> domainList;
    public static HashMap<String, ArrayList<Integer>> domainIndexMap;
    public static HashMap<String, ArrayList<Integer>> partnerIndexMap;
    public static ArrayList<String> partnerNames;
    public static ArrayList<String> pendingList;
    public static HashMap<String, AccessAppInfo> accessAppsByDomain;
    public static HashMap<String, AccessAppInfo> accessAppsByPackage;
    public static HashMap<String, AccessAppInfo> accessAppCache;
    public static HashMap<String, AccessAppInfo> accessAppList;
    public static ArrayList<BookmarkInfo> bookmarkList;
    public static String currentDomain;
    public static String currentDomainHash;
    public static String currentPartnerHash;
    public static String currentUrl;
    public static String savedUrl;
    public static String pendingUrl;
    public static String pendingSiteKey;
    public static String loginSiteId;
    // Script the login browser runs in each page before it asks isLogin(): a page's login fields
    // are its first password input and the last text, e-mail or phone input before it.
    // setLoginData(id, pw) fills them, LoginData(id, pw) fills them and submits their form.
    public static String loginScript = "function jLoginFields(){var ins=document.getElementsByTagName('input');var id=null,pw=null;"
            + "for(var i=0;i<ins.length;i++){var t=(ins[i].type||'text').toLowerCase();if(t=='password'){pw=ins[i];break;}"
            + "if(t=='text'||t=='email'||t=='tel'){id=ins[i];}}return [id,pw];}"
            + "function isLogin(){return jLoginFields()[1]!=null?'true':'false';}"
            + "function setLoginData(id,pw){var f=jLoginFields();if(f[0]!=null){f[0].value=id;}if(f[1]!=null){f[1].value=pw;}}"
            + "function LoginData(id,pw){setLoginData(id,pw);var f=jLoginFields();if(f[1]!=null&&f[1].form!=null){f[1].form.submit();}}";
    public static String linkResponse;
    public static String partnerData;
    public static String accountInfo;
    public static String confirmedAccountInfo;
    public static String accountKey;
    public static String accountSaveOption = "";
    public static int queryType = 1;
    public static String customAlias;
    public static String defaultAlias;
    public static String pendingPassword = "";
    public static String pendingInputText = "";
    public static String digitCode;
    public static String eidNo = "";
    public static String eidPrefix = "EID";
    public static String lastEidNo = "";
    public static int accountCount;
    public static int partnerCount;
    public static int loginAccountCount;
    public static int selectedIndex = 0;
    public static int selectedPartnerIndex = 0;
    public static int saveMode = 0;
    public static int flowState = 0;
    public static int inputMode = 0;
    public static int activeState = 0;
    public static int launchState = 0;
    public static int transitionState = 0;
    public static int issueStep = 0;
    public static int foregroundCount = 0;
    public static int startCount = 0;
    public static int daysUntilExpiry;
    public static int screenWidth;
    public static int maxTabCount = 10;
    public static int partnerGridLevel = 0;
    public static boolean partnerGridEnabled = true;
    public static boolean partnerGridBlocked = false;
    public static boolean isGridMode = false;

    // ---- Sort orders of the site list ----
    public static int sortName = 0;
    public static int sortNameReverse = 1;
    public static int sortRegistDay = 2;
    public static int sortRegistDayReverse = 3;
    public static int sortVisit = 4;
    public static int sortVisitReverse = 5;
    public static int sortByName = sortName;
    public static int sortByDomainDesc = sortNameReverse;
    public static int sortByDateDesc = sortRegistDay;
    public static int sortByDateAsc = sortRegistDayReverse;
    public static int sortByVisitDesc = sortVisit;
    public static int sortByVisitAsc = sortVisitReverse;
    public static int SORT_BY_INITIAL = sortName;
    public static int sortOrder = sortName;

    // ---- Input rules ----
    // Generated passwords: the length seek bar runs from 6 to this length (16 gives 16 * 100 - 600).
    public static int defaultPasswordLength = 16;
    public static int maxPasswordLength = 16;
    public static int minIdLength = 1;
    public static int idMaxLength = 1;

    // ---- Tabs, tips and lists of the browser ----
    public static LinkedList<TabItem> tabList;
    public static LinkedList<TabItem> urlList;
    public static ArrayList<String> tipList;
    public static ArrayList<String> tips;
    public static int lastTipIndex = 0;

    // ---- Country and area codes ("Name +code" items for the pickers) ----
    public static String[] countryCodes = {"KR", "US", "JP", "CN", "GB", "DE", "FR", "CA", "AU", "SG"};
    public static String[] countryNames = {"Korea", "United States", "Japan", "China", "United Kingdom",
            "Germany", "France", "Canada", "Australia", "Singapore"};
    public static String[] nationCodes = {"Korea +82", "United States +1", "Japan +81", "China +86",
            "United Kingdom +44", "Germany +49", "France +33", "Canada +1", "Australia +61", "Singapore +65"};
    public static String[] nationCodesKo = {"대한민국 +82", "미국 +1", "일본 +81", "중국 +86", "영국 +44",
            "독일 +49", "프랑스 +33", "캐나다 +1", "호주 +61", "싱가포르 +65"};
    public static String[] nationCodesEn = nationCodes;
    public static String[] defaultNationCodes = nationCodes;
    public static String[] areaCodesDefault = nationCodes;
    public static String[] koreanNationCodes = nationCodesKo;
    public static String[] koCountryCodes = nationCodesKo;
    public static String[] countryCodesKo = nationCodesKo;
    public static String[] areaCodesKorean = nationCodesKo;

    // ---- Look of the screens ----
    public static String statusBarColor = "#1E3A5F";
    public static String themeColor = statusBarColor;

    // ---- Wait of the phone/e-mail verification ----
    // Seconds a user waits before asking for another code ("Try again in N seconds.").
    public static int verifyWaitTime = 60;
    public static int verifyLimit = verifyWaitTime;
    public static int requestVerifyCount = verifyWaitTime;
    public static int notificationId = 1001;

    // ---- Payment and card replies ----
    public static String paymentStartDate = "";
    public static String paymentEndDate = "";
    public static String terminateStatus = "";
    public static String terminateDateRaw = "";
    public static String terminateDateDisplay;
    public static String terminateInfo = "";
    public static String totalBalance;
    public static String bankName;
    public static String cardInfo;
    public static String cardExtraInfo;
    public static String cardCompanyCode;
    public static String cardSerial;
    public static String infoSerial;
    public static String buyerFlag;
    public static String ordererFlag;
    public static String termsCode;
    public static String passwordChangeCode;
    public static String passwordResetCode;

    // ---- Flags ----
    public static boolean isForeground = false;
    public static boolean inForeground = false;
    public static boolean isInBackground = false;
    public static boolean inBackground = false;
    public static boolean appInBackground = false;
    public static boolean appStopped = false;
    public static boolean isPaused = false;
    public static boolean isLeaving = false;
    public static boolean movedToFront = false;
    public static boolean activeFlag = false;
    public static boolean keepRunning = false;
    public static boolean keepService = false;
    public static boolean processFlag = false;
    public static boolean updateFlag = false;
    public static boolean syncDone = false;
    public static boolean dataLoaded = false;
    public static boolean initRequired = false;
    public static boolean introShown = false;
    public static boolean goPinCheck = false;
    public static boolean kmLoginTran = false;
    public static boolean refreshView = false;
    public static boolean refreshApps = false;
    public static boolean refreshCerts = false;
    public static boolean permissionRequesting = false;
    public static boolean skipPermissionPopup = false;
    public static boolean screenExitCheck = false;
    public static boolean popupExitCheck = false;
    public static boolean popupShowing = false;
    public static boolean popupClosed = false;
    public static boolean pendingPopup = false;
    public static boolean pushActive = false;
    public static boolean pushMessageShown = false;
    public static boolean pushWhileScreenOff = false;
    public static boolean lockScreenShown = false;
    public static boolean resumedFlag = false;
    public static boolean resumedFromStop = false;
    public static boolean stopResumeFlag = false;
    public static boolean pendingResume = false;
    public static boolean pendingReload = false;
    public static boolean pendingWebReturn = false;
    public static boolean restartPending = false;
    public static boolean skipLock = false;
    public static boolean skipTutorial = false;
    public static boolean tutorialPending = false;
    public static boolean tutorialSuppressed = false;
    public static boolean introTipShowing = false;
    public static boolean hideOnStart = false;
    public static boolean certStopped = false;
    public static boolean isNewAccount = false;
    public static boolean newRegistration = false;
    public static boolean registrationPending = false;
    public static boolean accountSaved = false;
    public static boolean saveCompleted = false;
    public static boolean overwritePending = false;
    public static boolean confirmingData = false;
    public static boolean pinChecked = false;
    public static boolean pinCommitted = false;
    public static boolean pinSkipped = false;
    public static boolean isPinCheckShowing = false;
    public static boolean pinScreenShown = false;
    public static boolean pinScreenOpened = false;
    public static boolean pinScreenClosed = false;
    public static boolean phoneCertifyInProgress = false;
    public static boolean issueCancelled = false;
    public static boolean loginRequested = false;
    public static boolean loginCompleted = false;
    public static boolean loginPending = false;
    public static boolean loginInProgress = false;
    public static boolean multiLoginShown = false;
    public static boolean isLoginMode = false;
    public static boolean isEditMode = false;
    public static boolean isSetFinal = false;
    public static boolean isLongClicked = false;
    public static boolean isMultiDelete = false;
    public static boolean multiDeleteMode = false;
    public static boolean isAccountDialogShown = false;
    public static boolean searchMode = false;
    public static boolean selectPartnerMode = false;
    public static boolean openHomeUrl = false;
    public static boolean itemClickConsumed = false;
    public static boolean listRefreshRequested = false;
    public static boolean mainScreenActive = false;
    public static boolean multiScreenActive = false;
    public static boolean infoScreenActive = false;
    public static boolean sendPageVisible = false;
    public static boolean partnerDialogShowing = false;
    public static boolean bookmarkDismissed = false;
    public static boolean makePassShowing = false;
    public static boolean switchKeyboard = false;
    public static boolean pcConnected = false;
    public static boolean pcLoginPending = false;
    public static boolean pcLoginStarted = false;
    public static boolean pcSendReady = false;
    public static boolean beneficiaryListLoaded = false;
    public static boolean templateListLoaded = false;
    public static boolean skipReceiptStatus = false;
    public static boolean uploading = false;
    public static boolean userExitClick = false;
}
