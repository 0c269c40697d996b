/*
 * Settings screen for an anti-theft alarm. It loads stored settings from the CatchThiefApp
 * application object into its widgets, writes each change back through listeners, and can start
 * the lock screen. onCreate only picks the layout and sets up ads. onResume does the wiring each
 * time: it fetches the lock utils, runs init, and builds the feedback SDK client, then shows
 * first-run dialogs, the lock-type state and tips. init needs the layout from onCreate, and its
 * listeners need mLockUtils, so that order must hold. onPause saves the sensibility, failed-unlock
 * alarm and volume back to the application object.
 */
package com.telvedex.pegaladraofree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.telvedex.mobiloucosdatacommunication.AccountsUtil;
import com.telvedex.mobiloucosdatacommunication.Feedback;
import com.telvedex.mobiloucosdatacommunication.Telvedex;
import com.telvedex.pegaladraofree.app.CatchThiefApp;
import com.telvedex.pegaladraofree.app.CatchThiefApp.Stores;
import com.telvedex.pegaladraofree.app.Extras;
import com.telvedex.pegaladraofree.broadcast.ConnectionChangeReceiver;
import com.telvedex.pegaladraofree.broadcast.NetworkListener;
import com.telvedex.pegaladraofree.lock.LockPatternUtils;
import com.telvedex.pegaladraofree.lock.LockPatternUtils.LockType;
import com.telvedex.pegaladraofree.service.PegaLadraoService;
import com.telvedex.pegaladraofree.util.AdManager;
import com.telvedex.pegaladraofree.util.DialogUtils;
import com.telvedex.pegaladraofree.util.EmailValidator;
import com.telvedex2.pegaladrao.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Gets network change callbacks through NetworkListener. It is registered in each onResume and
 * unregistered in onDestroy.
 */
public class BlockActivity extends Activity implements NetworkListener {

    /**
     * Item ids that onCreateOptionsMenu passes to menu.add and onOptionsItemSelected matches in
     * its switch.
     */
    private final static int MENU_ABOUT = 0;
    private final static int MENU_LOCK = 2;
    private final static int MENU_SHARE = 3;
    private final static String TAG = "[BlockActivity]";

    /**
     * Null until the first getLockUtils call in onResume succeeds. The null checks in onResume and
     * onPause then skip all widget work, because the widget fields are only found inside init.
     */
    private LockPatternUtils mLockUtils;

    private SeekBar mSeekBarSensibility;
    private SeekBar mSeekBarVolume;

    private ToggleButton mToogleAutoInit;
    private ToggleButton mToggleLights;
    private RadioGroup mRadioLockType;

    private Button mBtnAddSeconds;
    private Button mBtnDecSeconds;

    private CheckBox mChxBoxLockTipDontShow;
    private CheckBox mChxBoxSensorDisabled;
    private CheckBox mChxBoxWrongPassword;

    /**
     * Application object that holds every persisted setting this screen reads and writes.
     */
    private CatchThiefApp mApp;
    private Button mBtnChangePass;

    private int count = 0;

    private Button mBtnChangeSecretQuestion;
    private Telvedex mTelvedexSdk;
    private Spinner mEmailsSpinner;
    private Spinner mSoundsSpinner;
    /**
     * Built by configureEmailSpinner from the account emails, plus the stored email if it is not
     * among them, with the custom option string after those. showAddEmailDialog appends new emails
     * after that option.
     */
    private List<String> mEmails;
    /**
     * File names found under the "sound" assets folder. The one picked in the spinner is saved as
     * the alarm sound.
     */
    private List<String> mSoundsAssets;
    private ArrayAdapter<String> accountsAdapter;
    private ArrayAdapter<String> soundsAdapter;

