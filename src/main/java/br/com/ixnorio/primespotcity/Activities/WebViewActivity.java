/*
 * Shows the page at the url extra in a WebView and appends the signed-in user's details as query
 * parameters. On resume, if the login extra is set, a signed-out user is first sent to
 * LoginActivity, and the page loads only after RESULT_OK; otherwise the page loads once.
 * carregaDados builds the final URL, and carregarWebView attaches the clients and loads it. A
 * chrome client swaps a progress view with the page during loading, and the back key walks the
 * page history first.
 */
package br.com.ixnorio.primespotcity.Activities;

import android.net.Uri;
import android.net.http.SslError;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import br.com.ixnorio.primespotcity.Models.Usuario;
import br.com.ixnorio.primespotcity.PrimeApplication;
import br.com.ixnorio.primespotcity.R;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_carnaval)
public class WebViewActivity extends AppCompatActivity {

    @ViewById
    WebView webView;

    /**
     * Set by carregaDados so later resumes do not reload the page and lose its history.
     */
    boolean loadStarted = false;

    @Extra
    String url;

    @Extra
    boolean login;

    @App
    PrimeApplication application;

    private static final int LOGIN_CODE = 1027;

    String TAG = WebViewActivity.class.getSimpleName();

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A login result is delivered before the next onResume, so after a successful login
        // carregaDados has already set loadStarted and the page does not load twice.
        if(login && !application.isLoggedIn()) {
            LoginActivity_.intent(this).startForResult(LOGIN_CODE);
        } else if(!loadStarted) {
            carregaDados();
        }

        webView.onResume();
    }

    @OnActivityResult(LOGIN_CODE)
    void onLoginResult(int result) {
        if(result == RESULT_OK) {
            carregaDados();
        } else {
            // A cancelled or failed login closes the screen instead of showing the page signed
            // out.
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the page has history, back steps through it; only at its start does back leave the
        // activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void carregaDados() {
        loadStarted = true;

        // Any query the url already has is kept, and email, nome and telefone follow it, plus
        // identificador when a CPF is set.
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();

        Usuario usuario = application.getUsuario();

        if(usuario != null) {
            uriBuilder.appendQueryParameter("email", usuario.getEmail());
            uriBuilder.appendQueryParameter("nome", usuario.getNome());
            uriBuilder.appendQueryParameter("telefone", usuario.getTelefone());

            if(usuario.getCpf() != null) {
                uriBuilder.appendQueryParameter("identificador", usuario.getCpf());
            }
        }

        url = uriBuilder.build().toString();

        if(!url.contains("http://") && !url.contains("https://")) {
            url = "http://" + url;
        }

        // Logged without its query, which carries the user's e-mail, name, phone and CPF.
        Log.d(TAG, "carregaDados: url web view = " + url.split("\\?")[0]);
        carregarWebView();
    }

    public void carregarWebView() {
        webView = (WebView) findViewById(R.id.webView);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.d(TAG, "onReceivedSslError: " + error.toString());
                // The certificate text and its validity dates are only logged and do not change
                // how the error is handled.
                if (error.getCertificate() != null) {
                    String data = "//";
                    data += error.getCertificate().toString();
                    data += " \n/ valido not after: " + error.getCertificate().getValidNotAfterDate();
                    data += " / valid not before: " + error.getCertificate().getValidNotBeforeDate();

                    Log.d(TAG, "onReceivedSslError: " + data);
                }

                // the default implementation cancels the load
                super.onReceivedSslError(view, handler, error);
            }
        });

        mWebChromeClient = new MyWebChromeClient();
        webView.setWebChromeClient(mWebChromeClient);
        // JavaScript is enabled for every page loaded in this view.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }

    class MyWebChromeClient extends WebChromeClient {
        private LinearLayout mVideoProgressView;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.d(TAG, "onProgressChanged: " + newProgress);
            // The progress view is looked up on the first progress callback and kept for later
            // ones.
            if(mVideoProgressView == null) {
                mVideoProgressView = (LinearLayout) findViewById(R.id.progress_indicator);
            }

            // Below 100 the progress view replaces the page; at 100 the page is shown, so a load
            // that never reaches 100 keeps the page hidden.
            showProgress(newProgress < 100);
        }

        protected void showProgress(boolean show) {
            if(show) {
                mVideoProgressView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            } else {
                mVideoProgressView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        }
    }

    private MyWebChromeClient mWebChromeClient;
}
