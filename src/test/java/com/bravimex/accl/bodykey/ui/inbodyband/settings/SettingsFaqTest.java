package com.bravimex.accl.bodykey.ui.inbodyband.settings;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings FAQ: the page the settings screen hands over is shown, and the page's Back closes the screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFaqTest {
    @Test
    public void showsTheFaqPageAndClosesOnItsBack() throws Exception {
        String url = TestServer.start() + "/FAQ";
        SettingsFaqActivity faq = Robolectric.buildActivity(SettingsFaqActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsFaqActivity.class).putExtra("url", url)).setup().get();
        WebView page = faq.findViewById(jalveno.assesment.R.id.webView);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        // a link that no installed app opens leaves the page as it is
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:4001234567"));
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        Object bridge = shadowOf(page).getJavascriptInterface("InBody");
        bridge.getClass().getMethod("callAndroid", String.class).invoke(bridge, "Back");
        assertTrue(faq.isFinishing());
    }
}
