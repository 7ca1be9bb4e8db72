/*
 * Builds image pager adapters for the student home screen from JSON, and sends a tap on a page to
 * the right screen. Each generate method parses its JSON with Gson and starts from a blank
 * adapter, which is returned when nothing parses or there are no entries. Otherwise it fills
 * arrays that share the page index and adds a click listener that passes the tapped page's link to
 * handleUri. handleUri first tries an in-app address. If there is none, it picks a movie player, a
 * popup web view, the device browser or a content fragment by checking the link for substrings.
 */
package com.torvono.earlylearningacademy.studentHome;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.gui.NetworkImageViewViewPagerAdapter;
import com.torvono.earlylearningacademy.shopping.theaterPage.ShoppingTheaterMoviePlayerActivity;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.UrlToAofl;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.web.WebFragment;
import com.google.gson.Gson;

public class HomepageHelper {

    private static final String TAG = HomepageHelper.class.getSimpleName();

    /**
     * Map WhatsNewDTO JSON object to NetworkImageViewViewPagerAdapter for use in ViewPager
     */
    public static NetworkImageViewViewPagerAdapter generateWhatsNewAdapter(final Context context, String json) {
        WhatsNewDTO whatsNew = new Gson().fromJson(json, WhatsNewDTO.class);

        // This blank adapter is returned as is when parsing gives null or the guard below fails.
        NetworkImageViewViewPagerAdapter adapter = new NetworkImageViewViewPagerAdapter(context, new String[]{}); // blank adapter
        // Page order follows news_ids, and each id is the key for that page's entry in the
        // newsInfo map.
        int newsActivitiesCount = whatsNew != null ? whatsNew.whatsNewInfo.news_ids.length : 0;

        // The size check only needs newsInfo to be non-empty; it does not test that every id in
        // news_ids has an entry.
        if (whatsNew != null && newsActivitiesCount > 0 && whatsNew.whatsNewInfo.newsInfo.size() > 0) {
            String[] imageUrls = new String[newsActivitiesCount];
            final String[] whatsNewUrls = new String[newsActivitiesCount];
            final String[] whatsNewCid = new String[newsActivitiesCount];

            for (int i = 0; i < newsActivitiesCount; i++) {
                // collect image, url and cid of each news activity
                WhatsNewDTO.WhatsNewInfo.WhatsNewActivity whatsNewActivity = whatsNew.whatsNewInfo.newsInfo.get(whatsNew.whatsNewInfo.news_ids[i]);
                imageUrls[i] = Utils.withForwardSlash(whatsNewActivity.imageUrl);
                whatsNewUrls[i] = Utils.withForwardSlash(whatsNewActivity.url);
                // All three arrays use the same index i, so the listener's position picks the
                // image, link and cid of one item.
                whatsNewCid[i] = whatsNewActivity.cid;
            }
            // build new adapter
            adapter = new NetworkImageViewViewPagerAdapter(context, imageUrls);
            adapter.setOnItemClickListener(new NetworkImageViewViewPagerAdapter.ItemClickListener() {
                @Override
                public void onItemClickListener(View view, int position) {
                    // The listener captures the final arrays, so a click at position 2 opens
                    // whatsNewUrls[2] with whatsNewCid[2].
                    handleUri(context, whatsNewUrls[position], whatsNewCid[position]);
                }
            });
        }

        return adapter;
    }

    /**
     * Map ThingsToDoDTO JSON object to NetworkImageViewViewPagerAdapter for use in ViewPager
     */
    public static NetworkImageViewViewPagerAdapter generateThingsToDoAdapter(final Context context, String json) {
        Logger.d(TAG, "generateThingsToDoAdapter() json: " + json);

        ThingsToDoDTO thingsToDo = new Gson().fromJson(json, ThingsToDoDTO.class);

        NetworkImageViewViewPagerAdapter adapter = new NetworkImageViewViewPagerAdapter(context, new String[]{});
        // Each thingsToDo entry becomes one page, in array order.
        int thingsToDoImagesCount = thingsToDo != null ? thingsToDo.thingsToDo.length : 0;
        if (thingsToDo != null && thingsToDoImagesCount > 0) {
            String[] imageUrls = new String[thingsToDoImagesCount];
            final String[] thingsToDoUrls = new String[thingsToDoImagesCount];

            for (int i = 0; i < thingsToDoImagesCount; i++) {
                // collect image and url of each thing to do
                imageUrls[i] = Utils.withForwardSlash(thingsToDo.thingsToDo[i].imageUrl);
                thingsToDoUrls[i] = Utils.withForwardSlash(thingsToDo.thingsToDo[i].url);
                Logger.d(TAG, "ThingsToDo " + thingsToDoUrls[i] + " - " + imageUrls[i]);
            }

            // build new adapter
            adapter = new NetworkImageViewViewPagerAdapter(context, imageUrls);
            adapter.setOnItemClickListener(new NetworkImageViewViewPagerAdapter.ItemClickListener() {
                @Override
                public void onItemClickListener(View view, int position) {
                    // These items have no cid, so a link containing "group" opens its own URL in
                    // the popup, not the activity group page.
                    handleUri(context, thingsToDoUrls[position], "");
                }
            });
        }
        return adapter;
    }

    /**
     * Open url (aofl:/path | http://enclosed.path.com | /path )
     */
    private static void handleUri(final Context context, final String contentUrl, final String cid) {
        // A non-empty result is opened as an ACTION_VIEW intent; an empty one falls through to the
        // web and movie branches.
        String url = UrlToAofl.parse(contentUrl);

        if (!Utils.isEmpty(url)) { // aofl-url. Launch activity
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } else { // http or relative path url. Launch web view
            // This fragment, built from contentUrl, is used by the popup when cid is empty and by
            // the final fallback.
            WebFragment wf = WebFragment.builder().initUrl(contentUrl).build();
            // The checks run in order, so a link that contains both "movie" and "group" goes to
            // the group branch. For example, "/movie?cid=7" starts the player with movieId "7".
            if (!contentUrl.contains("group") && contentUrl.contains("movie")) {
                Uri movieUri = Uri.parse(contentUrl);
                Intent playMovie = new Intent(context, ShoppingTheaterMoviePlayerActivity.class);
                playMovie.putExtra("movieId", movieUri.getQueryParameter("cid"));
                context.startActivity(playMovie);
            } else if (contentUrl.contains("group")) {
                // The cast requires the context to be a GenericShellActivity here and in the
                // fallback. With cid "42", the popup instead loads
                // "/html5/popups/activity_group.php?cid=42".
                if (Utils.isEmpty(cid)) {
                    ((GenericShellActivity) context).showPopup(wf,
                            DisplayHelper.getInstance().getPopupWidth(),
                            DisplayHelper.getInstance().getPopupHeight());

                } else {
                    wf = WebFragment.builder().initUrl("/html5/popups/activity_group.php?cid=" + cid).updateParentWebView(true).build();
                    ((GenericShellActivity) context).showPopup(wf,
                            DisplayHelper.getInstance().getPopupWidth(),
                            DisplayHelper.getInstance().getPopupHeight());
                }
            } else if (contentUrl.contains("holidaycard_2015")) {
                // Open HolidayCard in native browser
                Intent i = new Intent(Intent.ACTION_VIEW);
                // The address that getSiteHost returns for the link is opened outside the app.
                i.setData(Uri.parse(APIController.getInstance().getSiteHost(contentUrl)));
                context.startActivity(i);
            } else { // go to {contentUrl}
                ((GenericShellActivity) context).fragReplaceContentFragmentWithBackStack(wf);
            }
        }
    }
}
