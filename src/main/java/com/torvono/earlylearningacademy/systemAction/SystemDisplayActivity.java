/*
 * Full-screen landscape screen for one restrictive system message, started by SystemActionHelper
 * with the identifier, title, message and imageUrl extras. onCreate fills in the title, the text
 * and the network background image. Its update button logs an analytics click and opens the store
 * through MarketHelper. onResume logs a view-state event each time the screen returns to the
 * front.
 */
package com.torvono.earlylearningacademy.systemAction;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.utils.MarketHelper;
import com.torvono.earlylearningacademy.utils.VolleySingleton;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

public class SystemDisplayActivity extends Activity {

    //CONTROLS
    private TextView tvTitle;
    private TextView tvMessage;
    private Button btnUpdate;
    private NetworkImageView ivBkg;

    //OBJECTS
    private String mIdentifier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Full screen activity
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_display);

        Bundle extras = getIntent().getExtras();
        // Without extras, no view is bound or given text and the button gets no listener, so the
        // screen keeps its layout defaults and mIdentifier stays null.
        if(extras != null) {
            mIdentifier = extras.getString("identifier");
            String title = extras.getString("title");
            String message = extras.getString("message");
            String imageUrl = extras.getString("imageUrl");
            ImageLoader imageLoader = VolleySingleton.getInstance().getImageLoader();

            //CONTROLS
            ivBkg = (NetworkImageView)findViewById(R.id.ivBkg);
            tvTitle = (TextView)findViewById(R.id.tvTitle);
            tvMessage = (TextView)findViewById(R.id.tvMessage);
            btnUpdate = (Button)findViewById(R.id.btnUpdate);

            tvTitle.setText(title);
            tvMessage.setText(message);
            ivBkg.setImageUrl(imageUrl, imageLoader);

            btnUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Event event = new Event(
                            "link click", AnalyticsController.AnalyticsType.ADOBE, Event.EventType.ACTION);
                    event.addContextData("linkname", "system message android:restrictive:"+mIdentifier+":ok");
                    AnalyticsController.trackEvent(event);

                    // The screen finishes only when MarketHelper returns a store intent. With
                    // none, the tap is tracked but the user stays here.
                    Intent i = MarketHelper.getMarketIntent(SystemDisplayActivity.this);
                    if (i != null) {
                        startActivity(i);
                        finish();
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The descriptor uses mIdentifier as set in onCreate, so the same name is logged on every
        // resume.
        String descriptor = "native member::native system message::restrictive::"+mIdentifier;
        Event event = new Event(
                descriptor, AnalyticsController.AnalyticsType.ADOBE, Event.EventType.STATE);
        AnalyticsController.trackEvent(event);
    }
}
