/*
 * Builds a screen of tappable pictures from a JSON description. setData parses the JSON with Gson
 * into mMapDTO and reformats each item's url, so it must run before onCreateView, which inflates
 * the layout and calls populateMap to set the header, background and audio and add one absolutely
 * positioned view per item. Item coordinates are divided by the display ratios taken in onCreate.
 * A tap either calls a public method of this fragment by name through reflection, or opens the
 * item's url in a popup web fragment or through an ACTION_VIEW intent and then records a
 * link-click analytics event. A long press plays the item's voice-over.
 */
package com.torvono.earlylearningacademy.generic;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.gui.ABCImageView;
import com.torvono.earlylearningacademy.gui.CustomNetworkImageViewWithText;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.Utils;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class represents a generic Map with buttons. Clicking a button either invokes a method of this fragment by
 * name or opens the url defined for it; long-pressing a button plays its voice-over. The background information
 * (header, image, color and audio) is taken from the map data set through setData.
 * <p/>
 * This class derives from GenericFragment.java, which offers generic functionality to all Fragments in the app
 */
public class GenericMapFragment extends GenericFragment {

    private static final String TAG = GenericMapFragment.class.getName();

    /**
     * Set by setData and read by populateMap, getItemByTag and addItemViewByTag, so it must be
     * filled before the view is created.
     */
    protected GenericMapDTO mMapDTO;

    /**
     * Root of the inflated layout; the background and header views are looked up inside it, and
     * each item view is appended to it with margins as its position.
     */
    protected FrameLayout mContainerView;

    /**
     * Divisors that turn design coordinates into pixels; with a ratio of 2.0, an x of 300 becomes
     * a left margin of 150.
     */
    protected double mRatioWidth;
    protected double mRatioHeight;

    /**
     * When false, setBackgroundInfo neither registers nor resumes the background audio; it must be
     * changed before onCreateView to take effect.
     */
    protected boolean withBackgroundAudio = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken once per creation against the default content size, and used by every later
        // adjustView call.
        mRatioWidth = DisplayHelper.getInstance().getWidthRatio(DisplayHelper.DEFAULT_CONTENT_WIDTH);
        mRatioHeight = DisplayHelper.getInstance().getHeightRatio(DisplayHelper.DEFAULT_CONTENT_HEIGHT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment framework attaches the returned view;
        // populateMap must come after this because it reads views from mContainerView.
        mContainerView = (FrameLayout) inflater.inflate(R.layout.map_fragment, container, false);
        populateMap();
        return mContainerView;
    }

    /**
     * Use a JSON String to create a GenericMapDTO which contains the background, header, audio and the map items
     * (images, texts, coordinates, urls and click actions)
     *
     * @param json      JSON String
     * @param pDTOClass Class of the GenericMapDTO to create
     */
    protected void setData(String json, Class pDTOClass) {
        Gson gson = new Gson();
        mMapDTO = (GenericMapDTO) gson.fromJson(json, pDTOClass);
        for (GenericMapDTO.MapItem item : mMapDTO.mapItems) {
            item.url = Utils.formatAoflUrl(item.url);
        }
    }

    /**
     * Uses the information in the DTO to set up the background for the map and to create a view for each item that
     * is not skipped. This method is called in onCreateView.
     */
    protected void populateMap() {
        // Background and header are set before any item is added, and appended children of a
        // FrameLayout are drawn over the layout's own views.
        setBackgroundInfo();

        for (GenericMapDTO.MapItem item : mMapDTO.mapItems) {
            // Null entries and items marked skip are left out here; addItemViewByTag can still add
            // skipped items later.
            if (item == null || item.skip) {
                continue;
            }
            createItemView(item);
        }
    }

