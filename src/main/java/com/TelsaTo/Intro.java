/*
 * Runs the launch screen. onCreate resets the shared flags in AppState and opens the local
 * databases, copying the bundled site database from assets when it is missing. It then does a
 * one-time migration of saved tabs, records any app-link parameter and chooses a default keyboard.
 * Next it either jumps straight to the PIN check or runs a permission flow that ends in
 * launcher.startTaskThread2(). Server replies come back as Message what/arg1 codes to
 * messageHandler, which downloads keywords, stores site entries, sends the login or opens the next
 * activity. proceedToNextScreen picks between revealing the join button and logging in, and
 * onCreateDialog builds each alert by id.
 */
package com.TelsaTo;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.TelsaTo.database.AccessAppDbHelper;
import com.TelsaTo.database.AppInfoDbHelper;
import com.TelsaTo.database.BookmarkDbHelper;
import com.TelsaTo.database.EnKeywordDbHelper;
import com.TelsaTo.database.KeywordDbHelper;
import com.TelsaTo.database.LoginInfoDbHelper;
import com.TelsaTo.database.SiteInfoDatabase;
import com.TelsaTo.model.KeywordInfo;
import com.TelsaTo.model.NameValuePair;
import com.TelsaTo.model.TabItem;
import com.TelsaTo.net.ServerConnection;
import com.TelsaTo.observer.ActivityNavigator;
import com.TelsaTo.observer.EmailValidator;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AlertPopup;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.TelsaTo.utility.PermissionDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 스플래시 화면
 *
 */
public class Intro extends BaseActivity implements View.OnClickListener {
    /** The launcher. */
    public CertTranHandler launcher = null;

    /**
     * Static handle to the running screen, assigned in onCreate before the tip strings are read
     * through it.
     */
    static Intro instance = null;

    /**
     * Hidden while loading. It is revealed when the loading animation in proceedToNextScreen ends,
     * or by resetData.
     */
    RelativeLayout joinLayout = null;
    /**
     * Spinner image shown at the end of onCreate. proceedToNextScreen slides it up before the join
     * layout appears.
     */
    ImageView loadingView = null;
    /**
     * Built anew on each call to proceedToNextScreen that finds no registered email.
     */
    Animation loadingAnimation = null;
    /**
     * Wired to this activity's onClick near the end of the normal onCreate path.
     */
    Button joinButton;
    /** Country of the keyword update asked for under 202/4904, and stored by LoadTask. */
    String countryCode;

