/*
 * Runs the online image search from query to cast. A local HTTP server serves one 4x4 PNG for
 * every path, the search box drives the fragment's WebView translator, and the test answers the
 * translator's JavaScript callbacks itself with JSON lists of server links. It then checks that a
 * late answer for an old query is dropped, that the grid caps at 30 images, and that tapping an
 * image and choosing the TV casts a JPEG the app serves itself.
 */
package com.norlavan.screenmirroring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineImageTest extends AppTest {

    /**
     * Reads a private field declared on the object's own class; a field declared only in a
     * superclass is not found and throws NoSuchFieldException.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static String links(String base, int n) {
        JSONArray a = new JSONArray();
        for (int i = 0; i < n; i++) a.put(base + i);
        return a.toString();
    }

    @Test
    public void searchShowTapAndCast() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 picks a free port, which is read back below to build base.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", x -> {
            x.sendResponseHeaders(200, png.size());
            x.getResponseBody().write(png.toByteArray());
            x.close();
        });
        http.start();
        String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        MainActivity a = (MainActivity) Start.launch();
        a.showImageOnlines();
        idle();
        Fragment f = a.getSupportFragmentManager().findFragmentById(android.R.id.content);
        GridView grid = f.getView().findViewById(R.id.gridview);
        SearchView search = (SearchView) shadowOf(a).getOptionsMenu().findItem(R.id.action_search).getActionView();
        Object translator = field(f, "mTranslator");

        search.setQuery("cats", true);
        WebView view = (WebView) field(translator, "mWebView");
        ShadowWebView web = shadowOf(view);
        assertEquals(ImageWebViewTranslator.SEARCH_URL + "cats", web.getLastLoadedUrl());
        web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());
        android.webkit.ValueCallback<String> cats = web.getLastEvaluatedJavascriptCallback();
        search.setQuery("dogs", true);
        assertEquals(ImageWebViewTranslator.SEARCH_URL + "dogs", web.getLastLoadedUrl());
        // The cats callback answers after dogs has been searched; the grid staying empty shows the
        // stale result is dropped.
        cats.onReceiveValue(links(base + "c", 3));
        assertEquals(0, grid.getAdapter().getCount());
        web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());
        web.getLastEvaluatedJavascriptCallback().onReceiveValue(links(base + "d", 31));
        // 31 links give 30 items, the last of which is d29.
        assertEquals(30, grid.getAdapter().getCount());
        assertEquals(base + "d29", grid.getAdapter().getItem(29));
        // An empty query loads nothing new, so the last URL is still the dogs search.
        search.setQuery("", true);
        assertEquals(ImageWebViewTranslator.SEARCH_URL + "dogs", web.getLastLoadedUrl());

        ConnectableDevice tv = DiscoveryManager.getInstance().addDevice("TV", false);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            Thread.sleep(20);
            idle();
        }
        HomeTest.chooseItem(0);
        // The source server stops before the cast is fetched, so the TV's URL has to serve a copy
        // the app made.
        http.stop(0);
        String url = tv.getMediaInfo().getUrl();
        assertTrue(url, url.matches(".*/pics/klmr_[-0-9a-f]{36}\\.jpg"));
        byte[] jpeg = HomeTest.fetchCast(tv, "image/jpeg");
        // JPEG data starts with the bytes FF D8; putting jpeg[0] in the low byte and jpeg[1] in
        // the high byte gives 0xd8ff.
        assertEquals(0xd8ff, jpeg[0] & 0xff | (jpeg[1] & 0xff) << 8);
    }
}
