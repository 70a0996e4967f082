/*
 * Robolectric tests of the feedback prompt, the rating dialog, buying the full version, and the
 * ads shown while unpaid, all on the main screen that setUp opens with storage granted. The buy
 * tests reach the billing listeners directly, because no store answers under test, and then read
 * the paid flag from GlobalPreferenceManager. The rating test changes the app's install time in
 * the shadow package manager and restarts the activity to count launches.
 */
package com.obsafen.apkextract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.android.billingclient.api.Purchase;
import com.google.android.material.navigation.NavigationView;
import com.obsafen.apkextract.activity.BaseActivity;
import com.obsafen.apkextract.fragment.BuyFragment;
import com.obsafen.apkextract.preference.GlobalPreferenceManager;
import com.startapp.android.publish.ads.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private Activity screen;

    @Before
    public void setUp() {
        screen = Host.startGranted();
    }

    /** Taps the button showing the given text. */
    private static void tap(View view, String text) {
        // The view tree is searched depth-first, and every button with matching text is clicked.
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tap(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private boolean buyShown() {
        // The Buy drawer item's visibility is used as the sign of the unpaid state.
        return ((NavigationView) screen.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.nav_item_buy).isVisible();
    }

    @Test
    public void feedbackAsksThenLeadsToTheStoreOrAnEmail() {
        Host.nav(screen, R.id.nav_item_feedback);
        View prompt = screen.findViewById(R.id.prompt_view);
        assertTrue(prompt.isShown());
        // "Yes" then "Rate" leads to the store page for this package; "No" then "Send feedback"
        // starts an ACTION_SENDTO intent.
        tap(prompt, "Yes");
        tap(prompt, "Rate");
        assertEquals("market://details?id=com.obsafen.apkextract", shadowOf(screen).getNextStartedActivity().getDataString());

        // The prompt is opened again so the second path starts from its first question.
        Host.nav(screen, R.id.nav_item_feedback);
        prompt = screen.findViewById(R.id.prompt_view);
        tap(prompt, "No");
        tap(prompt, "Send feedback");
        assertEquals(Intent.ACTION_SENDTO, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void rateShowsTheDialogOnDemandAndByItselfOnTheFifthLaunchFiveDaysAfterInstall() throws Exception {
        PackageManager pm = screen.getPackageManager();
        PackageInfo self = pm.getPackageInfo(screen.getPackageName(), 0);
        // The app is made four days old; reinstalling the info makes the package manager return
        // the new install time.
        self.firstInstallTime = System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000;
        shadowOf(pm).installPackage(self);
        // Each stop and start counts as a further launch after the one in setUp.
        for (int launch = 2; launch <= 5; launch++) {
            Host.controller.stop().start();
        }
        // At four days no dialog has shown, even after these launches.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Ageing the install by one more day lets the next start show the dialog.
        self.firstInstallTime -= 24L * 60 * 60 * 1000;
        shadowOf(pm).installPackage(self);
        Host.controller.stop().start();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Clearing the latest dialog makes sure the next check sees the one the drawer item opens.
        ShadowAlertDialog.reset();
        Host.nav(screen, R.id.nav_item_rate);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void buyEndsUnpaidUntilAPurchaseArrivesThenTheNextStartHidesBuyAndTheBanners() {
        Host.nav(screen, R.id.nav_item_buy);
        assertTrue(Host.text(screen, R.id.tvPaidFeature).startsWith("Full version features"));
        assertNotNull(((ImageView) screen.findViewById(R.id.imgApp)).getDrawable());
        screen.findViewById(R.id.btnPaidApp).performClick();
        // No purchase is reported, so the app stays unpaid and Buy stays in the drawer.
        Host.idle(500);
        assertFalse(GlobalPreferenceManager.isPaid());
        assertTrue(buyShown());

        // A purchase of the full-version sku passed to the update listener must set the paid flag.
        Purchase purchase = new Purchase("full_version_app");
        ((BuyFragment) Host.screen(screen)).getPurchaseHelperListener().onPurchasesUpdated(0, Collections.singletonList(purchase));
        assertTrue(GlobalPreferenceManager.isPaid());

        // Only a fresh start reads the flag, hiding Buy and the banner.
        screen = Host.start();
        assertFalse(buyShown());
        assertEquals(View.GONE, screen.findViewById(R.id.banner).getVisibility());
    }

    @Test
    public void aPurchaseInTheHistoryMarksTheAppPaid() {
        ((BaseActivity) screen).getPurchaseHelperListener()
                .onPurchasehistoryResponse(Collections.singletonList(new Purchase("full_version_app")));
        assertTrue(GlobalPreferenceManager.isPaid());
    }

    @Test
    public void unpaidScreensShowABannerAndBackShowsAnAd() {
        ViewGroup banner = screen.findViewById(R.id.banner);
        // While unpaid, the banner container holds an ad banner view as its first child.
        assertTrue(banner.getChildAt(0) instanceof Banner);
        screen.onBackPressed();
        // Back is expected to show an ad, seen here as a toast reading "Ad", and then finish.
        assertEquals("Ad", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
