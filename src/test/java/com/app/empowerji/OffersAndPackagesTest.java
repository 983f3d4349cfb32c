/*
 * Drives the app's Offers and Packages screens under Robolectric with the AppTest helpers, tapping
 * views and polling until the expected screen, row count, toast or dialog appears. Each test
 * launches the activity, navigates from Home and checks what the lists, detail screens and dialogs
 * show. The paid-purchase test flips the static InstamojoPay and BillingClient test results and
 * restores the unpaid defaults in a finally block, so later tests are unaffected. The private
 * helpers share one path: openPackages goes through the drawer, packagesShown waits for three
 * rows, and openPremium opens the first row's details.
 */
package com.app.empowerji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.makeramen.roundedimageview.RoundedDrawable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import constants.Constants;
import constants.prefs;
import fragments.ArticleBriefFragment;
import fragments.HomeFragment;
import fragments.OfferDetailFragment;
import fragments.OffersFragment;
import fragments.PackageDetailsFragment;
import fragments.PaymentFragment;
import fragments.SigninFragment;
import instamojo.library.InstamojoPay;
import server.StandInServer;

public class OffersAndPackagesTest extends AppTest {

    // Offers: the list, the category filter, an offer's detail and its link
    @Test
    public void offersFilterByCategoryAndAnOfferLinkIsRecordedAndOpened() throws Exception {
        launchAs("1", null);
        waitForScreen(HomeFragment.class);
        click(R.id.offers_btn);
        waitForScreen(OffersFragment.class);
        ListView offers = view(R.id.offers_lv);
        Spinner spinner = view(R.id.spinner);
        // The adapter is set only once the offers arrive, so this polls until the list has three
        // rows and the spinner has three items: the prompt at index 0 plus two categories.
        waitFor("the offers", () -> offers.getAdapter() != null && offers.getCount() == 3 && spinner.getCount() == 3);
        assertEquals("Free eye check-up", rowText(offers.getChildAt(0), R.id.title_tv));
        // Before any pick, item 0 is the select-category prompt; after a pick it reads
        // all-categories, as checked below.
        assertEquals(string(R.string.select_category), itemText(spinner, 0));

        // the user touches the spinner and picks Health
        long now = SystemClock.uptimeMillis();
        // The down event comes before setSelection so the pick follows a touch, as a user's tap
        // and choice would. The count of 2 below depends on that pick taking effect.
        spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        spinner.setSelection(1);
        waitFor("the Health offers", () -> offers.getCount() == 2);
        assertEquals(string(R.string.all_categories), itemText(spinner, 0));
        // getSelectedView is the view the closed spinner shows, so this checks that Health is
        // displayed there.
        assertEquals("Health", ((TextView) spinner.getSelectedView().findViewById(R.id.name_tv)).getText().toString());

        // Row 0 of the filtered list is the eye check-up offer, as the detail title below
        // confirms.
        click(offers.getChildAt(0).findViewById(R.id.view_offer_btn));
        waitForScreen(OfferDetailFragment.class);
        assertEquals("Free eye check-up", text(R.id.title_tv));
        assertTrue(text(R.id.desc_tv).startsWith("A free eye check-up"));
        assertEquals(string(R.string.category) + ": Health", text(R.id.cat_name_tv));
        assertTrue(view(R.id.brang_logo_iv).isShown());
        // the server's picture (16 px wide) in place of the placeholder
        ImageView picture = view(R.id.image_ri);
        // Passing requires a bitmap 16 px wide, so the server's picture must have replaced the
        // first drawable. The instanceof check guards the cast.
        waitFor("the picture", () -> picture.getDrawable() instanceof RoundedDrawable
                && ((RoundedDrawable) picture.getDrawable()).getSourceBitmap().getWidth() == 16);

        // Clearing first makes getNextStartedActivity return the intent from the avail button, not
        // one left over from earlier navigation.
        shadowOf(activity).clearNextStartedActivities();
        click(R.id.avail_offer_btn);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.example.org/offers/eye-check-up", opened.getDataString());
        // the app shows nothing of the count: each look adds a click of its own
        int[] looks = {0};
        // Each clicksOf call itself adds a click, so the pre-increment raises the bar by one per
        // poll. On the first poll looks becomes 1 and the count must be at least 2, so one click
        // beyond the looks must come from the avail button.
        waitFor("the click on the server", () -> clicksOf("401") > ++looks[0]);

        // once Offers was left, Home on a screen with no Home listener of its own still goes home
        activity.onBackPressed();
        waitForScreen(OffersFragment.class);
        // Offers is built again after the back press, so the list is looked up afresh instead of
        // reusing the old reference.
        ListView reloaded = view(R.id.offers_lv);
        waitFor("the offers again", () -> reloaded.getAdapter() != null && reloaded.getCount() == 3);
        activity.onBackPressed();
        waitForScreen(HomeFragment.class);
        click(R.id.menu_btn);
        // Articles is reached through the drawer so that Home is pressed on a screen other than
        // Offers.
        click(MainActivity.menu_item(R.string.menu_articles));
        waitForScreen(ArticleBriefFragment.class);
        click(R.id.home_btn);
        waitForScreen(HomeFragment.class);
    }

