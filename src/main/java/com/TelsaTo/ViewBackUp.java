/*
 * Runs a screen that either backs up or restores saved items through Dropbox, Google Drive or the
 * server's email route, with the mode set by the intent extra "type" (1 backs up, any other value
 * restores). Linking a cloud account stores its credentials, verifies them and then shows that
 * service's action button. A backup asks the server for the data with PacketSender, and the reply
 * in message 175 is routed by requestMode to a Dropbox upload or a Drive upload. A restore finds
 * the file named after the first account's email, puts its text in AppState.encryptedItemData and
 * loads it with AppUtils.loadItemsFromStorage. Server replies and every async callback report back
 * through showAlert, after dismissing the waiting dialog that DialogManager.showMessage opened.
 */
package com.TelsaTo;

import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.users.FullAccount;

import com.TelsaTo.database.AppInfoDbHelper;
import com.TelsaTo.database.SecuHalfDataHelper;
import com.TelsaTo.model.AccountInfo;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.cloud.AccountFetchTask;
import com.TelsaTo.cloud.ClientProvider;
import com.TelsaTo.cloud.FileDownloadTask;
import com.TelsaTo.cloud.FileUploadTask;
import com.TelsaTo.cloud.ItemFetchTask;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.TelsaTo.utility.CertifyDialog;
import com.TelsaTo.utility.DriveAppDataHelper;
import com.TelsaTo.utility.NoticeDialog;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves as the click listener for every button on the screen and as the Google API connection
 * callback. It keeps its flow state in plain fields, so each step reads what an earlier step left
 * behind.
 */
