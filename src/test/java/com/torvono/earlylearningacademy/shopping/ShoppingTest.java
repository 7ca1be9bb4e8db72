/*
 * Checks the shopping plaza: a tap on an item opens the matching screen. Clothes opens a
 * WebFragment whose page path depends on the current user, girls' for the logged-in parent's
 * session and boys' after switching to user c2. The theater opens inside the plaza, while the
 * furniture, pet and toy stores each start their own ShoppingActivity. openClothing() taps the
 * clothing item and reads back the path of the page it loads.
 */
package com.torvono.earlylearningacademy.shopping;

import static com.torvono.earlylearningacademy.MapScreens.content;
import static com.torvono.earlylearningacademy.MapScreens.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.MapScreens;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.shopping.theaterPage.ShoppingTheaterFragment;
import com.torvono.earlylearningacademy.web.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1040dp-h650dp-land")
public class ShoppingTest {

    @Test
    public void plazaOpensClothingTheaterAndEachStoreWithItsGoods() throws Exception {
        StubServer server = MapScreens.startServer();
        try {
            AppRun.login("parent@example.com", "parent123");
            ShoppingActivity plaza = Robolectric.buildActivity(ShoppingActivity.class).setup().get();
            // The session's current user after this login gets the girls' clothing page.
            assertEquals("/html5/abc/shopping/clothing_girl", openClothing(plaza, server));
            plaza.onBackPressed();
            assertTrue(AppRun.await(() -> content(plaza) instanceof ShoppingFragment));
            item(plaza, "Theater").performClick();
            assertTrue(AppRun.await(() -> content(plaza) instanceof ShoppingTheaterFragment));
            plaza.onBackPressed();
            // Waits for the view as well, since item() finds the tiles through the plaza
            // fragment's views.
            assertTrue(AppRun.await(() -> content(plaza) instanceof ShoppingFragment && content(plaza).getView() != null));

            // Each pair is the plaza item's label and the header its store shows.
            String[][] stores = {{"Furniture", "Furniture Store"}, {"Pets", "Pet Shop"}, {"Toys", "Toy Store"}};
            for (String[] store : stores) {
                item(plaza, store[0]).performClick();
                // A store opens a new ShoppingActivity rather than a fragment in the plaza.
                ShoppingActivity shop = MapScreens.start(shadowOf(plaza).getNextStartedActivity());
                assertTrue(AppRun.await(() -> content(shop) != null && content(shop).getView() != null));
                // The store's fragment class is named from the item label, such as
                // ShoppingPetsFragment for Pets.
                assertEquals("Shopping" + store[0] + "Fragment", content(shop).getClass().getSimpleName());
                assertEquals(store[1], ((TextView) content(shop).getView().findViewById(R.id.tv_header)).getText().toString());
            }
        } finally {
            MapScreens.stop(server);
        }
    }

    @Test
    public void boyGetsTheBoysClothing() throws Exception {
        StubServer server = MapScreens.startServer();
        try {
            AppRun.login("parent@example.com", "parent123");
            // The empty listener is never relied on; the wait below polls the current user
            // instead.
            SessionController.getInstance().switchToUser("c2", new SessionController.Listener() { });
            assertTrue(AppRun.await(() -> "c2".equals(SessionController.getInstance().getCurrentUser().userId)));
            ShoppingActivity plaza = Robolectric.buildActivity(ShoppingActivity.class).setup().get();
            assertEquals("/html5/abc/shopping/clothing_boy", openClothing(plaza, server));
        } finally {
            MapScreens.stop(server);
        }
    }

    /** Taps the clothing store and gives the path of the page it loads. */
    private static String openClothing(ShoppingActivity plaza, StubServer server) throws InterruptedException {
        item(plaza, "Clothes").performClick();
        assertTrue(AppRun.await(() -> content(plaza) instanceof WebFragment));
        WebView web = MapScreens.find(content(plaza).getView(), WebView.class, null);
        assertTrue(AppRun.await(() -> shadowOf(web).getLastLoadedUrl() != null));
        // Only the path is compared, so the server's host and port do not matter.
        return android.net.Uri.parse(shadowOf(web).getLastLoadedUrl()).getPath();
    }
}
