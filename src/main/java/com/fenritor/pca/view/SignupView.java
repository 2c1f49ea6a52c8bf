/*
 * Builds the account signup form and sends the entered data to NavigationController.register. init
 * inflates the layout, fills in the email and any suggested username from ChatData, and sets a
 * default birthday in bd, stored in seconds. Tapping the age label opens a date picker, and
 * onDateSet writes the chosen day back into bd and the label. The signup button checks the fields
 * in order and stops at the first problem. The outcome arrives later in handleMessage: success
 * logs in with the stored email and password, and failure shows a toast chosen by error code.
 */
package com.fenritor.pca.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenritor.pca.MainActivity;
import com.fenritor.pca.R;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.mediator.MainScreenMediator;
import com.fenritor.pca.utils.PCAUtils;
import com.fenritor.pca.view.controls.GUIFactory;
import com.fenritor.pca.view.controls.HeaderOption;
import com.fenritor.pca.view.controls.NavigationController;
import com.fenritor.pca.view.controls.PCHandler;
import com.fenritor.pca.view.controls.StackItem;
import com.fenritor.pca.view.controls.TabNavigator;
import com.fenritor.pca.view.controls.Toggle;
import com.fenritor.pca.view.controls.ViewUtils;
import com.fenritor.pca.view.dialogs.PCDialogs;

import java.util.Date;
import java.util.TimeZone;

/**
 * Screen where new account can be created.
 *
 */
public class SignupView extends SoftKeyboardDetector implements StackItem, SoftKeyboardDetector.SoftKeyboardListener, PCHandler, DatePickerDialog.OnDateSetListener, View.OnClickListener, HeaderOption {

    /* Stored values */
    /**
     * User's password
     */
    private String password;

    /**
     * User's email address
     */
    private String email;

    /* Inputs */
    /**
     * Email edit text box
     */
    private EditText emailTextbox;

    /**
     * Password edit text box
     */
    private EditText passwordTextbox;

    /**
     * Confirm password edit text box
     */
    private EditText confirmPasswordTextbox;

    /**
     * Username edit text box
     */
    private EditText usernameTextbox;

    /**
     * Age text box
     */
    private TextView ageTextbox;

    /**
     * gender toggle
     */
    private Toggle genderToggle;

    /* Stored values */

    /**
     * User's birthday
     */
    private long bd = 0;

    /**
     * Help view of current layout. Kept here in order not to create several of them.
     */
    private HelpView help;

    /**
     * Returns signup text for navigation bar.
     *
     * @return title text
     */
    public String getTitle() {
        return "Signup";
    }

    /**
     * Creates new instance.
     */
    public SignupView(Context context) {
        // Initialisation runs only after the parent layout exists, because init adds the inflated
        // form as a child of this view.
        super(context);

        init();
    }

