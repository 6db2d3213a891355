/*
 * A dialog fragment that shows an HTML page in a WebView inside an alert dialog with one "Got it"
 * button that closes it. The page defaults to the bundled instructions asset. Callers set the URL
 * and title before the dialog is shown, because onCreateDialog reads those fields only once, when
 * it builds the dialog. JavaScript is enabled, and the bridge field is exposed to the page's
 * scripts.
 */
package com.cyrerix.customprototypes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class InstructionsDialog extends DialogFragment {

    interface NativeBridge {
        @JavascriptInterface
        void onLoad();
    }

    Activity activity;
    WebView webView;
    AlertDialog dialog;
    String url = "file:///android_asset/html/instructions.html";
    NativeBridge bridge;
    String title;

    /**
     * Only takes effect if called before the dialog is created; changing it later does not reload
     * the page.
     */
    public void setUrl(String url){
        this.url = url;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        activity = getActivity();

        View view;

        view = activity.getLayoutInflater().inflate(R.layout.web_wrapper, null);

        webView = (WebView)view.findViewById(R.id.web_wrapper_content);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccessFromFileURLs(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });

        // Registers whatever the bridge field holds under the script name "Native".
        webView.addJavascriptInterface(bridge, "Native");

        // Loading comes after the settings and the interface registration because an added
        // JavaScript interface only becomes visible to pages loaded afterwards.
        webView.loadUrl(url);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view)
                .setPositiveButton("Got it", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        // Without a title set, the dialog has no title bar.
        if(title!=null) builder.setTitle(title);

        dialog = builder.create();

        return dialog;
    }

    public void setDialogTitle(String title){
        this.title = title;
    }
}