    /**
     * Returns true only when Play services report SUCCESS. For a user-recoverable status it also
     * shows the platform error dialog with request code 9000 before returning false. onResume
     * calls this and does not use the result.
     */
    private boolean checkPlayServices() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
                // Any other failure status returns false without showing anything.
                GooglePlayServicesUtil.getErrorDialog(status, this,
                        9000).show();
            }
            return false;
        }
        return true;
    }

    /*
     * Check if the database file exists in the databases directory.
     */
    public boolean isDatabaseCopied(Context ctxt) {
        // The database counts as copied whenever this one file exists, whatever its size.
        File db = ctxt.getDatabasePath("site_information.db");

        // Takes its path from getDatabasePath, the same file that copyDatabaseFromAssets writes,
        // so the two methods agree on what "copied" means.
        if (db.exists()) {
            return true;
        }
        return false;
    }

    /*
     * Copies the database from the assets.
     */
    public void copyDatabaseFromAssets(Context ctxt) {
        // Streams the asset of the same name into the app's database path, so SiteInfoDatabase can
        // open a prebuilt file on first launch instead of an empty one.
        AssetManager _am = ctxt.getAssets();

        // Takes its path from getDatabasePath, so the target is the file that isDatabaseCopied
        // checks and SiteInfoDatabase later opens.
        File db = ctxt.getDatabasePath("site_information.db");
        File fDir = db.getParentFile();

        InputStream _is = null;
        BufferedInputStream _bis = null;
        FileOutputStream _fos = null;
        BufferedOutputStream _bos = null;
        try {
            _is = _am.open("site_information.db");
            _bis = new BufferedInputStream(_is);

            // On a fresh install the databases directory may not exist yet, and FileOutputStream
            // cannot create missing parent directories.
            if (!fDir.exists()) {
                fDir.mkdirs();
            }
            // An existing file is removed and recreated empty before the stream opens, so the copy
            // starts from zero bytes.
            if (db.exists()) {
                db.delete();
                db.createNewFile();
            }

            _fos = new FileOutputStream(db);
            _bos = new BufferedOutputStream(_fos);

            // Copies in 1024-byte chunks and writes only the count that read returned, so the
            // final short chunk adds no stale bytes. Example: a 2500-byte asset is written as
            // 1024, 1024, then 452.
            byte[] buffer = new byte[1024];
            int numberToWrite = 0;
            while ((numberToWrite = _bis.read(buffer, 0, buffer.length)) != -1) {
                _bos.write(buffer, 0, numberToWrite);
            }

            // Flushes the buffered bytes before the streams close. On an IOException the partial
            // file is deleted so a later launch copies it again.
            _bos.flush();
            // The buffered output is closed before the raw stream it wraps, and the input side is
            // closed last.
            _bos.close();
            _fos.close();
            _bis.close();
            _is.close();
        } catch (IOException e) {
            e.printStackTrace();
            // The output streams are closed before the delete, so the half-written file is no
            // longer held open when it is removed.
            closeQuietly(_bos);
            closeQuietly(_fos);
            db.delete();
        } finally {
            // The finally block runs on both paths, so streams already closed in the try block are
            // passed to closeQuietly a second time here.
            closeQuietly(_bos);
            closeQuietly(_fos);
            closeQuietly(_bis);
            closeQuietly(_is);
        }
    }

    /**
     * After the base reset, puts the screen back into its "not logged in" look: spinner hidden,
     * join layout visible.
     */
    @Override
    protected void resetData() {
        super.resetData();

        loadingView.setVisibility(View.INVISIBLE);
        joinLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only the join button is handled; clicks from any other view fall through the switch and do
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_join:
                // Clears any progress or message dialog before leaving, so nothing stays attached
                // to this activity.
                DialogManager.dismissMessageDialog();
                startActivity(new Intent(AppState.appContext, ViewIntroInfo.class));
                finishActivities(Activity.RESULT_OK);
                break;
        }
    }

    /**
     * Only delegates. Declaring it keeps configuration handling open to this screen without adding
     * behaviour.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Chosen in onCreate by SDK level. Dialog 1007 also re-requests this whole array, not just the
     * missing entries.
     */
    String[] requiredPermissions;
    /**
     * checkPermissions appends every permission not yet granted, and requestPendingPermissions
     * sends this list to the system.
     */
    ArrayList<String> pendingPermissions = new ArrayList<String>();

    /**
     * On API 23 and above, collects every ungranted entry of requiredPermissions. If any are
     * missing it marks permissionRequesting, asks the system and returns, and the answer arrives
     * in onRequestPermissionsResult under code 4. When nothing is missing, or below API 23, it
     * sets transitionState to 10 and starts the launcher's task thread. Example: on API 33 with
     * only CALL_PHONE granted, three entries are pending, the request goes out and the thread is
     * not started here.
     */
    @TargetApi(23)
    public void checkPermissions(int arg1) {
        // Android 6.0 이상 버전에서만 명시적 퍼미션을 체크한다.
        if (Build.VERSION.SDK_INT >= 23) {
            for (String permission : requiredPermissions) {
                int permissionCheck = ContextCompat.checkSelfPermission(Intro.this, permission);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    pendingPermissions.add(permission);
                }
            }
            // 허용되지 않은 퍼미션을 요청한다.
            if (pendingPermissions.size() > 0) {
                // Set before the system dialog appears. onStop tests this flag, so the stop caused
                // by that dialog does not exit the app.
                AppState.permissionRequesting = true;
                if (!requestPendingPermissions()) {
                    return;
                }
            }
        }
        // A non-zero transitionState also stops onStop from calling exitApp while the next step
        // runs.
        AppState.transitionState = 10;
        launcher.startTaskThread2();
    }

    /**
     * Returns false after firing the request, telling checkPermissions to wait. Returns true only
     * when nothing is pending.
     */
    private boolean requestPendingPermissions() {
        if (!pendingPermissions.isEmpty()) {
            // Request code 4 matches the case in onRequestPermissionsResult that handles the
            // outcome.
            ActivityCompat.requestPermissions(this, pendingPermissions.toArray(new String[pendingPermissions.size()]),
                    4);
            return false;
        }
        return true;
    }

    /**
     * The one-time explanation popup, shown while the "permission_popup" preference still holds
     * its default of true.
     */
    PermissionDialog permissionDialog;

    /**
     * Runs the whole launch sequence in order: state reset, databases, migrations, keyboard
     * choice, layout, then either the PIN check or the permission flow that leads to the server
     * exchange.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears denials left from an earlier run, so dialog 1008 lists only permissions denied in
        // this launch.
        deniedPermissions.clear();

        // On API 29 and above, removes the app's own notification by its stored id. Any failure is
        // swallowed so startup continues.
        try {
            if (Build.VERSION.SDK_INT >= 29) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(AppState.notificationId);
            }
        } catch (Exception e) {
        }

        // Builds the permission set by SDK level. API 33+ asks for four permissions and no
        // storage. API 30 to 32 uses READ_PHONE_NUMBERS plus storage. API 29 and below uses
        // READ_PHONE_STATE instead of READ_PHONE_NUMBERS. Example: API 31 gets the six-entry
        // middle array.
        if (Build.VERSION.SDK_INT > 32) {
            requiredPermissions = new String[]{Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.CALL_PHONE};
        } else if (Build.VERSION.SDK_INT > 29) {
            requiredPermissions = new String[]{Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS};
        } else {
            requiredPermissions = new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE};
        }

        // The launcher is bound to messageHandler, so its results come back to this screen.
        // onResume builds a fresh one the same way.
        launcher = new CertTranHandler(messageHandler);

        instance = this; // 변수에 현재 클래스 대입
        /** Obtain the FirebaseAnalytics instance. */
        AppState.firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        // Records one launch event with an empty parameter bundle each time this screen is
        // created.
        AppState.firebaseAnalytics.logEvent("앱실행", bundle);

        FirebaseApp.initializeApp(this);

        // Fetches the messaging token asynchronously. onCreate carries on without waiting, and the
        // callback may run after later steps.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    return;
                }

                // Get new Instance ID token
                String token = task.getResult().getToken();

                // A failed task or an empty token leaves the previously stored token untouched.
                if (token == null || token.equals("")) {
                    return;
                }
                // commit writes synchronously, so the token is on disk once the callback returns.
                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("file_gcm_id", 0).edit();
                editor.putString("file_gcm_id", token);
                editor.commit();
            }
        });

        try {
            // Creates the bookmark helper only if none exists, then runs deleteDirectories on
            // every launch. Exceptions are ignored.
            if (AppState.bookmarkDb == null) {
                AppState.bookmarkDb = new BookmarkDbHelper(this);
            }
            AppState.bookmarkDb.deleteDirectories();
        } catch (Exception e) {
        }

        // Resets the "data_backup" flag to false on every launch.
        SharedPreferences.Editor editor10 = getApplicationContext().getSharedPreferences("data_backup", 0).edit();
        editor10.putBoolean("data_backup", false);
        editor10.commit();

        // 저장된 주소목록을 한 번만 불러오고 비운다.
        try {
            // Runs once per install, and only when appVersion equals the exact string checked
            // below. It loads the saved LinkedList<TabItem> JSON into AppState.urlList, clears the
            // stored JSON and marks the migration done. With any other version the flag stays
            // false, so the check repeats on later launches.
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("urlList_init", 0);
            boolean urlList_init = prefs.getBoolean("urlList_init", false);
            if (urlList_init == false) {
                if (AppState.appVersion.equals("1.0.5")) {
                    prefs = getApplicationContext().getSharedPreferences("urlList", 0);
                    String urlList_json = prefs.getString("urlList", null);

                    Gson gson = new Gson();

                    Type t = new TypeToken<LinkedList<TabItem>>() {
                    }.getType();

                    // Gson returns null for a null JSON string, so an absent "urlList" leaves
                    // AppState.urlList null.
                    AppState.urlList = gson.fromJson(urlList_json, t);

                    SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("urlList", 0).edit();
                    editor.putString("urlList", null);
                    editor.commit();

                    SharedPreferences.Editor editor2 = getApplicationContext().getSharedPreferences("urlList_init", 0).edit();
                    editor2.putBoolean("urlList_init", true);
                    editor2.commit();
                }
            }
        } catch (Exception e) {
            // On a parse or storage failure, clears the stored list and still marks the migration
            // done, so bad JSON is not retried on every launch.
            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("urlList", 0).edit();
            editor.putString("urlList", null);
            editor.commit();
            SharedPreferences.Editor editor2 = getApplicationContext().getSharedPreferences("urlList_init", 0).edit();
            editor2.putBoolean("urlList_init", true);
            editor2.commit();
        }

        //앱링크 처리
        Intent intent = getIntent();
        // Remembered for the 5401 reply, where true sends the user to a URL instead of the normal
        // next screen.
        webLoginMode = intent.getBooleanExtra("IN_DEFAULT_BROWSER", false);
        String action = intent.getAction();
        // For VIEW intents, stores the "param1" query value under "AppLink" when it is non-empty.
        // Otherwise it stores the full data URI string.
        if ("android.intent.action.VIEW".equals(action) == true) {
            // 파라메터값 가져오기
            Uri apps = intent.getData();
            String param = "";
            try {
                // getQueryParameter throws for non-hierarchical URIs. param then stays empty, so
                // the whole URI string is stored instead.
                param = apps.getQueryParameter("param1");
            } catch (Exception e2) {
            }

            if (param != null && !param.equals("")) {
                SharedPreferences.Editor editor3 = getApplicationContext().getSharedPreferences("AppLink", 0).edit();
                editor3.putString("AppLink", param);
                editor3.commit();
            } else {
                // 파라메터값 저장
                SharedPreferences.Editor editor3 = getApplicationContext().getSharedPreferences("AppLink", 0).edit();
                editor3.putString("AppLink", apps.toString());
                editor3.commit();
            }
        }

        // 이전에 최소화했는지 체크
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("IsOnStop", 0);
        // Reads whether the app was last minimised, then resets the stored flag so it is seen only
        // once.
        wasStopped = prefs.getBoolean("IsOnStop", false);
        if (wasStopped == true) {
            SharedPreferences.Editor editor3 = getApplicationContext().getSharedPreferences("IsOnStop", 0).edit();
            editor3.putBoolean("IsOnStop", false);
            editor3.commit();
        }

        // Clears the session and startup counters so every launch starts the login exchange from
        // scratch.
        AppState.sessionToken = null;
        AppState.screenExitCheck = true;
        AppState.popupExitCheck = true;
        AppState.startCount = 0;

        AppState.dataLoaded = false;
        AppState.syncDone = false;
        // DB 핸들러 초기화.
        AppState.loginInfoDb = new LoginInfoDbHelper(this);
        AppState.keywordDb = new KeywordDbHelper(this);
        AppState.enKeywordDb = new EnKeywordDbHelper(this);
        AppState.keywords = AppState.keywordDb.getAllKeywords();

        //사이트 정보 DB
        try {
            // Copies the bundled site database only when the file is absent. It then loads sites
            // for the device's upper-case country code and falls back to "US" when that returns
            // null or no rows. Exceptions leave AppState.sites as it was.
            boolean val = isDatabaseCopied(this);
            if (val == false) {
                //DB 복사
                copyDatabaseFromAssets(this);
            }
            isDatabaseCopied(this);
            AppState.siteInfoDb = new SiteInfoDatabase(this);
            AppState.sites = AppState.siteInfoDb.findSitesByNationCode(AppUtils.getCountryUpper(this));
            if (AppState.sites == null || AppState.sites.size() == 0) {
                AppState.sites = AppState.siteInfoDb.findSitesByNationCode("US");
            }
        } catch (Exception e) {
        }

        // Set when the keyword table has gained its initial-consonant column. RefreshTask fills
        // that column off the main thread.
        if (AppState.chosungColumnAdded) {
            RefreshTask refreshTask = new RefreshTask();
            refreshTask.execute();
        }

        // If the table returns null, a placeholder row of "empty" values is inserted, so that
        // get(0) below and in later methods has a row. Later checks compare email and vender
        // against "empty".
        AppState.appInfoDb = new AppInfoDbHelper(this);
        AppState.appInfoList = AppState.appInfoDb.getAll();
        if (AppState.appInfoList == null) {
            AppState.appInfoDb.insert("empty", "empty", "empty", "empty", "empty", "empty");
            AppState.appInfoList = AppState.appInfoDb.getAll();
        }
        // Reads the first row, which the step above guarantees when getAll returned null.
        AppState.phoneNum = AppState.appInfoList.get(0).getPhoneNum().toString();

        try {
            // Falls back to the built-in appVersion when the package lookup fails.
            AppState.versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            AppState.versionName = AppState.appVersion;
        }

        // Outside mode two, a full reinitialisation is forced on every launch.
        if (CertTranHandler.isModeTwo() == false) {
            AppState.initRequired = true;
        }

        // One-shot reset: clears the update and active flags and stops the sync timer. The popup
        // fetch starts only when the stored vender is a real value, not null, "empty" or "".
        if (AppState.initRequired == true) {
            AppState.initRequired = false;
            AppState.updateFlag = false;
            AppState.activeFlag = false;
            stopSyncTimer();

            if (!(AppState.appInfoList.get(0).getVender() == null || AppState.appInfoList.get(0).getVender().equals("empty") || AppState.appInfoList.get(
                    0).getVender().equals(""))) {
                PopupInfo.getInstance(getApplicationContext());
                PopupInfo.startFetchThread();
            }
        }

        // The shared list is reused, then cleared and refilled with six tip strings, so repeated
        // launches do not duplicate entries.
        if (AppState.tips == null) {
            AppState.tips = new ArrayList<String>();
        }
        AppState.tips.clear();
        AppState.tips.add(instance.getString(R.string.tip_1));
        AppState.tips.add(instance.getString(R.string.tip_2));
        AppState.tips.add(instance.getString(R.string.tip_3));
        AppState.tips.add(instance.getString(R.string.tip_4));
        AppState.tips.add(instance.getString(R.string.tip_5));
        AppState.tips.add(instance.getString(R.string.tip_7));

        DialogManager.dismissMessageDialog();

        initImageLoader(getApplicationContext());

        // 사용 중인 키보드 중 하나를 기본 키보드로 저장
        EmailValidator.inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> mInputMethodProperties = EmailValidator.inputMethodManager.getEnabledInputMethodList();
        for (InputMethodInfo info : mInputMethodProperties) {
            if (info.getId().toString().equals(EmailValidator.keypadId) == false) {
                for (int i = 0; i < EmailValidator.supportedKeyboards.length; i++) {
                    if (info.getId().toString().equals(EmailValidator.supportedKeyboards[i])) {
                        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("defaultKeyboard",
                                0).edit();
                        editor.putString("defaultKeyboard", info.getId().toString());
                        editor.commit();
                        break;
                    }
                }

                SharedPreferences prefs2 = getApplicationContext().getSharedPreferences("defaultKeyboard", 0);
                String defaultKeyboard = prefs2.getString("defaultKeyboard", null);
                if (defaultKeyboard == null || defaultKeyboard.equals("")) {
                    boolean riskKeyboard = true;
                    for (int i = 0; i < EmailValidator.excludedKeyboards.length; i++) {
                        if (info.getId().toString().equals(EmailValidator.excludedKeyboards[i])) {
                            riskKeyboard = false;
                        }
                    }

                    if (riskKeyboard == true) {
                        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("defaultKeyboard",
                                0).edit();
                        editor.putString("defaultKeyboard", info.getId().toString());
                        editor.commit();
                    }
                }
            }
        }

        // Set before the layout is inflated.
        AppState.introShown = true;

        // Must come before the findViewById calls below, which return null without an inflated
        // layout.
        setContentView(R.layout.view_intro);
        AppUtils.setStatusBarColor(this, AppState.statusBarColor);

        loadingView = (ImageView) findViewById(R.id.ll_loading);
        joinLayout = (RelativeLayout) findViewById(R.id.ll_join);

        // One-shot redirect: the flag is cleared, both views are hidden and the PIN check opens in
        // place of the permission flow.
        if (AppState.goPinCheck) {
            AppState.goPinCheck = false;

            loadingView.setVisibility(View.INVISIBLE);
            joinLayout.setVisibility(View.INVISIBLE);
            startActivity(new Intent(AppState.appContext, ViewPinCheck.class));
            finishActivities(Activity.RESULT_OK);
        } else {
            // In mode two, kmLoginTran is read and cleared at once, so it affects only this
            // launch.
            if (CertTranHandler.isModeTwo()) {
                boolean loginTran = AppState.kmLoginTran;
                AppState.kmLoginTran = false;

                if (loginTran == false) {
                    // When the popup is skipped, API 23+ goes through checkPermissions. Older
                    // versions call sendAppInfo directly, without starting the task thread.
                    if (AppState.skipPermissionPopup) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            checkPermissions(8);
                        } else {
                            sendAppInfo();
                        }
                    } else {
                        // A missing "permission_popup" preference reads as true, which means first
                        // run.
                        SharedPreferences popupPrefs = getApplicationContext().getSharedPreferences("permission_popup", 0);
                        boolean first_permission_popup = popupPrefs.getBoolean("permission_popup", true);

                        if (first_permission_popup) {
                            permissionDialog = new PermissionDialog(AppState.appContext);
                            permissionDialog.showPermissionButton(getString(R.string.ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Storing false means later launches go straight to the
                                    // permission check without this popup.
                                    SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(
                                            "permission_popup", 0).edit();
                                    editor.putBoolean("permission_popup", false);
                                    editor.commit();

                                    if (Build.VERSION.SDK_INT >= 23) {
                                        permissionDialog.dismiss();

                                        checkPermissions(4);
                                    } else {
                                        permissionDialog.dismiss();

                                        // Below API 23 permissions are granted at install, so the
                                        // task thread starts right away.
                                        AppState.transitionState = 10;
                                        launcher.startTaskThread2();
                                    }
                                }
                            });
                            permissionDialog.show();
                        } else {
                            // 권한 체크
                            if (Build.VERSION.SDK_INT >= 23) {
                                // transitionState is set before the system dialog can stop this
                                // activity, so onStop does not exit the app.
                                AppState.transitionState = 10;
                                checkPermissions(4);
                            } else {
                                AppState.transitionState = 10;
                                launcher.startTaskThread2();
                            }
                        }
                    }
                    // Cleared after each mode-two launch, so a skip request lasts for only one
                    // launch.
                    AppState.skipPermissionPopup = false;
                } else {
                    // When kmLoginTran was set, the popup is skipped just as with
                    // skipPermissionPopup.
                    if (Build.VERSION.SDK_INT >= 23) {
                        checkPermissions(8);
                    } else {
                        sendAppInfo();
                    }
                }
            } else {
                // 퍼미션 체크
                SharedPreferences popupPrefs = getApplicationContext().getSharedPreferences("permission_popup", 0);
                boolean first_permission_popup = popupPrefs.getBoolean("permission_popup", true);
                if (first_permission_popup) {
                    permissionDialog = new PermissionDialog(AppState.appContext);
                    permissionDialog.showPermissionButton(getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(
                                    "permission_popup", 0).edit();
                            editor.putBoolean("permission_popup", false);
                            editor.commit();

                            if (Build.VERSION.SDK_INT >= 23) {
                                permissionDialog.dismiss();

                                checkPermissions(4);
                            } else {
                                permissionDialog.dismiss();

                                AppState.transitionState = 10;
                                launcher.startTaskThread2();
                            }
                        }
                    });
                    permissionDialog.show();
                } else {
                    // 권한 체크
                    if (Build.VERSION.SDK_INT >= 23) {
                        AppState.transitionState = 10;
                        checkPermissions(4);
                    } else {
                        AppState.transitionState = 10;
                        launcher.startTaskThread2();
                    }
                }
            }

            // Set up on both branches. The join layout stays hidden until proceedToNextScreen or
            // resetData reveals it.
            joinButton = (Button) findViewById(R.id.btn_join);
            joinButton.setOnClickListener(this);

            AppState.processFlag = false;

            // Writes "YES" only when no value exists, so a user's later setting is kept.
            SharedPreferences prefs2 = getApplicationContext().getSharedPreferences("LOCK", 0);
            String security_lock = prefs2.getString("LOCK", null);
            if (security_lock == null) {
                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("LOCK", 0).edit();
                editor.putString("LOCK", "YES");
                editor.commit();
            }

            getIntent().getBooleanExtra("push", false);

            // A fresh pending list for this session.
            AppState.pendingList = new ArrayList<String>();

            // The helper must exist before reloadCache fills AppState.accessAppCache.
            AppState.accessAppDb = new AccessAppDbHelper(this);
            AppState.accessAppCache = AppState.accessAppDb.reloadCache();

            // Starts in the loading look. The join layout is revealed later, only when no account
            // email is registered.
            loadingView.setVisibility(View.VISIBLE);
            joinLayout.setVisibility(View.INVISIBLE);
        }
    }

    // permission
    ArrayList<String> deniedPermissions = new ArrayList<String>();

    /**
     * Handles the answer to request 4. A denied permission whose rationale should still be shown
     * opens dialog 1007 at once and stops the scan. When all are granted the task thread starts.
     * Denials without rationale open the settings dialog 1008. An empty result, as after a
     * cancelled request, opens 1007. Example: [granted, denied with no rationale] gives one entry
     * in deniedPermissions and dialog 1008.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Cleared first, so the list reflects only this answer.
        deniedPermissions.clear();
        switch (requestCode) {
            case 4:
                boolean nextStep = false;
                boolean showDialog = false;
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            deniedPermissions.add(permissions[i]);
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                                showDialog(1007);
                                return;
                            }
                            showDialog = true;
                        }
                    }

                    if (deniedPermissions.size() < 1) {
                        nextStep = true;
                    }
                }

                // 전체 허용된 경우에만 다음 단계 진행.
                if (nextStep) {
                    // transitionState was already set to 10 before the request, so only the thread
                    // is started here.
                    launcher.startTaskThread2();
                } else {
                    if (showDialog) {
                        showDialog(1008);
                    } else {
                        showDialog(1007);
                    }
                }
                break;
            // Goes straight to the settings explanation without checking any results.
            case 104:
                // 설정으로 이동 안내메시지
                showDialog(1008);
                break;
            default:
                break;
        }
    }

    /**
     * resume 명령시
     *
     */
    @Override
    public void onResume() {
        super.onResume();
        launcher = new CertTranHandler(messageHandler);
        AppState.resumedFlag = false;

        checkPlayServices();
    }

    /**
     * stop 명령시
     *
     */
    @Override
    public void onStop() {
        super.onStop();
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

        if ((AppState.permissionRequesting == false) &&
                (AppState.transitionState == 0) &&
                (AppState.popupExitCheck == true) &&
                (AppState.screenExitCheck == true) &&
                (km.inKeyguardRestrictedInputMode() == false)
                ) {
            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("IsOnStop", 0).edit();
            editor.putBoolean("IsOnStop", false);
            editor.commit();

            AppState.keepRunning = false;
            AppState.lockScreenShown = false;
            AppState.pinScreenShown = false;

            super.exitApp();
        }
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Messages first go to CertTranHandler.handleMessage, and any it consumes stop there. With no
     * current activity the rest are dropped. Otherwise msg.what picks a group and msg.arg1 picks
     * the action, with msg.obj and msg.arg2 as payload. Unknown what values return without doing
     * anything.
     */
    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (CertTranHandler.handleMessage(msg)) {
                return;
            }

            if (AppState.currentActivity == null) {
                return;
            }

            String txt;
            String urlTxt;
            switch (msg.what) {
                case 104:
                    // These three codes all hand over to the PIN check screen.
                    switch (msg.arg1) {
                        case 5400:
                        case 5403:
                        case 5404:
                            DialogManager.dismissMessageDialog();
                            startActivity(new Intent(AppState.appContext, ViewPinCheck.class));
                            finishActivities(Activity.RESULT_OK);
                            break;
                        case 5401: {
                            DialogManager.dismissMessageDialog();

                            // In web-login mode, opens the stored "LoginWebViewUrl", or the home
                            // URL when none is stored, in ViewMain and returns.
                            boolean urlLogin = webLoginMode;
                            Context localContext = getApplicationContext();
                            if (urlLogin) {
                                SharedPreferences prefs = localContext.getSharedPreferences("LoginWebViewUrl", 0);
                                String url = prefs.getString("LoginWebViewUrl", null);
                                if (url != null) {
                                    ActivityNavigator.openUrl(AppState.appContext, url, "ViewMain");
                                    finishActivities(Activity.RESULT_OK);
                                } else {
                                    ActivityNavigator.openUrl(AppState.appContext, AppUtils.getHomeUrl(AppState.appContext), "ViewMain");
                                    finishActivities(Activity.RESULT_OK);
                                }
                                return;
                            }

                            Intent intent2 = null;

                            SharedPreferences prefs = localContext.getSharedPreferences("tutorial_viewing", 0);
                            boolean tutorial_viewing = prefs.getBoolean("tutorial_viewing", false);
                            // Both branches open ViewPinCheckLoadData. A stored tutorial_viewing
                            // flag marks a tutorial preference as done and asks for the partner
                            // list. Otherwise it asks for the home URL in the login web view.
                            if (tutorial_viewing) {
                                SharedPreferences.Editor tutorial_editor = getApplicationContext().getSharedPreferences("tutorial_1_20160406", 0).edit();
                                tutorial_editor.putBoolean("tutorial_1_20160406", true);
                                tutorial_editor.commit();

                                intent2 = new Intent(AppState.currentActivity, ViewPinCheckLoadData.class);
                                intent2.putExtra("PartnerList", true);
                            } else {
                                intent2 = new Intent(AppState.currentActivity, ViewPinCheckLoadData.class);
                                intent2.putExtra("sp_click", true);
                                intent2.putExtra("login_web_view2", true);
                                intent2.putExtra("url", AppUtils.getHomeUrl(AppState.appContext));
                            }

                            startActivity(intent2);
                            finishActivities(Activity.RESULT_OK);
                            break;
                        }
                        // Any other code in this group shows the generic error alert 10001 with an
                        // OK button.
                        default:
                            DialogManager.dismissMessageDialog();
                            txt = getString(R.string.popup_title_alert);
                            urlTxt = getString(R.string.unknown_error);
                            showAlert(10001, txt, urlTxt, getString(R.string.ok));
                            break;
                    }
                    break;
                case 101:
                    switch (msg.arg1) {
                        // Shows the text sent in msg.obj, with an exit button.
                        case 5103: {
                            String anchor_msg = msg.obj.toString();
                            showAlert(10001, getString(R.string.popup_title_alert), anchor_msg, getString(R.string.dialog_btn_exit));
                            break;
                        }
                        case 5100: {
                            // msg.obj becomes the stored installed-app list. The version name is
                            // then refreshed before PacketSender.sendVersion reports it.
                            String installed_applist = msg.obj.toString();
                            if (installed_applist != null) {
                                AppState.installedAppList = installed_applist;
                            }

                            try {
                                AppState.versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                            } catch (PackageManager.NameNotFoundException e1) {
                                e1.printStackTrace();
                                AppState.versionName = AppState.appVersion;
                            }

                            PacketSender.sendVersion(AppState.versionName);
                            break;
                        }
                        case 5101: {
                            try {
                                // Shows the new-version dialog 10007. Exceptions from showDialog
                                // are ignored.
                                showDialog(10007);
                            } catch (Exception e1) {
                            }
                            break;
                        }
                        // Other codes show alert 10001 with an exit button, not OK.
                        default:
                            txt = getString(R.string.popup_title_alert);
                            urlTxt = getString(R.string.unknown_error);
                            showAlert(10001, txt, urlTxt, getString(R.string.dialog_btn_exit));
                            break;
                    }
                    break;
                case 150: {
                    switch (msg.arg1) {
                        case 8102:
                        case 8103:
                            // Passes the text in msg.obj and arg2 on to SendSiteRequest.
                            final int arg2 = msg.arg2;
                            SendSiteRequest(
                                    msg.obj.toString(),
                                    arg2);
                            break;
                        default:
                            break;
                    }
                    break;
                }

                case 157: {
                    // Runs for every message in this group, before arg1 is checked.
                    DialogManager.dismissMessageDialog();
                    switch (msg.arg1) {
                        case 8700:
                        case 8701: {
                            int arg2 = msg.arg2;
                            NameValuePair pair = (NameValuePair) msg.obj;
                            // Saves one site entry from the NameValuePair, passing arg2 along.
                            // Then it counts the replies. Until counter reaches tempeteCount the
                            // handler returns. The reply that reaches it reloads the sorted
                            // accounts, rebinds launcher, sends the login and starts the sync
                            // timer. Example: with tempeteCount 3, only the third reply triggers
                            // the login.
                            SaveSiteEntry(
                                    pair.value,
                                    arg2,
                                    pair.name
                            );

                            counter++;
                            if (counter >= tempeteCount) {
                                DialogManager.dismissMessageDialog();

                                AppState.accountList = AppState.loginInfoDb.reloadSorted();
                                launcher = new CertTranHandler(messageHandler);
                                PacketSender.sendLogin(
                                        AppState.appInfoList.get(0).getNation(),
                                        AppState.appInfoList.get(0).getPhoneNum(),
                                        AppState.appInfoList.get(0).getEmail());

                                startSyncTimer(AppState.currentActivity);
                            } else {
                                return;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case 162: {
                    switch (msg.arg1) {
                        case 9200: {
                            int arg2 = msg.arg2;
                            String obj = msg.obj.toString();
                            // The keyword download runs in LoadTask when arg2 is non-zero.
                            // proceedToNextScreen runs right away, without waiting for that task
                            // to finish.
                            if (arg2 != 0 && obj != null) {
                                new LoadTask().execute(obj);
                            }
                            proceedToNextScreen(null);
                            break;
                        }
                        case 9201: {
                            proceedToNextScreen(null);
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case 202: {
                    switch (msg.arg1) {
                        case 4904: {
                            SharedPreferences prefs = getApplicationContext().getSharedPreferences("data_download", 0);
                            // A missing "data_download" preference reads as true. In that case the
                            // handler sends the country's last update date and returns, leaving
                            // the next step to the 162 reply. When the preference is false it
                            // proceeds at once.
                            if (prefs.getBoolean("data_download", true)) {
                                countryCode = AppUtils.getCountryUpper(AppState.appContext);
                                // The date is kept per country. Example: for "KR" the preference
                                // name and key are both "last_update_date_location_KR".
                                String key = "last_update_date_location_" + countryCode;
                                String lastUpdate = getApplicationContext().getSharedPreferences(key, 0).getString(key, null);
                                // On first use there is no stored date. A fixed initial timestamp
                                // is sent and stored, so later requests start from it until
                                // LoadTask records a newer one.
                                if (lastUpdate == null) {
                                    PacketSender.sendLastUpdate("2015-09-23 16:11:01", countryCode);
                                    SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(key, 0).edit();
                                    editor.putString(key, "2015-09-23 16:11:01");
                                    editor.commit();
                                    return;
                                }
                                PacketSender.sendLastUpdate(lastUpdate, countryCode);
                                return;
                            }
                            proceedToNextScreen(null);
                            break;
                        }
                        case 4905:
                            // Shows dialog 21006 through showDialog.
                            showDialog(21006);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 139: {
                    switch (msg.arg1) {
                        // Code 7100 needs no action here.
                        case 7100:
                            break;
                        case 7101: {
                            // 사용자 아님
                            DialogManager.dismissMessageDialog();
                            txt = getString(R.string.popup_title_alert);
                            urlTxt = getString(R.string.no_member);

                            showAlert(10001, txt, urlTxt, getString(R.string.ok));
                            break;
                        }
                        case 7102:
                        case 7103: {
                            DialogManager.dismissMessageDialog();
                            txt = getString(R.string.popup_title_alert);
                            urlTxt = getString(R.string.unknown_error);

                            showAlert(10001, txt, urlTxt, getString(R.string.ok));
                            break;
                        }
                        default:
                            // Other codes in this group only close the message dialog.
                            DialogManager.dismissMessageDialog();
                            break;
                    }
                    break;
                }
                default:
                    return;
            }

        }
    };

    /**
     * When no email is registered, slides the spinner up and then reveals the join layout.
     * Otherwise it reloads the account row into AppState and sends the login, or opens PinReg when
     * the reloaded row has no email. The null check comes first, so get(0) is not reached on a
     * null list.
     */
    public void proceedToNextScreen(String nextAction) {
        if (AppState.appInfoList == null ||
                AppState.appInfoList.get(0).getEmail().equals("empty")
                || AppState.appInfoList.get(0).getEmail().equals(""))
        {
            loadingView.setVisibility(View.VISIBLE);
            // Converts 120dp to pixels. Example: at density 2.0 the offset is 240 px, so the image
            // moves from y 0 to -240.
            int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources()
                    .getDisplayMetrics());
            loadingAnimation = new TranslateAnimation(0, 0, 0, -offset);
            loadingAnimation.setDuration(600);
            // fillAfter keeps the image at its raised position after the 600 ms slide, not
            // snapping it back.
            loadingAnimation.setFillAfter(true);
            loadingAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    joinLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            loadingView.startAnimation(loadingAnimation);
        } else {
            // Reloads from the database, not the cached list, so the email test below sees the
            // current row.
            AppState.appInfoList = AppState.appInfoDb.getAll();
            AppState.phoneNum = AppState.appInfoList.get(0).getPhoneNum().toString();
            AppState.guid = AppState.appInfoList.get(0).getGuid();
            AppState.vender = AppState.appInfoList.get(0).getVender();

            if (AppState.appInfoList != null && !AppState.appInfoList.get(0).getEmail().equals("empty")
                    && !AppState.appInfoList.get(0).getEmail().equals("")) {
                DialogManager.dismissMessageDialog();

                // Opens the primary server connection first when it is down, so the login packet
                // has a connection to go out on.
                if (ServerConnection.isConnected() == false) {
                    ServerConnection.connectPrimary();
                }

                PacketSender.sendLogin(AppState.appInfoList.get(0).getNation(),
                        AppState.appInfoList.get(0).getPhoneNum(),
                        AppState.appInfoList.get(0).getEmail());
            } else {
                DialogManager.dismissMessageDialog();
                startActivity(new Intent(AppState.appContext, PinReg.class));
                finishActivities(Activity.RESULT_OK);
            }
        }
    }

    /**
     * Builds the legacy managed dialogs by id. Dialogs 1007 and 1008 are created new each time.
     * The others reuse the shared alertDialog when it exists and reset its text and listeners.
     * Their buttons call removeDialog, so the next showDialog rebuilds the dialog. Id 990000
     * returns the shared progress dialog, and unknown ids keep the base class result.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = super.onCreateDialog(id);
        String dialogMessage;
        switch (id) {
            case 1007:
                dialogMessage = "";
                // The message text depends on the SDK level, matching the permission sets chosen
                // in onCreate.
                if (Build.VERSION.SDK_INT > 32) {
                    dialogMessage = getString(R.string.DIALOG_REQUIRED);
                } else {
                    dialogMessage = getString(R.string.DIALOG_REQUIRED_2);
                }
                alertDialog = new AlertPopup(this);
                alertDialog.setTitle(R.string.popup_title_alert);
                alertDialog.setMessage(dialogMessage);
                alertDialog.setOkButton(getString(R.string.DIALOG_REQUIRED_BTN_OK), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(1007);
                        // Requests the whole required set again under code 4, so the answer
                        // returns to the same branch of onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(Intro.this, requiredPermissions, 4);
                    }
                });
                dialog = alertDialog;
                break;
            case 1008:
                // Joins display names of the denied permissions with ", " into the
                // DIALOG_REQUIRED2 format. On API 33+ only CALL_PHONE and GET_ACCOUNTS are named;
                // other denied permissions add nothing. Example: denied [CALL_PHONE,
                // READ_CONTACTS, GET_ACCOUNTS] gives "<permission_1>, <permission_3>".
                if (Build.VERSION.SDK_INT > 32) {
                    String permissionStr = "";
                    dialogMessage = getResources().getString(R.string.DIALOG_REQUIRED2);
                    for (int i = 0; i < deniedPermissions.size(); i++) {
                        if (deniedPermissions.get(i).equalsIgnoreCase(Manifest.permission.CALL_PHONE)) {
                            if (permissionStr.length() == 0) {
                                permissionStr = getString(R.string.permission_1);
                            } else {
                                permissionStr += ", " + getString(R.string.permission_1);
                            }
                            continue;
                        }
                        if (deniedPermissions.get(i).equalsIgnoreCase(Manifest.permission.GET_ACCOUNTS)) {
                            if (permissionStr.length() == 0) {
                                permissionStr = getString(R.string.permission_3);
                            } else {
                                permissionStr += ", " + getString(R.string.permission_3);
                            }
                        }
                    }
                    dialogMessage = String.format(dialogMessage, permissionStr);
                } else {
                    // Below API 33, CALL_PHONE, WRITE_EXTERNAL_STORAGE and GET_ACCOUNTS are named,
                    // in the order they were denied.
                    String permissionStr = "";
                    dialogMessage = getResources().getString(R.string.DIALOG_REQUIRED2);
                    for (int i = 0; i < deniedPermissions.size(); i++) {
                        if (deniedPermissions.get(i).equalsIgnoreCase(Manifest.permission.CALL_PHONE)) {
                            if (permissionStr.length() == 0) {
                                permissionStr = getString(R.string.permission_1);
                            } else {
                                permissionStr += ", " + getString(R.string.permission_1);
                            }
                        } else if (deniedPermissions.get(i).equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (permissionStr.length() == 0) {
                                permissionStr = getString(R.string.permission_2);
                            } else {
                                permissionStr += ", " + getString(R.string.permission_2);
                            }
                        } else if (deniedPermissions.get(i).equalsIgnoreCase(Manifest.permission.GET_ACCOUNTS)) {
                            if (permissionStr.length() == 0) {
                                permissionStr = getString(R.string.permission_3);
                            } else {
                                permissionStr += ", " + getString(R.string.permission_3);
                            }
                        }
                    }
                    dialogMessage = String.format(dialogMessage, permissionStr);
                }

                alertDialog = new AlertPopup(this);
                alertDialog.setTitle(R.string.popup_title_alert);
                alertDialog.setMessage(dialogMessage);
                alertDialog.setLeftButton(getString(R.string.DIALOG_REQUIRED_BTN_FINISH),
                        new View.OnClickListener() {
                            public void onClick(View view) {
                                // The left button gives up and exits the app.
                                removeDialog(1008);
                                AppUtils.exitApp();
                            }
                        });
                alertDialog.setRightButton(
                        getString(R.string.DIALOG_REQUIRED_BTN_MOVE),
                        new View.OnClickListener() {
                            public void onClick(View view) {
                                removeDialog(1008);
                                // Cleared before leaving for the settings screen, because this
                                // request flow is over.
                                AppState.permissionRequesting = false;
                                try {
                                    // Opens this app's details page in Settings. When no activity
                                    // handles that action, it opens the general application list.
                                    Intent intent = new Intent(
                                            "android.settings.APPLICATION_DETAILS_SETTINGS")
                                            .setData(Uri.parse("package:" + AppState.appContext.getPackageName()));
                                    AppState.appContext.startActivity(intent);
                                    finishActivities(Activity.RESULT_CANCELED);
                                } catch (ActivityNotFoundException ex) {
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                    AppState.appContext.startActivity(intent);
                                    finishActivities(Activity.RESULT_CANCELED);
                                }
                            }
                        });
                dialog = alertDialog;
                break;
            case 11006:
                if (alertDialog == null) {
                    alertDialog = new AlertPopup(this);
                }
                alertDialog.setTitleText(getString(R.string.popup_title_alert));
                alertDialog.setMessage(getString(R.string.text_certify_phone_number));
                alertDialog.setOkButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDialog(11006);
                        // Sends the user to phone number entry with the comPinReg flag and
                        // finishes with RESULT_FIRST_USER.
                        Intent i = new Intent(AppState.appContext, phone_number_input.class);
                        i.putExtra("comPinReg", true);
                        Intro.this.startActivity(i);
                        finishActivities(RESULT_FIRST_USER);
                    }
                });
                alertDialog.setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDialog(11006);
                    }
                });
                dialog = alertDialog;
                break;
            case 10007:
                if (alertDialog == null) {
                    alertDialog = new AlertPopup(this);
                }
                alertDialog.setTitleText(getString(R.string.popup_title_alert));
                alertDialog.setMessage(getString(R.string.new_version));
                // Both OK and close open the store page at AppState.marketUrl. They differ only in
                // the result code given to finishActivities.
                alertDialog.setOkButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDialog(10007);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppState.marketUrl));
                        startActivity(intent);
                        finishActivities(RESULT_FIRST_USER);
                    }
                });
                alertDialog.setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDialog(10007);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppState.marketUrl));
                        startActivity(intent);
                        finishActivities(RESULT_OK);
                    }
                });
                dialog = alertDialog;
                break;
            case 11001:
                if (alertDialog == null) {
                    alertDialog = new AlertPopup(this);
                }
                alertDialog.setTitleText(getString(R.string.popup_title_alert));
                // Shows the stored account email when one is registered, otherwise AppState.email,
                // between the two message parts.
                if (!AppState.appInfoList.get(0).getEmail().equals("empty")
                        && !AppState.appInfoList.get(0).getEmail().equals("")) {
                    alertDialog.setMessage(getString(R.string.password_err_email_verify1)
                            + AppState.appInfoList.get(0).getEmail() + getString(R.string.password_err_email_verify2));
                } else {
                    alertDialog.setMessage(getString(R.string.password_err_email_verify1) + AppState.email
                            + getString(R.string.password_err_email_verify2));
                }
                alertDialog.setOkButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDialog(11001);
                    }
                });
                alertDialog.setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDialog(11001);
                    }
                });
                dialog = alertDialog;
                break;
            case 11004:
                if (alertDialog == null) {
                    alertDialog = new AlertPopup(this);
                }
                alertDialog.setTitleText(getString(R.string.password_err));
                alertDialog.setMessage(getString(R.string.session_end));
                alertDialog.setOkButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDialog(11004);
                        AppState.sessionToken = null;
                        // Clearing sessionToken and restarting Intro makes the whole startup
                        // sequence run again from the beginning.
                        startActivity(new Intent(AppState.appContext, Intro.class));
                        finishActivities(RESULT_OK);
                    }
                });
                alertDialog.setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppState.sessionToken = null;
                        removeDialog(11004);
                    }
                });
                dialog = alertDialog;
                break;
            case 11003:
                if (alertDialog == null) {
                    alertDialog = new AlertPopup(this);
                }
                alertDialog.setTitleText(getString(R.string.popup_title_alert));
                // Same email choice as dialog 11001, with the defence message parts.
                if (!AppState.appInfoList.get(0).getEmail().equals("empty")
                        && !AppState.appInfoList.get(0).getEmail().equals("")) {
                    alertDialog.setMessage(getString(R.string.password_err_email_defence1)
                            + AppState.appInfoList.get(0).getEmail() + getString(R.string.password_err_email_defence2));
                } else {
                    alertDialog.setMessage(getString(R.string.password_err_email_defence1) + AppState.email
                            + getString(R.string.password_err_email_defence2));
                }
                alertDialog.setOkButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDialog(11003);
                    }
                });
                dialog = alertDialog;
                break;
            case 11005:
                if (alertDialog == null) {
                    alertDialog = new AlertPopup(this);
                }
                alertDialog.setTitleText(getString(R.string.popup_title_alert));
                alertDialog.setMessage(getString(R.string.app_pause));
                alertDialog.setOkButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDialog(11005);
                    }
                });
                alertDialog.setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDialog(11005);
                    }
                });
                dialog = alertDialog;
                break;
            case 11002:
                if (alertDialog == null) {
                    alertDialog = new AlertPopup(this);
                }
                alertDialog.setTitleText(getString(R.string.popup_title_alert));
                alertDialog.setMessage(getString(R.string.unknown_error));
                // The left button just closes. The right button closes and finishes the activities
                // with RESULT_CANCELED.
                alertDialog.setLeftButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDialog(11002);
                    }
                });
                alertDialog.setRightButton(getString(R.string.dialog_btn_exit), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDialog(11002);
                        finishActivities(RESULT_CANCELED);
                    }
                });

                dialog = alertDialog;
                break;
            case 990000:
                // Returns the shared progress dialog directly instead of the base dialog.
                return DialogManager.progressDialog;
        }
        return dialog;
    }

    /**
     * Stores the keyword updates of a 162/9200 reply, one per line as "index<TAB>keyword" (a line
     * without a keyword deletes that index), and keeps the reply's time as the country's last
     * update date.
     */
    class LoadTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            // Each line splits on the first tab only. Example: "12\tcoffee" inserts keyword
            // "coffee" at index "12", and an insert result of -1 turns it into an update. "7" has
            // no tab, so the keyword is "" and index 7 is deleted. "3\ta\tb" keeps "a\tb" as the
            // keyword.
            for (String line : params[0].split("\n")) {
                String[] parts = line.split("\t", 2);
                String index = parts[0].trim();
                String keyword = parts.length > 1 ? parts[1].trim() : "";
                if (keyword.equals("")) {
                    AppState.keywordDb.deleteKeyword(index, keyword, countryCode);
                } else if (AppState.keywordDb.insertKeyword(index, keyword, countryCode, AppUtils.toInitialConsonants(keyword)) == -1) {
                    AppState.keywordDb.updateKeyword(index, keyword, countryCode, AppUtils.toInitialConsonants(keyword));
                }
            }
            // When totalBalance is null or empty the stored date is left as it was, so the next
            // 202/4904 request sends the old date again.
            if (AppState.totalBalance != null && !AppState.totalBalance.equals("")) {
                String key = "last_update_date_location_" + countryCode;
                getApplicationContext().getSharedPreferences(key, 0).edit().putString(key, AppState.totalBalance).commit();
            }
            // Refreshes the shared keyword cache after the writes, on this background thread.
            AppState.keywords = AppState.keywordDb.getAllKeywords();
            return null;
        }
    }

    /** Fills the initial-consonant column of the stored keywords once an upgrade has added it. */
    class RefreshTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<KeywordInfo> keywords = AppState.keywordDb.getAllKeywords();
            // A null result means there is nothing to fill. The flag is still cleared, so the task
            // does not run again on the next launch unless the flag is set again.
            if (keywords != null) {
                AppState.keywordDb.updateChosungs(keywords);
            }
            AppState.chosungColumnAdded = false;
            return null;
        }
    }
}