    protected View createItemView(GenericMapDTO.MapItem item) {
        // Resource names are resolved to IDs, and only a positive ID is treated as found in the
        // checks below.
        final int imageResId = Utils.getDrawableResourceId(item.image);
        final int imageSelectedResId = Utils.getDrawableResourceId(item.imageSelected);
        final int textResId = Utils.getStringResourceId(item.text);

        View view;
        // A selected image gives a plain ImageView with a state list; a text together with an
        // image gives the text view; anything else gives an ABCImageView.
        if (imageSelectedResId > 0) {
            view = new ImageView(getActivity());
        } else if (textResId > 0 && imageResId > 0) {
            view = new CustomNetworkImageViewWithText(getActivity());
        } else {
            view = new ABCImageView(getActivity());
        }

        // The item's tag is stored on the view so it can be found again later.
        if (!Utils.isEmpty(item.tag)) {
            view.setTag(item.tag);
        }

        // Padding is cleared so the computed width and height are not reduced by any default
        // padding.
        view.setPadding(0, 0, 0, 0);
        // The ImageView branch is tested first, so any view that is an ImageView takes it.
        if (view instanceof ImageView) {
            ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_START);
            setViewStates((ImageView) view, imageResId, imageSelectedResId);
        } else if (view instanceof CustomNetworkImageViewWithText) {
            ((CustomNetworkImageViewWithText) view).setDefaultImageResId(imageResId);
            ((CustomNetworkImageViewWithText) view).setText(textResId);
            // Text height and bottom margin are optional integer resources, applied only when
            // their names resolve.
            final int textHeightResId = Utils.getIntegerResourceId(item.textHeight);
            if (textHeightResId > 0) {
                ((CustomNetworkImageViewWithText) view)
                        .setTextHeight(getResources().getInteger(textHeightResId));
            }
            final int textMarginBottomResId = Utils.getIntegerResourceId(item.textMarginBottom);
            if (textMarginBottomResId > 0) {
                ((CustomNetworkImageViewWithText) view)
                        .setTextMarginBottom(getResources().getInteger(textMarginBottomResId));
            }
        }

        // An end coordinate wins over an explicit size: with x 100 and xEnd 350 the width is 250,
        // and with xEnd 0 the item's width field is used as given.
        int width = item.xEnd > 0 ? item.xEnd - item.x : item.width;
        int height = item.yEnd > 0 ? item.yEnd - item.y : item.height;
        adjustView(view, item.x, item.y, width, height);
        // The long-press voice-over is set before the click action; both are attached to the same
        // view.
        setRollOverAudio(view, item.audioUrl);
        setClickAction(view, item);

        mContainerView.addView(view);

