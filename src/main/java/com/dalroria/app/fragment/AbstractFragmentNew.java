/*
 * Base fragment that shows a server page in a WebView and passes calls between that page and the
 * app. Each subclass sets Controller and Action, or CustomUrl, and flags such as
 * ActiveSwipeRefresh in its constructor. onCreateView inflates the layout once, then InitWebView
 * configures the WebView, installs CustomWebView and a WebAppInterface exposed as Device, and
 * loads the URL from GetIndexUrl. Page events come back through onChange and onCallFunction and go
 * out as javascript: calls built by callJavaScript or callJavaScriptOnUI. fileUploadHelper is
 * created in InitWebView, so the upload, permission and activity-result forwarders need
 * onCreateView to have run first.
 */
package com.dalroria.app.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvivia.common.baseclasses.CustomWebView;
import com.syvivia.common.baseclasses.IActionListener;
import com.syvivia.common.config.PrefManager;
import com.syvivia.common.utility.FormatHelper;
import com.syvivia.common.utility.LibraryUtils;
import com.dalroria.app.R;
import com.dalroria.app.helper.FileUploadHelper;
import com.dalroria.app.webview.WebAppInterface;

public class AbstractFragmentNew extends Fragment implements IActionListener {



    public int PageLevel=0;
    /**
     * Appended verbatim to the end of the URL, so a non-empty value needs its own leading & to
     * form another query parameter.
     */
    public String ExtraParam="";
    public boolean ActiveSwipeRefresh = false;
    public WebView _webView;
    /**
     * When non-null, replaces the MobileVersion/Controller/Action path in GetIndexUrl.
     */
    public String CustomUrl=null;
    public String Controller=null;
    public String Action=null;


    public AppCompatActivity _ctx;
    /**
     * Cached root view; once set, later onCreateView calls return it without inflating again or
     * reloading the page.
     */
    public View LoadedView;

    public ProgressBar _progressBar;
    public ImageView _btnReload;
    public CustomWebView _customWebView;
    public FileUploadHelper fileUploadHelper;


