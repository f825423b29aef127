/*
 * Runs the login screen: it checks the user name and password fields, then a background task posts
 * them to the server's token endpoint and stores the returned token, person id and roles in
 * preferences before opening the main screen. While the form is shown, a slide show cycles through
 * five title-and-description texts typed out by a TypeWriterTextView, each with a matching Lottie
 * animation, and each next slide is scheduled on the main-thread handler. mAuthTask is the shared
 * guard: attemptLogin starts a task only while it is null, and onPostExecute or onCancelled set it
 * back to null. The task's LoginResult status picks the outcome: 1 succeeds, -999 is a connection
 * failure, -2 is a blocked user, and any other value is a wrong user name or password.
 */
package com.dalroria.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.syvivia.common.config.PrefManager;
import com.syvivia.common.model.SlideItem;
import com.syvivia.common.model.TypeWriterTextView;
import com.syvivia.common.utility.GlobalValues;
import com.syvivia.common.utility.LibraryUtils;
import com.syvivia.common.utility.RequestQueueSingleton;
import com.dalroria.app.help.HelpLoginActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /**
     * Non-null only while a login request is in flight, so a second tap or editor action cannot
     * start another task.
     */
    private UserLoginTask mAuthTask = null;
    private AutoCompleteTextView mEmailView;
    private EditText mPasswordView;
    private View mProgressView;
    private View mLoginFormView;
    private ImageView btn_help_login;
    /**
     * Set by the UserLoginTask constructor from RequestQueueSingleton, so it stays null until the
     * first login attempt.
     */
    RequestQueue requestQueue;

    private TypeWriterTextView typeWriter;
    private LottieAnimationView lottie;
    private List<SlideItem> slides;
    /**
     * Bound to the main looper so that slide changes posted from the typewriter callback run on
     * the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Index into slides of the slide now shown; it is advanced modulo the list size, so it wraps
     * from the last slide back to 0.
     */
    private int currentSlide = 0;

    @Override
    @SuppressLint("SetTextI18n")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces right-to-left layout when the system reports left-to-right, so the form and its
        // Persian text read from the right.
        if (getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR)
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        GlobalValues.AccessMenu_Check = false;
        setContentView(R.layout.activity_login);
        TextView text_VersionNumberInfo = findViewById(R.id.VersionNumberInfo);
        text_VersionNumberInfo.setText(" نسخه " + LibraryUtils.appVersion(this.getApplicationContext()));
        mEmailView = findViewById(R.id.email);
        mPasswordView = findViewById(R.id.password);
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL is the action id reported for an Enter key press, so both the
                // keyboard's Done action and Enter submit the form; returning true consumes the
                // event.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        Button mEmailSignInButton = findViewById(R.id.btnLogin);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
        mLoginFormView = findViewById(R.id.login_form);
        btn_help_login = findViewById(R.id.btn_help_login);
        mProgressView = findViewById(R.id.login_progress);


        // Each slide pairs a title and a description string with a Lottie raw resource; the size
        // of this fixed list sets the wrap-around point in showSlide.
        slides = Arrays.asList(
                new SlideItem(R.string.slide_1_title, R.string.slide_1_desc, R.raw.nabu),
                new SlideItem(R.string.slide_2_title, R.string.slide_2_desc, R.raw.onlinepayment),
                new SlideItem(R.string.slide_3_title, R.string.slide_3_desc, R.raw.scorelist),
                new SlideItem(R.string.slide_4_title, R.string.slide_4_desc, R.raw.calendardate),
                new SlideItem(R.string.slide_5_title, R.string.slide_5_desc, R.raw.chatting)
        );

        typeWriter = findViewById(R.id.typeWriterText);
        lottie = findViewById(R.id.lottieView);

        // Starts the cycle at slide 0; every later slide is chained from the typewriter's end
        // callback, not from here.
        showSlide(this, currentSlide);
    }

    @Override
    public void onDestroy() {
        // the slides stop with the screen
        handler.removeCallbacksAndMessages(null);
        // Also removes the typewriter's pending character callback, so no more text is added to
        // the view after the activity is destroyed.
        typeWriter.mHandler.removeCallbacks(typeWriter.characterAdder);
        super.onDestroy();
    }

    /**
     * Types out one slide and queues the next one. The title and description are joined with a
     * newline, and when typing ends the next index is posted 7000 ms later, so each slide stays
     * fully shown for seven seconds. Example: with five slides and currentSlide 4, the callback
     * computes (4 + 1) % 5 = 0 and the cycle restarts at the first slide.
     */
    private void showSlide(Context context, int index) {
        SlideItem slide = slides.get(index);
        String text = context.getString(slide.titleRes) + "\n" + context.getString(slide.descRes);
        typeWriter.setText("");
        typeWriter.animateText(text, new TypeWriterTextView.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                handler.postDelayed(
                        () -> {
                            currentSlide = (currentSlide + 1) % slides.size();
                            showSlide(context, currentSlide);
                        }, 7000);
            }
        });

        if (lottie != null) {
            lottie.setAnimation(slide.lottieRes);
            // The first slide's animation plays once; every later slide loops until it is
            // replaced.
            lottie.loop(index != 0);
            lottie.playAnimation();
        }
    }


    /**
     * Checks both fields and, if they pass, hides the form and starts a UserLoginTask. The
     * password is checked first and the user name second, so when both fail both fields show
     * errors and the user name field gets the focus.
     */
    private void attemptLogin() {
        if (mAuthTask != null) {
            return;
        }
        mEmailView.setError(null);
        mPasswordView.setError(null);
        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();
        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        } else if (!isPasswordValid(password)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        } else if (!HasNoSpaceCharacter(email)) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
            cancel = true;
        }
        if (cancel) {
            // focusView is non-null here, because every branch that sets cancel also sets it.
            focusView.requestFocus();
        } else {
            showProgress(true);
            mAuthTask = new UserLoginTask(email, password);
            // execute runs doInBackground off the UI thread and then onPostExecute on it.
            mAuthTask.execute((Void) null);
        }
    }

    private boolean isValidEmail(String email) {
        return true;
    }

    private boolean HasNoSpaceCharacter(String username) {
        return !username.contains(" ");
    }

    private boolean isPasswordValid(String password) {
        return !password.isEmpty();
    }

    /**
     * Swaps the form and help button with the progress view. Visibility is set at once and set
     * again in each fade's end listener, so the views are in the state that matches show both
     * before and after the alpha animation.
     */
    private void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        btn_help_login.setVisibility(show ? View.GONE : View.VISIBLE);
        mLoginFormView.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                btn_help_login.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });


        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Called only for status 1. It hides the progress view, shows the success toast with the
     * server's welcome message, opens MainActivity and finishes this activity, so Back does not
     * return to the login screen.
     */
    private void SuccessForm(String Message) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        mProgressView.setVisibility(View.GONE);
        mProgressView.animate().setDuration(shortAnimTime).alpha(
                0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressView.setVisibility(View.GONE);
            }
        });

        MakeSuccessToast(getResources().getString(R.string.action_success_userLoggedIn), Message);
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(i);
        finish();
    }

    public void btn_helplogin_onclick(View view) {
        startActivity(new Intent(this, HelpLoginActivity.class));
    }

    private void MakeSuccessToast(String title, String message) {
        LayoutInflater inflater = getLayoutInflater();
        // The custom layout is inflated with the toast container view as its root, and its title
        // and content views then receive the two arguments.
        View layout = inflater.inflate(R.layout.custom_toast_success, (ViewGroup) findViewById(R.id.custom_toast_layout_id));
        TextView txt_action_success_title = layout.findViewById(R.id.txt_action_success_title);
        TextView txt_action_success_content = layout.findViewById(R.id.txt_action_success_content);
        txt_action_success_title.setText(title);
        txt_action_success_content.setText(message);

        Toast toast = new Toast(this.getApplicationContext());

        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Shows the warning layout as a long toast; no text is set from code.
     */
    private void MakeWarningToast() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast_warning, (ViewGroup) findViewById(R.id.custom_toast_layout_id));

        Toast toast = new Toast(this.getApplicationContext());

        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The default-setting item opens DefaultSettingActivity; any other item goes to the
        // default handling.
        if (menuItem.getItemId() == R.id.menu_defaultSetting) {
            Intent intent = new Intent(getApplicationContext(), DefaultSettingActivity.class);
            startActivity(intent);
            return true;
        } else
            return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.defaultconfig_menu, menu);
        return true;
    }

    /**
     * Outcome of one login attempt. Status 1 means success, and onPostExecute treats -999 and -2
     * as their own cases; Message holds either the welcome text or the connection error text.
     */
    public static class LoginResult {
        public Integer Status;
        public String Message;

        public LoginResult(Integer Status, String Message) {
            this.Status = Status;
            this.Message = Message;
        }
    }

    /**
     * Non-static inner task, so its callbacks can reach the activity's views and fields; the
     * annotation silences the lint warning about that reference.
     */
    @android.annotation.SuppressLint("StaticFieldLeak")
    public class UserLoginTask extends AsyncTask<Void, Void, LoginResult> {
        public final String mUserName;
        public final String mPassword;
        public UserLoginTask(String email, String password) {
            mUserName = email;
            mPassword = password;
            // Fills the outer activity's requestQueue field, which doInBackground later uses.
            requestQueue = RequestQueueSingleton.getInstance(LoginActivity.this.getApplicationContext()).getRequestQueue(getApplicationContext());
        }
        public final String GetFirebaseRegId() {
            PrefManager preferences = new PrefManager(getApplicationContext());
            return preferences.GetGcmToken();
        }
        /**
         * Appends "&key=Value" only when Value is non-null, so a null value drops the whole pair.
         * Example: a base ending in "withAllEducationYearId=true" with key Device and value x
         * becomes "...withAllEducationYearId=true&Device=x".
         */
        public final String AddInfoSection(String FormatedString, String key, String Value) {
            if (Value != null) {
                FormatedString += "&" + key + "=" + Value;
            }

            return FormatedString;
        }

        public final String  GetTokenFromURL(String UserName,String Password)
        {
            // the user name and password go in the request body (see doInBackground), not in the URL
            String url = PrefManager.GetDefaultHostUrl() +"MobileVersion/Account/TakeTokenWithRoletypes?withAllEducationYearId=true";
            // If this returns null, AddInfoSection leaves the gcmTokenId pair out of the query.
            String gcmTokenId=GetFirebaseRegId();

            try{
            url= AddInfoSection(url, "gcmTokenId", gcmTokenId);
            url= AddInfoSection(url, "OSversion", System.getProperty("os.version"));
            url= AddInfoSection(url, "Device", Build.DEVICE);
            url= AddInfoSection(url, "BRAND", Build.BRAND);
            url= AddInfoSection(url, "MANUFACTURER", Build.MANUFACTURER);
            // The screen metrics are turned into strings and sent as query pairs next to the OS
            // and device fields.
            DisplayMetrics outMetrics= getResources().getDisplayMetrics();
                String Density = String.valueOf(outMetrics.density);
                String DensityDpi = String.valueOf(outMetrics.densityDpi);
                String ScaledDensity = String.valueOf(outMetrics.scaledDensity);
                String WidthPixels = String.valueOf(outMetrics.widthPixels);
                String HeightPixels = String.valueOf(outMetrics.heightPixels);

            url= AddInfoSection(url, "Density", Density);
            url= AddInfoSection(url, "DensityDpi", DensityDpi);
            url= AddInfoSection(url, "ScaledDensity", ScaledDensity);
            url= AddInfoSection(url, "WidthPixels", WidthPixels);
            url= AddInfoSection(url, "HeightPixels", HeightPixels);

        }
        catch (Exception e)
        {e.printStackTrace();}
        // If an exception is thrown while the query is built, it is printed and the URL built up
        // to that point is returned.
        return url;

        }
        /**
         * Turns the response body into a LoginResult. A body that parses as an integer is a bare
         * status code, so "-2" gives Status -2. Any other body is read as JSON, and when it
         * carries TakeToken the token and person id are stored and Status becomes 1. An HTML page
         * starting with <!DOCTYPE, or a body that is neither an integer nor JSON, leaves Status 0.
         */
        public final LoginResult HandleContent(String body)
        {
            LoginResult Result = new LoginResult(0, null);
                    if (body != null && body != "" && !body.startsWith("<!DOCTYPE")) {
                        int StatusCode = 0;
                        try {
                            StatusCode = Integer.parseInt(body);
                            Result.Status = StatusCode;
                        } catch (Exception ex) {
                        }
                        // A body of "0" also reaches the JSON branch; it fails to parse there and
                        // the status stays 0.
                        if (StatusCode == 0) {
                            JSONObject body_result = null;
                            try {
                                body_result = new JSONObject(body);
                                // In org.json, get throws JSONException for a missing key, so a
                                // body without TakeToken is caught below and keeps Status 0.
                                if (body_result.get("TakeToken") != null) {
                                    PrefManager pref = new PrefManager(getBaseContext());
                                    // TakeToken holds the token and the person id joined by an
                                    // underscore. A value without an underscore makes index 1
                                    // throw an exception that is not a JSONException, so
                                    // doInBackground's general catch turns it into -999.
                                    String[] CTOKEN_OBJECT = body_result.getString("TakeToken").split("_");
                                    pref.setToken(CTOKEN_OBJECT[0]);
                                    pref.setPersonId(CTOKEN_OBJECT[1]);
                                    JSONObject Role_Item;
                                    // If the roles key is missing, get throws before Status is
                                    // set, so the token and person id are already stored but the
                                    // status stays 0.
                                    if (body_result.get("roles") != null) {
                                        String rolesKey = body_result.getString("roles");
                                        // The whole roles string is stored as it is, but only the
                                        // first role sets the role type, value, education year and
                                        // welcome message; an empty array leaves Message null.
                                        pref.setRoleValues(rolesKey);
                                        String role_value = null;
                                        JSONArray roles_data_array = new JSONArray(rolesKey);
                                        if (roles_data_array.length() > 0) {
                                            Role_Item = roles_data_array.getJSONObject(0);
                                            pref.setRoleType(Role_Item.getString("key"));
                                            pref.setRoleValue(Role_Item.getString("value"));
                                            pref.setEducationYear(Role_Item.getString("EducationYearId"));
                                            role_value = Role_Item.getString("value");
                                            Result.Message = role_value + " به نگار خوش آمدید";
                                        }

                                    }

                                    Result.Status = 1;

                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                return  Result;
        }
        /**
         * Builds the URL, posts the credentials as form parameters, and blocks this worker thread
         * on the RequestFuture until Volley delivers a response or an error.
         */
        @Override
        public LoginResult doInBackground(Void... params) {
            LoginResult Result=new LoginResult(0, null);
                    String URL= GetTokenFromURL(mUserName,mPassword);
                    RequestFuture<String> future = RequestFuture.newFuture();
                    StringRequest req = new StringRequest(Request.Method.POST, URL, future, future) {
                        @Override
                        public Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("Email", mUserName);
                            params.put("Password", mPassword);
                            return params;
                        }
                    };
                    // Sets a 15000 ms timeout with Volley's default retry count and backoff
                    // multiplier.
                    req.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    requestQueue.add(req);
                    try{
                        // A Volley error arrives as ExecutionException. That error, an
                        // interruption, or any other exception thrown here all become status -999
                        // with the connection error message.
                        String response = future.get();
                        Result = HandleContent(response);
                        String gcmTokenId = GetFirebaseRegId();
                        // The push token is marked as registered only after a successful login and
                        // only when the stored token is non-empty.
                        if (Result!=null && Result.Status == 1 && gcmTokenId != null && !TextUtils.isEmpty(gcmTokenId)) {
                                PrefManager pref = new PrefManager(getApplicationContext());
                                    pref.SetApnTokenRegistred(true);
                              }


                    }catch (InterruptedException e) {
                        Result = new LoginResult(-999,"خطا در اتصال به سرور نگار");
                        e.printStackTrace(); }
                    catch (ExecutionException e) {
                        Result = new LoginResult(-999,"خطا در اتصال به سرور نگار");
                        e.printStackTrace(); }
                    catch (Exception e) {
                        Result = new LoginResult(-999,"خطا در اتصال به سرور نگار");
                        e.printStackTrace(); }


           return Result;
        }
        /**
         * Runs on the UI thread. Clearing mAuthTask first lets attemptLogin work again, and any
         * status other than 1 restores the form and puts the error on the password field.
         */
        @Override
        public void onPostExecute(final LoginResult result) {
            mAuthTask = null;
            if (result.Status == 1) {
                SuccessForm(result.Message);
            } else {
                showProgress(false);
                if(result.Status == -999){
                    mPasswordView.setError(result.Message);
                }
                else if(result.Status == -2){
                    mPasswordView.setError(getString(R.string.error_incorrect_user_blocked));
                }else{
                    // Covers 0 and every other status the server can return.
                    mPasswordView.setError(getString(R.string.error_incorrect_userAndPassword));
                }
                mPasswordView.requestFocus();
            }
        }
        @Override
        public void onCancelled() {
            // Releases the guard and restores the form when the task is cancelled.
            mAuthTask = null;
            showProgress(false);
        }
    }
}
