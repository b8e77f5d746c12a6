/*
 * Drives the retailer's home grid end to end under Robolectric: logging in, tapping tiles, filling
 * forms and asserting the balances, snackbars, dialogs and picked plans that come back from the
 * backend. Each test gets a fresh backend from App.freshBackend, so the absolute balances it
 * asserts always start from the same values. The shared helpers open, type, pay, browse and
 * pickPlan chain taps and waits so that each step acts on whatever fragment or activity the
 * previous step left shown. leaveBeforeTheReply holds the backend's lock while it taps, so that
 * tests can make an answer arrive after its screen has closed.
 */
package app.active.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import app.active.recharge.Activity.Browse_Plans;
import app.active.recharge.Activity.Dashboard;
import app.active.recharge.Activity.Offers;
import app.active.recharge.fragment.Retailer.Dashboard_frag_retailer;
import app.active.recharge.fragment.Retailer.comingsoon;
import app.active.recharge.fragment.Retailer.datacard;
import app.active.recharge.fragment.Retailer.dth;
import app.active.recharge.fragment.Retailer.electricity;
import app.active.recharge.fragment.Retailer.gst;
import app.active.recharge.fragment.Retailer.otp_outletid;
import app.active.recharge.fragment.Retailer.prepaid;

/** Issue 6: the retailer's home grid, recharges and bill payments against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RetailerServicesTest {

    @Before
    public void backend() throws Exception {
        // Runs before every test, so no balance change, outlet registration or paid bill carries
        // over from one test to the next.
        App.freshBackend();
    }

    @Test
    public void prepaidOfferPlanAndRecharge() {
        // This account starts with a main balance of 1500.00; the refused amount in
        // prepaidFormChecksAndARefusedAmount shows that figure.
        Dashboard dashboard = App.login("9000000002", "ret123");
        View screen = open(dashboard, R.id.prepaid);
        type(screen, R.id.number, "9876512345");

        screen.findViewById(R.id.our_offer).performClick();
        // The Offers activity is not started for real; it is built from the intent the dashboard
        // last started, so it sees the number and operator the prepaid screen put into that
        // intent.
        Offers offers = Robolectric.buildActivity(Offers.class, App.nextStarted(dashboard)).setup().get();
        RecyclerView offerRows = offers.findViewById(R.id.rv);
        App.waitFor(() -> offerRows.getChildCount() == 2);
        // Tapping the second offer's amount writes it into the static prepaid.amount field and
        // finishes Offers.
        offerRows.getChildAt(1).findViewById(R.id.amount).performClick();
        assertEquals("49", prepaid.amount.getText().toString());
        assertTrue(offers.isFinishing());

        // Circle row 0 gives three tabs, and the third tab's second plan is 299. A recharge of 299
        // leaves 1500 - 299 = 1201.00, as checked below.
        Browse_Plans plans = browse(dashboard, screen, 0);
        LinearLayout tabs = plans.findViewById(R.id.ll);
        assertEquals(3, tabs.getChildCount());
        tabs.getChildAt(2).performClick();
        pickPlan(plans, 1, 2);
        assertEquals("299", prepaid.amount.getText().toString());
        assertTrue(plans.isFinishing());
        // Circle row 4 has only two tabs, which shows that the tabs come from the circle's answer
        // and not from a fixed list.
        assertEquals(2, ((LinearLayout) browse(dashboard, screen, 4).findViewById(R.id.ll)).getChildCount());

        screen.findViewById(R.id.submit).performClick();
        // Success is seen when the home grid is back; only after that is the balance text updated.
        App.waitFor(() -> App.shown(dashboard) instanceof Dashboard_frag_retailer);
        assertEquals("1201.00", dashboard.balance.getText().toString());
    }

    @Test
    public void postpaidGasAndWaterAreRechargedWithTheirOperators() {
        Dashboard dashboard = App.login("9000000002", "ret123");
        // Postpaid is paid from the main balance (1500 - 100 = 1400.00), while gas and water are
        // paid from ubalance, which starts at 800 (800 - 200 = 600, then 600 - 50 = 550).
        pay(dashboard, R.id.postpaid, R.id.number, "9876500004", "100");
        assertEquals("1400.00", dashboard.balance.getText().toString());
        pay(dashboard, R.id.gas, R.id.consmer_no, "5000123456", "200");
        assertEquals("600.00", dashboard.ubalance.getText().toString());
        pay(dashboard, R.id.water, R.id.consmer_no, "DJB778899", "50");
        assertEquals("550.00", dashboard.ubalance.getText().toString());
        // The trailing operator reference varies between runs, so it is cut off before the text is
        // compared.
        assertEquals("Delhi Jal Board payment of Rs 50.00 for DJB778899 successful.",
                Screens.snackbarText(dashboard).replaceAll(" Operator ref: .*", ""));
    }

    @Test
    public void dthCustomerInfoPlansAndRecharge() {
        Dashboard dashboard = App.login("9000000002", "ret123");
        View screen = open(dashboard, R.id.dth_);
        type(screen, R.id.number, "1234567890");

        screen.findViewById(R.id.our_offer).performClick();
        // The customer-info dialog's views are static fields on dth, so the test polls until the
        // name view is on screen.
        App.waitFor(() -> dth.AlertDialog.name.isShown());
        assertEquals("Name - Meena Iyer", dth.AlertDialog.name.getText().toString());
        dth.AlertDialog.close.performClick();

        screen.findViewById(R.id.browse).performClick();
        // Unlike browse(), DTH plans open without choosing a circle; the tabs appear once the
        // plans arrive.
        Browse_Plans plans = Robolectric.buildActivity(Browse_Plans.class, App.nextStarted(dashboard)).setup().get();
        LinearLayout tabs = plans.findViewById(R.id.ll);
        App.waitFor(() -> tabs.getChildCount() == 2);
        assertEquals("Basic", ((TextView) tabs.getChildAt(0)).getText().toString());
        pickPlan(plans, 0, 1);
        // The second Basic plan is 153, so the recharge leaves 1500 - 153 = 1347.00.
        assertEquals("153", dth.amount.getText().toString());

        screen.findViewById(R.id.submit).performClick();
        App.waitFor(() -> App.shown(dashboard) instanceof Dashboard_frag_retailer);
        assertEquals("1347.00", dashboard.balance.getText().toString());
    }

    @Test
    public void electricityRegistersTheOutletThenPaysTheFetchedBill() {
        Dashboard dashboard = App.login("9000000002", "ret123");
        open(dashboard, R.id.electricity);
        // This account has no outlet yet, so the electricity tile leads to the OTP screen, and the
        // snackbar there carries the OTP that was sent.
        App.waitFor(() -> App.shown(dashboard) instanceof otp_outletid && Screens.snackbarText(dashboard) != null);
        String sent = Screens.snackbarText(dashboard);
        View otpScreen = App.shown(dashboard).getView();
        // The OTP is everything after the last colon-and-space of that snackbar, which is why
        // lastIndexOf(": ") + 2 is used.
        type(otpScreen, R.id.otp, sent.substring(sent.lastIndexOf(": ") + 2));
        otpScreen.findViewById(R.id.submit_login).performClick();
        App.waitFor(() -> App.shown(dashboard) instanceof electricity);
        // After the OTP is accepted, the outlet id is saved in the preferences file read by
        // prefs(). The snackbar must name that same id.
        assertEquals("Outlet registered. Outlet id: " + prefs(dashboard).getString("outletId", ""), Screens.snackbarText(dashboard));

        View screen = App.shown(dashboard).getView();
        type(screen, R.id.consmer_no, "CA2257");
        screen.findViewById(R.id.bill_details).performClick();
        App.waitFor(() -> electricity.AlertDialog.ok.isShown());
        String shownAmount = electricity.AlertDialog.amount.getText().toString();
        // The due amount is the last space-separated word of the dialog's amount line; pressing OK
        // must copy exactly that text into the amount field.
        String due = shownAmount.substring(shownAmount.lastIndexOf(' ') + 1);
        assertTrue(electricity.AlertDialog.name.getText().toString().startsWith("Customer Name - "));
        electricity.AlertDialog.ok.performClick();
        assertEquals(due, ((EditText) screen.findViewById(R.id.amount)).getText().toString());

        screen.findViewById(R.id.submit).performClick();
        App.waitFor(() -> App.shown(dashboard) instanceof Dashboard_frag_retailer);
        // Electricity is paid from ubalance, which starts at 800. The expected text is 800 minus
        // the due amount, formatted with two decimals.
        assertEquals(String.format("%.2f", 800 - Float.parseFloat(due)), dashboard.ubalance.getText().toString());

        View again = open(dashboard, R.id.electricity);
        type(again, R.id.consmer_no, "CA2257");
        again.findViewById(R.id.bill_details).performClick();
        // Once the bill has been paid, fetching it again for the same consumer number reports that
        // no bill is due.
        App.waitFor(() -> "No bill is due for consumer number CA2257.".equals(Screens.snackbarText(dashboard)));
    }

    @Test
    public void dataCardAndComingSoonTilesOpenTheirScreens() {
        Dashboard dashboard = App.login("9000000002", "ret123");
        // The data card tile opens its own fragment; the six tiles in the loop all share the
        // comingsoon fragment.
        open(dashboard, R.id.data_card);
        assertTrue(App.shown(dashboard) instanceof datacard);
        for (int tile : new int[]{R.id.addmoney, R.id.aps, R.id.flight, R.id.hotel, R.id.bus, R.id.landline}) {
            // Back returns to the home grid first, because open() looks for the tile on the
            // fragment that is shown.
            dashboard.onBackPressed();
            open(dashboard, tile);
            assertTrue(App.shown(dashboard) instanceof comingsoon);
        }
    }

    @Test
    public void gstShowsTheChosenPictureAndTheRowsText() throws Exception {
        Dashboard dashboard = App.login("9000000002", "ret123");
        View screen = open(dashboard, R.id.gst);
        gst fragment = App.shown(dashboard);

        // Tapping a row opens a dialog that repeats the row's tv2 text; tapping rl closes it
        // again.
        screen.findViewById(R.id.layout2).performClick();
        assertTrue(gst.AlertDialog.tv.isShown());
        assertEquals(((TextView) screen.findViewById(R.id.tv2)).getText().toString(), gst.AlertDialog.tv.getText().toString());
        gst.AlertDialog.rl.performClick();

        // The link has to exist before the camera is chosen, so that the file the app named under
        // external storage and the file written below are the same file.
        cameraFolderInsideExternalStorage();
        screen.findViewById(R.id.img3).performClick();
        assertTrue(gst.AlertDialog2.gallery.isShown());
        gst.AlertDialog2.camera.performClick();
        ShadowActivity.IntentForResult camera = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the picture into DCIM/Camera under the last path segment of the
        // EXTRA_OUTPUT URI, which is where the app expects to read it.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/" + output.getLastPathSegment());
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        // The result carries no data intent, so the app can only show the picture it finds in the
        // file it named itself.
        shadowOf(dashboard).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // The 40×30 size proves that the ImageView shows the file written above and not some
        // default image.
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.img3)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());
    }

    @Test
    public void galleryPicksThatGiveNoPictureLeaveThePhotoAsItWas() throws Exception {
        // Registers Gallery under the authority used by the two picked URIs below.
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        // As on a phone, a file that is no picture decodes to nothing.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Dashboard dashboard = App.login("9000000002", "ret123");
        View screen = open(dashboard, R.id.gst);
        ImageView photo = screen.findViewById(R.id.img3);
        android.graphics.drawable.Drawable before = photo.getDrawable();
        File text = new File(dashboard.getFilesDir(), "notes.txt");
        Files.write(text.toPath(), "not a picture".getBytes());
        // A document provider without a file path, then a file that is no picture.
        for (String picked : new String[]{"content://gallery.test/document/7", "content://gallery.test/file" + text.getAbsolutePath()}) {
            // Each round starts from a fresh tap, because every pick goes through the photo dialog
            // and a new ACTION_PICK.
            photo.performClick();
            gst.AlertDialog2.gallery.performClick();
            ShadowActivity.IntentForResult gallery = shadowOf(dashboard).getNextStartedActivityForResult();
            assertEquals(android.content.Intent.ACTION_PICK, gallery.intent.getAction());
            shadowOf(dashboard).receiveResult(gallery.intent, Activity.RESULT_OK, new android.content.Intent().setData(Uri.parse(picked)));
            // The message names the URI that failed. The very same Drawable object must still be
            // shown, so the ImageView was left untouched.
            assertEquals(picked, before, photo.getDrawable());
        }
    }

    /** A picture provider: "file" paths name a file in the data column; documents have no such column. */
    public static class Gallery extends android.content.ContentProvider {
        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // "/document/7" takes this branch. The cursor has no DATA column, so the app cannot
            // turn the pick into a file path.
            if (uri.getPath().startsWith("/document/")) {
                android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{"_display_name"});
                cursor.addRow(new Object[]{"scan.jpg"});
                return cursor;
            }
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{uri.getPath().substring("/file".length())});
            return cursor;
        }

        /**
         * Only query matters to the tests; the other overrides return fixed values and store
         * nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/*"; }
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void prepaidFormChecksAndARefusedAmount() {
        Dashboard dashboard = App.login("9000000002", "ret123");
        View screen = open(dashboard, R.id.prepaid);
        View submit = screen.findViewById(R.id.submit);
        // Submit checks the empty number first, then its length, then the amount; each check stops
        // at its own snackbar.
        submit.performClick();
        assertEquals("Please enter your mobile number.", Screens.snackbarText(dashboard));
        type(screen, R.id.number, "98765");
        submit.performClick();
        assertEquals("Mobile no. should be of 10 digits.", Screens.snackbarText(dashboard));
        type(screen, R.id.number, "9876512345");
        submit.performClick();
        assertEquals("Please enter some amount.", Screens.snackbarText(dashboard));

        type(screen, R.id.amount, "1600");
        submit.performClick();
        // 1600 is more than the 1500.00 main balance. The backend refuses it, the prepaid screen
        // stays shown and the balance does not change.
        App.waitFor(() -> "Insufficient main balance: Rs 1500.00 available.".equals(Screens.snackbarText(dashboard)));
        assertTrue(App.shown(dashboard) instanceof prepaid);
        assertEquals("1500.00", dashboard.balance.getText().toString());
    }

    @Test
    public void offersForAnOperatorWithoutOffersCloseWithTheMessage() {
        Dashboard dashboard = App.login("9000000002", "ret123");
        View screen = open(dashboard, R.id.prepaid);
        ((android.widget.Spinner) screen.findViewById(R.id.operator)).setSelection(2);
        App.shown(dashboard);
        type(screen, R.id.number, "9876512345");
        screen.findViewById(R.id.our_offer).performClick();
        Offers offers = Robolectric.buildActivity(Offers.class, App.nextStarted(dashboard)).setup().get();
        App.waitFor(offers::isFinishing);
        assertEquals("No offers for Vi.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void electricityChecksAndAWrongOutletOtp() {
        // This account already has an outlet id, so the electricity tile opens the bill screen
        // directly.
        Dashboard registered = App.login("9000000003", "ret123");
        View screen = open(registered, R.id.electricity);
        assertTrue(App.shown(registered) instanceof electricity);
        // Submit is refused until a bill has been fetched, and fetching is refused while the
        // consumer number is empty.
        screen.findViewById(R.id.submit).performClick();
        assertEquals("Please view bill details.", Screens.snackbarText(registered));
        screen.findViewById(R.id.bill_details).performClick();
        assertEquals("Please enter your consumer number.", Screens.snackbarText(registered));

        // Logs out first, so that the second account's login starts from the login screen.
        DashboardTest.logout(registered);
        Dashboard unregistered = App.login("9000000002", "ret123");
        open(unregistered, R.id.electricity);
        App.waitFor(() -> App.shown(unregistered) instanceof otp_outletid && Screens.snackbarText(unregistered) != null);
        View otpScreen = App.shown(unregistered).getView();
        // The OTP screen must stay shown after the backend rejects this value.
        type(otpScreen, R.id.otp, "000");
        otpScreen.findViewById(R.id.submit_login).performClick();
        App.waitFor(() -> "Wrong OTP.".equals(Screens.snackbarText(unregistered)));
        assertTrue(App.shown(unregistered) instanceof otp_outletid);
    }

    @Test
    public void electricityAsksForTheBillAgainWhenTheConsumerNumberChanges() {
        Dashboard dashboard = App.login("9000000003", "ret123");
        View screen = open(dashboard, R.id.electricity);
        type(screen, R.id.consmer_no, "CA2257");
        screen.findViewById(R.id.bill_details).performClick();
        App.waitFor(() -> electricity.AlertDialog.ok.isShown());
        electricity.AlertDialog.ok.performClick();
        // The fetched bill belongs to CA2257. Changing the number makes submit ask for the bill
        // again instead of paying the old amount.
        type(screen, R.id.consmer_no, "CA3368");
        screen.findViewById(R.id.submit).performClick();
        assertEquals("Please view bill details.", Screens.snackbarText(dashboard));
    }

    @Test
    public void rechargesTheBackendCouldNotTakeAreReported() throws Exception {
        Dashboard dashboard = App.login("9000000002", "ret123");
        for (int tile : new int[]{R.id.prepaid, R.id.dth_, R.id.postpaid}) {
            View screen = open(dashboard, tile);
            screen.findViewById(R.id.submit).performClick();
            // Each of the three screens checks its empty number field first, with a message that
            // starts the same way.
            assertTrue(Screens.snackbarText(dashboard).startsWith("Please enter your "));
            type(screen, R.id.number, "9876512345");
            type(screen, R.id.amount, "10");
            // Called after the form is filled, so the failing request is the recharge itself. The
            // 503 snackbar must leave the balance at 1500.00.
            App.backendDown(1);
            screen.findViewById(R.id.submit).performClick();
            App.waitFor(() -> Screens.snackbarText(dashboard).endsWith("HTTP 503"));
            assertEquals("1500.00", dashboard.balance.getText().toString());
            // Back returns to the grid, so the next tile can be opened from there.
            dashboard.onBackPressed();
        }
    }

    @Test
    public void answersThatComeAfterTheUserLeftTheScreenOnlyUpdateTheBalances() throws Exception {
        Dashboard dashboard = App.login("9000000003", "ret123");
        View screen = open(dashboard, R.id.dth_);
        // The loader from a customer-info request whose screen was left must still close once the
        // answer comes.
        type(screen, R.id.number, "123456-7");
        Dialog loader = leaveBeforeTheReply(dashboard, screen.findViewById(R.id.our_offer));
        App.waitFor(() -> !loader.isShowing());

        // This account starts at 621 main and 250 utility: 621 - 10 = 611, 611 - 20 = 591, and 250
        // - 50 = 200.
        leaveBeforeThePayment(dashboard, R.id.prepaid, R.id.number, "9876512345", "10", dashboard.balance);
        assertEquals("611.00", dashboard.balance.getText().toString());
        leaveBeforeThePayment(dashboard, R.id.dth_, R.id.number, "1234567890", "20", dashboard.balance);
        assertEquals("591.00", dashboard.balance.getText().toString());
        leaveBeforeThePayment(dashboard, R.id.water, R.id.consmer_no, "DJB778899", "50", dashboard.ubalance);
        assertEquals("200.00", dashboard.ubalance.getText().toString());

        screen = open(dashboard, R.id.electricity);
        type(screen, R.id.consmer_no, "CA2257");
        screen.findViewById(R.id.bill_details).performClick();
        App.waitFor(() -> electricity.AlertDialog.ok.isShown());
        // Electricity needs a fetched bill before it will submit, so the helper finds its screen
        // already shown and fills it without tapping the tile again.
        electricity.AlertDialog.ok.performClick();
        leaveBeforeThePayment(dashboard, R.id.electricity, R.id.consmer_no, "CA2257", "10", dashboard.ubalance);
        // The 10 paid overrides the fetched due amount, so 200 - 10 = 190.
        assertEquals("190.00", dashboard.ubalance.getText().toString());
        leaveBeforeThePayment(dashboard, R.id.postpaid, R.id.number, "9876512345", "10", dashboard.balance);
        leaveBeforeThePayment(dashboard, R.id.gas, R.id.consmer_no, "GAS4455", "10", dashboard.ubalance);
        // Even after late answers, the grid stays shown; no late answer puts its screen back.
        assertTrue(App.shown(dashboard) instanceof Dashboard_frag_retailer);
    }

    /**
     * Fills the payment screen shown (opening it from its tile first unless it is shown), submits,
     * leaves the screen before the answer comes and waits for the balance to change.
     */
    private static void leaveBeforeThePayment(Dashboard dashboard, int tile, int numberField, String number, String amount,
                                              TextView balance) throws Exception {
        // Electricity reaches this point already on its bill screen; every other payment starts
        // from the grid and opens its tile.
        View screen = App.shown(dashboard) instanceof Dashboard_frag_retailer ? open(dashboard, tile) : App.shown(dashboard).getView();
        type(screen, numberField, number);
        type(screen, R.id.amount, amount);
        String before = balance.getText().toString();
        leaveBeforeTheReply(dashboard, screen.findViewById(R.id.submit));
        // Waits for the balance text to differ from its value before the tap. A zero amount would
        // leave the text unchanged and the wait would never end.
        App.waitFor(() -> !before.equals(balance.getText().toString()));
    }

    /**
     * Taps the button, then presses back and lets the screen's exit animation run while the
     * stand-in holds its answer (a slow backend), so the answer finds the screen gone. Returns the
     * loader the tap showed.
     */
    private static Dialog leaveBeforeTheReply(Dashboard dashboard, View button) throws Exception {
        // LOCK is a private static field of backend.Backend, so reflection is needed to read it.
        Field lock = backend.Backend.class.getDeclaredField("LOCK");
        lock.setAccessible(true);
        // While this thread holds the monitor, any backend code that synchronizes on the same
        // object must wait. The answer can come only after back has been pressed and the animation
        // has run.
        synchronized (lock.get(null)) {
            button.performClick();
            // Read straight after the tap, before any later dialog replaces it as the latest one.
            Dialog loader = ShadowDialog.getLatestDialog();
            dashboard.onBackPressed();
            // Advances the paused main looper by two seconds of simulated time, which is enough
            // for the fragment's exit animation to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return loader;
        }
    }

    /** On a phone DCIM/Camera lies inside external storage; Robolectric keeps the two apart, so link them. */
    private static void cameraFolderInsideExternalStorage() throws Exception {
        // Creates DCIM/Camera in Robolectric's public DCIM folder. Files.createSymbolicLink then
        // makes external storage's DCIM entry point at it; that call throws if the entry already
        // exists.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        new File(dcim, "Camera").mkdirs();
        Files.createSymbolicLink(new File(Environment.getExternalStorageDirectory(), "DCIM").toPath(), dcim.toPath());
    }

    private static View open(Dashboard dashboard, int tile) {
        // The tile is looked up on the fragment shown now. Callers must therefore be on the grid,
        // or on a screen that has that id.
        App.shown(dashboard).getView().findViewById(tile).performClick();
        // The view returned is whatever fragment is shown right after the click, so callers get
        // the new screen when the tap switches fragments at once.
        return App.shown(dashboard).getView();
    }

    /**
     * setText replaces the whole field, so typing into a filled field overwrites it instead of
     * adding to it.
     */
    private static void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static android.content.SharedPreferences prefs(Dashboard dashboard) {
        // The file where the app keeps its login state, including outletId.
        return dashboard.getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
    }

    /** Opens a payment tile, fills the number and amount, submits and waits for the home grid. */
    private static void pay(Dashboard dashboard, int tile, int numberField, String number, String amount) {
        // The caller is expected to be on the grid; pay returns once the grid is back, so several
        // calls can follow one another.
        View screen = open(dashboard, tile);
        type(screen, numberField, number);
        type(screen, R.id.amount, amount);
        screen.findViewById(R.id.submit).performClick();
        App.waitFor(() -> App.shown(dashboard) instanceof Dashboard_frag_retailer);
    }

    /** Opens Browse_Plans from the screen's browse button and picks the circle at that row. */
    private static Browse_Plans browse(Dashboard dashboard, View screen, int circleRow) {
        screen.findViewById(R.id.browse).performClick();
        // The activity is built from the intent the dashboard started, and it first shows a list
        // of five circles.
        Browse_Plans plans = Robolectric.buildActivity(Browse_Plans.class, App.nextStarted(dashboard)).setup().get();
        RecyclerView circles = App.shown(plans).getView().findViewById(R.id.rv);
        App.waitFor(() -> circles.getChildCount() == 5);
        // Tapping a circle's state code requests that circle's plans; the tabs fill in only once
        // the answer arrives.
        circles.getChildAt(circleRow).findViewById(R.id.state_code).performClick();
        LinearLayout tabs = plans.findViewById(R.id.ll);
        App.waitFor(() -> tabs.getChildCount() > 0);
        return plans;
    }

    /** Taps the plan at that row of the tab shown, once the tab shows that many plans. */
    private static void pickPlan(Browse_Plans plans, int row, int count) {
        RecyclerView planRows = App.shown(plans).getView().findViewById(R.id.rv);
        // Waits for the exact row count, so the tap does not hit a list that is still filling or
        // that belongs to another tab.
        App.waitFor(() -> planRows.getChildCount() == count);
        planRows.getChildAt(row).findViewById(R.id.amount).performClick();
    }

    // Issue 21: plans that fail to load, and plans loaded twice in one Browse_Plans.

    @Test
    public void plansThatCannotBeLoadedSayWhyAndCloseTheLoader() throws Exception {
        Dashboard dashboard = App.login("9000000002", "ret123");
        View screen = open(dashboard, R.id.prepaid);
        type(screen, R.id.number, "9876512345");
        screen.findViewById(R.id.browse).performClick();
        Browse_Plans plans = Robolectric.buildActivity(Browse_Plans.class, App.nextStarted(dashboard)).setup().get();
        RecyclerView circles = App.shown(plans).getView().findViewById(R.id.rv);
        App.waitFor(() -> circles.getChildCount() == 5);

        // Called after the circles have loaded, so the 503 hits the plans request for the tapped
        // circle.
        App.backendDown(1);
        circles.getChildAt(0).findViewById(R.id.state_code).performClick();
        App.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("HTTP 503"));
        // The loader is static on the state_code adapter; after the failure toast it must have
        // been dismissed.
        assertTrue(!app.active.recharge.adapters.Retailer.state_code.loader.isShowing());
    }

    @Test
    public void twoCirclesTappedTogetherLeaveOnlyTheTabsOfTheLastAnswer() {
        Dashboard dashboard = App.login("9000000002", "ret123");
        View screen = open(dashboard, R.id.prepaid);
        type(screen, R.id.number, "9876512345");
        screen.findViewById(R.id.browse).performClick();
        Browse_Plans plans = Robolectric.buildActivity(Browse_Plans.class, App.nextStarted(dashboard)).setup().get();
        RecyclerView circles = App.shown(plans).getView().findViewById(R.id.rv);
        App.waitFor(() -> circles.getChildCount() == 5);
        // Each answer opens a plan list; counting them tells when both answers are in.
        int[] answers = {0};
        // With recursive set to false, only fragments of this activity's own manager are counted,
        // and each answer attaches one plan-list fragment.
        plans.getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                new android.support.v4.app.FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentAttached(android.support.v4.app.FragmentManager manager,
                                                   android.support.v4.app.Fragment fragment, Context context) {
                        if (fragment instanceof app.active.recharge.fragment.Retailer.frag_browse_plans) answers[0]++;
                    }
                }, false);

        circles.getChildAt(0).findViewById(R.id.state_code).performClick();
        // Both taps go out before either answer arrives, so the two answers come back one after
        // the other into the same activity.
        circles.getChildAt(4).findViewById(R.id.state_code).performClick();
        App.waitFor(() -> answers[0] == 2);
        LinearLayout tabs = plans.findViewById(R.id.ll);
        // The tabs must match rec_type exactly in both count and order, which means the first
        // answer's tabs were replaced and not kept beside the second's.
        assertEquals(Browse_Plans.rec_type.size(), tabs.getChildCount());
        for (int i = 0; i < tabs.getChildCount(); i++) {
            assertEquals(Browse_Plans.rec_type.get(i), ((TextView) tabs.getChildAt(i)).getText().toString());
        }
    }
}
