/*
 * A four-digit PIN pad that replaces the stored password in three stages: match the current PIN in
 * MainPhotoVideoFragment.securityPwd, type a new PIN, then type it again. Digit keys append to sb
 * up to four characters and repaint four indicator images; the back key drops the last digit. The
 * flags IsFirstTime and IsPinFirstTime mark the stage, and OK acts on them. A confirmed PIN goes
 * to the pwd column of tblpassword and the host, set in onAttach, switches screens; with no
 * current password, OK opens the private screen.
 */
package com.telsaren.gallery.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telsaren.gallery.R;
import com.telsaren.gallery.methods.FragmentPosition;
import com.telsaren.gallery.methods.OnFragmentChange;
import com.telsaren.gallery.utility.DatabaseHelper;

public class ChangePasswordFragment extends Fragment implements View.OnClickListener{
    /**
     * txtNewPwdMsg is the prompt rewritten to "Enter new password" after stage one; txtPinMsg is
     * made visible for the confirmation stage.
     */
    TextView textViewTitle,forgotPwd,txtNewPwdMsg,txtPinMsg;
    OnFragmentChange fragmentChange;
    /**
     * Indicator dots; each key handler repaints them so that img[i] shows the filled image exactly
     * when i < sb.length().
     */
    ImageView img[] = new ImageView[4];
    /**
     * Digits typed so far, kept between 0 and 4 characters by the digit cases and cleared with
     * setLength(0) whenever a stage ends or a comparison fails.
     */
    StringBuilder sb;
    private DatabaseHelper dbHelper;
    /**
     * Opened with getReadableDatabase in onCreateView and used only for the final update of
     * tblpassword.
     */
    SQLiteDatabase database;
    /**
     * New PIN captured at the end of stage two; stage three compares the re-entry against it and
     * writes it on a match.
     */
    String PinPassword="";
    /**
     * Stage flags: IsFirstTime true means checking the old PIN, IsFirstTime false with
     * IsPinFirstTime true means entering the new PIN, and both false means confirming it. They
     * start in the first stage.
     */
    boolean IsPinFirstTime=false;
    boolean IsFirstTime=true;
    /**
     * setHasOptionsMenu is called here and again in onCreate, so onCreateOptionsMenu runs for this
     * fragment.
     */
    public ChangePasswordFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the items already in the menu before the superclass call, so this screen shows
        // none of them.
        menu.clear();
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.change_password_fragment, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_view);

        // Inflated with a null parent because it becomes the action bar's custom view.
        View actionBarView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar,null);
        textViewTitle=actionBarView.findViewById(R.id.txt_title_ac);
        textViewTitle.setText("Change Password");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(actionBarView);
        actionBarView.findViewById(R.id.layout).setVisibility(View.GONE);
        actionBarView.findViewById(R.id.layout_multiselect_img).setVisibility(View.GONE);
        txtPinMsg=view.findViewById(R.id.txt_pin_msg);
        txtNewPwdMsg=view.findViewById(R.id.txt_epwd);
        forgotPwd=view.findViewById(R.id.txt_forgot_pwd);
        img[0] = view.findViewById(R.id.chimg_one);
        img[1] = view.findViewById(R.id.chimg_two);
        img[2] = view.findViewById(R.id.chimg_three);
        img[3] = view.findViewById(R.id.chimg_four);

        // All twelve keys share this fragment as listener, and onClick tells them apart by view
        // id.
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

        // sb starts empty each time the view is built, while the stage flags and PinPassword keep
        // their values.
        sb= new StringBuilder();
        dbHelper=new DatabaseHelper(getContext());
        database=dbHelper.getReadableDatabase();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_back:
                // Back removes one digit: for example "573" becomes "57", which fills img[0] and
                // img[1] and empties img[2] and img[3]. On an empty sb it does nothing.
                int num = sb.length();
                if (num > 0) {
                    sb.delete(num - 1, num);
                    for (int i = 0; i < 4; i++) {
                        if (i < sb.length()) {
                            img[i].setImageResource(R.drawable.ic_pin_sucess);
                        } else {
                            img[i].setImageResource(R.drawable.pwd_circle);
                        }
                    }
                }
                break;
            case R.id.txt_eight:
                // Every digit case follows this pattern: at four digits a toast refuses the key,
                // otherwise the digit is appended and the dots are repainted. For example, keys 8
                // then 5 give sb "85" with img[0] and img[1] filled.
                if (sb.length() >= 4) {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                } else {
                    sb.append("8");
                    for (int i = 0; i < 4; i++) {
                        if (i < sb.length()) {
                            img[i].setImageResource(R.drawable.ic_pin_sucess);
                        } else {
                            img[i].setImageResource(R.drawable.pwd_circle);
                        }
                    }
                }
                break;
            case R.id.txt_five:
                if (sb.length() >= 4) {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                } else {
                    sb.append("5");
                    for (int i = 0; i < 4; i++) {
                        if (i < sb.length()) {
                            img[i].setImageResource(R.drawable.ic_pin_sucess);
                        } else {
                            img[i].setImageResource(R.drawable.pwd_circle);
                        }
                    }
                }
                break;
            case R.id.txt_four:
                if (sb.length() >= 4) {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                } else {
                    sb.append("4");
                    for (int i = 0; i < 4; i++) {
                        if (i < sb.length()) {
                            img[i].setImageResource(R.drawable.ic_pin_sucess);
                        } else {
                            img[i].setImageResource(R.drawable.pwd_circle);
                        }
                    }
                }
                break;
            case R.id.txt_nine:
                if (sb.length() >= 4) {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                } else {
                    sb.append("9");
                    for (int i = 0; i < 4; i++) {
                        if (i < sb.length()) {
                            img[i].setImageResource(R.drawable.ic_pin_sucess);
                        } else {
                            img[i].setImageResource(R.drawable.pwd_circle);
                        }
                    }
                }
                break;
            case R.id.txt_ok:
                // A null current password skips the PIN stages and sends the user to the private
                // screen.
                if(MainPhotoVideoFragment.securityPwd!=null){

                    if(IsFirstTime) {
                        // OK with fewer than four digits does nothing in any stage, leaving the
                        // digits in place for more input.
                        if (sb.length() == 4) {

                            // On a match the flags move to stage two (IsFirstTime false,
                            // IsPinFirstTime true); on a mismatch only sb and the dots are
                            // cleared, so stage one repeats.
                            if (MainPhotoVideoFragment.securityPwd.equals(sb.toString())) {
                                txtNewPwdMsg.setText("Enter new password");
                                sb.setLength(0);
                                IsPinFirstTime=true;
                                Toast.makeText(getContext(), "old password match......", Toast.LENGTH_SHORT).show();
                                for (int i = 0; i < 4; i++) {
                                    img[i].setImageResource(R.drawable.pwd_circle);
                                }
                                IsFirstTime = false;
                            } else {

                                sb.setLength(0);
                                for (int i = 0; i < 4; i++) {
                                    img[i].setImageResource(R.drawable.pwd_circle);
                                }
                                Toast.makeText(getContext(), "Not Match......", Toast.LENGTH_SHORT).show();
                            }

                        }
                    }else if(IsPinFirstTime){
                        // Any four digits are accepted here, including the current PIN; they are
                        // kept in PinPassword, and sb is cleared for the confirmation.
                        if (sb.length() == 4) {


                            IsPinFirstTime=false;
                            PinPassword = sb.toString();

                            sb.setLength(0);
                            for (int i = 0; i < 4; i++) {
                                img[i].setImageResource(R.drawable.pwd_circle);
                            }
                            txtPinMsg.setVisibility(View.VISIBLE);
                            txtPinMsg.setText("Enter the pincode again to confirm");

                        }
                    }else {
                        if (sb.length() == 4) {

                            // On a match the new PIN is stored; on a mismatch only sb is cleared,
                            // so the user retypes the confirmation while PinPassword from stage
                            // two is kept.
                            if (PinPassword.equals(sb.toString())) {
                                ContentValues values = new ContentValues();
                                values.put("pwd", PinPassword);
                                // A null where clause updates every row of tblpassword, so each
                                // stored row gets the new value.
                                database.update("tblpassword", values, null, null);
                                Toast.makeText(getContext(), " password changed successfully.", Toast.LENGTH_SHORT).show();

                                // Leaves this screen right after the write; sb and the stage flags
                                // are left as they are.
                                fragmentChange.onFragmentChange(FragmentPosition.MAIN_PHOTO_VIDEO, null);

                            } else {
                                sb.setLength(0);
                                for (int i = 0; i < 4; i++) {
                                    img[i].setImageResource(R.drawable.pwd_circle);
                                }
                                Toast.makeText(getContext(), "Not Match......", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                }
                else {

                    // Reached on each OK press while securityPwd is null, whatever was typed.
                    fragmentChange.onFragmentChange(FragmentPosition.PRIVATE, null);
                }

                break;
            case R.id.txt_one:
                if (sb.length() >= 4) {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                } else {
                    sb.append("1");
                    for (int i = 0; i < 4; i++) {
                        if (i < sb.length()) {
                            img[i].setImageResource(R.drawable.ic_pin_sucess);
                        } else {
                            img[i].setImageResource(R.drawable.pwd_circle);
                        }
                    }
                }
                break;
            case R.id.txt_seven:

                if (sb.length() >= 4) {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                } else {
                    sb.append("7");
                    for (int i = 0; i < 4; i++) {
                        if (i < sb.length()) {
                            img[i].setImageResource(R.drawable.ic_pin_sucess);
                        } else {
                            img[i].setImageResource(R.drawable.pwd_circle);
                        }
                    }
                }
                break;
            case R.id.txt_six:

                if (sb.length() >= 4) {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                } else {
                    sb.append("6");
                    for (int i = 0; i < 4; i++) {
                        if (i < sb.length()) {
                            img[i].setImageResource(R.drawable.ic_pin_sucess);
                        } else {
                            img[i].setImageResource(R.drawable.pwd_circle);
                        }
                    }
                }
                break;
            case R.id.txt_three:

                if (sb.length() >= 4) {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                } else {
                    sb.append("3");
                    for (int i = 0; i < 4; i++) {
                        if (i < sb.length()) {
                            img[i].setImageResource(R.drawable.ic_pin_sucess);
                        } else {
                            img[i].setImageResource(R.drawable.pwd_circle);
                        }
                    }
                }
                break;
            case R.id.txt_two:

                if (sb.length() >= 4) {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                } else {
                    sb.append("2");
                    for (int i = 0; i < 4; i++) {
                        if (i < sb.length()) {
                            img[i].setImageResource(R.drawable.ic_pin_sucess);
                        } else {
                            img[i].setImageResource(R.drawable.pwd_circle);
                        }
                    }
                }
                break;
            // The digit is appended as a character, so a PIN such as "0042" keeps its leading
            // zeros because it is held and compared as a string.
            case R.id.txt_zero:
                if (sb.length() >= 4) {
                    Toast.makeText(getContext(), "4 digit password", Toast.LENGTH_SHORT).show();
                } else {
                    sb.append("0");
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
        // A host that is an Activity but not an OnFragmentChange throws ClassCastException here; a
        // null fragmentChange would make both OK navigation calls throw NullPointerException.
        if (context instanceof Activity) {
            fragmentChange = (OnFragmentChange) context;
        }
    }
}