    // custom full-screen ads with none stored: the offer opens on an ad's turn without one
    @Test
    public void anOfferOpensWhenNoCustomFullScreenAdIsStored() throws Exception {
        // The seed is edited before launch, so the settings the app receives select custom
        // full-screen ads with an empty list of them.
        useSeed(seed -> seed.getJSONObject("settings").put("admob_inter", "Custom").put("custom_inter_arr", new JSONArray()));
        // Presetting the counter to the interval puts the next offer opening on an ad's turn.
        Constants.admob_inter_show_count = 3; // the seed's popup_interval
        launchAs("1", null);
        // Waiting until prefs hold the empty array makes sure the settings are stored before the
        // offer is opened.
        waitFor("the settings", () -> prefs.getInstance(activity).get_custom_inter_arr().equals("[]"));
        click(R.id.offers_btn);
        waitForScreen(OffersFragment.class);
        ListView offers = view(R.id.offers_lv);
        waitFor("the offers", () -> offers.getAdapter() != null && offers.getCount() == 3);
        click(offers.getChildAt(0).findViewById(R.id.view_offer_btn));
        waitForScreen(OfferDetailFragment.class);
        assertEquals("Free eye check-up", text(R.id.title_tv));
        // A counter of 1 rather than 3 shows the ad turn was taken even though no ad was stored,
        // and the detail screen still opened.
        assertEquals(1, Constants.admob_inter_show_count);
    }

    // the user leaves Offers before the server's answer comes
    @Test
    public void offersLeftBeforeTheirAnswer() {
        launchAs("1", null);
        waitForScreen(HomeFragment.class);
        // The main looper is idled only once, with no wait for the list, so the back press comes
        // before the offers are awaited.
        view(R.id.offers_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof OffersFragment);
        activity.onBackPressed();
        // The pause and idle let any late answer arrive after Offers is gone; Home must still be
        // on screen.
        sleep(500);
        idle();
        assertTrue(screen() instanceof HomeFragment);
    }

    // with the server gone Offers and Packages say so and stop their spinners
    @Test
    public void offersAndPackagesSayWhenTheServerFails() {
        StandInServer server = StandInServer.ensureStarted();
        launchAs("1", "1");
        waitForScreen(HomeFragment.class);
        // The server is stopped only after Home has loaded, so startup succeeds and only the
        // Offers and Packages requests fail.
        server.stop();
        click(R.id.offers_btn);
        waitForScreen(OffersFragment.class);
        failureShown();

        click(R.id.back_btn);
        waitForScreen(HomeFragment.class);
        click(R.id.menu_btn);
        // The drawer item is found by its tag, the packages string id.
        click(view(R.id.menu_ll).findViewWithTag(R.string.menu_packages));
        waitForScreen(PaymentFragment.class);
        failureShown();
    }