    private CountDownTimer timer;
    /**
     * Set true whenever the add-email dialog opens, and set false only after a valid email is
     * accepted. The dialog's dismiss listener reads it to decide whether to restore the earlier
     * spinner selection.
     */
    private boolean emailDialogClosed = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The manifest's application class must be CatchThiefApp for this cast to succeed.
        mApp = (CatchThiefApp) getApplication();
        // A bought no-ads state uses block_activity. Otherwise the free layout is used, which
        // holds adLayout and the remove-ads checkbox that init looks up only in that case.
        setContentView(mApp.getNoAdsPurchaseState() ? R.layout.block_activity
                : R.layout.block_activity_free);

        // The interstitial is prepared on every create, but the banner only goes into adLayout in
        // the free layout.
        AdManager.getInstance().setupInterstial(this, null);
        if (!mApp.getNoAdsPurchaseState())
            AdManager.getInstance().showBanner(this,
                    (ViewGroup) findViewById(R.id.adLayout));

    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registration happens on each resume but is undone only in onDestroy.
        ConnectionChangeReceiver.registerNetworkListener(this);

        AdManager.getInstance().showInterstial(this, null);

        // If a call in this block throws IOException, the error dialog's button closes the
        // activity instead of leaving a screen with unset widgets.
        try {
            mLockUtils = mApp.getLockUtils();
            init();
            mTelvedexSdk = new Telvedex(this);

        } catch (IOException e) {
            e.printStackTrace();
            DialogUtils.showIOErrorDialog(this,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
        }

        // Skipped when no lock utils were obtained, since mRadioLockType and mBtnChangePass are
        // only assigned inside init.
        if (mLockUtils != null) {

            // While the news dialog shows, its Ok brings the lock reminder instead
            boolean newsAlreadyShown = mApp.getAlreadyShowNewsChangeDialog();
            // The flag must be read before this call, because the call marks the news dialog as
            // shown.
            createNewsVersionDialog();
            // An empty stored answer means no secret question is set yet, so the user is asked for
            // one.
            if (mApp.getSecretAnswer().equals(""))
                DialogUtils.showSecretQuestionDialog(this, mApp);

            // LockType.ANY means no lock is chosen. Both radios are cleared, the change-password
            // button is hidden, and the lock reminder is shown once the news dialog is no longer
            // pending.
            if (mLockUtils.getLockType() == LockType.ANY) {
                // clearCheck reports checkedId -1 to the group listener set in init, and -1
                // matches neither case there.
                mRadioLockType.clearCheck();
                mBtnChangePass.setVisibility(View.GONE);
                if (newsAlreadyShown)
                    showAlertScreenLock();
            } else {
                mBtnChangePass.setVisibility(View.VISIBLE);
                // If this radio was not checked yet, checking it runs the group listener from
                // init. That listener sets the same lock type again, or opens
                // ConfigureLockActivity when nothing of that type is saved.
                if (mLockUtils.getLockType() == LockType.PASSWORD)
                    ((RadioButton) findViewById(R.id.radioPassword))
                            .setChecked(true);
                if (mLockUtils.getLockType() == LockType.PATTERN)
                    ((RadioButton) findViewById(R.id.radioPattern))
                            .setChecked(true);

                // With a lock configured, the fading tip is offered on each resume unless the user
                // turned it off.
                showPassTips();
            }
        }
    }