        return view;
    }

    /**
     * Returns the first non-null item whose tag matches, or null; tag must not be null because
     * equals is called on it.
     */
    protected GenericMapDTO.MapItem getItemByTag(String tag) {
        for (GenericMapDTO.MapItem item : mMapDTO.mapItems) {
            if (item == null) {
                continue;
            }
            if (tag.equals(item.tag)) {
                return item;
            }
        }
        return null;
    }

    protected void addItemViewByTag(String tag) {
        // Defaults to ignoring skip, so items hidden at first load are added as well.
        addItemViewByTag(tag, true);
    }

    /**
     * Every matching item gets a new view, and calling this twice adds the views twice; an empty
     * tag adds nothing.
     */
    protected void addItemViewByTag(String tag, boolean ignoreSkip) {
        if (Utils.isEmpty(tag)) {
            return;
        }
        for (GenericMapDTO.MapItem item : mMapDTO.mapItems) {
            if (item == null) {
                continue;
            }
            if (tag.equals(item.tag) && (ignoreSkip || !item.skip)) {
                createItemView(item);
            }
        }
    }

    /**
     * Set the activity's text or image, depending on the MapDTO This method is called from populateMap method.
     */
    protected void setBackgroundInfo() {
        NetworkImageView background = (NetworkImageView) mContainerView.findViewById(R.id.background);
        TextView tvHeader = (TextView) mContainerView.findViewById(R.id.tv_header);

        if (!Utils.isEmpty(mMapDTO.header)) {
            // The header is a string resource name; text is set only when it resolves to a
            // non-empty string, otherwise the layout's own text stays.
            int headerResId = Utils.getStringResourceId(mMapDTO.header);
            String strHeader = headerResId > 0 ? getString(headerResId) : "";
            if (!Utils.isEmpty(strHeader)) {
                tvHeader.setText(strHeader);
            }
        }

        if (withBackgroundAudio && !Utils.isEmpty(mMapDTO.backgroundAudio)) {
            // The sound is registered under the fragment's tag and its name, and the resume call
            // uses that same pair to start it.
            MediaController.getInstance().addSound(getTag(), mMapDTO.backgroundAudio,
                    ABCSoundPlayer.SoundType.BACKGROUND, null);
            MediaController.getInstance().resume(getTag(), mMapDTO.backgroundAudio);
        }

        // The image and the color are applied independently, so both can apply: the image as the
        // view's default image and the color as its background.
        int backgroundResId = Utils.getDrawableResourceId(mMapDTO.backgroundImage);
        if (backgroundResId > 0) {
            background.setDefaultImageResId(backgroundResId);
        }

        if (!Utils.isEmpty(mMapDTO.backgroundColor)) {
            // Color.parseColor accepts forms such as #RRGGBB and throws IllegalArgumentException
            // on a string it cannot parse.
            background.setBackgroundColor(Color.parseColor(mMapDTO.backgroundColor));
        }
    }

    /**
     * Sets the images of the button: the normal image by default and the selected image when the button is selected
     * or pressed.
     *
     * @param view
     * @param normalResId
     * @param selectedResId
     */
    protected void setViewStates(ImageView view, int normalResId, int selectedResId) {
        StateListDrawable states = new StateListDrawable();

        Drawable normal = null;
        // A non-positive ID leaves the drawable null for the states that use it.
        if (normalResId > 0) {
            normal = getResources().getDrawable(normalResId);
        }

        Drawable selected = null;
        if (selectedResId > 0) {
            selected = getResources().getDrawable(selectedResId);
        }

        states.addState(new int[]{android.R.attr.drawable}, normal);
        // A StateListDrawable uses the first state that matches, so selected and pressed show the
        // selected image, and the wildcard must come last as the fallback to the normal image.
        states.addState(new int[]{android.R.attr.state_selected}, selected);
        states.addState(new int[]{android.R.attr.state_pressed}, selected);
        states.addState(StateSet.WILD_CARD, normal);

        view.setImageDrawable(states);
    }

    protected void adjustView(View view, int x, int y, int width, int height) {
        // When the fragment is not attached to an activity, the view keeps its old layout and
        // visibility.
        if (getActivity() != null) {
            // The int casts truncate: a width of 501 with a ratio of 2.0 gives 250 pixels.
            FrameLayout.LayoutParams layoutParamsOrigin = new FrameLayout.LayoutParams((int) (width / mRatioWidth),
                    (int) (height / mRatioHeight));
            layoutParamsOrigin.topMargin = (int) (y / mRatioHeight);
            layoutParamsOrigin.leftMargin = (int) (x / mRatioWidth);

            view.setLayoutParams(layoutParamsOrigin);
            view.setVisibility(View.VISIBLE);
        }
    }

    protected void setRollOverAudio(View view, String url) {
        if (!Utils.isEmpty(url)) {
            // The url may name a string resource holding the sound; if it does not resolve, the
            // url itself is used.
            final int voResId = Utils.getStringResourceId(url);
            final String voText = voResId > 0 ? getString(voResId) : url;
            Logger.d(TAG, "VO RES ID : " + voText + " id " + voResId);
            // The sound is registered up front, and a long press only resumes it; returning true
            // consumes the long press, so no click follows it.
            MediaController.getInstance().addSound(getTag(), voText, ABCSoundPlayer.SoundType.ROLLOVER, null);
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    MediaController.getInstance().resume(GenericMapFragment.this.getTag(), voText);
                    return true;
                }
            });
        }
    }

    protected void setClickAction(View view, final String url) {
        // With only a url, the click opens it, and no analytics event is sent because the value is
        // null.
        setClickAction(view, url, null, null, null);
    }

    protected void setClickAction(View view, GenericMapDTO.MapItem item) {
        // The analytics key is resolved here, and an empty result makes trackEvent send nothing.
        setClickAction(view, item.url, item.onClick, item.id, getAnalyticsValue(item.analyticsKey));
    }

    /**
     * Sets the click action for a certain view. If an analyticsValue is passed, track a link click when the url is
     * opened
     *
     * @param view           the View to Click
     * @param url            url address, if defined. Optional
     * @param methodName     Method Name to call, if defined. Optional
     * @param id             ID, to be passed along with the methodName. Optional
     * @param analyticsValue Analytic Value
     */
    protected void setClickAction(View view, final String url, final String methodName, final String id, final String
            analyticsValue) {
        // A method name takes priority over a url; with neither, no click listener is set.
        if (!Utils.isEmpty(methodName)) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    invokeMethod(methodName, id);
                }
            });
        } else if (!Utils.isEmpty(url)) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(url);
                    // The second path segment is compared with the activity's simple class name,
                    // so the url needs at least two path segments; for example, a path of
                    // /open/MapActivity gives MapActivity.
                    String className = uri.getPathSegments().get(1);
                    String withPopupURL = uri.getQueryParameter("withPopupURL");
                    // The popup is used only when a withPopupURL parameter exists and the current
                    // activity matches that name; the activity is then cast to GenericActivity,
                    // and all other cases go to an ACTION_VIEW intent.
                    if (!Utils.isEmpty(withPopupURL) && getActivity().getClass().getSimpleName()
                            .equals(className)) {
                        Bundle args = new Bundle();
                        // The popup url is decoded once and passed to the web fragment as its
                        // initial url.
                        args.putString("initUrl", Uri.decode(withPopupURL));
                        args.putSerializable("updateParentWebView", true);
                        args.putSerializable("updateRefreshButton", false);
                        Fragment popup = Fragment.instantiate(getActivity(),
                                "com.torvono.earlylearningacademy.web.WebFragment", args);
                        ((GenericActivity) getActivity()).showPopup(popup,
                                DisplayHelper.getInstance().getPopupWidth(),
                                DisplayHelper.getInstance().getPopupHeight());
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        startActivity(intent);
                    }

                    // Runs after either branch, so the click is tracked whether a popup or an
                    // intent was used.
                    trackEvent(analyticsValue);
                }
            });
        }
    }

    private void invokeMethod(String methodName, String id) {
        try {
            Class[] params = new Class[1];
            params[0] = String.class;
            // getMethod finds only public methods, including inherited ones, on the runtime class,
            // so a subclass can supply targets that take one String; id may be null.
            Method method = getClass().getMethod(methodName, params);
            method.invoke(this, id);
        } catch (NoSuchMethodException nsme) {
            // Reflection failures are only logged, so a bad method name makes the click do
            // nothing.
            Logger.e(TAG, "Error reflectiong on method: " + methodName, nsme);
        } catch (IllegalAccessException iae) {
            Logger.e(TAG, "Error reflectiong on method: " + methodName, iae);
        } catch (IllegalArgumentException iae) {
            Logger.e(TAG, "Error reflectiong on method: " + methodName, iae);
        } catch (InvocationTargetException ite) {
            Logger.e(TAG, "Error reflection on method: " + methodName, ite);
        }
    }

    private void trackEvent(String analyticsValue) {
        if (!Utils.isEmpty(analyticsValue)) {
            Event event = new Event("link click", AnalyticsController.AnalyticsType.ADOBE, Event.EventType.ACTION);
            // With a prefix of map and a value of zoo, the link name is map:zoo; with no prefix,
            // only the value is sent.
            event.addContextData("linkname",
                    mAnalyticsPrefix != null ? mAnalyticsPrefix + ":" + analyticsValue : analyticsValue);
            AnalyticsController.trackEvent(event);
        }
    }

    protected String getAnalyticsValue(String analyticsKey) {
        if (Utils.isEmpty(analyticsKey)) {
            return "";
        }
        int resId = Utils.getStringResourceId(analyticsKey);
        // An unresolved key yields an empty string rather than the key itself.
        return resId > 0 ? getString(resId) : "";
    }
}