    // Packages: the list, a package's details, a trial asked for once and refused the second time
    @Test
    public void packagesShowTheirDetailsAndASecondTrialRequestIsRefused() {
        launchAs("1", "1");
        ListView packages = openPackages();
        View premium = packages.getChildAt(0);
        assertEquals("Premium", rowText(premium, R.id.plan_name_tv));
        assertEquals("INR 499/month", rowText(premium, R.id.price_tv));
        assertEquals("Monthly Plan", rowText(premium, R.id.plan_for_tv));
        // Row 2 is built straight from the adapter, so the check does not depend on that row being
        // attached as a child of the list.
        assertEquals("INR 99/month", rowText(packages.getAdapter().getView(2, null, packages), R.id.price_tv));

        click(premium.findViewById(R.id.about_btn));
        waitForScreen(PackageDetailsFragment.class);
        assertEquals("Premium", text(R.id.plan_name_tv));
        // The detail screen puts spaces around the slash, unlike the list's INR 499/month.
        assertEquals("INR 499 / month", text(R.id.price_tv));
        assertEquals("Members' offers", text(R.id.feature5_tv));
        assertEquals("FREE 7 DAY TRIAL", text(R.id.free_trail_btn));

        click(R.id.free_trail_btn);
        waitFor("the trial answer", () -> "Your trial request has been sent. We will get back to you soon.".equals(toast()));

        click(R.id.back_btn);
        click(packagesShown().getChildAt(0).findViewById(R.id.about_btn));
        waitForScreen(PackageDetailsFragment.class);
        click(R.id.free_trail_btn);
        // Opening the same package again, the second request gets the already-requested toast, and
        // it is read at once without polling.
        assertEquals("You have already requested for a trial. We will get back to you soon.", toast());
    }

