package com.selmetix.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.selmetix.shell.ShellWebView;
import com.selmetix.sky.business.model.CategoryData;
import com.selmetix.shell.jsintf.WindJsInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import app.category.CategoryHandler;
import app.category.cache.CategoryCache;
import app.quote.util.MarketTypeResolver;
import skyserver.LocalSky;
import skyserver.SkyServer;

/** The page asks the "wdobject" bridge for a code's type: a code not yet known is queued and fetched from the Sky server. */
@RunWith(RobolectricTestRunner.class)
public class CategoryApiTest {
    private SkyServer sky;

    @After
    public void tearDown() {
        sky.stop();
    }

    @Test
    public void unknownCodeIsQueuedAndFetchedOverSky() throws Exception {
        loginToSky();
        ShellWebView webView = new ShellWebView(RuntimeEnvironment.getApplication());
        WindJsInterface wdobject = (WindJsInterface) Shadows.shadowOf(webView).getJavascriptInterface("wdobject");
        Field field = CategoryApi.class.getDeclaredField("handler");
        field.setAccessible(true);
        CategoryHandler handler = (CategoryHandler) field.get(CategoryApi.Companion.getInstance());

        // not cached yet: the type follows from the code, and its category request goes out; a second code is
        // queued behind it while the first is out
        assertEquals(MarketTypeResolver.resolveSymbolType("IF2012.CFE"), wdobject.getStockType("IF2012.CFE"));
        wdobject.getStockType("600000.SH");

        // the server's answer frees the queue for the waiting code, then the queue is done; a code the server's table
        // holds is cached with its category, one it leaves out with the app's default category
        for (int i = 0; i < 200 && (CategoryCache.INSTANCE.getCategory("600000.SH") == null || handler.getRequesting()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(handler.getPendingTasks().isEmpty());
        assertFalse(handler.getRequesting());
        assertEquals(-99, CategoryCache.INSTANCE.getCategory("IF2012.CFE").getType());
        CategoryData held = CategoryCache.INSTANCE.getCategory("600000.SH");
        assertEquals("浦发银行", held.getcName());
        assertEquals(1, held.getType());
        assertEquals(2, held.getDecimal());
    }

    /** The password login on the login screen, against the stand-in Sky server. */
    private void loginToSky() throws Exception {
        sky = LocalSky.start(true);

        LocalSky.passwordLogin();
    }
}
