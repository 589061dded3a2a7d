/*
 * Shows a web checkout page in a WebView and turns where that page navigates into an activity
 * result for the caller. onCreate reads the purchase details from intent extras and installs two
 * clients. The WebViewClient checks the URL at the start of every page for "success", "failure" or
 * "cancel". The WebChromeClient drives the progress bar. It then loads a URL chosen by itemId. A
 * success finishes with result 101 and an intent carrying subscription (plus issueId for "0" and
 * "2"). A failure sets -101 and stays open, and a cancel finishes with 102.
 */
package com.evrorex.biblimags;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evrorex.biblimags.api.ApiServiceFactory;

public class BrainTreePaymentActivity extends AppCompatActivity {



    WebView webView;
    /**
     * These are set in onCreate and read later by the page callback; url is assigned only when
     * itemId is "1" or "3".
     */
    String itemId,issueId, magId, url, subscription;

    private ImageView backArrow, menuButton;
    private ProgressBar progressBar;
    private LinearLayout titleHeader;

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.braintree_payment);

        progressBar = findViewById(R.id.payment_progressed);

        backArrow = findViewById(R.id.backArrow);
        menuButton = findViewById(R.id.menuButton);
        backArrow.setVisibility(View.VISIBLE);
        menuButton.setVisibility(View.GONE);
        titleHeader = findViewById(R.id.titleHeader);

        webView = (WebView)findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString("1");
        webView.getSettings().setBuiltInZoomControls(true);
        String userId = this.getIntent().getStringExtra("userId");
        magId = this.getIntent().getStringExtra("magId");
        issueId = this.getIntent().getStringExtra("issueId");
        String subscDuration = this.getIntent().getStringExtra("subscDuration");
        String priceDetail = this.getIntent().getStringExtra("editionPrice");
        // editionPrice must be a currency, one space, then an amount: "USD 1,299.00" becomes
        // price[0] "USD" and price[1] "1299.00". Without a space, reading price[1] below throws
        // ArrayIndexOutOfBoundsException.
        priceDetail=priceDetail.replace(",","");
        String[] price = priceDetail.split(" ");
        subscription = this.getIntent().getStringExtra("subscription");
        itemId= this.getIntent().getStringExtra("itemId");
        String isNewstand = this.getIntent().getStringExtra("isNewstand");
        String priceIdentifier = this.getIntent().getStringExtra("priceIdentifier");
        String cc_code = this.getIntent().getStringExtra("cc_code");
        String local_cur = this.getIntent().getStringExtra("local_cur");
        String local_price = this.getIntent().getStringExtra("local_price");
        // Leaving through the header sets no new result, so the caller gets RESULT_CANCELED, or
        // -101 if a failure page was already seen.
        titleHeader.setOnClickListener(v -> finish());
        webView.setWebViewClient(new WebViewClient() {
            @SuppressLint("NewApi")
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                String purchase_completed_successfully=getString(R.string.purchase_completed_successfully);
                String purchase_failed=getString(R.string.purchase_failed);
                String purchase_cancelled=getString(R.string.purchase_cancelled);
                super.onPageStarted(view, url, favicon);

                // This is a substring test on the whole URL, query included, and it runs before
                // the other two tests. A URL containing both "success" and "cancel" therefore
                // counts as a success.
                if(url.contains("success")) {
                    Toast.makeText(BrainTreePaymentActivity.this,purchase_completed_successfully,Toast.LENGTH_LONG).show();

                    // A subscription value other than "0", "1" or "2" sets no result, yet the
                    // success toast still shows and the activity still finishes.
                    if (subscription.equals("0")){
                        Intent starter = new Intent(BrainTreePaymentActivity.this, IssueActivityNew.class);
                        starter.putExtra("subscription", ""+subscription);
                        starter.putExtra("issueId", ""+issueId);
                        setResult(101, starter);
                    }else if(subscription.equals("1")){
                        Intent starter = new Intent(BrainTreePaymentActivity.this, IssueActivityNew.class);
                        starter.putExtra("subscription", ""+subscription);
                        // For "1" the intent carries no issueId.
                        setResult(101, starter);

                    }else if(subscription.equals("2")){
                        Intent starter = new Intent(BrainTreePaymentActivity.this, IssueActivityNew.class);
                        starter.putExtra("subscription", ""+subscription);
                        starter.putExtra("issueId", ""+issueId);
                        setResult(101, starter);
                    }

                    finish();

                } else if(url.contains("failure")) {
                    Toast.makeText(BrainTreePaymentActivity.this,purchase_failed,Toast.LENGTH_LONG).show();
                    // The activity does not finish here, so the page stays usable and a later
                    // success or cancel overwrites this result.
                    setResult(-101);
                }else if(url.contains("cancel")) {
                    Toast.makeText(BrainTreePaymentActivity.this,purchase_cancelled,Toast.LENGTH_LONG).show();
                    setResult(102);
                    finish();
                }
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // This keeps the default WebViewClient behaviour, which cancels the load.
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The default returns false, so the WebView loads every link itself and each
                // navigation reaches onPageStarted.
                return super.shouldOverrideUrlLoading(view, url);
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // progress runs from 0 to 100; the bar stays visible below 100 and is hidden only
                // at exactly 100.
                progressBar.setProgress(progress);
                if (progress<100){
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (progress==100){
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        // "1" builds a checkout URL from the split price parts and the local price extras. "3"
        // builds a payment form URL with priceIdentifier as its type.
        if (itemId.equals("1")){
            url = ApiServiceFactory.url("https://www.shop.example/android/android_new_checkout.php?user_id="+ userId +"&mag_id="+ magId +"&issue_id="+ issueId +"&duration="+ subscDuration +"&price="+ price[1] +"&is_newstand="+ isNewstand +"&currency="+ price[0] +"&cc_code="+ cc_code +"&local_cur="+ local_cur +"&local_price="+ local_price+"");

        }else if (itemId.equals("3")){
            url = ApiServiceFactory.url("https://services.shop.example/services/mobile/v4/nl/braintree/payment_form.php?user_id="+userId+"&country="+cc_code+"&type="+priceIdentifier+"&trail=1");
        }
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up button also finishes without setting a new result.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