    @Test
    public void aGuestIsAskedToSignInForATrial() {
        launchAs("1", null);
        openPremium();
        click(R.id.free_trail_btn);
        // The title view of the latest dialog holds the sign-in alert, and its OK button leads to
        // the sign-in screen.
        assertEquals(string(R.string.sign_in_alert), dialogText(R.id.title_tv));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn));
        waitForScreen(SigninFragment.class);
    }

    // both stand-ins answer unpaid: the app says so and the server's plan stays as it was
    @Test
    public void anUnpaidPurchaseChangesNoPlan() {
        launchAs("1", "1");
        openPremium();
        click(R.id.make_payment_btn);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.india_btn));
        // With the unpaid defaults, the India route toasts Purchase Failed and the abroad route
        // reports a cancellation.
        assertEquals("Purchase Failed", toast());
        click(R.id.make_payment_btn);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.abroad_btn));
        assertEquals("Payment was cancelled", toast());
        // After both failures, neither the active-plan text here nor the validity text on the list
        // is shown.
        assertFalse(view(R.id.active_plan_tv).isShown());

        click(R.id.back_btn);
        packagesShown();
        assertFalse(view(R.id.validity_tv).isShown());
    }

    // with the stand-ins set paid by this test: bought through Instamojo, renewed in-app
    @Test
    public void aPaidPurchaseActivatesThePlanAndARenewalExtendsIt() {
        launchAs("1", "1");
        openPremium();
        // Expected end dates count from today: the purchase gives 30 days and the renewal adds
        // another 30, so the final date is today plus 60.
        String month = LocalDate.now().plusDays(30).toString(), twoMonths = LocalDate.now().plusDays(60).toString();
        // finally resets the static test flags even if a wait fails, so they do not carry into
        // later tests.
        try {
            InstamojoPay.setTestPaid(true);
            BillingClient.setTestPurchaseResult(BillingClient.BillingResponseCode.OK);
            click(R.id.make_payment_btn);
            // India goes through Instamojo, and the abroad route below through the in-app
            // BillingClient.
            click(ShadowDialog.getLatestDialog().findViewById(R.id.india_btn));
            waitFor("the plan", () -> view(R.id.active_plan_tv).isShown());
            assertEquals("You have an active Premium plan till " + month, text(R.id.active_plan_tv));
            // With a plan active, the payment button reads RENEW.
            assertEquals("RENEW", text(R.id.make_payment_btn));

            click(R.id.make_payment_btn);
            click(ShadowDialog.getLatestDialog().findViewById(R.id.abroad_btn));
            // The renewal is detected by the end date moving out to 60 days.
            waitFor("the renewal", () -> text(R.id.active_plan_tv).endsWith(twoMonths));
        } finally {
            InstamojoPay.setTestPaid(false);
            BillingClient.setTestPurchaseResult(BillingClient.BillingResponseCode.USER_CANCELED);
        }
        click(R.id.back_btn);
        packagesShown();
        // Polled because the validity text appears only after the list has loaded.
        waitFor("the active plan on the list", () -> view(R.id.validity_tv).isShown());
        assertEquals("You have an active Premium plan till " + twoMonths, text(R.id.validity_tv));
    }

    // custom banners with none stored: the packages list and a package open without one
    @Test
    public void packagesOpenWhenNoCustomBannerIsStored() throws Exception {
        // Only the banner list is emptied, and the launch follows so that the app stores it.
        useSeed(seed -> seed.getJSONObject("settings").put("custom_banner_arr", new JSONArray()));
        launchAs("1", "1");
        waitFor("the settings", () -> prefs.getInstance(activity).get_custom_banner_arr().equals("[]"));
        ListView packages = openPackages();
        assertFalse(view(R.id.custom_adview).isShown());
        click(packages.getChildAt(0).findViewById(R.id.about_btn));
        waitForScreen(PackageDetailsFragment.class);
        assertFalse(view(R.id.custom_adview).isShown());
    }

    // from the drawer
    private ListView openPackages() {
        // Home must be loaded before the drawer button is pressed.
        waitForScreen(HomeFragment.class);
        click(R.id.menu_btn);
        click(view(R.id.menu_ll).findViewWithTag(R.string.menu_packages));
        return packagesShown();
    }

    /**
     * Waits for the payment screen and for exactly three rows, so callers can index rows 0 to 2
     * directly.
     */
    private ListView packagesShown() {
        waitForScreen(PaymentFragment.class);
        ListView packages = view(R.id.packages_lv);
        waitFor("the packages", () -> packages.getAdapter() != null && packages.getCount() == 3);
        return packages;
    }

    private void openPremium() {
        // Taps the whole first row, Premium in the seeded data, rather than its about button.
        click(openPackages().getChildAt(0).findViewById(R.id.package_ll));
        waitForScreen(PackageDetailsFragment.class);
    }

    /**
     * The cast throws if the id is not a TextView, and a missing id gives a NullPointerException.
     */
    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String itemText(Spinner spinner, int position) {
        // The item view is built from the adapter with no convert view, so this works for items
        // that are not on screen.
        View item = spinner.getAdapter().getView(position, null, spinner);
        return ((TextView) item.findViewById(R.id.name_tv)).getText().toString();
    }

    private static String dialogText(int id) {
        // Reads from the most recently shown dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    // the server's count of clicks on an offer, this look included
    private static int clicksOf(String offerId) {
        // The first entry of result holds the count. Any network or JSON failure is wrapped
        // unchecked, so callers need no checked handling.
        try (InputStream in = new URL(Constants.OFFER_CLICK_URL + "id=" + offerId + "&type=offer").openStream()) {
            JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return answer.getJSONArray("result").getJSONObject(0).getInt("clicks");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
