/*
 * A debug settings panel: it inflates a form, fills it from Config, and reacts to two buttons. Go
 * either opens a typed URL or POSTs a numeric CID to the server and opens the URL it returns. Both
 * paths end in openUri, which wraps the target in an app deep link. Save writes every field to
 * shared preferences, reloads Config from them, then launches the intro screen.
 */
package com.torvono.earlylearningacademy.debug;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;
import com.torvono.earlylearningacademy.utils.Config;
import com.torvono.earlylearningacademy.utils.SharedPref;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.utils.VolleySingleton;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class DebugMenu extends FrameLayout {

    /**
     * Kept so the click and network callbacks, which run after init, can read string resources and
     * start activities.
     */
    private Context mContext;

    private Button go;
    private Button save;

    private EditText sandbox;
    private EditText email;
    private EditText password;
    private EditText debugJSHash;
    private EditText goToUrl;
    private EditText goToCID;
    private CheckedTextView verboseErrorMessaging;

    public DebugMenu(Context context) {
        super(context);
        init(context);
    }

    public DebugMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DebugMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * All three constructors call this. The layout is attached to this view, so the findViewById
     * calls below find its children.
     */
    private void init(final Context context) {
        final LayoutInflater inflater =
                (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.debug_menu, this, true);

        mContext = context;

        sandbox = (EditText) findViewById(R.id.sandbox);
        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        debugJSHash = (EditText) findViewById(R.id.debugJSHash);
        goToUrl = (EditText) findViewById(R.id.goToUrl);
        goToCID = (EditText) findViewById(R.id.goToCID);
        verboseErrorMessaging = (CheckedTextView) findViewById(R.id.verboseMessaging);
        // The check mark starts from the saved Config value. The listener flips it on each tap,
        // and the state is only read back when settings are saved.
        verboseErrorMessaging.setChecked(Config.getInstance().isDebugVerboseMessaging());
        verboseErrorMessaging.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verboseErrorMessaging.toggle();
            }
        });

        // Every field except the CID box is pre-filled from Config, so saving without edits writes
        // the current values back.
        sandbox.setText(Config.getInstance().getHost());
        email.setText(Config.getInstance().getDefaultEmail());
        password.setText(Config.getInstance().getDefaultPassword());
        debugJSHash.setText(Config.getInstance().getDebugJSHash());
        goToUrl.setText(Config.getInstance().getDefaultGoToUrl());

        // For example, this gives "BUILD <build date> --v<app version>".
        final String appVersion = String.format("BUILD %s --v%s",
                Config.getInstance().getDebugBuildDate(),
                CalleRelApplication.appVersion);

        ((TextView) findViewById(R.id.appVersion)).setText(appVersion);
        ((TextView) findViewById(R.id.currentSandbox)).setText(Config.getInstance().getHost());

        go = (Button) findViewById(R.id.go);
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cid = goToCID.getText().toString();
                String uri = goToUrl.getText().toString();
                // A CID is only used when it is non-empty and a valid int. With cid "42" the
                // server is asked. With cid "abc" or "" the typed URL is opened instead, and
                // nothing happens if that URL is also empty.
                if (Utils.isEmpty(cid) || !Utils.isValidInt(cid)) {
                    if(!Utils.isEmpty(uri))
                        openUri(uri);
                }
                else {
                    requestCidUrl(cid);
                }
            }
        });

        save = (Button) findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saveSettings reloads Config before returning, so the intro starts with the new
                // values.
                saveSettings(context);
                NavigationHelper.launchIntro(context);
            }
        });

        // When this panel is hosted by DebugActivity, the CID container is hidden.
        if (context instanceof DebugActivity) findViewById(R.id.cidContainer).setVisibility(View.GONE);
    }

    /**
     * The endpoint path comes from the getCidLink string resource, and Config turns it into a full
     * URL. The whole response body is treated as the URL to open. Failures are dropped, so a bad
     * CID gives no feedback.
     */
    private void requestCidUrl(final String cid) {
        StringRequest jsObjRequest = new StringRequest(
                Request.Method.POST,
                Config.getInstance().constructUrl(mContext.getString(R.string.getCidLink)),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        openUri(response);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are ignored.
                    }
                }
        ) {
            // Volley sends this map as the form-encoded body of the POST.
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("cid", cid);
                return params;
            }


        };
        VolleySingleton.getInstance().getRequestQueue().add(jsObjRequest);
    }

    private void openUri(final String shortUri) {
        final String parsedUrl = Uri.encode(shortUri);
        final String uri = Utils.formatAoflUrl("aofl://app.example/studentHome/StudentHomeActivity?url="+parsedUrl+"#WebFragment");
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(uri));
        // Opened as an ACTION_VIEW intent, so whichever activity handles the aofl link shows the
        // page.
        mContext.startActivity(i);
    }

    private void saveSettings(Context context) {
        SharedPref prefs = new SharedPref(
                CalleRelApplication.getInstance().getApplicationContext(),
                "com.torvono.earlylearningacademy.preferences");

        final String newSandbox = sandbox.getText().toString();
        final String newEmail = email.getText().toString();
        final String newPassword = password.getText().toString();
        final String newDebugJSHash = debugJSHash.getText().toString();
        final String newGoToUrl = goToUrl.getText().toString();

        // These keys are what Config reads back in updateSettingsFromSharedPreferences just below.
        prefs.setPref("qa_sandbox", newSandbox);
        prefs.setPref("qa_email", newEmail);
        prefs.setPref("qa_password", newPassword);
        prefs.setPref("qa_debug_js_hash", newDebugJSHash);
        prefs.setPref("qa_go_to_url", newGoToUrl);
        // Preferences are stored as strings, so "1" means checked and the empty string means
        // unchecked.
        prefs.setPref("qa_verbose_messaging", verboseErrorMessaging.isChecked() ? "1" : "");

        // This must run after the writes above, or Config would keep the old values.
        Config.getInstance().updateSettingsFromSharedPreferences();
    }
}
