/*
 * Lets a user who has forgotten the four-digit pin prove who they are with the security answer,
 * then choose a new pin. On view creation it reads the first row of tblpassword, shows its
 * question and keeps its answer. The Done button compares the typed answer case-insensitively and,
 * on a match, swaps the question form for a numeric keypad. Digit taps build the pin in a
 * StringBuilder mirrored by four indicator images, and the OK key runs two passes, entry then
 * confirmation, before writing the pin back to the table. After saving, control passes to the host
 * activity through OnFragmentChange, which onAttach must have set first.
 */
package com.telsaren.gallery.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telsaren.gallery.R;
import com.telsaren.gallery.methods.FragmentPosition;
import com.telsaren.gallery.methods.OnFragmentChange;
import com.telsaren.gallery.utility.DatabaseHelper;

/**
 * Implements OnClickListener itself so one switch in onClick serves every keypad key and the
 * backspace button, while the Done button gets its own anonymous listener.
 */
public class ForgotPasswordFragment extends Fragment implements View.OnClickListener {
    TextView textViewTitle;
    EditText edtQuestion, edtAnswer;
    Button btnDone;
    OnFragmentChange fragmentChange;
    /**
     * Digits typed in the current pass; the keypad keeps its length between 0 and 4, and the first
     * OK pass and a mismatch both reset it to empty.
     */
    StringBuilder sb;
    /**
     * PinPassword holds the pin from the first pass so the second pass can compare against it;
     * Question and Answer come from the stored row.
     */
    String PinPassword = "", Question, Answer;
    /**
     * True until a full four-digit first pass is accepted; nothing sets it back, so every later OK
     * tap compares against PinPassword.
     */
    boolean IsPinFirstTime = true;
    /**
     * Four indicator dots; dot i shows the filled drawable exactly when i is less than the number
     * of digits typed.
     */
    ImageView[] img = new ImageView[4];
    LinearLayout loutPassword, loutForgot, loutBtn;
    SQLiteDatabase db;
    TextView txtPinMsg;
    Fragment fragment;

    /**
     * Asks for options-menu callbacks so onCreateOptionsMenu can empty the menu; onCreate repeats
     * the same request.
     */
    public ForgotPasswordFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing before calling super removes every item already in the menu, so no host actions
        // show while this screen is open.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.forgot_password_fragment, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_view);
        View customActionBarView = null;

        LayoutInflater LInflater = LayoutInflater.from(getActivity());
        // Inflated with no parent because the action bar, not this fragment's layout, becomes its
        // parent through setCustomView.
        customActionBarView = LInflater.inflate(R.layout.custom_actionbar, null);

        textViewTitle = customActionBarView.findViewById(R.id.txt_title_ac);
        textViewTitle.setText("Forgot Password");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(customActionBarView);

        // The custom bar layout also holds other sections; they are hidden so only the title shows
        // on this screen.
        customActionBarView.findViewById(R.id.layout).setVisibility(View.GONE);
        customActionBarView.findViewById(R.id.layout_multiselect_img).setVisibility(View.GONE);
        // Dot order must match typing order, since onClick fills the dots by index.
        img[0] = view.findViewById(R.id.img_one);
        img[1] = view.findViewById(R.id.img_two);
        img[2] = view.findViewById(R.id.img_three);
        img[3] = view.findViewById(R.id.img_four);

        // Every digit key, OK and backspace route to this fragment's onClick, which tells them
        // apart by view id.
        view.findViewById(R.id.txt_one).setOnClickListener(this);
        view.findViewById(R.id.txt_two).setOnClickListener(this);
        view.findViewById(R.id.txt_three).setOnClickListener(this);
        view.findViewById(R.id.txt_four).setOnClickListener(this);
        view.findViewById(R.id.txt_five).setOnClickListener(this);
        view.findViewById(R.id.txt_six).setOnClickListener(this);
        view.findViewById(R.id.txt_seven).setOnClickListener(this);
        view.findViewById(R.id.txt_eight).setOnClickListener(this);
        view.findViewById(R.id.txt_nine).setOnClickListener(this);
        view.findViewById(R.id.txt_zero).setOnClickListener(this);
        view.findViewById(R.id.txt_ok).setOnClickListener(this);
        view.findViewById(R.id.btn_back).setOnClickListener(this);