    @Override
    protected void onPause() {
        // Values are saved only when init has found the widgets. With the sensor box unchecked,
        // sensibility is stored as 0, which init maps back to seek bar 0; with it checked, the raw
        // progress is stored, for example 70.
        if (mLockUtils != null) {
            if (!mChxBoxSensorDisabled.isChecked()) {
                mApp.setAlarmSensibility(0);
            } else {
                mApp.setAlarmSensibility(mSeekBarSensibility.getProgress());
            }
            mApp.setAlarmWhenFailedUnlock(mChxBoxWrongPassword.isChecked());

            // The volume seek bar progress is stored unchanged and loaded back in init.
            int volume = mSeekBarVolume.getProgress();
            mApp.setVolume(volume);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConnectionChangeReceiver.unregisterNetworkListener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The about item has no icon or action flag. The other two are always shown as action
        // icons, and order 1 places share after lock.
        menu.add(0, MENU_ABOUT, 0, getString(R.string.menu_item_about));
        menu.add(0, MENU_LOCK, 0, getString(R.string.menu_item_settings))
                .setIcon(R.drawable.ic_screen_lock).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, MENU_SHARE, 1, getString(R.string.menu_item_settings))
                .setIcon(R.drawable.ic_social_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ABOUT:
                showAbout();
                break;
            case MENU_SHARE:
                shareApplication();
                break;
            case MENU_LOCK:
                // Activation is refused until a lock type is chosen, and then until a secret
                // answer exists. Each refusal shows a toast and keeps this screen open.
                if (mLockUtils.getLockType() == LockType.ANY) {
                    Toast.makeText(this,
                            getString(R.string.toast_please_config_lock),
                            Toast.LENGTH_LONG).show();
                    break;

                }

                if (mApp.getSecretAnswer().equals("")) {
                    // The secret question dialog opens together with the toast, so the user can
                    // fill in the missing answer at once.
                    DialogUtils.showSecretQuestionDialog(this, mApp);
                    Toast.makeText(
                            this,
                            getString(R.string.toast_please_config_secret_question),
                            Toast.LENGTH_LONG).show();
                    break;
                }

                // Reached only when both checks pass. It starts LockActivity and closes this
                // screen.
                activateCatchThief();

                break;
        }
        // Every branch, handled or not, returns the superclass result.
        return super.onOptionsItemSelected(item);
    }

    private void shareApplication() {
        // A plain-text share intent with a body and subject, wrapped in a chooser so the user
        // picks the target app.
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        String shareBody = getString(R.string.share_body)
                + " \n https://play.google.com/store/apps/details?id=com.telvedex2.pegaladrao";

        String shareSubject = getString(R.string.share_subject);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);