    /**
     * Perform UI initialisation.
     */
    private void init() {
        // Every findViewById below searches this inflated layout, so it must be added before any
        // field is looked up.
        addView(View.inflate(getContext(), R.layout.signup, null));
        GUIFactory.tiledBackgroundWorkaround(findViewById(R.id.rootview));

        Date d = new Date(System.currentTimeMillis());

        // default birthday: 18 years ago
        Date newDate = new Date(d.getYear() - 18, d.getMonth(), d.getDate());
        // The deprecated Date constructor counts years from 1900, so subtracting 18 from getYear
        // keeps the same month and day at local midnight. Dividing by 1000 stores seconds, the
        // unit that setBirthday and onDateSet also use. For example, 1,500,000 ms becomes 1500.
        bd = newDate.getTime() / 1000;

        emailTextbox = (EditText) findViewById(R.id.signup_email);
        // The prefilled device email can still be empty, and the signup handler's empty check
        // catches that case.
        emailTextbox.setText(ChatData.getDeviceEmail());
        passwordTextbox = (EditText) findViewById(R.id.signup_password);
        confirmPasswordTextbox = (EditText) findViewById(R.id.signup_confirm_password);
        usernameTextbox = (EditText) findViewById(R.id.signup_username);
        // The username is set only when a suggestion exists, so otherwise the layout's own text
        // stays.
        if (ChatData.getPossibleUsername() != null) {
            usernameTextbox.setText(ChatData.getPossibleUsername());
        }
        ageTextbox = (TextView) findViewById(R.id.signup_age_box);
        // Age clicks go to this view's onClick, which opens the date picker instead of allowing
        // typed input.
        ageTextbox.setOnClickListener(this);
        genderToggle = (Toggle) findViewById(R.id.signup_gender_button);

        RelativeLayout h = (RelativeLayout) findViewById(R.id.signup_button);
        h.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // email and password are kept in fields because handleMessage needs them for the
                // login after a successful registration.
                email = emailTextbox.getText().toString();
                if ("".equals(email)) {
                    PCDialogs.toast(getContext(), getContext().getResources().getString(R.string.empty_email));
                    return;
                }

                password = passwordTextbox.getText().toString();
                if ("".equals(password)) {
                    PCDialogs.toast(getContext(), getContext().getResources().getString(R.string.empty_password));
                    return;
                }

                String confPassword = confirmPasswordTextbox.getText().toString();
                // Comparison is exact and case-sensitive with no trimming. Because password is
                // already known to be non-empty, an empty confirmation always fails here.
                if (!password.equals(confPassword)) {
                    PCDialogs.toast(getContext(), getContext().getResources().getString(R.string.not_equals_passwords));
                    return;
                }

                String nick = usernameTextbox.getText().toString();
                if ("".equals(nick)) {
                    PCDialogs.toast(getContext(), getContext().getResources().getString(R.string.empty_nick));
                    return;
                }

                String gender = "male";
                // The left toggle option means male and any other state means female. The value is
                // lower-cased again when it is sent.
                if (!genderToggle.isLeftOptionSelected()) {
                    gender = "female";
                }
                String ageStr = ageTextbox.getText().toString();
                // init never writes this label, and only updateBirthday fills it after a date is
                // picked. Until then signup is blocked even though bd already holds the default
                // date.
                if ("".equals(ageStr)) {
                    PCDialogs.toast(getContext(), getContext().getResources().getString(R.string.empty_birthday, "Birthday"));
                    return;
                }

                // bd is sent in seconds. The result is handled in handleMessage when a
                // REGISTER_STATUS message arrives.
                NavigationController.register(email, password, nick, gender.toLowerCase(), bd);
            }
        });

        h = (RelativeLayout) findViewById(R.id.update_block);
        h.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                NavigationController.openUpdateAccountView(getContext());

            }
        });
        h.setTag("updatebutton");
        // If the layout has no help image, findViewById returns null and the resulting exception
        // is only logged, so the rest of the form stays wired.
        try {
            findViewById(R.id.img_help).setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // The previous help overlay is hidden before its reference is replaced,
                    // because otherwise it would stay on screen with nothing left to hide it.
                    if (help != null) {
                        help.hide();
                    }
                    help = new HelpView(getContext(), R.array.signup_help_msg);
                    help.show();
                }
            });
        } catch (NullPointerException ex) {
            PCAUtils.log(ex);
        }
    }

    public void onSoftKeyboardShow() {
    }

    public void onSoftKeyboardHide() {
    }

    public void notifyRestored() {
    }

    public void notifyHide() {
    }

    public void handleMessage(Message msg) {
        // Only registration results are handled, and any other message is ignored.
        if (msg.what == MainScreenMediator.REGISTER_STATUS) {
            MainActivity.hideKeyboard();
            // msg.obj carries the success flag, and arg1 holds the error code, which is read only
            // on failure.
            boolean successfullLogin = (Boolean) msg.obj;
            int errCode = msg.arg1;
            if (successfullLogin) {
                // login, apply
                NavigationController.login(email, password);

                // return two pages back
                TabNavigator.back(true);
                TabNavigator.back(true);
            } else {
                // Codes not listed in the switch keep this default. For example, code 12 shows
                // unknown_error, while code 4 shows password_is_too_short.
                int errTextId = R.string.unknown_error;
                switch (errCode) {
                    case 1:
                        errTextId = R.string.empty_email;
                        break;
                    case 2:
                        errTextId = R.string.empty_password;
                        break;
                    case 3:
                        errTextId = R.string.email_already_registered_with_another_password;
                        break;
                    case 4:
                        errTextId = R.string.password_is_too_short;
                        break;
                    case 5:
                        errTextId = R.string.password_is_too_long;
                        break;
                    case 6:
                        errTextId = R.string.password_contains_forbidden_symbols;
                        break;
                    case 7:
                        errTextId = R.string.empty_nick;
                        break;
                    case 8:
                        errTextId = R.string.invalid_nick;
                        break;
                    case 9:
                        errTextId = R.string.invalid_gender;
                        break;
                    case 10:
                        errTextId = R.string.invalid_birthday;
                        break;
                    case 11:
                        errTextId = R.string.nick_already_used;
                        break;

                    case 100:
                        errTextId = R.string.unknown_error;
                        break;
                    case 101:
                        errTextId = R.string.timeout_connectiong;
                        break;
                    case 102:
                        errTextId = R.string.user_with_this_email_already_registered_in_service;
                        break;
                }
                // The toast takes the resource id directly, so a string is always resolved even
                // for unknown codes.
                PCDialogs.toast(getContext(), errTextId);
            }
        }
    }

    public void onClick(View v) {
        // Only the age label is registered with this listener, and clicks on any other view are
        // ignored.
        if (v.getId() == R.id.signup_age_box) {
            setBirthday();
        }
    }

    /**
     * Open date picker dialog
     */
    private void setBirthday() {
        // bd is converted from seconds back to milliseconds. getYear counts from 1900, so 1900 is
        // added for the picker, and the zero-based month matches what the picker expects.
        Date d = new Date(bd * 1000);
        DatePickerDialog dialog;
        try {
            // Passing this as the listener routes the chosen date to onDateSet.
            dialog = new DatePickerDialog(getContext(), this, d.getYear() + 1900, d.getMonth(), d.getDate());
        } catch (Throwable e) {
            // fall back to a fixed date if the dialog can't be created with the stored one
            dialog = new DatePickerDialog(getContext(), this, 1990, 0, 1);
        }
        dialog.show();
    }

    /* ---------------------
     * DatePickerDialog callback
     * --------------------- */
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // This reverses the conversion in setBirthday: the picker year minus 1900 and the
        // zero-based month give local midnight of the chosen day, which is then stored in seconds.
        Date d = new Date(year - 1900, month, day);
        bd = d.getTime() / 1000;
        // Filling the label is what lets the signup button's birthday check pass.
        updateBirthday();
    }

    private void updateBirthday() {
        // The label is formatted in the device's default time zone, the same zone the Date
        // constructor used to build bd.
        ageTextbox.setText(ViewUtils.formatDate(bd, TimeZone.getDefault()));
    }

    /**
     * This view has no right content
     *
     * @return null
     */
    public View[] getRightCustomContent() {
        return null;
    }

    public Drawable getRightButtonDrawable() {
        // The right header button shows a login icon, and its listener below opens the login
        // screen instead of signup.
        return getContext().getResources().getDrawable(R.drawable.login);
    }

    public Drawable getLeftButtonDrawable() {
        // There is no left header button, so its drawable, listeners and custom content are all
        // null.
        return null;
    }

    public OnClickListener getRightButtonClickListener() {
        return new OnClickListener() {

            public void onClick(View v) {
                NavigationController.openLoginView(getContext());
            }
        };
    }

    public OnClickListener getLeftButtonClickListener() {
        return null;
    }

    public View[] getLeftCustomContent() {
        return null;
    }

    public OnLongClickListener getLeftButtonLongClickListener() {
        return null;
    }
}