        sb = new StringBuilder();
        // This database handle is kept in db and later used by onClick to write the confirmed pin.
        db = new DatabaseHelper(getContext()).getReadableDatabase();
        btnDone = view.findViewById(R.id.btn_done);
        loutForgot = view.findViewById(R.id.layout_forgot);
        loutBtn = view.findViewById(R.id.layout_btn_forgot);
        loutPassword = view.findViewById(R.id.layout_password_forgot);
        txtPinMsg = view.findViewById(R.id.txt_pin_msg);
        edtQuestion = view.findViewById(R.id.edt_question);
        edtAnswer = view.findViewById(R.id.edt_answer);

        // Only the first row is read; if the table is empty, Question and Answer stay null and the
        // question field stays blank.
        Cursor cursor = db.rawQuery("SELECT * FROM tblpassword", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                Question = cursor.getString(cursor.getColumnIndex("squestion"));
                Answer = cursor.getString(cursor.getColumnIndex("sanswer"));
                edtQuestion.setText(Question);
            }
        }
        // A blank question field, whether from no row or an empty stored question, blocks answer
        // entry and tells the user nothing is set; the Done handler repeats the same check.
        if (edtQuestion.getText().toString().equals("")) {
            edtAnswer.setFocusable(false);
            Toast.makeText(getContext(), "Security Question and Password not set.", Toast.LENGTH_SHORT).show();
        }
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!edtQuestion.getText().toString().equals("")) {
                    if (!edtAnswer.getText().toString().equals("")) {
                        // Comparison ignores case, so a stored answer of "Paris" accepts "paris";
                        // surrounding spaces are not trimmed, so "paris " fails.
                        if (Answer.equalsIgnoreCase(edtAnswer.getText().toString())) {
                            // Hiding the button row and question form and showing the keypad
                            // layout is the only path from this screen to pin entry.
                            loutBtn.setVisibility(View.GONE);
                            loutForgot.setVisibility(View.GONE);
                            loutPassword.setVisibility(View.VISIBLE);


                        } else {
                            Toast.makeText(getContext(), "Answer is wrong, please try again.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getContext(), "Can not blank.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "Security Question and Password not set.", Toast.LENGTH_SHORT).show();
                }
                // Runs after every outcome, so the keyboard closes whether the answer was
                // accepted, wrong or blank.
                hideSoftKeyboard(getActivity());
            }
        });
        return view;
    }

    public static void hideSoftKeyboard(Activity activity) {

        // Any exception here, such as when no view currently has focus, is caught and printed so
        // the caller's click handling still finishes.
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each digit case appends its digit while fewer than four are typed and then repaints
            // all four dots. For example, after typing 1 then 2, sb is "12", dots 0 and 1 are
            // filled and dots 2 and 3 are empty. A fifth digit is refused with a toast and sb is
            // left unchanged.
            case R.id.txt_one:
                if (sb.length() < 4) {
                    sb.append("1");
                    for (int i = 0; i < 4; i++) {
                        if (i < sb.length()) {
                            img[i].setImageResource(R.drawable.ic_pin_sucess);
                        } else {
                            img[i].setImageResource(R.drawable.pwd_circle);
                        }
                    }

                } else {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.txt_two:
                if (sb.length() < 4) {
                    sb.append("2");
                    for (int i = 0; i < 4; i++) {
                        if (i < sb.length()) {
                            img[i].setImageResource(R.drawable.ic_pin_sucess);
                        } else {
                            img[i].setImageResource(R.drawable.pwd_circle);
                        }
                    }

                } else {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.txt_three:
                if (sb.length() < 4) {
                    sb.append("3");
                    for (int i = 0; i < 4; i++) {
                        if (i < sb.length()) {
                            img[i].setImageResource(R.drawable.ic_pin_sucess);
                        } else {
                            img[i].setImageResource(R.drawable.pwd_circle);
                        }
                    }

                } else {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.txt_four:
                if (sb.length() < 4) {
                    sb.append("4");
                    for (int i = 0; i < 4; i++) {
                        if (i < sb.length()) {
                            img[i].setImageResource(R.drawable.ic_pin_sucess);
                        } else {
                            img[i].setImageResource(R.drawable.pwd_circle);
                        }
                    }

                } else {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.txt_five:
                if (sb.length() < 4) {
                    sb.append("5");
                    for (int i = 0; i < 4; i++) {
                        if (i < sb.length()) {
                            img[i].setImageResource(R.drawable.ic_pin_sucess);
                        } else {
                            img[i].setImageResource(R.drawable.pwd_circle);
                        }
                    }

                } else {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.txt_six:
                if (sb.length() < 4) {
                    sb.append("6");
                    for (int i = 0; i < 4; i++) {
                        if (i < sb.length()) {
                            img[i].setImageResource(R.drawable.ic_pin_sucess);
                        } else {
                            img[i].setImageResource(R.drawable.pwd_circle);
                        }
                    }

                } else {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.txt_seven:
                if (sb.length() < 4) {
                    sb.append("7");
                    for (int i = 0; i < 4; i++) {
                        if (i < sb.length()) {
                            img[i].setImageResource(R.drawable.ic_pin_sucess);
                        } else {
                            img[i].setImageResource(R.drawable.pwd_circle);
                        }
                    }

                } else {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.txt_eight:
                if (sb.length() < 4) {
                    sb.append("8");
                    for (int i = 0; i < 4; i++) {
                        if (i < sb.length()) {
                            img[i].setImageResource(R.drawable.ic_pin_sucess);
                        } else {
                            img[i].setImageResource(R.drawable.pwd_circle);
                        }
                    }

                } else {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.txt_nine:
                if (sb.length() < 4) {
                    sb.append("9");
                    for (int i = 0; i < 4; i++) {
                        if (i < sb.length()) {
                            img[i].setImageResource(R.drawable.ic_pin_sucess);
                        } else {
                            img[i].setImageResource(R.drawable.pwd_circle);
                        }
                    }

                } else {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                }
                break;
            // Zero behaves like every other digit; digits are appended as characters, so a leading
            // zero is kept, as in "0420".
            case R.id.txt_zero:
                if (sb.length() < 4) {
                    sb.append("0");
                    for (int i = 0; i < 4; i++) {
                        if (i < sb.length()) {
                            img[i].setImageResource(R.drawable.ic_pin_sucess);
                        } else {
                            img[i].setImageResource(R.drawable.pwd_circle);
                        }
                    }

                } else {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.txt_ok:
                // First entry stores the pin, second entry must confirm it before it is saved
                if (IsPinFirstTime) {
                    // Only a full four digits starts confirmation: the first pin is stored, the
                    // dots and buffer are emptied and the prompt asks for the pin again.
                    if (sb.length() == 4) {
                        IsPinFirstTime = false;
                        PinPassword = sb.toString();
                        for (int i = 0; i < 4; i++) {
                            img[i].setImageResource(R.drawable.pwd_circle);
                        }
                        sb.setLength(0);
                        txtPinMsg.setVisibility(View.VISIBLE);
                        txtPinMsg.setText("Enter the pincode again to confirm");
                    } else {
                        Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A confirmation tap with fewer than four digits does nothing, leaving the
                    // typed digits in place to be completed.
                    if (sb.length() == 4) {
                        // For example, a first pass of "1234" and a second of "1234" saves. A
                        // second pass of "1243" shows a mismatch and clears the buffer, but
                        // PinPassword keeps "1234", so the user retries only the confirmation.
                        if (PinPassword.equals(sb.toString())) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("pwd", PinPassword);
                            // With no where clause, the pwd column is written on every row of
                            // tblpassword.
                            db.update("tblpassword", contentValues, null, null);
                            // Also puts the new pin in MainPhotoVideoFragment's static securityPwd
                            // field, so code reading that field sees it without a database query.
                            MainPhotoVideoFragment.securityPwd = PinPassword;
                            Toast.makeText(getContext(), "password set", Toast.LENGTH_SHORT).show();
                            // Hands navigation to the host; fragmentChange is set only in
                            // onAttach, so this relies on the fragment having been attached to an
                            // Activity.
                            fragmentChange.onFragmentChange(FragmentPosition.PRIVATE_TAB, null);
                        } else {
                            Toast.makeText(getContext(), "Password Not match.", Toast.LENGTH_SHORT).show();
                            sb.setLength(0);
                            for (int i = 0; i < 4; i++) {
                                img[i].setImageResource(R.drawable.pwd_circle);
                            }

                        }
                    }
                }
                break;
            case R.id.btn_back:
                // Backspace drops the last digit and repaints the dots, for example "123" becomes
                // "12" with dot 2 cleared; on an empty buffer it does nothing.
                int length = sb.length();
                if (length > 0) {
                    sb.delete(length - 1, length);
                    for (int i = 0; i < 4; i++) {
                        if (i < sb.length()) {
                            img[i].setImageResource(R.drawable.ic_pin_sucess);
                        } else {
                            img[i].setImageResource(R.drawable.pwd_circle);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentChange; otherwise the cast throws
        // ClassCastException during attach.
        if (context instanceof Activity) {
            fragmentChange = (OnFragmentChange) context;
        }
    }
}
