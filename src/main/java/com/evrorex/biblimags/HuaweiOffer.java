/*
 * Shows a static offer screen whose single button opens LoginNewActivity with a plain
 * startActivity, so no result comes back and this screen stays beneath login on the back stack.
 */
package com.evrorex.biblimags;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evrorex.biblimags.loginnew.LoginNewActivity;

public class HuaweiOffer extends Activity {

    Button loginButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huawei_offer);
        loginButton = (Button)findViewById(R.id.btn_hauwei);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent loginintent = new Intent(getApplicationContext(), LoginNewActivity.class);
                startActivity(loginintent);
            }
        });
    }
}