public class ViewBackUp extends BaseActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Stays null until handleSignInIntent succeeds. While it is null, uploadContent does nothing
     * and syncDriveFiles reports a failure.
     */
    private DriveAppDataHelper driveHelper;
    /**
     * Built outside this class, if at all. onPause disconnects it when it is set. The Google
     * restore click clears it when it is connected and treats a null or unconnected client as a
     * reason to check the saved email.
     */
    public GoogleApiClient googleApiClient;

    /**
     * Receives server replies as Messages. what selects the reply kind, arg1 carries its result
     * code and obj or arg2 carry extra data. The branches below only show dialogs or start the
     * next step of a flow.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message pMessage) {
            super.handleMessage(pMessage);

            // 각 기능별 핸들러 처리.
            if (CertTranHandler.handleMessage(pMessage))
                return;

            switch (pMessage.what) {
                case 140:
                    DialogManager.dismissMessageDialog();
                    // Only arg1 7100 shows the alert. Any other result code just closes the
                    // waiting dialog.
                    if (pMessage.arg1 != 7100)
                        break;
                    showAlert(10018,
                            getString(R.string.popup_title_alert),
                            getString(R.string.itbackup),
                            getString(R.string.ok));
                    break;

                case 144:
                    DialogManager.dismissMessageDialog();
                    switch (pMessage.arg1) {
                        // Opens the code-entry dialog with the first account's email filled in and
                        // locked. clearInput and the empty hint reset any text left from an
                        // earlier use, because the dialog object is reused once created.
                        case 7400:
                            if (certifyDialog == null)
                                certifyDialog = new CertifyDialog(AppState.appContext);
                            certifyDialog.setTitle(getString(R.string.backup_text3));
                            certifyDialog.setCancelable(false);
                            certifyDialog.setEditable(false);
                            certifyDialog.setEmail(AppState.appInfoList.get(0).getEmail());
                            certifyDialog.clearInput();
                            certifyDialog.setHint("");
                            certifyDialog.setMessage(getString(R.string.text_email_change_certify_des));
                            certifyDialog.setConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // An empty input never reaches the server and only raises a
                                    // prompt. A non-empty input shows the waiting dialog before
                                    // the code is sent, and a later message dismisses that dialog.
                                    if (certifyDialog.getInput().equals("")) {
                                        showConfirmDialog(10018,
                                                getString(R.string.popup_title_alert),
                                                getString(R.string.empty_certify_num),
                                                getString(R.string.ok),
                                                getString(R.string.dialog_btn_exit));
                                    } else {
                                        DialogManager.showMessage(AppState.appContext, getString(R.string.waiting), false);
                                        PacketSender.sendCertifyCode(certifyDialog.getInput());
                                    }
                                }

                            });
                            // Cancel only closes the dialog and sends nothing.
                            certifyDialog.setCancelListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    certifyDialog.dismiss();
                                }
                            });
                            certifyDialog.show();
                            break;

                        // Result codes 7401 and 7403 share the same failure text.
                        case 7401:
                        case 7403:
                            showAlert(10018,
                                    getString(R.string.popup_title_alert),
                                    getString(R.string.certify_email_fail),
                                    getString(R.string.ok));
                            break;

                        case 7402:
                            showAlert(10018,
                                    getString(R.string.popup_title_alert),
                                    getString(R.string.exit_email_certify),
                                    getString(R.string.ok));
                            break;
                    }
                    break;

                case 159:
                    DialogManager.dismissMessageDialog();
                    switch (pMessage.arg1) {
                        case 8900:
                            // Result 8900 closes the code dialog and sets emailStatus to "Y".
                            // After that, the email backup button calls requestEmailBackup instead
                            // of sendCode("07").
                            certifyDialog.dismiss();
                            AppState.emailStatus = "Y";

                            showAlert(10018,
                                    getString(R.string.popup_title_alert),
                                    getString(R.string.text_email_certify_suc),
                                    getString(R.string.ok));
                            break;

                        case 8902:
                            // For 8902, arg2 is passed as the format argument of the
                            // email_certify_diff string.
                            int level = pMessage.arg2;
                            showAlert(10018,
                                    getString(R.string.popup_title_alert),
                                    getResources().getString(R.string.email_certify_diff, level),
                                    getString(R.string.ok));
                            break;

                        case 8904:
                            showAlert(10018,
                                    getString(R.string.popup_title_alert),
                                    getString(R.string.no_member),
                                    getString(R.string.ok));
                            break;

                        // Any other result code from this reply falls back to the generic
                        // certification failure text.
                        default:
                            showAlert(10018,
                                    getString(R.string.popup_title_alert),
                                    getString(R.string.text_fail_email_certify),
                                    getString(R.string.ok));
                            break;
                    }
                    break;

                case 175:
                    // Any arg1 other than 17100 ends the transfer here. The failure text follows
                    // backupType, so for example a restore (type 2) shows restore_fail.
                    if (pMessage.arg1 != 17100) {
                        DialogManager.dismissMessageDialog();

                        if (backupType == 1) {
                            showAlert(10018,
                                    getString(R.string.popup_title_alert),
                                    getString(R.string.backup_fail),
                                    getString(R.string.ok));
                        } else {
                            showAlert(10018,
                                    getString(R.string.popup_title_alert),
                                    getString(R.string.restore_fail),
                                    getString(R.string.ok));
                        }
                        break;
                    }

                    // A non-empty payload is routed by requestMode, which startTransfer set before
                    // the request. Mode 1 writes the text to a local file and uploads it to
                    // Dropbox, and mode 2 passes it to uploadContent.
                    if (pMessage.obj != null && pMessage.obj.toString() != null && !pMessage.obj.equals("")) {
                        if (requestMode == 1) {
                            File file = writeLocalFile(pMessage.obj.toString());
                            if (file != null) {
                                DialogManager.showMessage(AppState.appContext, getString(R.string.waiting), false);
                                // The upload runs as a background task on the client that
                                // ClientProvider holds, and the string given to execute is its
                                // only argument. Both callbacks close the waiting dialog that was
                                // opened just above.
                                new FileUploadTask(AppState.appContext, file, ClientProvider.getClient(), new FileUploadTask.FileUploadListener() {
                                    @Override
                                    public void onError(Exception e) {
                                        DialogManager.dismissMessageDialog();
                                        showAlert(10018,
                                                getString(R.string.popup_title_alert),
                                                getString(R.string.restore_fail),
                                                getString(R.string.ok));
                                    }

                                    @Override
                                    public void onSuccess(FileMetadata metadata) {
                                        DialogManager.dismissMessageDialog();
                                        if (backupType == 1) {
                                            showAlert(10018,
                                                    getString(R.string.popup_title_alert),
                                                    getString(R.string.backup_COMPLETE),
                                                    getString(R.string.ok));
                                        } else {
                                            showAlert(10018,
                                                    getString(R.string.popup_title_alert),
                                                    getString(R.string.restore_COMPLETE),
                                                    getString(R.string.ok));
                                        }
                                    }
                                }).execute("TelsaTo");
                                // The break happens only when the local file exists. A null file
                                // falls through to the shared failure alert below.
                                break;
                            }
                        } else {
                            if (requestMode == 2) {
                                DialogManager.showMessage(AppState.appContext, getString(R.string.waiting), false);
                                uploadContent(pMessage.obj.toString());
                            }
                            // Mode 2 hands the dialog off to uploadContent. Any other mode breaks
                            // without closing the waiting dialog or showing an alert.
                            break;
                        }
                    }

                    // Reached when the payload is null or empty, or when the local file for a
                    // Dropbox upload could not be made.
                    DialogManager.dismissMessageDialog();
                    showAlert(10018,
                            getString(R.string.popup_title_alert),
                            getString(R.string.restore_fail),
                            getString(R.string.ok));
                    break;

                case 176:
                    if (pMessage.arg1 != 10400)
                        break;
                    // Shows the notice page saved in AppState.noticeLoadUrl, using
                    // AppState.noticeId as its url key.
                    final NoticeDialog notice = new NoticeDialog(AppState.appContext, android.R.style.Theme_Translucent_NoTitleBar);
                    notice.loadUrl(AppState.noticeLoadUrl);
                    notice.setUrl(AppState.noticeId);
                    notice.setLeftClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The left button records the notice's url as seen in noticePrefs. The
                            // check for message 177 reads that flag, so a notice marked here is
                            // not reported again.
                            SharedPreferences.Editor edit = AppState.noticePrefs.edit();
                            edit.putBoolean(notice.url, true);
                            edit.commit();
                            notice.dismiss();
                        }
                    });
                    notice.setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            notice.dismiss();
                        }
                    });
                    notice.show();
                    // Clears both notice fields after showing the dialog. A later 177 message then
                    // stops at its noticeId check until new values are set.
                    AppState.noticeId = null;
                    AppState.noticeLoadUrl = null;
                    break;

                case 177:
                    if (pMessage.arg1 != 10500)
                        break;
                    // The read report needs a non-empty noticeId and no seen flag stored under
                    // that id.
                    if (AppState.noticeId == null || AppState.noticeId.equals(""))
                        break;
                    if (AppState.noticePrefs == null) {
                        // Opens the preferences on first use, because the flag check below needs
                        // them.
                        AppState.noticePrefs = getSharedPreferences("notice_shared_info", MODE_PRIVATE);
                    }
                    if (AppState.noticePrefs.getBoolean(AppState.noticeId, false))
                        break;
                    PacketSender.sendNoticeRead(AppState.noticeId);
                    break;
            }
        }
    };

    /**
     * Rebuilt on every call to startGoogleSignIn. It requests the email plus the Drive appdata and
     * file scopes.
     */
    GoogleSignInOptions gso;

    /**
     * Set in handleSignInIntent and used only to build driveHelper.
     */
    Drive driveService;
    TextView googleAccountText;
    TextView dropboxAccountText;
    Button dropboxRestoreButton;
    Button googleRestoreButton;
    GoogleSignInAccount googleAccount;
    // 1: Dropbox, 2: Google Drive
    int requestMode = -1;
    /**
     * Holds the text that uploadContent is writing. On the replace path it must outlive the delete
     * call, and it is reset to "" after a successful create.
     */
    String pendingContent = null;
    /**
     * Comes from the "cloud_google_account" preference and is refreshed after each successful
     * sign-in. It decides whether the Google row shows as linked.
     */
    String googleEmail = null;
    /**
     * Set by the Google restore click so that a sign-in completing in handleSignInIntent or
     * onConnected goes on to syncDriveFiles. Success paths and onConnectionFailed clear it.
     */
    boolean pendingRestore = false;
    /**
     * The Drive file whose name equals the first account's email, found by syncDriveFiles. While
     * it is null, readDriveFile treats Drive as having no backup and uploadContent creates a file
     * instead of replacing one.
     */
    com.google.api.services.drive.model.File driveFile = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_backup);
        AppUtils.setStatusBarColor(this, AppState.statusBarColor);

        // Builds a CertTranHandler around messageHandler. onResume does the same again.
        new CertTranHandler(messageHandler);
        Intent intent = this.getIntent();

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.tv_login_manager).setOnClickListener(this);
        findViewById(R.id.rl_google).setOnClickListener(this);
        findViewById(R.id.rl_dropbox).setOnClickListener(this);
        googleAccountText = (TextView) findViewById(R.id.tv_google_account);
        dropboxAccountText = (TextView) findViewById(R.id.tv_dropbox_account);
        // The code below and most flows read entry 0 of appInfoList, so the list must hold at
        // least one entry.
        if (AppState.appInfoList == null)
            AppState.appInfoList = AppState.appInfoDb.getAll();

        dropboxRestoreButton = (Button) findViewById(R.id.bt_dropbox_restore);
        dropboxRestoreButton.setOnClickListener(this);
        // Both cloud action buttons stay hidden until an account is known, and updateDropboxUi or
        // updateGoogleUi reveal them.
        dropboxRestoreButton.setVisibility(View.GONE);
        googleRestoreButton = (Button) findViewById(R.id.bt_google_restore);
        googleRestoreButton.setOnClickListener(this);
        googleRestoreButton.setVisibility(View.GONE);

        // A missing extra means backup (1). The branches below set texts and images for backup or
        // restore, and only restore relabels the email button.
        backupType = intent.getIntExtra("type", 1);
        if (backupType == 1) {
            ((TextView) findViewById(R.id.tv_login_manager)).setText(getString(R.string.menu_sub_backup_btn));
            ((ImageView) findViewById(R.id.backuprestore_img)).setImageResource(R.drawable.backup_01_img);
            ((TextView) findViewById(R.id.backuprestore_title)).setText(R.string.backup_title);
            ((TextView) findViewById(R.id.backuprestore_contents)).setText(R.string.backup_contents);
            googleRestoreButton.setText(R.string.menu_sub_backup_btn);
            googleRestoreButton.setBackgroundResource(R.drawable.sub_backup_btn);
            dropboxRestoreButton.setText(R.string.menu_sub_backup_btn);
            dropboxRestoreButton.setBackgroundResource(R.drawable.sub_backup_btn);
        } else {
            ((TextView) findViewById(R.id.tv_login_manager)).setText(getString(R.string.menu_sub_restore_btn));
            ((ImageView) findViewById(R.id.backuprestore_img)).setImageResource(R.drawable.backup_02_img);
            ((TextView) findViewById(R.id.backuprestore_title)).setText(R.string.restore_title);
            ((TextView) findViewById(R.id.backuprestore_contents)).setText(R.string.restore_contents);
            googleRestoreButton.setText(R.string.menu_sub_restore_btn);
            googleRestoreButton.setBackgroundResource(R.drawable.sub_restore_btn);
            dropboxRestoreButton.setText(R.string.menu_sub_restore_btn);
            dropboxRestoreButton.setBackgroundResource(R.drawable.sub_restore_btn);
            ((Button) findViewById(R.id.bt_email_restore)).setText(R.string.menu_sub_restore_btn);
            ((Button) findViewById(R.id.bt_email_restore)).setBackgroundResource(R.drawable.sub_restore_btn);
        }
        findViewById(R.id.bt_email_restore).setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_email_account)).setText(AppState.appInfoList.get(0).getEmail());

        // Null when no account was ever saved. After a sign-out it holds "", which updateGoogleUi
        // also treats as not linked.
        googleEmail = getApplicationContext().getSharedPreferences("cloud_google_account", MODE_PRIVATE).getString("cloud_google_account", null);

        if (googleEmail != null) {
            updateGoogleUi(googleEmail);
        }

        SharedPreferences prefs = getSharedPreferences("dropbox", MODE_PRIVATE);
        String accessToken = prefs.getString("access-token", null);
        String dropboxId = getApplicationContext().getSharedPreferences("sp-dropbox-username", MODE_PRIVATE).getString("sp-dropbox-username", "");

        // The Dropbox row shows as linked at once only when both a token and a saved username
        // exist. onResume then checks the token again against the service.
        if (accessToken != null && !accessToken.equals("") && dropboxId != null && !dropboxId.equals("")) {
            updateDropboxUi(dropboxId);
        }

        // Reports this screen's code to the server.
        PacketSender.sendScreenCode("00100");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume, as in onCreate.
        new CertTranHandler(messageHandler);
        SharedPreferences prefs = getSharedPreferences("dropbox", MODE_PRIVATE);
        String accessToken = prefs.getString("access-token", null);
        // With no stored token, the token from an OAuth flow started by the Dropbox row click is
        // checked. If neither exists, the Dropbox preferences are wiped and no client is set up.
        if (accessToken == null) {
            accessToken = com.dropbox.core.android.Auth.getOAuth2Token();
            if (accessToken == null) {
                // Still didn't get a token, so return
                prefs.edit().clear().commit();
                return;
            }
            // Stores a fresh token and opens a waiting dialog, which fetchDropboxUsername closes
            // on both success and error.
            prefs.edit().putString("access-token", accessToken).apply();
            DialogManager.showMessage(AppState.appContext, getString(R.string.waiting), false);
        }
        // Every resume with a token rebuilds the Dropbox client and fetches the account again.
        initDropbox(accessToken);
    }

    private void initDropbox(String accessToken) {
        // The client must be set up before the fetch, because fetchDropboxUsername reads it from
        // ClientProvider.
        ClientProvider.init(accessToken);
        fetchDropboxUsername();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from startResolutionForResult in onConnectionFailed. Only a
        // RESULT_OK reply continues to handleSignInIntent.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            handleSignInIntent(data);
        }
        // Request code 3 comes from startGoogleSignIn. The email is saved to preferences and to
        // googleEmail before handleSignInIntent runs, because its success path shows googleEmail.
        // A failed result closes the waiting dialog and shows unknown_error.
        if (requestCode == 3) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            if (result.isSuccess()) {
                // Get account information
                googleAccount = result.getSignInAccount();
                getApplicationContext().getSharedPreferences("cloud_google_account", MODE_PRIVATE).edit().putString("cloud_google_account", googleAccount.getEmail()).commit();
                googleEmail = googleAccount.getEmail();

                handleSignInIntent(data);
            } else {
                DialogManager.dismissMessageDialog();
                showAlert(10018,
                        getString(R.string.popup_title_alert),
                        getString(R.string.unknown_error),
                        getString(R.string.ok));
            }
        }
    }

    public void startGoogleSignIn() {
        // The waiting dialog opened here is closed by handleSignInIntent or by the failure branch
        // in onActivityResult.
        DialogManager.showMessage(AppState.appContext, getString(R.string.waiting), false);
        // 1. Request sign-in.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"), new Scope("https://www.googleapis.com/auth/drive.file"))
                .build();

        // This client is a local variable used only to build the sign-in intent, and the
        // googleApiClient field is left as it was.
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        GoogleSignIn.getClient(this, gso);

        // 2. Get result later
        startActivityForResult(signInIntent, 3);
    }

    public void handleSignInIntent(Intent data) {
        // Reads the account from the sign-in result and builds a Drive service whose credential
        // carries only the appdata scope. The service is pointed at AppState.cloudUrl as its root
        // URL.
        GoogleSignIn.getSignedInAccountFromIntent(data)
                .addOnSuccessListener(googleAccount -> {
                    GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                            this, Collections.singleton("https://www.googleapis.com/auth/drive.appdata")
                    );

                    credential.setSelectedAccount(googleAccount.getAccount());

                    driveService = new Drive.Builder(
                            AndroidHttp.newCompatibleTransport(),
                            new GsonFactory(),
                            credential)
                            .setApplicationName("Telsato")
                            .setRootUrl(AppState.cloudUrl)
                            .build();

                    driveHelper = new DriveAppDataHelper(driveService);
                    DialogManager.dismissMessageDialog();
                    // If a restore click started this sign-in, syncing begins now. The flag is
                    // then cleared, whether or not a sync ran.
                    if (pendingRestore) {
                        syncDriveFiles();
                    }
                    pendingRestore = false;
                    updateGoogleUi(googleEmail);
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // A failure closes the waiting dialog and shows the generic error.
                        // pendingRestore stays set here.
                        e.printStackTrace();
                        DialogManager.dismissMessageDialog();
                        showAlert(10018,
                                getString(R.string.popup_title_alert),
                                getString(R.string.unknown_error),
                                getString(R.string.ok));
                    }
                });
    }


    public void startTransfer(int mode) {
        // requestMode is stored before anything else, because message 175 reads it to choose the
        // upload target. It stays set even when the empty-data check returns early.
        requestMode = mode;

        if (AppState.secuHalfDataHelper == null)
            AppState.secuHalfDataHelper = new SecuHalfDataHelper(AppState.appContext);
        // The return value is taken as the number of cached entries. It is checked together with
        // the stored accounts below.
        int cacheSize = AppState.secuHalfDataHelper.reloadCache(null);


        ArrayList<AccountInfo> accounts = AppState.loginInfoDb.loadWithPassword();
        // The request goes out only if stored accounts or cached entries exist. With neither, a
        // not_regist_info alert appears and the server is not contacted.
        if ((accounts == null || accounts.size() == 0) && cacheSize == 0) {
            DialogManager.dismissMessageDialog();
            showAlert(10018,
                    getString(R.string.popup_title_alert),
                    getString(R.string.not_regist_info),
                    getString(R.string.ok));
            return;
        }

        PacketSender.requestBackupData();
    }


    /**
     * Lists the Dropbox folder and looks for a file named after the first account's email. For a
     * backup (type 1) the listing always ends in startTransfer(1). For a restore, a match is
     * downloaded and loaded, and no match shows restore_nodata.
     */
    public void restoreFromDropbox() {
        if (backupType == 1) {
            showAlert(10018,
                    getString(R.string.popup_title_alert),
                    getString(R.string.backup_WAIT),
                    getString(R.string.ok));
        } else {
            showAlert(10018,
                    getString(R.string.popup_title_alert),
                    getString(R.string.restore_WAIT),
                    getString(R.string.ok));
        }
        // The empty string is the only argument given to the listing task.
        new ItemFetchTask(ClientProvider.getClient(), new ItemFetchTask.ItemFetchListener() {
            @Override
            public void onError(Exception e) {
                DialogManager.dismissMessageDialog();
                showAlert(10018,
                        getString(R.string.popup_title_alert),
                        getString(R.string.restore_fail),
                        getString(R.string.ok));
            }

            @Override
            public void onSuccess(ListFolderResult result) {
                List<Metadata> itemlist = result.getEntries();
                FileMetadata matchedData = null;
                // The database and list are loaded lazily, because the match below needs entry 0's
                // email.
                if (AppState.appInfoDb == null)
                    AppState.appInfoDb = new AppInfoDbHelper(AppState.appContext);
                if (AppState.appInfoList == null)
                    AppState.appInfoList = AppState.appInfoDb.getAll();
                // The list is scanned from the end, so when several entries match, the last one in
                // the listing wins. Matching compares item.getName() with the first account's email.
                for (int i = itemlist.size() - 1; i >= 0; i--) {
                    if (!(itemlist.get(i) instanceof FileMetadata))
                        continue;
                    FileMetadata item = (FileMetadata) itemlist.get(i);
                    if (item.getName().equals(AppState.appInfoList.get(0).getEmail())) {
                        matchedData = item;
                        break;
                    }
                }

                if (matchedData != null) {
                    // Only restores download. A backup with a match leaves this block and reaches
                    // startTransfer(1) at the end.
                    if (backupType != 1) {
                        new FileDownloadTask(AppState.appContext, ClientProvider.getClient(), new FileDownloadTask.FileDownloadListener() {
                            @Override
                            public void onError(Exception e) {
                                DialogManager.dismissMessageDialog();
                                showAlert(10018,
                                        getString(R.string.popup_title_alert),
                                        getString(R.string.restore_fail),
                                        getString(R.string.ok));
                            }

                            @Override
                            public void onSuccess(File file) {
                                String filestring = readFileText(file);
                                // The temporary download is deleted once its text has been read.
                                file.delete();
                                // For type 2 the downloaded text is staged in AppState.encryptedItemData
                                // before loadItemsFromStorage reads it. For other types the text
                                // is read but not staged, and the load result alone decides
                                // between failure and a new transfer.
                                if (backupType == 2) {
                                    AppState.encryptedItemData = filestring;
                                }
                                if (backupType == 2) {
                                    // A return of -1 from loadItemsFromStorage means failure. On
                                    // success the items are saved and reset before the completion
                                    // alert.
                                    if (AppUtils.loadItemsFromStorage() == -1) {
                                        DialogManager.dismissMessageDialog();
                                        showAlert(10018,
                                                getString(R.string.popup_title_alert),
                                                getString(R.string.restore_fail),
                                                getString(R.string.ok));
                                    } else {
                                        AppUtils.saveAndResetItems();
                                        DialogManager.dismissMessageDialog();
                                        showAlert(10018,
                                                getString(R.string.popup_title_alert),
                                                getString(R.string.restore_COMPLETE),
                                                getString(R.string.ok));
                                    }

                                } else {
                                    // Covers any restore type other than 2. A successful load goes
                                    // on to a Dropbox upload through startTransfer(1), and -1
                                    // shows backup_fail.
                                    if (AppUtils.loadItemsFromStorage() == -1) {
                                        DialogManager.dismissMessageDialog();
                                        showAlert(10018,
                                                getString(R.string.popup_title_alert),
                                                getString(R.string.backup_fail),
                                                getString(R.string.ok));
                                    } else {
                                        startTransfer(1);
                                    }
                                }
                                return;
                            }
                        }).execute(matchedData.getName(), matchedData.getPathLower(), matchedData.getRev());
                        // Returning here keeps the fall-through startTransfer(1) from running
                        // while the download is in progress.
                        return;
                    }
                } else {
                    // A backup with no existing file goes on to startTransfer(1) below and creates
                    // the first backup.
                    if (backupType == 1) {
                    } else {
                        DialogManager.dismissMessageDialog();
                        showAlert(10018,
                                getString(R.string.popup_title_alert),
                                getString(R.string.restore_nodata),
                                getString(R.string.ok));
                        return;
                    }
                }
                startTransfer(1);
            }
        }).execute("");
    }

    /**
     * Reads the whole file into one buffer and decodes it with the platform's default charset. A
     * null file, a missing file or an exception gives "".
     */
    private String readFileText(File file) {
        String restore = "";
        if (file != null && file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                byte[] by = new byte[(int) file.length()];
                fis.read(by);
                restore = new String(by);
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return restore;
    }

    public void uploadContent(String content) {
        // Does nothing when Drive was never set up. In that case no callback runs, so the waiting
        // dialog opened by message 175 stays open.
        if (driveHelper != null) {
            AppState.uploading = true;
            pendingContent = content;
            Task<String> task;
            // With no known backup file a new one is created. Otherwise the known file is deleted
            // first and a new one with the same name is created, so the file id changes on every
            // replace.
            if (driveFile == null) {
                // Create a new file works.
                task = driveHelper.createTextFile(this, AppState.appInfoList.get(0).getEmail(), pendingContent).addOnSuccessListener(
                        new OnSuccessListener<String>() {
                            @Override
                            public void onSuccess(String f) {
                                // Clears the staged text only after the create succeeds, so it is
                                // kept if the create fails.
                                pendingContent = "";
                                DialogManager.dismissMessageDialog();
                                if (backupType == 1) {
                                    showAlert(10018,
                                            getString(R.string.popup_title_alert),
                                            getString(R.string.backup_COMPLETE),
                                            getString(R.string.ok));
                                } else {
                                    showAlert(10018,
                                            getString(R.string.popup_title_alert),
                                            getString(R.string.restore_COMPLETE),
                                            getString(R.string.ok));
                                }
                            }
                        }
                );
                task.addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        DialogManager.dismissMessageDialog();
                        showAlert(10018,
                                getString(R.string.popup_title_alert),
                                getString(R.string.restore_fail),
                                getString(R.string.ok));
                    }
                });
            } else {
                // Update after delete works.
                task = driveHelper.deleteFile(driveFile.getId()).addOnSuccessListener(this,
                        new OnSuccessListener<String>() {
                            @Override
                            public void onSuccess(String f) {
                                driveHelper.createTextFile(ViewBackUp.this, AppState.appInfoList.get(0).getEmail(), pendingContent).addOnSuccessListener(
                                        new OnSuccessListener<String>() {
                                            @Override
                                            public void onSuccess(String f) {
                                                pendingContent = "";
                                                DialogManager.dismissMessageDialog();
                                                if (backupType == 1) {
                                                    showAlert(10018,
                                                            getString(R.string.popup_title_alert),
                                                            getString(R.string.backup_COMPLETE),
                                                            getString(R.string.ok));
                                                } else {
                                                    showAlert(10018,
                                                            getString(R.string.popup_title_alert),
                                                            getString(R.string.restore_COMPLETE),
                                                            getString(R.string.ok));
                                                }
                                            }
                                        }
                                ).addOnFailureListener(ViewBackUp.this, new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        DialogManager.dismissMessageDialog();
                                        showAlert(10018,
                                                getString(R.string.popup_title_alert),
                                                getString(R.string.restore_fail),
                                                getString(R.string.ok));
                                    }
                                });
                            }
                        });
                task.addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        DialogManager.dismissMessageDialog();
                        showAlert(10018,
                                getString(R.string.popup_title_alert),
                                getString(R.string.restore_fail),
                                getString(R.string.ok));
                    }
                });
            }
        }
    }

    public void readDriveFile() {
        // With no known file, a backup goes straight to asking the server for data, and a restore
        // reports restore_nodata. For example, a first Drive backup reaches startTransfer(2), then
        // message 175, then uploadContent's create branch.
        if (driveFile == null) {
            if (backupType == 1) {
                startTransfer(2);
            } else {
                DialogManager.dismissMessageDialog();
                showAlert(10018,
                        getString(R.string.popup_title_alert),
                        getString(R.string.restore_nodata),
                        getString(R.string.ok));
            }
            return;
        }
        try {
            // readFile returns a pair, and only its second element is used as the file text.
            driveHelper.readFile(driveFile.getId())
                    .addOnSuccessListener(this,
                            new OnSuccessListener<Pair<String, String>>() {
                                @Override
                                public void onSuccess(Pair<String, String> result) {
                                    String inputString = result.second;
                                    // Non-empty text is staged in encryptedItemData. Only restore
                                    // type 2 loads it and stops here. A backup, or a restore that
                                    // finds the file empty, falls through to startTransfer(2).
                                    if (inputString != null && !inputString.equals("")) {
                                        AppState.encryptedItemData = inputString;
                                        if (backupType == 2) {
                                            if (AppUtils.loadItemsFromStorage() == -1) {
                                                DialogManager.dismissMessageDialog();
                                                showAlert(10018,
                                                        getString(R.string.popup_title_alert),
                                                        getString(R.string.restore_fail),
                                                        getString(R.string.ok));
                                            } else {
                                                AppUtils.saveAndResetItems();
                                                DialogManager.dismissMessageDialog();
                                                showAlert(10018,
                                                        getString(R.string.popup_title_alert),
                                                        getString(R.string.restore_COMPLETE),
                                                        getString(R.string.ok));
                                            }

                                            return;
                                        }
                                    }
                                    startTransfer(2);
                                }
                            })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            DialogManager.dismissMessageDialog();
                            showAlert(10018,
                                    getString(R.string.popup_title_alert),
                                    getString(R.string.restore_fail),
                                    getString(R.string.ok));
                        }
                    });
        } catch (Exception e) {
            DialogManager.dismissMessageDialog();
            showAlert(10018,
                    getString(R.string.popup_title_alert),
                    getString(R.string.retry),
                    getString(R.string.ok));
        }
    }

    public void syncDriveFiles() {
        // Needs a Drive helper from a finished sign-in. Without one it fails at once.
        if (driveHelper == null) {
            DialogManager.dismissMessageDialog();
            showAlert(10018,
                    getString(R.string.popup_title_alert),
                    getString(R.string.restore_fail),
                    getString(R.string.ok));
            return;
        }
        // A backup gets a waiting dialog, and a restore gets the restore_WAIT alert instead.
        if (backupType == 1) {
            DialogManager.showMessage(AppState.appContext, getString(R.string.waiting), false);
        } else {
            showAlert(10018,
                    getString(R.string.popup_title_alert),
                    getString(R.string.restore_WAIT),
                    getString(R.string.ok));
        }
        driveHelper.listFiles()
                .addOnSuccessListener(this, new OnSuccessListener<FileList>() {
                    @Override
                    public void onSuccess(FileList files) {
                        if (AppState.appInfoDb == null)
                            AppState.appInfoDb = new AppInfoDbHelper(AppState.appContext);
                        if (AppState.appInfoList == null)
                            AppState.appInfoList = AppState.appInfoDb.getAll();
                        // When the listing has no file list, an empty file named after the email
                        // is created first, and readDriveFile runs after the create succeeds. The
                        // loop in the callback looks at the same listing.
                        if (files == null || files.getFiles() == null) {
                            driveHelper.createTextFile(ViewBackUp.this, AppState.appInfoList.get(0).getEmail(), "").addOnSuccessListener(ViewBackUp.this,
                                    new OnSuccessListener<String>() {
                                        @Override
                                        public void onSuccess(String fileId) {
                                            if (files != null && files.getFiles() != null) {
                                                for (com.google.api.services.drive.model.File file : files.getFiles()) {
                                                    if (file.getName().equals(AppState.appInfoList.get(0).getEmail())) {
                                                        driveFile = file;
                                                        break;
                                                    }
                                                }
                                            }
                                            readDriveFile();
                                        }
                                    }
                            ).addOnFailureListener(ViewBackUp.this, new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    DialogManager.dismissMessageDialog();
                                    showAlert(10018,
                                            getString(R.string.popup_title_alert),
                                            getString(R.string.restore_fail),
                                            getString(R.string.ok));
                                }
                            });

                        } else {
                            // The first file whose name equals the email wins. If none matches,
                            // driveFile keeps whatever value it held before.
                            for (com.google.api.services.drive.model.File file : files.getFiles()) {
                                if (file.getName().equals(AppState.appInfoList.get(0).getEmail())) {
                                    driveFile = file;
                                    break;
                                }
                            }
                            readDriveFile();
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        DialogManager.dismissMessageDialog();
                        showAlert(10018,
                                getString(R.string.popup_title_alert),
                                getString(R.string.restore_fail),
                                getString(R.string.ok));
                    }
                });
    }


    protected void fetchDropboxUsername() {
        // Checks the stored Dropbox token by fetching the account, and closes the waiting dialog
        // on both outcomes.
        new AccountFetchTask(ClientProvider.getClient(), new AccountFetchTask.AccountFetchListener() {
            @Override
            public void onError(Exception e) {
                // Error getting account
                DialogManager.dismissMessageDialog();
                // On error the row shows as unlinked, which also blanks the saved username. The
                // Dropbox preferences, token included, are wiped, so the next onResume looks for a
                // new OAuth token.
                updateDropboxUi("");
                SharedPreferences prefs = getSharedPreferences("dropbox", MODE_PRIVATE);
                prefs.edit().clear().commit();
            }

            @Override
            public void onSuccess(FullAccount account) {
                updateDropboxUi(account.getEmail());
                DialogManager.dismissMessageDialog();
                // Saves the email so onCreate can show the account before this fetch runs again.
                SharedPreferences.Editor e = getApplicationContext().getSharedPreferences("sp-dropbox-username", MODE_PRIVATE).edit();
                e.putString("sp-dropbox-username", account.getEmail());
                e.commit();
            }
        }).execute();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
            // Both the back button and the top label close the screen the same way.
            case R.id.tv_login_manager:
                finishActivities(-1);
                break;
            case R.id.rl_dropbox:
                // Each slow action first calls tryAcquireSlow and returns at once when it gives
                // false.
                if (!AppUtils.tryAcquireSlow()) return;
                // Starts Dropbox's OAuth flow. onResume picks up the resulting token with
                // getOAuth2Token.
                com.dropbox.core.android.Auth.startOAuth2Authentication(this, "YOUR_DROPBOX_APP_KEY");
                break;
            case R.id.rl_google:
                startGoogleSignIn();
                break;
            case R.id.bt_dropbox_restore:
                if (!AppUtils.tryAcquireSlow()) return;
                restoreFromDropbox();
                break;
            case R.id.bt_google_restore:
                if (!AppUtils.tryAcquireSlow()) return;
                // With no connected client and no saved email, this only signs in and sets no
                // pending restore. Otherwise a connected client is cleared, pendingRestore is set
                // and sign-in runs, and the sync starts once it completes.
                if (googleApiClient == null || !googleApiClient.isConnected()) {
                    if (googleEmail == null || googleEmail.equals("")) {
                        startGoogleSignIn();
                        break;
                    }
                } else {
                    googleApiClient = null;
                }
                pendingRestore = true;
                startGoogleSignIn();
                break;
            case R.id.bt_email_restore:
                if (!AppUtils.tryAcquireSlow()) return;
                // For a backup, emailStatus "N" sends code "07", and any other status asks the
                // server for an email backup. A restore only shows the email_restore alert with id
                // 10006.
                if (backupType == 1) {
                    if (AppState.emailStatus.equals("N")) {
                        PacketSender.sendCode("07");
                    } else {
                        PacketSender.requestEmailBackup(true);
                    }
                } else {
                    showAlert(10006,
                            getString(R.string.popup_title_alert),
                            getString(R.string.email_restore),
                            getString(R.string.ok));
                    break;
                }
                break;
        }
    }

    public void updateDropboxUi(String username) {
        // Null or empty means not linked. The row is then enabled for linking, the account text
        // and action button are hidden and the saved username is cleared. A name shows both and
        // disables the row.
        if (username == null || username.equals("")) {
            dropboxAccountText.setText("");
            dropboxAccountText.setVisibility(View.GONE);
            dropboxRestoreButton.setVisibility(View.GONE);
            findViewById(R.id.rl_dropbox).setEnabled(true);
            SharedPreferences.Editor e = getApplicationContext().getSharedPreferences("sp-dropbox-username", MODE_PRIVATE).edit();
            e.putString("sp-dropbox-username", "");
            e.commit();
        } else {
            dropboxAccountText.setText(username);
            dropboxAccountText.setVisibility(View.VISIBLE);
            dropboxRestoreButton.setVisibility(View.VISIBLE);
            findViewById(R.id.rl_dropbox).setEnabled(false);
        }
    }

    public void updateGoogleUi(String username) {
        // Mirrors updateDropboxUi for Google. The signed-out branch stores "" as the saved
        // account, which onCreate later reads as not linked.
        if (username == null || username.equals("")) {
            googleAccountText.setText("");
            googleAccountText.setVisibility(View.GONE);
            googleRestoreButton.setVisibility(View.GONE);
            findViewById(R.id.rl_google).setEnabled(true);
            getApplicationContext().getSharedPreferences("cloud_google_account", MODE_PRIVATE).edit().putString("cloud_google_account", "").commit();
        } else {
            googleAccountText.setText(username);
            googleAccountText.setVisibility(View.VISIBLE);
            googleRestoreButton.setVisibility(View.VISIBLE);
            findViewById(R.id.rl_google).setEnabled(false);
        }
    }

    public File writeLocalFile(String resultString) {
        // The file lives in app-private storage and is named after the first account's email, the
        // same name the restore search looks for.
        File file = new File(getFilesDir().getAbsolutePath(), AppState.appInfoList.get(0).getEmail());
        try {
            // A failed create is ignored, and the exists check below decides the result. Null is
            // returned only when the file does not exist.
            if (!file.exists())
                file.createNewFile();
        } catch (Exception e) {
        }
        if (file.exists()) {
            FileOutputStream out;
            try {
                out = new FileOutputStream(file);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                // If the stream cannot be opened, the file is still returned, so the caller
                // uploads whatever it already holds.
                return file;
            }
            try {
                // The text is encoded with the platform's default charset, the same charset
                // readFileText uses to decode.
                out.write(resultString.getBytes());
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            return null;
        }
        return file;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back Key
            case KeyEvent.KEYCODE_BACK:
                // Back on key-down closes the screen the same way as the back button and consumes
                // the event.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    finishActivities(-1);
                    return true;
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Runs the same steps as the success tail of handleSignInIntent: close the dialog, sync if
        // a restore is pending, clear the flag and show the account.
        DialogManager.dismissMessageDialog();
        if (pendingRestore) {
            syncDriveFiles();
        }
        pendingRestore = false;
        updateGoogleUi(googleEmail);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Any connection failure drops a pending restore. Without a resolution, the standard
        // Google Play services error dialog is shown.
        pendingRestore = false;
        if (!connectionResult.hasResolution()) {
            DialogManager.dismissMessageDialog();
            GoogleApiAvailability.getInstance().getErrorDialog(this, connectionResult.getErrorCode(), 0).show();
            return;
        }

        try {
            // Request code 1 sends the resolution result to onActivityResult, which continues with
            // handleSignInIntent on RESULT_OK.
            connectionResult.startResolutionForResult(this, 1);
        } catch (IntentSender.SendIntentException e) {
        }
    }

    @Override
    public void onPause() {
        // Disconnects the client whenever the screen leaves the foreground.
        if (googleApiClient != null)
            googleApiClient.disconnect();
        super.onPause();
    }

    /**
     * Created on the first message 144 with 7400 and reused after that. The branch for message 159
     * with 8900 dismisses it.
     */
    public CertifyDialog certifyDialog = null;
    /**
     * Replaced in onCreate by the intent's "type" extra, which defaults to 1. Value 1 means
     * backup, and 2 is the restore type that loads items directly.
     */
    int backupType = 0;
}
