/*
 * Runs a three-step sign-up screen: the user enters a mobile number, confirms it and receives a
 * code, submits that code, then saves a first and last name before an agreement page is shown.
 * Each network call goes through WebServices on an AsyncTask, and a success swaps one frame layout
 * for the next with a push animation. The phoneNumber field is shared state: the number watcher
 * sets it, the click handler trims it, and the resend and save paths read it. Once the agreement
 * is accepted, onResume sends later launches straight to MainActivity.
 */
package talvirel.shahdoost.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import talvirel.shahdoost.ApplicationProvider;
import talvirel.shahdoost.MainActivity;
import talvirel.shahdoost.R;
import talvirel.shahdoost.WebServices;
import talvirel.shahdoost.library.Tools;
import talvirel.shahdoost.model.UserDetail;

public class RegisterActivity extends Activity {

    /**
     * Each step's input gates its button through a TextWatcher, so a button stays disabled until
     * its field meets that step's length or non-empty rule.
     */
    private EditText etMobileNumber, etActivationCode, etFirstName, etLastName;
    private Button btnGetActivation, btnSendActivation, btnSave;
    private TextView tvSendAgain;

    /**
     * Activity-wide dialog configured in onCreate; each AsyncTask below creates and shows its own
     * pdPreparing dialog instead of this one.
     */
    private ProgressDialog progDialog;
    /**
     * animIn plays on the frame being revealed and animOut on the frame being hidden; both keep
     * their end state because of setFillAfter.
     */
    private Animation animIn, animOut;
    private WebServices webServices;
    private ApplicationProvider appProvider;
    /**
     * Holds the raw text of etMobileNumber until the confirm click strips a leading zero, after
     * which it is the stored form sent to the server.
     */
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);


        appProvider = new ApplicationProvider(this);
        webServices = new WebServices(this);

        progDialog = new ProgressDialog(this);
        progDialog.setCancelable(false);
        progDialog.setMessage(getString(R.string.msg_please_wait));
        progDialog.setCanceledOnTouchOutside(false);

        animIn = AnimationUtils.loadAnimation(this, R.anim.push_down_in);
        animIn.setFillAfter(true);
        animIn.setDuration(ApplicationProvider.TIME_FAST);

        animOut = AnimationUtils.loadAnimation(this, R.anim.push_up_out);
        animOut.setFillAfter(true);
        animOut.setDuration(ApplicationProvider.TIME_VERY_FAST);


        etMobileNumber = (EditText) findViewById(R.id.etMobileNumber);
        // Recomputes phoneNumber on every edit, so it always mirrors the field, including when
        // onCreate fills the field from the saved number.
        etMobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                phoneNumber = etMobileNumber.getText().toString();
                // Enables the request button only at 11 or more characters; for example "0912"
                // keeps it disabled and "09120000000" enables it.
                if (phoneNumber.equals("") ||
                        phoneNumber.length() < 11) {
                    btnGetActivation.setEnabled(false);
                } else {
                    btnGetActivation.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Requests a code only after checking the number and asking the user to confirm it in a
        // yes/no dialog.
        btnGetActivation = (Button) findViewById(R.id.btnGetActivation);
        btnGetActivation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String alertMessage;
                // Drop the leading zero so the number starts with the mobile prefix
                if (phoneNumber.length() > 0 && phoneNumber.charAt(0) == '0')
                    phoneNumber = phoneNumber.substring(1);

                // With at least 11 characters required to enable the button, the number still has
                // 10 or more after the zero is removed, so it is then judged by its first digit.
                // For example "09120000000" becomes "9120000000" and passes, while "08120000000"
                // becomes "8120000000" and shows msg_number_not_valid.
                if (phoneNumber.length() > 0 && phoneNumber.length() < 10) {
                    ((TextView) findViewById(R.id.tvFirstStepMessage)).setText(R.string.msg_phone_no_not_valid);
                } else if (phoneNumber.charAt(0) != '9') {
                    ((TextView) findViewById(R.id.tvFirstStepMessage)).setText(R.string.msg_number_not_valid);
                } else {
                    // Builds the confirmation prompt by putting the trimmed number into the %s
                    // slot of this format string.
                    alertMessage = String.format("آیا شماره همراه %s صحیح است؟", phoneNumber);
                    new AlertDialog.Builder(RegisterActivity.this)
                            .setTitle(R.string.app_name)
                            .setMessage(alertMessage)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // On "yes" the first frame is hidden and the second shown, and
                                    // the trimmed number is saved before the code request starts,
                                    // so a later launch can resume at step two.
                                    findViewById(R.id.flFirstStep).startAnimation(animOut);
                                    findViewById(R.id.flFirstStep).setVisibility(View.GONE);
                                    findViewById(R.id.flSecondStep).setVisibility(View.VISIBLE);
                                    findViewById(R.id.flSecondStep).startAnimation(animIn);

                                    appProvider.setMobileNumber(phoneNumber);

                                    String msg = getString(R.string.msg_register_step_2);
                                    msg = String.format(msg, appProvider.getMobileNumber());
                                    ((TextView) findViewById(R.id.tvSendActiveTitle)).setText(msg);
                                    new GetActivationCode().execute();
                                }
                            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            }
        });

        // A saved number of 10 or more characters means step one already ran, so the screen opens
        // on the code-entry frame without requesting a new code. Setting the field text fires the
        // watcher above, which restores phoneNumber for the resend and save paths.
        String mobNumber = appProvider.getMobileNumber();
        if (mobNumber.length() >= 10) {
            etMobileNumber.setText(mobNumber);
            findViewById(R.id.flFirstStep).startAnimation(animOut);
            findViewById(R.id.flFirstStep).setVisibility(View.GONE);
            findViewById(R.id.flSecondStep).setVisibility(View.VISIBLE);
            findViewById(R.id.flSecondStep).startAnimation(animIn);

            String msg = getString(R.string.msg_register_step_2);
            msg = String.format(msg, appProvider.getMobileNumber());
            ((TextView) findViewById(R.id.tvSendActiveTitle)).setText(msg);

            progDialog.dismiss();
        }

        etActivationCode = (EditText) findViewById(R.id.etActivationCode);
        // Enables code submission only once at least 5 characters are entered.
        etActivationCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String activeCode = etActivationCode.getText().toString();
                if (activeCode.equals("") ||
                        activeCode.length() < 5) {
                    btnSendActivation.setEnabled(false);
                } else {
                    btnSendActivation.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btnSendActivation = (Button) findViewById(R.id.btnSendActivation);
        // Sends the stored mobile number and the typed code, in that order, because
        // SendActivationCode reads them as param[0] and param[1].
        btnSendActivation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] parameter = new String[2];
                parameter[0] = appProvider.getMobileNumber();
                parameter[1] = etActivationCode.getText().toString();
                new SendActivationCode().execute(parameter);
            }
        });

        etFirstName = (EditText) findViewById(R.id.etFirstName);
        // This watcher and the one on etLastName apply the same rule: Save is enabled when at
        // least one of the two name fields is non-empty.
        etFirstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String firstName = etFirstName.getEditableText().toString();
                if (etLastName.getEditableText().toString().equals("") &&
                        firstName.equals("")) {
                    btnSave.setEnabled(false);
                } else {
                    btnSave.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etLastName = (EditText) findViewById(R.id.etLastName);
        etLastName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String firstName = etFirstName.getEditableText().toString();
                if (etLastName.getEditableText().toString().equals("") &&
                        firstName.equals("")) {
                    btnSave.setEnabled(false);
                } else {
                    btnSave.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnSave = (Button) findViewById(R.id.btnSave);
        // Collects the values for the final step; if the package lookup throws, the version string
        // stays "None" and the save still goes ahead.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String firstName = etFirstName.getText().toString();
                String lastName = etLastName.getText().toString();
                String deviceID = appProvider.getDeviceID();
                String applicationVersion = "None";
                try {
                    applicationVersion = "MO-" + getPackageManager()
                            .getPackageInfo(getPackageName(), 0).versionName;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The array order is phone, first name, last name, device ID, version, matching
                // the indexes that SetAuthenticateDetail.doInBackground reads.
                String[] param = new String[]{phoneNumber, firstName, lastName, deviceID, applicationVersion};
                new SetAuthenticateDetail().execute(param);
            }
        });

        Button btnAccept = (Button) findViewById(R.id.btnAccept);
        // Records the acceptance and default settings before the restart, so that onResume on the
        // next launch sees the flag and goes straight to MainActivity. The value 2000 is passed to
        // Tools.restartApp as its delay argument.
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appProvider.setIsAcceptAgreement(true);
                appProvider.setDefaultSetting();

                Tools.restartApp(2000, RegisterActivity.this);
            }
        });

        tvSendAgain = (TextView) findViewById(R.id.tvSendAgain);
        // The link is hidden as soon as a resend starts and reappears only after that request
        // finishes and the delay set in GetActivationCode.onPostExecute has passed.
        tvSendAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GetActivationCode().execute();
                tvSendAgain.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A user who has already accepted the agreement never sees this screen: MainActivity is
        // opened with isStartup set to false, and finish removes this activity from the back
        // stack.
        if (appProvider.getIsAcceptAgreement()) {

            Intent mainIntent = new Intent(RegisterActivity.this, MainActivity.class);
            mainIntent.putExtra("isStartup", false);
            startActivity(mainIntent);
            finish();
        }
    }

    /**
     * Asks the server to send a code to the current phoneNumber, showing a blocking progress
     * dialog until the call returns.
     */
    private class GetActivationCode extends AsyncTask<Void, Void, Void> {

        private ProgressDialog pdPreparing;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdPreparing = new ProgressDialog(RegisterActivity.this);
            pdPreparing.setMessage(getString(R.string.msg_please_wait));
            pdPreparing.setCancelable(false);
            pdPreparing.setCanceledOnTouchOutside(false);
            pdPreparing.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Any result of the call is ignored, so the UI continues the same way whether or not
            // the request succeeded.
            webServices.getActivationCode(phoneNumber);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // TIME_TEN_SECONDS is the wait before another resend is offered.
            tvSendAgain.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvSendAgain.setVisibility(View.VISIBLE);
                }
            }, ApplicationProvider.TIME_TEN_SECONDS);

            pdPreparing.dismiss();
            pdPreparing = null;
        }
    }

    /**
     * Checks the typed code against the server and, on a match, moves from the code frame to the
     * name frame.
     */
    private class SendActivationCode extends AsyncTask<String, Void, UserDetail> {

        private ProgressDialog pdPreparing;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdPreparing = new ProgressDialog(RegisterActivity.this);
            pdPreparing.setMessage(getString(R.string.msg_please_wait));
            pdPreparing.setCancelable(false);
            pdPreparing.setCanceledOnTouchOutside(false);
            pdPreparing.show();
        }

        @Override
        protected UserDetail doInBackground(String... param) {
            UserDetail userDetail = webServices.sendActivationCode(param[0], param[1]);
            return userDetail;
        }

        @Override
        protected void onPostExecute(final UserDetail result) {
            super.onPostExecute(result);

            // onPostExecute already runs on the UI thread, so runOnUiThread runs this block at
            // once, and the frame change happens before the dialog below is dismissed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A non-null phone number in the returned UserDetail is taken as proof that
                    // the code was accepted. The returned first and last names prefill the name
                    // fields, which fires their watchers and enables Save when either name is
                    // present.
                    if (result.getPhoneNumber() != null) {
                        findViewById(R.id.flSecondStep).startAnimation(animOut);
                        findViewById(R.id.flSecondStep).setVisibility(View.GONE);
                        ((EditText) findViewById(R.id.etFirstName)).setText(result.getFirstName());
                        ((EditText) findViewById(R.id.etLastName)).setText(result.getLastName());
                        findViewById(R.id.flFinalStep).setVisibility(View.VISIBLE);
                        findViewById(R.id.flFinalStep).startAnimation(animIn);
                    } else {
                        ((TextView) findViewById(R.id.tvSendActiveTitle)).setText(R.string.msg_active_code_not_valid);
                    }
                }
            });

            pdPreparing.dismiss();
            pdPreparing = null;
        }
    }

    /**
     * Saves the user's details, device ID and app version, then replaces the name frame with the
     * agreement page in a web view.
     */
    private class SetAuthenticateDetail extends AsyncTask<String, Void, Void> {

        private ProgressDialog pdPreparing;
        /**
         * The web view is looked up in onPreExecute on the UI thread so that later runnables can
         * use it.
         */
        private WebView wvAgreement;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            wvAgreement = (WebView) findViewById(R.id.wvAgreement);
            pdPreparing = new ProgressDialog(RegisterActivity.this);
            pdPreparing.setMessage(getString(R.string.msg_please_wait));
            pdPreparing.setCancelable(false);
            pdPreparing.setCanceledOnTouchOutside(false);
            pdPreparing.show();
        }

        @Override
        protected Void doInBackground(String... param) {
            // The three calls run one after another on the background thread, each keyed by the
            // phone number in param[0].
            webServices.setUserDetail(param[0], param[1], param[2]);
            webServices.setDeviceID(param[0], param[3]);
            webServices.setApplicationVersion(param[0], param[4]);

            // Posted from the background thread before doInBackground returns, so it runs before
            // onPostExecute and the progress client is attached before loadUrl is called.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.flFinalStep).startAnimation(animOut);
                    findViewById(R.id.flFinalStep).setVisibility(View.GONE);
                    wvAgreement.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public void onProgressChanged(WebView view, int progress) {
                            progDialog.setProgress(progress);
                            // The progress dialog from onPreExecute is dismissed only here, once
                            // loading reaches 100. Clearing the reference means later progress
                            // callbacks at 100 skip the dismiss.
                            if (progress >= 100 && pdPreparing != null) {
                                pdPreparing.dismiss();
                                pdPreparing = null;
                            }
                        }
                    });
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Loads the agreement page and reveals its frame; the pdPreparing dialog stays
                    // up until the progress callback above reports a full load.
                    wvAgreement.loadUrl("http://mobile.example/talvirel/application/agreement.html");
                    findViewById(R.id.flAgreement).setVisibility(View.VISIBLE);
                    findViewById(R.id.flAgreement).startAnimation(animIn);
                }
            });
        }
    }

}
