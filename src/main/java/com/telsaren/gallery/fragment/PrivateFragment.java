/*
 * Shows a four-digit pin pad that either unlocks the private area or, when no pin exists yet,
 * walks the user through choosing a security question, typing an answer and entering a new pin
 * twice. onCreateView picks the mode from the static MainPhotoVideoFragment.securityPwd and shows
 * one of three panels. All keypad keys route to onClick, which keeps the typed digits in sb and
 * mirrors its length on four dot images. The spinner and answer button fill question and answer,
 * which are only read when the confirmed pin is handed to DatabaseHelper.insertuser. Success in
 * either mode sets MainActivity.isPrivateView and asks the host, through fragmentChange, to show
 * the private tab.
 */
package com.telsaren.gallery.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.MainActivity;
import com.telsaren.gallery.methods.FragmentPosition;
import com.telsaren.gallery.methods.OnFragmentChange;
import com.telsaren.gallery.model.ModelPassword;
import com.telsaren.gallery.utility.DatabaseHelper;

/**
 * Acts as its own click listener for the ten digit keys, the OK key and the back key. The other
 * buttons get anonymous listeners in onCreateView.
 */
public class PrivateFragment extends Fragment implements View.OnClickListener {

    TextView textViewTitle;

    Button setSecurity, btnSubmitAns;

    /**
     * Only one of these three panels is made visible at a time: the set-security intro, the
     * question and answer panel, or the pin pad.
     */
    LinearLayout loutSecurityQues, loutSetSecurity, loutPassword;

    Spinner spinnerDropdown;
    TextView forgotPwd;

    EditText edtSecurityAnswer;
    TextView txtSecQues, txtSecAns,txtPinMsg;

    /**
     * Requests options-menu callbacks so onCreateOptionsMenu below can clear the menu; onCreate
     * repeats the request.
     */
    public PrivateFragment() {
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item already in the menu, so no actions from the activity or from earlier
        // fragments show while the pin screen is up.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The action bar setup below assumes the host is an AppCompatActivity with a support
        // action bar; otherwise the cast or the getSupportActionBar call throws.
        View view = inflater.inflate(R.layout.private_fragment, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_view);
        LayoutInflater li = LayoutInflater.from(getActivity());
        // A fresh custom_actionbar view is inflated on each call and replaces the bar's custom
        // view, with its title set to Private.
        View customView = li.inflate(R.layout.custom_actionbar, null);
        textViewTitle = customView.findViewById(R.id.txt_title_ac);
        textViewTitle.setText("Private");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(customView);
        // The two other groups of the shared bar layout are hidden, leaving the title as the part
        // set up for this screen.
        customView.findViewById(R.id.layout).setVisibility(View.GONE);
        customView.findViewById(R.id.layout_multiselect_img).setVisibility(View.GONE);
        setSecurity = view.findViewById(R.id.btn_setsecurity);
        loutSecurityQues = view.findViewById(R.id.layout_security_ques);
        loutSetSecurity = view.findViewById(R.id.layout_set_security);
        loutPassword = view.findViewById(R.id.layout_password);
        spinnerDropdown = view.findViewById(R.id.spinner);
        edtSecurityAnswer = view.findViewById(R.id.edt_security_ans);
        btnSubmitAns = view.findViewById(R.id.btn_submitans);
        txtSecQues = view.findViewById(R.id.txt_sec_ques);
        txtSecAns = view.findViewById(R.id.txt_sec_ans);
        txtPinMsg = view.findViewById(R.id.txt_pin_msg);

        forgotPwd = view.findViewById(R.id.txt_forgot_pwd);

        // img must be filled before any key press, since every digit and back handler redraws all
        // four entries of it.
        img[0] = view.findViewById(R.id.img_one);
        img[1] = view.findViewById(R.id.img_two);
        img[2] = view.findViewById(R.id.img_three);
        img[3] = view.findViewById(R.id.img_four);

        // All twelve keys share onClick, which dispatches on the view id.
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


        // sb is the only record of the digits typed so far; the digit handlers cap it at four, and
        // it is cleared after the first entry of a new pin and after any mismatch.
        sb = new StringBuilder();

        // A new DatabaseHelper is created for each view; dbHelper is what the confirm step uses to
        // hand over the new pin.
        dbHelper = new DatabaseHelper(getContext());
        database = dbHelper.getReadableDatabase();

        // An existing password means unlock mode; otherwise start the set-up flow
        if (MainPhotoVideoFragment.securityPwd != null) {
            loutSetSecurity.setVisibility(View.GONE);
            loutSecurityQues.setVisibility(View.GONE);
            loutPassword.setVisibility(View.VISIBLE);
            forgotPwd.setVisibility(View.VISIBLE);
            SetPassword = false;
        } else {
            // SetPassword true routes OK to the two-step confirm path; the pad itself stays hidden
            // until an answer is submitted.
            SetPassword = true;
            loutSetSecurity.setVisibility(View.VISIBLE);
            loutSecurityQues.setVisibility(View.GONE);
            loutPassword.setVisibility(View.GONE);
        }


        // The five questions are fixed in code; the chosen text itself, not its position, is what
        // reaches question.
        final String[] SecurityQues = new String[]{
                "What's your father's name?",
                "What's your mother's name?",
                "what's your favorite movie?",
                "What's your nickname?",
                "what's your dream job?"

        };

        ArrayAdapter spinnerAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, SecurityQues);

