/*
 * Robolectric tests that drive AboutActivity through clicks on its views. They check the intents
 * it starts and its page transition, the clipboard and toast after the mail click, and the mascot
 * image as simulated time passes on the paused main looper. A fresh activity is created before
 * every test. The mascot helpers compare the ImageView drawable's source resource id right after
 * each click and again after the wait. A final test checks that the `about` class is declared in
 * the manifest and starts with no content views.
 */
package com.Talberio.WarmPlayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private AboutActivity activity;

    @Before
    public void launch() {
        // setupActivity runs the activity through create, start and resume, so every view the
        // tests click already exists.
        activity = Robolectric.setupActivity(AboutActivity.class);
    }

    @Test
    public void backStartsMainActivityWithThePageTransition() {
        activity.findViewById(R.id.toMain).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(R.anim.next_page, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.last_page, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void eachLinkButtonOpensItsOwnLink() {
        // The two arrays are parallel: button i must open link i.
        int[] buttons = {R.id.warmaPage, R.id.homePage, R.id.bilibili, R.id.weibo};
        String[] links = {"https://b23.tv/OkCuKte", "https://homepage.example", "https://b23.tv/example",
                "https://weibo.com/u/0000000000"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass reads only the
            // intent its own click started.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(links[i], started.getDataString());
        }
    }

    @Test
    public void mailCopiesTheAddress() {
        activity.findViewById(R.id.mail).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("author@mail.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制E-Mail地址", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mascotShowsNanThenPineappleAndHearsAgainAfterTheLastClick() {
        for (int click = 1; click <= 9; click++) {
            clickMascotAndWait(R.drawable.warma_nan, 1000);
        }
        // Each click cancelled the timer before it: none has brought warma_hear back yet.
        assertEquals(R.drawable.warma_nan, mascot());
        for (int click = 10; click <= 20; click++) {
            clickMascotAndWait(R.drawable.warma_pinaple, 1000);
        }
        // The last click came 1000 ms earlier; 500 ms more, 1500 ms in all, brings warma_hear
        // back. So the revert delay is longer than 1000 ms and no longer than 1500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(R.drawable.warma_hear, mascot());
    }

    @Test
    public void emptyAboutWindowIsDeclaredAndStarts() throws PackageManager.NameNotFoundException {
        // getActivityInfo throws NameNotFoundException when the class is not declared in the
        // manifest, and that fails the test.
        activity.getPackageManager().getActivityInfo(new ComponentName(activity, about.class), 0);
        about empty = Robolectric.setupActivity(about.class);
        // Zero children under the content frame means the activity set no layout.
        assertEquals(0, ((ViewGroup) empty.findViewById(android.R.id.content)).getChildCount());
    }

    /**
     * Checking before and after idleFor proves that the click changed the image at once and that
     * the wait did not change it back.
     */
    private void clickMascotAndWait(int shown, long millis) {
        activity.findViewById(R.id.warma).performClick();
        assertEquals(shown, mascot());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        assertEquals(shown, mascot());
    }

    private int mascot() {
        // getCreatedFromResId gives the resource the drawable was loaded from, so the result can
        // be compared with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(R.id.warma)).getDrawable()).getCreatedFromResId();
    }
}
