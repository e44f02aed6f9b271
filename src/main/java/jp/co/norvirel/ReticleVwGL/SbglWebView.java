/*
 * Shows a web page or bundled asset page in a full-screen activity with a progress bar, a loading
 * dialog and built-in zoom. onCreate reads the URL and title from the launching intent, sets up
 * the WebView, and loads the URL only if a network is connected or the URL starts with "file:".
 * The WebViewClient callbacks share the loadingDialog field: a page start creates a dialog, and
 * finishing or failing dismisses it. On a load error it shows a bundled error page in Japanese or
 * English. The menu's home item returns to ReticleVwGL, and the close item steps back through web
 * history before finishing.
 */
package jp.co.norvirel.ReticleVwGL;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.Locale;

public class SbglWebView extends Activity {
    // ウェブビュー本体
    public WebView webView = null;
    /**
     * Shared by the WebViewClient callbacks below; it is non-null only between a page start and
     * its finish or error.
     */
    public Dialog loadingDialog;
    /**
     * Picks the language of the bundled error page that onReceivedError loads.
     */
    public boolean useEnglish = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // フルスクリーン指定
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window features must be requested before setContentView, or requestWindowFeature throws
        // an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); // プログレスの表示を使用
        setContentView(R.layout.sbgl_webview);
        loadingDialog = null;

        Intent intent = getIntent();
        String url   = intent.getStringExtra("URL");
        String title = intent.getStringExtra("Title");
        useEnglish = true;

        // Only an exact match with Locale.JAPAN (language ja, country JP) gives the Japanese error
        // page; for example, a ja locale with no country still gets English.
        if(Locale.getDefault().equals(Locale.JAPAN)){
            useEnglish = false;
        }
        setTitle(title);

        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); // Javascript
        webSettings.setDomStorageEnabled(true); // DOM Storage
        webSettings.setGeolocationEnabled(true); // Geolocation
        webSettings.setBuiltInZoomControls(true);
        // With a wide viewport and overview mode, a page wider than the screen starts zoomed out
        // to fit the width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every link navigation inside this WebView instead of
                // passing it to another app.
                return false; // 遷移先を表示
            }

            // ページの読み込み開始時の処理
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A start before the previous finish, as in a redirect, closes the earlier dialog.
                dismissLoadingDialog();
                // ダイアログを作成
                loadingDialog = new Dialog(view.getContext());
                // A new dialog is created on every page start, including the start of the error
                // page that onReceivedError loads; the following onPageFinished closes it.
                loadingDialog.setTitle("Now Loading...");
                loadingDialog.show();
            }

            private void dismissLoadingDialog(){
                if(loadingDialog != null){
                    loadingDialog.dismiss();
                }
                // Clearing the field lets later callbacks see that no dialog is showing.
                loadingDialog = null;
            }

            // ページの読み込み終了時の処理
            @Override
            public void onPageFinished(WebView view, String url) {
                dismissLoadingDialog();
            }

            // Uses the older four-argument error callback, so it is reached only through that
            // signature; loading the asset page here starts a fresh start/finish cycle.
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // ダイアログが作成されていれば閉じる
                if(loadingDialog != null){
                    dismissLoadingDialog();
                }
                if(useEnglish) {
                    view.loadUrl("file:///android_asset/internet_connection_error_en.html");
                } else {
                    view.loadUrl("file:///android_asset/internet_connection_error_jp.html");
                }
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            // Geolocation 許可
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                // Asks the user whether the requesting origin may have the location; the false
                // argument means the answer is not remembered.
                DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
                    }
                };
                new AlertDialog.Builder(SbglWebView.this)
                        .setTitle(origin)
                        .setMessage(useEnglish ? "This page asks for your location." : "このページが現在地の使用を求めています。")
                        .setPositiveButton("OK", answer)
                        .setNegativeButton("Cancel", answer)
                        .show();
            }

            // プログレス表示
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // WebView reports progress from 0 to 100, and the window progress bar expects 0 to
                // 10000; for example, 45 becomes 4500.
                setProgress(newProgress * 100);
            }

        });

        // Webページ読み込み
        boolean isOnline = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so both a null result and a
        // not-yet-connected network count as offline.
        isOnline = ((info != null) && (info.isConnected()));

        if (! isOnline) { // アセットファイル
            // Only a URL that begins with "file:" (a bundled asset) is loaded while offline.
            if (url.indexOf("file:") == 0) {
                isOnline = true;
            }
        }
        if (isOnline) {
            webView.loadUrl(url);
        } else {
            // When offline with a remote URL, nothing is loaded; the WebView stays blank and only
            // the toast appears.
            Toast toast = Toast.makeText(SbglWebView.this,R.string.network_connect_error, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.starbookgl_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                Intent intent = new Intent(SbglWebView.this, ReticleVwGL.class);
                // CLEAR_TOP finishes any activities that sit above an existing ReticleVwGL in the
                // task, so the user returns to it instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            case R.id.action_close:
                // Close walks back one page in history while there is one, and finishes the
                // activity only from the first page.
                if( webView.canGoBack() ) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
        }
        // The close item breaks out of the switch instead of returning, so it also reaches the
        // default handling here.
        return super.onOptionsItemSelected(item);
    }
}
