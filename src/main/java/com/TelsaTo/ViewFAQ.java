/*
 * Shows a FAQ web page in a WebView, loading a path appended to AppState.webUrl, with back
 * controls that close the screen. The WebView timers are paused and resumed together with the
 * activity's own pause and resume.
 */
package com.TelsaTo;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;

public class ViewFAQ extends BaseActivity implements View.OnClickListener{

    WebView webView;

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_back:
            case R.id.tv_login_manager: {
                finishActivities(Activity.RESULT_OK);
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_faq);
        AppUtils.setStatusBarColor(this, AppState.statusBarColor);

        webView = (WebView) findViewById(R.id.webview_faq); //find your
        // webView
        webView.setWebChromeClient(new WebChromeClient()); // add ChromeClient
        webView.setWebViewClient(new WebViewClient()); // add WebViewClient
        webView.getSettings()
                .setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setSupportMultipleWindows(true);
        // Clearing the cache and using LOAD_NO_CACHE makes every visit fetch the page from the
        // network.
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // A scale of 1 together with wide viewport and overview mode starts the page zoomed out to
        // fit the screen width.
        webView.setInitialScale(1);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setDomStorageEnabled(true);

        // The fragment moves the view to the Faq anchor once the page has loaded.
        webView.loadUrl(AppState.webUrl + "/subpage/faq.aspx#Faq");




        findViewById(R.id.btn_back).setOnClickListener(this);

        findViewById(R.id.tv_login_manager).setOnClickListener(this);



    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getAction() == KeyEvent.ACTION_DOWN))
        {
            finishActivities(Activity.RESULT_OK);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();

        // pauseTimers pauses timers for every WebView in the process, not only this one, so
        // onResume must resume them.
        if (webView != null) {
            webView.pauseTimers();
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        if (webView != null) {
            webView.resumeTimers();
        }



    }

}
