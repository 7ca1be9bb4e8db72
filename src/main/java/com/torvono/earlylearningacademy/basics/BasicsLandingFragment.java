/*
 * Builds the basics landing screen of eight scaled pictures from json/basics_landing.json.
 * onCreate reads each item's "vo" clip and formatted "url" into two parallel lists at the same
 * index. It also registers each non-empty clip with MediaController under the fragment's tag.
 * onCreateView sizes the pictures from a reference layout and wires them to this fragment. A tap
 * opens the item's URL through an ACTION_VIEW intent, and a long press plays its clip; positions a
 * to h map to list indexes 0 to 7 in both handlers.
 */
package com.torvono.earlylearningacademy.basics;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.generic.GenericFragment;
import com.torvono.earlylearningacademy.gui.CustomNetworkImageViewWithText;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasicsLandingFragment extends GenericFragment implements
		View.OnClickListener, View.OnLongClickListener {

	/**
	 * Divisor applied to the reference layout's measured height. For example, 340 px gives 340 /
	 * 1.7 = 200 px per side, and 341 px gives 200.58, which is truncated to 200.
	 */
	private final double FACTOR = 1.7; 
	/**
	 * Clip URLs from each item's "vo" field; an empty string marks an item with no clip. Index i
	 * matches urlList index i.
	 */
	private List<String> voList; 
	/**
	 * Launch URLs after Utils.formatAoflUrl, in the same item order as voList.
	 */
	private List<String> urlList;
	/**
	 * Holds the item currently being read in onCreate's loop; nothing else reads it.
	 */
	private JSONObject jsonObj; 
	private static final String TAG = BasicsLandingFragment.class.getSimpleName(); 
	/**
	 * Constructor
	 */
	public BasicsLandingFragment() {
		
	}

	/**
	 * Builds both lists and registers the clips once; the retained instance keeps them across
	 * rotation, so this does not rerun then.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// retain on orientation
		setRetainInstance(true);

		voList = new ArrayList<String>(); 
		urlList = new ArrayList<String>(); 

		// read in json file
		JSONObject jsonFromAssest = Utils.getJSONFromAsset("json/basics_landing.json");

		// A JSONException stops the loop at the failing item. Items read before it stay in the
		// lists, and the stack trace is printed.
		try {
			JSONArray jsonArry = jsonFromAssest.getJSONArray("items");

			for (int i = 0; i < jsonArry.length(); i++) {
				jsonObj = jsonArry.getJSONObject(i);
				voList.add(jsonObj.getString("vo"));
				String url = Utils.formatAoflUrl(jsonObj.getString("url") );	 
				Logger.v(TAG, "formatted url:" + url);
				urlList.add(url);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}


		// add sounds
		for (int i = 0; i < voList.size(); i++) {
			// Skips empty clip strings, matching the checks in onLongClick, so only real URLs are
			// registered.
			if(!voList.get(i).equals("") ){
				MediaController.getInstance().addSound(getTag(), voList.get(i),	ABCSoundPlayer.SoundType.ROLLOVER, null);
			}
		}
	}

	/**
	 * Queues three copies of one free-play event. The descriptor is set only after the ADOBE and
	 * LEGACY copies are taken, just before the SWRVE copy.
	 */
	@Override
	protected void configureAnalytics() {
		super.configureAnalytics("basics");
		Event e = new Event("native member::native classroom::native basics::native basics main");
		e.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);

		mEventList.add(e.copyFor(AnalyticsController.AnalyticsType.ADOBE));
		mEventList.add(e.copyFor(AnalyticsController.AnalyticsType.LEGACY));
		e.setDescriptor("UI.basics.load");
		mEventList.add(e.copyFor(AnalyticsController.AnalyticsType.SWRVE));
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.basic_landing_fragment, container,
				false);
		int scaleSize; 

		// Its measured height drives the size of all eight pictures below.
		LinearLayout	lLScaleRef = ((LinearLayout)v.findViewById(R.id.ll_scale_ref)); 

		// get reference to image views 
		CustomNetworkImageViewWithText ivGenericPosA = (CustomNetworkImageViewWithText) v.findViewById(R.id.iv_basics_generic_pos_a);
		CustomNetworkImageViewWithText ivGenericPosB = (CustomNetworkImageViewWithText) v.findViewById(R.id.iv_basics_generic_pos_b);
		CustomNetworkImageViewWithText ivGenericPosC = (CustomNetworkImageViewWithText) v.findViewById(R.id.iv_basics_generic_pos_c);
		CustomNetworkImageViewWithText ivGenericPosD = (CustomNetworkImageViewWithText) v.findViewById(R.id.iv_basics_generic_pos_d);

		CustomNetworkImageViewWithText ivGenericPosE = (CustomNetworkImageViewWithText) v.findViewById(R.id.iv_basics_generic_pos_e);
		CustomNetworkImageViewWithText ivGenericPosF = (CustomNetworkImageViewWithText) v.findViewById(R.id.iv_basics_generic_pos_f);
		CustomNetworkImageViewWithText ivGenericPosG = (CustomNetworkImageViewWithText) v.findViewById(R.id.iv_basics_generic_pos_g);
		CustomNetworkImageViewWithText ivGenericPosH = (CustomNetworkImageViewWithText) v.findViewById(R.id.iv_basics_generic_pos_h);


		// size the image views in proportion to the reference layout's unconstrained height
		lLScaleRef.measure(0, 0); 
		// measure(0, 0) passes UNSPECIFIED specs, so the height comes from the layout's content
		// rather than the screen. The cast then truncates the quotient toward zero.
		scaleSize = (int) (lLScaleRef.getMeasuredHeight()/FACTOR);
		
		// Passing the same value for width and height keeps every picture square.
		ivGenericPosA.setScaledSize(scaleSize, scaleSize); 
		ivGenericPosB.setScaledSize(scaleSize, scaleSize); 
		ivGenericPosC.setScaledSize(scaleSize, scaleSize); 
		ivGenericPosD.setScaledSize(scaleSize, scaleSize); 
		ivGenericPosE.setScaledSize(scaleSize, scaleSize); 
		ivGenericPosF.setScaledSize(scaleSize, scaleSize);
		ivGenericPosG.setScaledSize(scaleSize, scaleSize); 
		ivGenericPosH.setScaledSize(scaleSize, scaleSize); 



		// click listeners
		ivGenericPosA.setOnClickListener(this);
		ivGenericPosB.setOnClickListener(this);
		ivGenericPosC.setOnClickListener(this);
		ivGenericPosD.setOnClickListener(this);
		ivGenericPosE.setOnClickListener(this);
		ivGenericPosF.setOnClickListener(this);
		ivGenericPosG.setOnClickListener(this);
		ivGenericPosH.setOnClickListener(this);

		// long click listeners
		ivGenericPosA.setOnLongClickListener(this);
		ivGenericPosB.setOnLongClickListener(this);
		ivGenericPosC.setOnLongClickListener(this);
		ivGenericPosD.setOnLongClickListener(this);
		ivGenericPosE.setOnLongClickListener(this);
		ivGenericPosF.setOnLongClickListener(this);
		ivGenericPosG.setOnLongClickListener(this);
		ivGenericPosH.setOnLongClickListener(this);

		return v;
	}
	
	/** Displays the activity or web page based on the given URL 
	 * @param url URL to the activity or web page
	 */	
	private void goToActivity(String url){
		// An empty URL leaves the screen unchanged; otherwise Android picks the app that handles
		// the URI.
		if(!Utils.isEmpty(url)){
			Intent intent = new Intent(Intent.ACTION_VIEW); 
			intent.setData(Uri.parse(url)); 
			startActivity(intent); 
		}		
	}


	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Position a opens urlList index 0, b index 1, and so on up to h at index 7. Each get
		// expects the JSON to have supplied at least that many items.
		switch (v.getId()) {
		case R.id.iv_basics_generic_pos_a:
			goToActivity(urlList.get(0));
			break;
		case R.id.iv_basics_generic_pos_b:
			goToActivity(urlList.get(1));
			break;
		case R.id.iv_basics_generic_pos_c:
			goToActivity(urlList.get(2));
			break;
		case R.id.iv_basics_generic_pos_d:
			goToActivity(urlList.get(3));
			break;

		case R.id.iv_basics_generic_pos_e:
			goToActivity(urlList.get(4));
			break;
		case R.id.iv_basics_generic_pos_f:
			goToActivity(urlList.get(5));
			break;
		case R.id.iv_basics_generic_pos_g:
			goToActivity(urlList.get(6));
			break;
		case R.id.iv_basics_generic_pos_h:
			goToActivity(urlList.get(7));
			break;
		default:
			break;
		}
	}

	/**
	 * Plays the clip at the same index onClick uses, but only when that item's "vo" was non-empty,
	 * since empty ones were never registered. It returns true, so the long press does not also
	 * count as a click.
	 */
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.iv_basics_generic_pos_a:
			if(!voList.get(0).equals("") ){
				MediaController.getInstance().resume(getTag(),	voList.get(0));
			}		
			break;
		case R.id.iv_basics_generic_pos_b:
			if(!voList.get(1).equals("") ){
				MediaController.getInstance().resume(getTag(),	voList.get(1));
			}	
			break;
		case R.id.iv_basics_generic_pos_c:
			if(!voList.get(2).equals("") ){
				MediaController.getInstance().resume(getTag(),	voList.get(2));
			}	
			break;
		case R.id.iv_basics_generic_pos_d:
			if(!voList.get(3).equals("") ){
				MediaController.getInstance().resume(getTag(),	voList.get(3));
			}
			break;
		case R.id.iv_basics_generic_pos_e:
			if(!voList.get(4).equals("") ){
				MediaController.getInstance().resume(getTag(),	voList.get(4));
			}
			break;
		case R.id.iv_basics_generic_pos_f:
			if(!voList.get(5).equals("") ){
				MediaController.getInstance().resume(getTag(),	voList.get(5));
			}
			break;
		case R.id.iv_basics_generic_pos_g:
			if(!voList.get(6).equals("") ){
				MediaController.getInstance().resume(getTag(),	voList.get(6));
			}
			break;
		case R.id.iv_basics_generic_pos_h:
			if(!voList.get(7).equals("") ){
				MediaController.getInstance().resume(getTag(),	voList.get(7));
			}
			break;
		default:
			break;
		}
		return true;
	}

}