        spinnerDropdown.setAdapter(spinnerAdapter);

        spinnerDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // question is overwritten on every selection and is read only when the confirmed
                // pin is saved.
                question = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // First step of set-up: swaps the intro panel for the question panel.
        setSecurity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loutSetSecurity.setVisibility(View.GONE);
                loutSecurityQues.setVisibility(View.VISIBLE);


            }
        });

        btnSubmitAns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reading and clearing the field happen before the check, so a blank submission
                // leaves the field empty and the user on the question panel with a toast.
                answer = edtSecurityAnswer.getText().toString();
                edtSecurityAnswer.setText("");
                // Only an exactly empty string is refused; text made of spaces counts as an
                // answer.
                if (!answer.equals("")) {
                    loutSetSecurity.setVisibility(View.GONE);
                    loutSecurityQues.setVisibility(View.GONE);
                    loutPassword.setVisibility(View.VISIBLE);

                    Log.e("question", "question" + question);
                } else
                    Toast.makeText(getContext(), "Answer can not blank.", Toast.LENGTH_SHORT).show();

                // The keyboard is hidden whether or not the answer was accepted, using the static
                // helper from ForgotPasswordFragment.
                ForgotPasswordFragment.hideSoftKeyboard(getActivity());

            }
        });


        forgotPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation is delegated to the host through fragmentChange, which onAttach must
                // have set.
                fragmentChange.onFragmentChange(FragmentPosition.FORGOT_PASSWORD, null);

            }
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Each of the four dots shows ic_pin_sucess when its index is below sb.length() and pwd_circle
     * otherwise.
     */
    ImageView[] img = new ImageView[4];
    StringBuilder sb;
    /**
     * PinPassword keeps the first entry of a new pin while IsPinFirstTime is false, so the second
     * entry can be matched against it.
     */
    String PinPassword = "";
    /**
     * SetPassword is fixed for each view in onCreateView. IsPinFirstTime flips once, to false, and
     * nothing here resets it.
     */
    boolean IsPinFirstTime = true;
    boolean SetPassword = false;

    private DatabaseHelper dbHelper;
    SQLiteDatabase database;
    /**
     * question and answer are passed with the pin to ModelPassword when set-up is confirmed.
     */
    String question, answer;

    /**
     * Every branch that changes sb redraws all four dots from sb.length(), so the dots always
     * match the number of typed digits.
     */
    @Override
    public void onClick(View v) {

        int getlength;


        switch (v.getId()) {

            case R.id.btn_back:
                // Back on an empty entry does nothing; otherwise it drops the last digit, e.g. 583
                // becomes 58 and the third dot returns to pwd_circle.
                getlength = sb.length();
                if (getlength > 0) {
                    sb.delete(getlength - 1, getlength);
                    for (int index = 0; index < 4; index++) {
                        if (index < sb.length()) {

                            img[index].setImageResource(R.drawable.ic_pin_sucess);
                        } else {
                            img[index].setImageResource(R.drawable.pwd_circle);
                        }
                    }
                }
                break;

            case R.id.txt_ok:

                if (SetPassword) {
                    // The new pin has to be entered twice before it is stored
                    if (IsPinFirstTime == true) {
                        // A first entry shorter than four digits shows a toast and keeps the
                        // digits typed so far.
                        if (sb.length() == 4) {
                            IsPinFirstTime = false;
                            // The first entry is saved before sb is cleared for the confirmation
                            // round, and txtPinMsg prompts for it.
                            PinPassword = sb.toString();


                                for (int index = 0; index < 4; index++) {
                                    img[index].setImageResource(R.drawable.pwd_circle);
                                }
                                sb.setLength(0);
                                txtPinMsg.setVisibility(View.VISIBLE);
                                txtPinMsg.setText("Enter the pincode again to confirm");
                        } else
                            Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                    } else {
                        // A confirmation with fewer than four digits is ignored without a message.
                        if (sb.length() == 4) {
                            // Example: first entry 1234, confirmation 1243 fails. sb is cleared,
                            // but PinPassword stays 1234 and IsPinFirstTime stays false, so the
                            // next four digits are again compared with 1234.
                            if (PinPassword.equals(sb.toString())) {

                                ModelPassword mp = new ModelPassword(PinPassword, question, answer);
                                // The pin, question and answer go to dbHelper.insertuser.
                                // securityPwd is then set, so the next view of this fragment opens
                                // in unlock mode.
                                dbHelper.insertuser(mp);
                                MainPhotoVideoFragment.securityPwd = PinPassword;

                                Toast.makeText(getContext(), "password set", Toast.LENGTH_SHORT).show();
                                // isPrivateView is set before asking the host to show PRIVATE_TAB.
                                MainActivity.isPrivateView = true;
                                fragmentChange.onFragmentChange(FragmentPosition.PRIVATE_TAB, null);
                            } else {

                                Toast.makeText(getContext(), "Password Not match.", Toast.LENGTH_SHORT).show();
                                sb.setLength(0);
                                for (int index = 0; index < 4; index++)


                                    img[index].setImageResource(R.drawable.pwd_circle);

                            }
                        }
                    }
                } else {
                    // In unlock mode fewer than four digits are ignored. Four digits are compared
                    // with the static securityPwd, which was non-null when this view chose unlock
                    // mode.
                    if (sb.toString().length() == 4) {
                        if (MainPhotoVideoFragment.securityPwd.equals(sb.toString())) {
                            MainActivity.isPrivateView = true;
                            fragmentChange.onFragmentChange(FragmentPosition.PRIVATE_TAB, null);
                        } else {
                            Toast.makeText(getContext(), "Wrong Password.", Toast.LENGTH_SHORT).show();
                            // A wrong pin clears sb and all dots, so the next attempt starts from
                            // an empty entry.
                            sb.setLength(0);
                            for (int index = 0; index < 4; index++)


                                img[index].setImageResource(R.drawable.pwd_circle);
                        }
                    }
                }
                break;

            case R.id.txt_one:
                // Each digit key follows the same pattern with its own character: a fifth digit is
                // refused with a toast, otherwise the digit is appended and the dots are redrawn.
                // Example: with sb at 72, pressing three gives 723 and fills dots 0 to 2.
                if (sb.length() >= 4) {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                } else {
                    sb.append("1");
                    for (int index = 0; index < 4; index++) {
                        if (index < sb.length()) {

                            img[index].setImageResource(R.drawable.ic_pin_sucess);
                        } else {
                            img[index].setImageResource(R.drawable.pwd_circle);
                        }


                    }
                }
                break;
            case R.id.txt_two:
                if (sb.length() >= 4) {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                } else {
                    sb.append("2");
                    for (int index = 0; index < 4; index++) {
                        if (index < sb.length()) {
                            img[index].setImageResource(R.drawable.ic_pin_sucess);
                        } else {
                            img[index].setImageResource(R.drawable.pwd_circle);
                        }


                    }
                }
                break;
            case R.id.txt_three:
                if (sb.length() >= 4) {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                } else {
                    sb.append("3");
                    for (int index = 0; index < 4; index++) {
                        if (index < sb.length()) {

                            img[index].setImageResource(R.drawable.ic_pin_sucess);
                        } else {
                            img[index].setImageResource(R.drawable.pwd_circle);
                        }


                    }
                }
                break;
            case R.id.txt_four:
                if (sb.length() >= 4) {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                } else {
                    sb.append("4");
                    for (int index = 0; index < 4; index++) {
                        if (index < sb.length()) {

                            img[index].setImageResource(R.drawable.ic_pin_sucess);
                        } else {
                            img[index].setImageResource(R.drawable.pwd_circle);
                        }


                    }
                }
                break;
            case R.id.txt_five:
                if (sb.length() >= 4) {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                } else {
                    sb.append("5");
                    for (int index = 0; index < 4; index++) {
                        if (index < sb.length()) {

                            img[index].setImageResource(R.drawable.ic_pin_sucess);
                        } else {
                            img[index].setImageResource(R.drawable.pwd_circle);
                        }


                    }
                }
                break;
            case R.id.txt_six:
                if (sb.length() >= 4) {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                } else {
                    sb.append("6");
                    for (int index = 0; index < 4; index++) {
                        if (index < sb.length()) {

                            img[index].setImageResource(R.drawable.ic_pin_sucess);
                        } else {
                            img[index].setImageResource(R.drawable.pwd_circle);
                        }


                    }
                }
                break;
            case R.id.txt_seven:
                if (sb.length() >= 4) {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                } else {
                    sb.append("7");
                    for (int index = 0; index < 4; index++) {
                        if (index < sb.length()) {

                            img[index].setImageResource(R.drawable.ic_pin_sucess);
                        } else {
                            img[index].setImageResource(R.drawable.pwd_circle);
                        }


                    }
                }
                break;
            case R.id.txt_eight:
                if (sb.length() >= 4) {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                } else {
                    sb.append("8");
                    for (int index = 0; index < 4; index++) {
                        if (index < sb.length()) {

                            img[index].setImageResource(R.drawable.ic_pin_sucess);
                        } else {
                            img[index].setImageResource(R.drawable.pwd_circle);
                        }


                    }
                }
                break;
            case R.id.txt_nine:
                if (sb.length() >= 4) {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                } else {
                    sb.append("9");
                    for (int index = 0; index < 4; index++) {
                        if (index < sb.length()) {

                            img[index].setImageResource(R.drawable.ic_pin_sucess);
                        } else {
                            img[index].setImageResource(R.drawable.pwd_circle);
                        }


                    }
                }
                break;
            // Zero is appended as the character 0, so the pin stays a string and keeps leading
            // zeros, e.g. 0071.
            case R.id.txt_zero:
                if (sb.length() >= 4) {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                } else {
                    sb.append("0");
                    for (int index = 0; index < 4; index++) {
                        if (index < sb.length()) {

                            img[index].setImageResource(R.drawable.ic_pin_sucess);
                        } else {
                            img[index].setImageResource(R.drawable.pwd_circle);
                        }


                    }
                }
                break;

        }
    }

    /**
     * Set in onAttach and used for every screen change this fragment requests.
     */
    OnFragmentChange fragmentChange;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Any Activity host is cast to OnFragmentChange, so a host that does not implement it
        // throws ClassCastException here; a non-Activity context leaves fragmentChange null.
        if (context instanceof Activity) {
            fragmentChange = (OnFragmentChange) context;
        }

    }
}
