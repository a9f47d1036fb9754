/*
 * Drives the vault's PIN screens through MainActivity under Robolectric, then checks toasts, the
 * tblpassword row and the static MainPhotoVideoFragment.securityPwd. The drawer helper selects an
 * entry, and screens are then found by fragment tag. Keypad digits are clicked one by one before
 * OK is pressed. Each helper that ends a user step runs AppHost.idle(), so fragment transactions
 * and posted work finish before the next lookup by tag. A test either starts with an empty
 * password table or seeds one row before the activity starts.
 */
package com.telsaren.gallery.vault;

import android.database.Cursor;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.telsaren.gallery.AppHost;
import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.fragment.MainPhotoVideoFragment;
import com.telsaren.gallery.model.ModelPassword;
import com.telsaren.gallery.utility.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class VaultPinTest {

    /**
     * Keypad button ids indexed by digit value: pin() maps the char '2' to index '2' - '0' = 2,
     * which is R.id.txt_two; any char outside '0'..'9' gives an index outside 0..9 and throws.
     */
    private static final int[] KEYS = {R.id.txt_zero, R.id.txt_one, R.id.txt_two, R.id.txt_three, R.id.txt_four,
            R.id.txt_five, R.id.txt_six, R.id.txt_seven, R.id.txt_eight, R.id.txt_nine};

    /**
     * Assigned by each test through AppHost.start(), either directly or in startWithPin; every
     * helper reads it, so no helper may run before that.
     */
    private MainActivity activity;

    @Before
    public void resetStatics() {
        // Both statics are reset before each test, so a PIN or private-view flag left by one test
        // cannot change the path the next one takes.
        MainPhotoVideoFragment.securityPwd = null;
        MainActivity.isPrivateView = false;
    }

    private void drawer(int item) {
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        // Calls onNavigationItemSelected with the menu item directly instead of opening the
        // drawer; the idle that follows lets the chosen fragment attach.
        activity.onNavigationItemSelected(nav.getMenu().findItem(item));
        AppHost.idle();
    }

    private Fragment screen(String tag) {
        // Returns null when no fragment with that tag is attached; unlock() and the assertNull
        // checks rely on that.
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void click(Fragment screen, int id) {
        screen.getView().findViewById(id).performClick();
        AppHost.idle();
    }

    /** Types the digits on the screen's keypad and presses OK. */
    private void pin(Fragment screen, String digits) {
        for (char digit : digits.toCharArray()) {
            // The digit clicks do not idle between them; only the OK press does, through click().
            screen.getView().findViewById(KEYS[digit - '0']).performClick();
        }
        click(screen, R.id.txt_ok);
    }

    private void answer(Fragment screen, int edit, int button, String text) {
        ((EditText) screen.getView().findViewById(edit)).setText(text);
        // The text is set before the button is clicked, so the handler reads the new value.
        click(screen, button);
    }

    private void startWithPin(String pin) {
        // The row is written before AppHost.start(), so the activity finds an existing password
        // when it starts; its question and answer are what the forgot-password test checks
        // against.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).insertuser(
                new ModelPassword(pin, "What's your nickname?", "Shorty"));
        activity = AppHost.start();
    }

    /** Opens the vault from the drawer with the PIN; returns true when the vault tabs came up. */
    private boolean unlock(String digits) {
        drawer(R.id.nav_private);
        pin(screen("PrivateFragment"), digits);
        // Success is judged only by the PrivatePhotoFragment tag being present after OK; a refused
        // PIN leaves the lock screen up, so a test can keep typing on it.
        return screen("PrivatePhotoFragment") != null;
    }

    private void leaveVault() {
        // Back pops the vault tabs, so the next drawer choice goes through the lock screen again.
        activity.onBackPressed();
        AppHost.idle();
    }

    @Test
    public void firstUseSetsQuestionAnswerAndPinThenThePinUnlocksTheVault() {
        // No row is seeded, so the lock screen offers the set-security path first.
        activity = AppHost.start();
        drawer(R.id.nav_private);
        Fragment lock = screen("PrivateFragment");
        click(lock, R.id.btn_setsecurity);
        ((Spinner) lock.getView().findViewById(R.id.spinner)).setSelection(2);
        AppHost.idle();
        answer(lock, R.id.edt_security_ans, R.id.btn_submitans, "Casablanca");
        // The same PIN is entered twice: the second entry is the confirmation.
        pin(lock, "2580");
        pin(lock, "2580");

        assertEquals("password set", ShadowToast.getTextOfLatestToast());
        assertNotNull(screen("PrivatePhotoFragment"));
        // The table is read directly to check for exactly one row holding the PIN, the chosen
        // question and the answer as typed.
        Cursor row = new DatabaseHelper(activity).getReadableDatabase().rawQuery("SELECT * FROM tblpassword", null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals("2580", row.getString(row.getColumnIndex("pwd")));
        assertEquals("what's your favorite movie?", row.getString(row.getColumnIndex("squestion")));
        assertEquals("Casablanca", row.getString(row.getColumnIndex("sanswer")));
        row.close();
        // what every hide action reads, with the home screen not rebuilt
        assertEquals("2580", MainPhotoVideoFragment.securityPwd);

        // The test backs out and reopens the vault from the drawer, to show that the saved PIN
        // works on the normal lock path.
        leaveVault();
        assertEquals(true, unlock("2580"));
    }

    @Test
    public void setUpRefusesABlankAnswerAndAMismatchedConfirmation() {
        activity = AppHost.start();
        drawer(R.id.nav_private);
        Fragment lock = screen("PrivateFragment");
        click(lock, R.id.btn_setsecurity);
        answer(lock, R.id.edt_security_ans, R.id.btn_submitans, "");
        assertEquals("Answer can not blank.", ShadowToast.getTextOfLatestToast());
        // The PIN keypad stays hidden until a non-blank answer is accepted.
        assertEquals(View.GONE, lock.getView().findViewById(R.id.layout_password).getVisibility());

        answer(lock, R.id.edt_security_ans, R.id.btn_submitans, "Rex");
        // 1111 is followed by 2222, so the confirmation differs and no vault opens.
        pin(lock, "1111");
        pin(lock, "2222");
        assertEquals("Password Not match.", ShadowToast.getTextOfLatestToast());
        assertNull(screen("PrivatePhotoFragment"));
        // the confirmation was cleared: the right one is taken next
        pin(lock, "1111");
        assertNotNull(screen("PrivatePhotoFragment"));
    }

    @Test
    public void wrongPinIsRefusedAndClearedAndWrongOrBlankAnswersAreRefused() {
        startWithPin("4321");
        assertEquals(false, unlock("1234"));
        assertEquals("Wrong Password.", ShadowToast.getTextOfLatestToast());
        // The refused entry must have been cleared; otherwise 4321 would append to the 1234
        // already typed.
        pin(screen("PrivateFragment"), "4321");
        assertNotNull(screen("PrivatePhotoFragment"));

        leaveVault();
        drawer(R.id.nav_private);
        // The forgot link on the lock screen replaces it with ForgotPasswordFragment.
        click(screen("PrivateFragment"), R.id.txt_forgot_pwd);
        Fragment forgot = screen("ForgotPasswordFragment");
        answer(forgot, R.id.edt_answer, R.id.btn_done, "");
        assertEquals("Can not blank.", ShadowToast.getTextOfLatestToast());
        answer(forgot, R.id.edt_answer, R.id.btn_done, "Tall");
        assertEquals("Answer is wrong, please try again.", ShadowToast.getTextOfLatestToast());
        // After a wrong answer the panel for a new PIN stays hidden.
        assertEquals(View.GONE, forgot.getView().findViewById(R.id.layout_password_forgot).getVisibility());
    }

    @Test
    public void changeFromTheDrawerMakesTheNewPinOpenTheVaultAndNotTheOld() {
        startWithPin("1234");
        drawer(R.id.nav_change_password);
        Fragment change = screen("ChangePasswordFragment");
        // The change flow takes three entries on one keypad: current PIN, new PIN, confirmation.
        pin(change, "1234");
        pin(change, "9876");
        pin(change, "9876");
        // The expected toast text begins with a space, exactly as the app shows it.
        assertEquals(" password changed successfully.", ShadowToast.getTextOfLatestToast());
        // The static is updated at once, so hide actions see the new PIN without the home screen
        // being rebuilt.
        assertEquals("9876", MainPhotoVideoFragment.securityPwd);

        assertEquals(false, unlock("1234"));
        pin(screen("PrivateFragment"), "9876");
        assertNotNull(screen("PrivatePhotoFragment"));
    }

    @Test
    public void forgotLinkShowsTheQuestionAndTheRightAnswerInAnyCaseLeadsToANewPin() {
        startWithPin("1234");
        drawer(R.id.nav_private);
        click(screen("PrivateFragment"), R.id.txt_forgot_pwd);
        Fragment forgot = screen("ForgotPasswordFragment");
        assertEquals("What's your nickname?",
                ((EditText) forgot.getView().findViewById(R.id.edt_question)).getText().toString());
        // The seeded answer is "Shorty", so "sHORTY" being accepted shows that the comparison
        // ignores case.
        answer(forgot, R.id.edt_answer, R.id.btn_done, "sHORTY");
        // The new PIN is entered and then confirmed.
        pin(forgot, "5555");
        pin(forgot, "5555");

        assertEquals("password set", ShadowToast.getTextOfLatestToast());
        assertNotNull(screen("PrivatePhotoFragment"));
        assertEquals("5555", MainPhotoVideoFragment.securityPwd);
        leaveVault();
        assertEquals(true, unlock("5555"));
    }
}