    @SuppressLint("SetJavaScriptEnabled")
    public void InitWebView(AppCompatActivity Ctx){

        fileUploadHelper = new FileUploadHelper(Ctx);
        WebSettings webSettings = _webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setDatabaseEnabled(true);

        _customWebView = new CustomWebView(Ctx,_progressBar,_btnReload ,this, PrefManager.GetDefHostUrl());
        _webView.setWebViewClient(_customWebView);
        // Registered before loadUrl because an added JavaScript interface only becomes visible to
        // pages loaded after the call.
        _webView.addJavascriptInterface(new WebAppInterface(Ctx,this,_webView,fileUploadHelper), "Device");

        String Url = GetIndexUrl(Ctx);
        _progressBar.setVisibility(View.VISIBLE);
        _webView.loadUrl(Url);



    }
    public String GetIndexUrl(AppCompatActivity Ctx) {
        PrefManager pref = new PrefManager(Ctx);

        int VersionNumber = LibraryUtils.appVersionNumber(Ctx);

        String UserEducationYear = pref.UserEducationYear();

        // Example: with Controller dashboard and Action index the result is host +
        // MobileVersion/dashboard/index?RoleType=r&v=n&token=t, then &EducationYearId=y only when
        // a year is stored, then ExtraParam.
        if(CustomUrl==null)
            return PrefManager.GetDefaultHostUrl() + "MobileVersion/" + Controller + "/" + Action + "?RoleType=" + pref.RoleType()
                    + "&v=" + VersionNumber + "&token=" + pref.UserToken()
                    +( !TextUtils.isEmpty(UserEducationYear)? "&EducationYearId=" + FormatHelper.toGeorgianNumber(pref.UserEducationYear()):"" )

                    + ExtraParam;
        else{
            return PrefManager.GetDefaultHostUrl() + CustomUrl + "?RoleType=" + pref.RoleType()
                    + "&v=" + VersionNumber + "&token=" + pref.UserToken()

                    + ( !TextUtils.isEmpty(UserEducationYear)? "&EducationYearId=" + FormatHelper.toGeorgianNumber(pref.UserEducationYear()):"" )

                    + ExtraParam;

        }
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _ctx = (AppCompatActivity) getActivity();

        if(LoadedView==null){
            LoadedView = inflater.inflate(R.layout.fragment_home, container, false);
            _progressBar = LoadedView.findViewById(R.id.progressBar);
            _webView = LoadedView.findViewById(R.id.webview);



            // Must follow the two lookups above, because InitWebView uses _webView and
            // _progressBar.
            InitWebView(_ctx);
            final SwipeRefreshLayout swipeRefreshLayout =  LoadedView.findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    _webView.reload();
                    swipeRefreshLayout.setRefreshing(false);
                }
            });


            // When ActiveSwipeRefresh is false the layout is disabled, so the pull gesture does
            // nothing.
            if (!ActiveSwipeRefresh) {
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setEnabled(false);
            }

        }


        return LoadedView;
    }
    @Override
    public void ReloadConversationFromThread(){
        // Uses the runOnUiThread variant, so it may be called from a background thread.
        callJavaScriptOnUI(_webView,"ReloadConversation", "AndroidVersion");
    }


    public void ReceiveMessageFromThread() {
        callJavaScriptOnUI(_webView,"ReciveMessage", "AndroidVersion");
    }

    public void ShowHelp(){
        // callJavaScript posts to a Handler on the calling thread's Looper, so ShowHelp and
        // BackPress must be called from a thread that has one, normally the UI thread.
        callJavaScript(_webView,"ShowHelpWindow","AndroidVersion");
    }
    public void BackPress(){
        callJavaScript(_webView,"HandleBack","AndroidVersion");
    }

    public void ShowUploadDialog(){
        fileUploadHelper.ShowUploadDialog();
    }

    public void RequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        fileUploadHelper.RequestPermissionsResult(requestCode,permissions,grantResults);
    }

    public void ActivityResult(int requestCode, int resultCode, Intent data) {
        fileUploadHelper.onActivityResult(requestCode,resultCode,data);
    }


    /**
     * Builds javascript:try{name(args)}catch(error){console.error(error.message);} and loads it.
     * String arguments are wrapped in single quotes, others are appended through toString, and a
     * null argument becomes the JS literal null. Example: ReloadConversation with "AndroidVersion"
     * yields try{ReloadConversation('AndroidVersion')}.
     */
    public void callJavaScriptOnUI(final WebView webView,final String methodName, final Object... params) {
        // The WebView must be used on the UI thread; runOnUiThread runs the block at once when
        // already there and posts it otherwise.
        _ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("javascript:try{");
                stringBuilder.append(methodName);
                stringBuilder.append("(");
                String separator = "";
                for(Object param :params){
                    stringBuilder.append(separator);
                    separator = ",";
                    if(param instanceof String)
                        stringBuilder.append("'");
                    stringBuilder.append(param);
                    if(param instanceof String)
                        stringBuilder.append("'");
                }
                stringBuilder.append(")}catch(error){console.error(error.message);}");
                final String call = stringBuilder.toString();
                webView.loadUrl(call);
            }
        });
    }


    public void callJavaScript(final WebView webView,final String methodName, final Object... params) {
        // A Handler built with no arguments binds to the current thread's Looper, and construction
        // throws on a thread without one.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                final StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("javascript:try{");
                stringBuilder.append(methodName);
                stringBuilder.append("(");
                String separator = "";
                for(Object param :params){
                    stringBuilder.append(separator);
                    separator = ",";
                    if(param instanceof String)
                        stringBuilder.append("'");
                    stringBuilder.append(param);
                    if(param instanceof String)
                        stringBuilder.append("'");
                }
                stringBuilder.append(")}catch(error){console.error(error.message);}");
                final String call = stringBuilder.toString();
                webView.loadUrl(call);
            }
        });
    }

    public void PageFinished(){

        // Running inside runOnUiThread makes callJavaScript create its Handler on the main Looper
        // even when the page-finished event arrives on another thread; with no arguments the call
        // is PageLoaded().
        _ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callJavaScript(_webView,"PageLoaded");
            }
        });
    }


    public void PreviewUploadedTempFileFromDevice(String filekey,String type,Long fileSize){
        // Example: ("k1", "image", 2048L) becomes
        // PreviewUploadedTempFileFromDevice('k1','image',2048), with the Long left unquoted.
        callJavaScript(_webView,"PreviewUploadedTempFileFromDevice",filekey,type,fileSize);
    }

    public void CallUploadUrlFileCallback(String CallBack,String UniqueId){
        // The page picks the function name: CallBack is invoked with UniqueId as its single quoted
        // argument.
        callJavaScript(_webView,CallBack,UniqueId);
    }

    @Override
    public void onChange(String Command) {
        if("onPageFinished".equals(Command))
            PageFinished();
    }

    @Override
    public void onCallFunction(String key, String... values) {
        // values needs at least three entries and a numeric third, or this throws; the
        // UploadUrlFile branch reads only the first two.
        if("UploadTempFile".equals(key))
            PreviewUploadedTempFileFromDevice(values[0],values[1],Long.valueOf( values[2]));
        else if("UploadUrlFile".equals(key)) {
            CallUploadUrlFileCallback(values[0],values[1]);
        }
    }



}