        startActivity(Intent.createChooser(sharingIntent,
                "Share via"));
    }

    /**
     * Called from onResume, so every resume looks up the views again and attaches fresh listeners.
     * findComponentsFromXml must come first because every later step uses the fields it fills.
     */
    private void init() {
        findComponentsFromXml();

        createAds();

        ((TextView) findViewById(R.id.txtViewSeconds)).setText(getString(
                R.string.settings_seconds, mApp.getAlarmDelay()));

        // Raises the alarm delay by one second, capped at 30. For example, 29 becomes 30 and 30
        // stays 30. The seconds label is refreshed with the new value.
        mBtnAddSeconds.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int newValue = mApp.getAlarmDelay() + 1;
                if (newValue > 30)
                    newValue = 30;
                mApp.setAlarmDelay(newValue);
                ((TextView) findViewById(R.id.txtViewSeconds)).setText(getString(
                        R.string.settings_seconds, newValue));
            }
        });

        // Lowers the delay by one second with a floor of 0. For example, 0 stays 0 and 5 becomes
        // 4.
        mBtnDecSeconds.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int newValue = mApp.getAlarmDelay() - 1;
                if (newValue < 0) {
                    newValue = 0;
                }
                mApp.setAlarmDelay(newValue);
                ((TextView) findViewById(R.id.txtViewSeconds)).setText(getString(
                        R.string.settings_seconds, newValue));
            }
        });

        mSeekBarVolume.setProgress(mApp.getVolume());

        mChxBoxWrongPassword.setChecked(mApp.isAlarmWhenFailedUnlock());

        // Opens ConfigureLockActivity for the current lock type. A RESULT_OK reply brings up the
        // tips in onActivityResult.
        mBtnChangePass.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("mBtnChangePass");
                Intent it = new Intent(BlockActivity.this,
                        ConfigureLockActivity.class);
                // Any lock type other than PATTERN is sent as LOCK_PASSWORD.
                it.putExtra(Extras.EXTRA_LOCK_TYPE, mLockUtils.getLockType() == LockType.PATTERN
                        ? Extras.LOCK_PATTERN : Extras.LOCK_PASSWORD);
                // REQUEST_CODE_LOCK_TYPE is the only request code onActivityResult reacts to.
                startActivityForResult(it, Extras.REQUEST_CODE_LOCK_TYPE);
            }
        });

        mBtnChangeSecretQuestion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogUtils.showSecretQuestionDialog(BlockActivity.this, mApp);
            }
        });

        // All three callbacks are empty. The progress is instead read in onPause and
        // activateCatchThief.
        mSeekBarSensibility
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {

                    }
                });

        // With auto-init stored as on, PegaLadraoService is started on every init. startService on
        // a running service does not create a second instance.
        if (mApp.isAutoInit()) {
            initAutoInitService();
        }

        // On the first init no listener is attached yet, so this setChecked neither writes the
        // value back nor starts or stops the service.
        mToogleAutoInit.setChecked(mApp.isAutoInit());

        // Listeners
        mToogleAutoInit
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // The new state is saved first, and then the service is started or stopped
                        // to match it.
                        mApp.setAutoInitOn(isChecked);
                        if (isChecked) {
                            initAutoInitService();
                        } else {
                            killAutoInitService();
                        }

                    }
                });
        // A stored 0 stays 0, and any other value n becomes (3 - n) * 50 on the seek bar, rounded.
        // For example, 1 gives 100 and 2 gives 50.
        float tempValue = (mApp.getAlarmSensibility() == 0 ? 0
                : (3 - mApp.getAlarmSensibility()) * 50);
        // Math.round turns the float into the int progress that setProgress takes.
        int sensibilityProgress = Math.round(tempValue);

        mSeekBarSensibility.setProgress(sensibilityProgress);

        // The lights toggle reads and writes its own stored flag with no other effect.
        mToggleLights.setChecked(mApp.isLigthsOn());
        mToggleLights.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                mApp.setLigths(isChecked);
            }
        });

        // The feedback button opens the feedback dialog built by showHint.
        findViewById(R.id.btnFeedback)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showHint();
                    }
                });

        // Acts only for the radio that became checked. If nothing of that type is saved yet,
        // ConfigureLockActivity is opened to create it and the lock type is not changed here.
        // Otherwise the lock type is set directly.
        mRadioLockType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioPassword:
                        System.out.println("radioPassword");
                        // The isChecked test guards against callbacks for a radio that is not
                        // checked.
                        if (((RadioButton) findViewById(R.id.radioPassword))
                                .isChecked()) {
                            if (!mLockUtils.savedPasswordExists()) {
                                System.out.println("Not saved pass");
                                Intent it = new Intent(BlockActivity.this,
                                        ConfigureLockActivity.class);
                                it.putExtra(Extras.EXTRA_LOCK_TYPE, Extras.LOCK_PASSWORD);
                                startActivityForResult(it, Extras.REQUEST_CODE_LOCK_TYPE);
                            } else {
                                mLockUtils.setLockType(LockType.PASSWORD);
                            }
                        }
                        break;
                    case R.id.radioPattern:
                        System.out.println("radioPattern");
                        if (((RadioButton) findViewById(R.id.radioPattern))
                                .isChecked()) {
                            if (!mLockUtils.savedPatternExists()) {
                                System.out.println("savedPatternExists");
                                Intent intent = new Intent(BlockActivity.this,
                                        ConfigureLockActivity.class);
                                intent.putExtra(Extras.EXTRA_LOCK_TYPE, Extras.LOCK_PATTERN);
                                startActivityForResult(intent, Extras.REQUEST_CODE_LOCK_TYPE);
                            } else {
                                mLockUtils.setLockType(LockType.PATTERN);
                            }
                        }
                        break;
                }
            }
        });

        // Persists the do-not-show-again choice that showPassTips checks before showing the tip.
        mChxBoxLockTipDontShow
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        mApp.setPassTipDontShowAnymore(isChecked);
                    }
                });

        // Checked means the motion sensor is on. The sensor bar and buttons are shown, and onPause
        // then stores the seek bar progress instead of 0.
        mChxBoxSensorDisabled
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        changeVisibilitySensorLayout(isChecked ? View.VISIBLE
                                : View.GONE);

                        mApp.setMotionSensorState(isChecked);
                    }
                });

        // This listener is already attached, so it fires only if the state actually changes. The
        // visibility is therefore also set explicitly below for the case where the stored state
        // equals the current one.
        mChxBoxSensorDisabled.setChecked(mApp.getMotionSensorState());
        changeVisibilitySensorLayout(mApp.getMotionSensorState() ? View.VISIBLE
                : View.GONE);

        // Fills both the email spinner and the sound spinner.
        configureEmailSpinner();

        // The remove-ads checkbox exists only in the free layout, so it is looked up only when
        // no-ads has not been bought.
        if (!mApp.getNoAdsPurchaseState()) {
            ((CheckBox) findViewById(R.id.dialogTipRemoveAdsDontShow))
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            // Only checking the box records the choice and shows the reminder
                            // toast. Unchecking it does nothing.
                            if (isChecked) {
                                mApp.donateDialogDontShowAnymore();
                                Toast.makeText(
                                        BlockActivity.this,
                                        getString(R.string.toast_remember_donate),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful lock configuration brings up the tips. A cancelled
        // ConfigureLockActivity leaves the screen as it was.
        if (requestCode == Extras.REQUEST_CODE_LOCK_TYPE && resultCode == Activity.RESULT_OK) {
            showPassTips();
        }
    }

    /**
     * Builds the email list as account emails, then the stored email if it was not found, then the
     * custom option. For example, accounts [a, b] with c stored give [a, b, c, custom] with index
     * 2 selected. With a stored, they give [a, b, custom] with index 0 selected.
     */
    private void configureEmailSpinner() {
        mEmails = AccountsUtil.getEmails(this);
        int selected = -1;
        if (!mApp.getEmail().equals("")) {
            // Check if the email is already stored
            selected = setEmailSelection();
            // If not exists in account manager, add it
            if (selected == -1) {
                // The appended email is now the last entry, so its index is size - 1.
                mEmails.add(mApp.getEmail());
                selected = mEmails.size() - 1;
            }
        }
        // The custom option entry comes after the account and stored emails.
        mEmails.add(getString(R.string.email_spinner_custom_option));
        accountsAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, mEmails);
        accountsAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mEmailsSpinner.setAdapter(accountsAdapter);
        // setEmailSelection set a selection before this adapter was attached, so the index is
        // applied again here. Whenever an email is stored, selected is no longer -1 at this point.
        if (!mApp.getEmail().equals("") && selected != -1)
            mEmailsSpinner.setSelection(selected, true);

        // Picking the custom option opens the add-email dialog. Any other entry is saved as the
        // email.
        mEmailsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (mEmails.get(position).equals(
                        getString(R.string.email_spinner_custom_option))) {
                    showAddEmailDialog();
                } else
                    mApp.setEmail(mEmails.get(position));
            }
        });

        // Setup sounds
        mSoundsAssets = new ArrayList<String>();
        try {
            // If listing the assets fails, the list stays empty and the sound spinner has no
            // entries.
            String[] arr = getAssets().list("sound");
            for (String string : arr) {
                mSoundsAssets.add(string);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        soundsAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, mSoundsAssets);
        soundsAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSoundsSpinner.setAdapter(soundsAdapter);

        // Selects the entry whose name equals the stored sound. When none matches, the spinner
        // keeps its default selection.
        for (int i = 0; i < mSoundsAssets.size(); i++) {
            if (mSoundsAssets.get(i).equals(mApp.getSound()))
                mSoundsSpinner.setSelection(i, true);
        }

        mSoundsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Saves the asset file name, not a path, as the chosen sound.
                mApp.setSound(mSoundsAssets.get(position));
            }
        });

        // Shows the sound spinner only when sounds are unlocked.
        checkUnlockSounds();
    }

    /**
     * Returns the index of the first entry equal to the stored email and moves the spinner there.
     * If there is no match, it returns -1 and leaves the selection unchanged. The add-email
     * dismiss listener also uses it to restore the old choice.
     */
    private int setEmailSelection() {
        int selected = -1;
        for (int i = 0; i < mEmails.size(); i++) {
            if (mEmails.get(i).equals(mApp.getEmail())) {
                mEmailsSpinner.setSelection(i, true);
                selected = i;
                break;
            }
        }
        return selected;
    }

    private void checkUnlockSounds() {
        // Reveals the spinner and hides the unlock button once sounds are unlocked. Nothing here
        // reverses that.
        if (mApp.isSoundsUnlocked()) {
            findViewById(R.id.btnUnlockSounds).setVisibility(View.GONE);
            mSoundsSpinner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the views of the layout chosen in onCreate. Every later use of these fields in init
     * depends on this running first.
     */
    private void findComponentsFromXml() {
        mSeekBarSensibility = (SeekBar) findViewById(R.id.seekBarAccelerometer);
        mSeekBarVolume = (SeekBar) findViewById(R.id.seekBarAlarmVolume);
        mToogleAutoInit = ((ToggleButton) findViewById(R.id.checkAutoInit));
        mToggleLights = ((ToggleButton) findViewById(R.id.toggleLights));
        mRadioLockType = (RadioGroup) findViewById(R.id.radioLockType);
        mChxBoxLockTipDontShow = (CheckBox) findViewById(R.id.dialogTipCheckBoxDontShow);
        mChxBoxSensorDisabled = (CheckBox) findViewById(R.id.chkBoxSensorDisabled);
        mChxBoxWrongPassword = (CheckBox) findViewById(R.id.chkBoxWrongPassword);
        mEmailsSpinner = (Spinner) findViewById(R.id.spinnerEmails);
        mSoundsSpinner = (Spinner) findViewById(R.id.spinnerSounds);
        mBtnAddSeconds = (Button) findViewById(R.id.btnAddSeconds);
        mBtnDecSeconds = (Button) findViewById(R.id.btnDecSeconds);
        mBtnChangePass = (Button) findViewById(R.id.btnChangePass);
        mBtnChangeSecretQuestion = (Button) findViewById(R.id.btnChangeSecretQuestion);
    }

    /**
     * Starts PegaLadraoService for auto-init. killAutoInitService stops it with a matching intent.
     */
    private void initAutoInitService() {
        Intent intent = new Intent(this, PegaLadraoService.class);
        startService(intent);
    }

    private void killAutoInitService() {
        Intent intent = new Intent(this, PegaLadraoService.class);
        stopService(intent);
    }

    /**
     * About dialog with three buttons. The Market button opens the store link chosen by
     * CatchThiefApp.STORE, and opens nothing for any other store value.
     */
    private void showAbout() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.about_title);
        String about = getString(R.string.about_content,
                getString(R.string.app_version));
        dialog.setMessage(about);
        dialog.setPositiveButton("Market", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (CatchThiefApp.STORE == Stores.GOOGLE_PLAY)
                    goToBrowser(getString(R.string.link_to_google_play));
                else if (CatchThiefApp.STORE == Stores.AMAZON_STORE)
                    goToBrowser(getString(R.string.link_to_amazon_store));
            }
        });

        dialog.setNegativeButton("Site", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                goToBrowser("https://play.google.com/store/apps/details?id=com.telvedex2.pegaladrao");
            }
        });
        dialog.setNeutralButton("Facebook", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goToBrowser("https://www.facebook.com/example.page");
            }
        });

        dialog.show();
    }

    /**
     * Opens the URL with an ACTION_VIEW intent. startActivity throws ActivityNotFoundException if
     * no installed app can handle it.
     */
    private void goToBrowser(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * Feedback dialog built on the dialog_hint layout. The progress dialog is handed to the SDK's
     * post call along with the feedback.
     */
    private void showHint() {

        final ProgressDialog progress = new ProgressDialog(this);
        progress.setCancelable(true);
        progress.setIndeterminate(true);
        progress.setMessage("Sending...");

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(R.string.dialog_hint_title);

        View view = LayoutInflater.from(this)
                .inflate(R.layout.dialog_hint, null);

        final EditText editFeedback = (EditText) view
                .findViewById(R.id.edit_hint_content);
        Button btnSend = (Button) view.findViewById(R.id.hint_btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text must be longer than five characters. For example, "hello" (5) only
                // shows a toast and keeps the dialog open, while "hello!" (6) is sent.
                if (editFeedback.getText().toString().length() > 5) {
                    Feedback feedback = new Feedback("Pega Ladrao",
                            editFeedback.getText().toString());
                    // The author is the stored email; with none stored, the account's is sent.
                    feedback.setAuthor(mApp.getEmail());
                    mTelvedexSdk.post(feedback, progress);
                    // The dialog is closed right after post is called, without waiting for the
                    // send to finish.
                    dialog.cancel();
                    dialog.dismiss();
                } else {
                    Toast.makeText(BlockActivity.this,
                            getString(R.string.toast_hint_miss_message),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        dialog.setView(view);
        dialog.show();
    }

    /**
     * Shows the news dialog once. The shown flag is set right after show, not when Ok is pressed,
     * so leaving without pressing Ok still counts as shown.
     */
    private void createNewsVersionDialog() {
        if (!mApp.getAlreadyShowNewsChangeDialog()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(getString(R.string.news_change_dialog_title));
            dialog.setMessage(getString(R.string.news_change_dialog_body));
            dialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // The lock reminder follows the news dialog only while no lock type is chosen.
                    if (mLockUtils.getLockType() == LockType.ANY) {
                        showAlertScreenLock();

                    }
                }
            });
            dialog.create();
            dialog.show();
            mApp.alreadyShowChangeDialog();
        }

    }

    /**
     * Stores the current seek bar progress as the sensibility before starting LockActivity. finish
     * removes this screen, so Back from the lock screen does not return here.
     */
    private void activateCatchThief() {
        mApp.setAlarmSensibility(mSeekBarSensibility.getProgress());
        startActivity(new Intent(this, LockActivity.class));
        finish();
    }

    /**
     * Fades the tip view in over 2 s. After 10 s it fades out over 2 s, and it is set to GONE when
     * that fade ends.
     */
    private void showPassTips() {
        if (!mApp.isPassTipDontShowAnymore()) {

            final View dialogTip = findViewById(R.id.dialogTip);

            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(2000);
            dialogTip.setAnimation(anim);
            dialogTip.setVisibility(View.VISIBLE);
            anim.start();

            final Animation animEnd = new AlphaAnimation(1.0f, 0.0f);
            animEnd.setDuration(2000);
            animEnd.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    dialogTip.setVisibility(View.GONE);
                    dialogTip.invalidate();
                }
            });

            // The ticks do nothing. Only onFinish matters, after 10 s, when it starts the
            // fade-out.
            CountDownTimer timer = new CountDownTimer(10000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    dialogTip.setAnimation(animEnd);
                    animEnd.start();
                    dialogTip.invalidate();

                }
            };
            timer.start();

        }
    }

    /**
     * Shows a toast and makes the lock alert view blink for about 10 s, switching animation about
     * every 2 s. When the timer ends, the background is made transparent again.
     */
    private void showAlertScreenLock() {

        Toast.makeText(this, getString(R.string.toast_please_config_lock),
                Toast.LENGTH_LONG).show();

        final View alertScreenLock = findViewById(R.id.alertScreenLock);
        // The highlight color set here is the one onFinish later replaces with transparent.
        alertScreenLock.setBackgroundColor(Color.parseColor("#33B5E5"));

        alertScreenLock.invalidate();
        // Clears any animation left from an earlier call before the new blink starts.
        alertScreenLock.clearAnimation();

        final Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(2000);

        final Animation animEnd = new AlphaAnimation(1.0f, 0.0f);
        animEnd.setDuration(2000);

        CountDownTimer timer = new CountDownTimer(10000, 2000) {
            // Starts false, so the first tick fades out, the next fades in, and so on in turn.
            private boolean animIntro = false;

            @Override
            public void onTick(long millisUntilFinished) {

                if (animIntro) {
                    alertScreenLock.setAnimation(anim);
                    anim.start();
                    animIntro = false;
                } else {
                    alertScreenLock.setAnimation(animEnd);
                    animEnd.start();
                    animIntro = true;
                }
            }

            @Override
            public void onFinish() {
                alertScreenLock.setBackgroundColor(Color.TRANSPARENT);
                alertScreenLock.invalidate();
            }
        };
        timer.start();

    }

    @Override
    public void onNetworkOff() {
        if (mApp.getNoAdsPurchaseState()) {
        }
    }

    @Override
    public void onNetworkOn() {
        // When the network comes back, createAds runs, but only if no-ads has not been bought.
        if (!mApp.getNoAdsPurchaseState())
            createAds();
    }

    private void createBanner() {
    }

    private void createAds() {
        // Only logs, and only when no-ads has not been bought and the network is available.
        if (!mApp.getNoAdsPurchaseState() && mApp.isNetworkAvaliable()) {
            Log.i(TAG, "createAds");
        }
    }

    /**
     * Shows or hides the two sensor layouts together, following the sensor checkbox.
     */
    private void changeVisibilitySensorLayout(int visibility) {
        findViewById(R.id.sensor_bar_layout).setVisibility(visibility);
        findViewById(R.id.sensor_buttons_layout).setVisibility(visibility);
    }

    /**
     * The "yes" label is on the negative button. It unlocks the sounds, reveals the spinner
     * through checkUnlockSounds, and thanks the user. The "no" button does nothing.
     */
    private void unlockSoundsDialog() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.unlock_sounds_dialog_title));
        dialog.setMessage(getString(R.string.unlock_sounds_dialog_content));
        dialog.setPositiveButton(getString(R.string.like_dialog_no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        dialog.setNegativeButton(getString(R.string.like_dialog_yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mApp.unlockSounds();
                        checkUnlockSounds();
                        Toast.makeText(BlockActivity.this,
                                getString(R.string.toast_unlock_sounds_thanks),
                                Toast.LENGTH_LONG).show();
                    }
                });

        dialog.create();
        dialog.show();
    }

    private void setupAds() {
    }

    /**
     * Reuses the dialog_hint layout with a new hint and button label. A valid email is saved,
     * appended to the spinner list and selected. An invalid one only shows a toast and leaves the
     * dialog open.
     */
    private void showAddEmailDialog() {
        final EmailValidator validator = new EmailValidator();
        emailDialogClosed = true;
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(R.string.email_dialog_title);

        View view = LayoutInflater.from(this)
                .inflate(R.layout.dialog_hint, null);

        final EditText editFeedback = (EditText) view
                .findViewById(R.id.edit_hint_content);
        editFeedback.setHint(R.string.email_dialog_hint);
        ((Button) view.findViewById(R.id.hint_btn_send))
                .setText(R.string.email_dialog_button);
        view.findViewById(R.id.hint_btn_send)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (validator.validate(editFeedback.getText()
                                .toString())) {
                            // Cleared before closing, so the dismiss listener keeps the new
                            // selection instead of restoring the old one.
                            emailDialogClosed = false;
                            dialog.cancel();
                            dialog.dismiss();
                            mApp.setEmail(editFeedback.getText().toString());
                            // The new email goes after the custom option, so it is the last entry
                            // and size - 1 is its index.
                            mEmails.add(mApp.getEmail());
                            accountsAdapter.notifyDataSetChanged();
                            mEmailsSpinner.setSelection(mEmails.size() - 1, true);
                            Toast.makeText(BlockActivity.this,
                                    getString(R.string.email_dialog_sucess_toast),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(BlockActivity.this,
                                    getString(R.string.email_dialog_invalid_toast),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });

        // Restore the previous selection when the dialog is closed without a new email
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on any close without a valid email, including Back or a tap outside, and
                // moves the spinner off the custom option to the stored email.
                if (emailDialogClosed) {
                    setEmailSelection();
                }
            }
        });

        dialog.setView(view);
        dialog.show();
    }
}
