/*
 * Hosts the app's main screen: a right-side navigation drawer whose rows depend on the user's role
 * and a deny list, one content container whose page is swapped on each selection, and a toolbar
 * with badge, home, upload, help and refresh actions. Drawer clicks, back presses and push
 * broadcasts all end in ShowView, which maps a drawer row or page id to a fragment and records it
 * in HistoryStack and SystemPagesUtility. Back navigation pops that stack. A connectivity receiver
 * recolours the toolbar and offers a reload after reconnection. Calls from helpers such as
 * permission results, activity results and upload completion are forwarded to the current page.
 */
package com.dalroria.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvivia.common.baseclasses.CancelableCallback;
import com.syvivia.common.baseclasses.IActionListener;
import com.syvivia.common.baseclasses.IFileUploadListener;
import com.syvivia.common.config.Config;
import com.syvivia.common.config.PrefManager;
import com.syvivia.common.dbModel.MessageParametersModel;
import com.syvivia.common.model.dic;
import com.syvivia.common.service.ErrorReporting;
import com.syvivia.common.service.NotificationService;
import com.syvivia.common.service.SystemConfigService;
import com.syvivia.common.utility.DateHelper;
import com.syvivia.common.utility.RequestQueueSingleton;
import com.syvivia.common.utility.SystemPagesUtility;
import com.syvivia.common.utility.Utils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dalroria.app.fragment.AbstractFragmentNew;
import com.dalroria.app.fragment.ClassCalendarFragment;
import com.dalroria.app.fragment.CustomFragment;
import com.dalroria.app.fragment.DisciplinaryFragment;
import com.dalroria.app.fragment.EducationalStatusFragment;
import com.dalroria.app.fragment.ElearningRoomFragment;
import com.dalroria.app.fragment.EventsFragment;
import com.dalroria.app.fragment.FeedBackFragment;
import com.dalroria.app.fragment.HealthFragment;
import com.dalroria.app.fragment.HelpFragment;
import com.dalroria.app.fragment.HomeFragment;
import com.dalroria.app.fragment.HomeWorksFragment;
import com.dalroria.app.fragment.MessageFragment;
import com.dalroria.app.fragment.QuizFragment;
import com.dalroria.app.fragment.ReportFragment;
import com.dalroria.app.fragment.SchoolConnectionFragment;
import com.dalroria.app.fragment.StudentDailyActivitiesFragment;
import com.dalroria.app.fragment.SupportFragment;
import com.dalroria.app.fragment.SurveyFragment;
import com.dalroria.app.fragment.TrainingBankFragment;
import com.dalroria.app.fragment.TuitionFragment;
import com.dalroria.app.model.MenuItemBadge;
import com.dalroria.app.service.NabuNotificationService;
import com.dalroria.app.slidingmenu.NavDrawerItem;
import com.dalroria.app.slidingmenu.NavDrawerItemCountModel;
import com.dalroria.app.slidingmenu.NavDrawerListAdapter;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class MainActivity extends AppCompatActivity implements IActionListener, NavigationView.OnNavigationItemSelectedListener, IFileUploadListener{
    /**
     * Size of menuPosition; also the cutoff in ShowView below which a position is read as a drawer
     * row index rather than a page id.
     */
    int MenuCount =18;
    WebView _webView ;
    Toolbar main_toolbar;
    DrawerLayout drawer;
    // slide menu items
    String[] navMenuTitles;
    /**
     * Icon array obtained and recycled inside each InitializeMenu call; AddItemToMenu reads it
     * only between those two steps.
     */
    TypedArray navMenuIcons;
    /**
     * Next free drawer row; reset to 0 on every menu rebuild and advanced once per added row.
     */
    int navDrawerItemsIndex;
    ArrayList<NavDrawerItem> navDrawerItems;
    NavDrawerListAdapter adapter;
    NavigationView navigationView;
    BroadcastReceiver mRegistrationBroadcastReceiver;
    BroadcastReceiver mNetworkReceiver;
    Context ctx;
    /**
     * Holds the reload prompt shown after the connection comes back.
     */
    AlertDialog reload_dialog = null;
    /**
     * Maps a drawer row index to the page id it opens. The role branches in InitializeMenu add at
     * most 17 rows, so 18 slots hold them.
     */
    int[] menuPosition = new int[MenuCount];
    /**
     * Set in onCreateOptionsMenu; badge and home-item updates do nothing until it is non-null.
     */
    Menu Main_Menu;
    /**
     * Last known connectivity state, starting true, so the first receiver call only announces a
     * change when the device is offline.
     */
    Boolean ConnectedToInternet=true;
    /**
     * Navigation history of positions as passed to ShowView or goToFragement; backPressed pops it,
     * and an entry is not added twice in a row.
     */
    ArrayList<Integer> HistoryStack = new ArrayList<Integer>();
    RequestQueue requestQueue;
    ListView mDrawerList;
    /**
     * Unread count from the last badge update; the bell action opens the notification list only
     * when this is above zero.
     */
    private int NotificationTotalNumber=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ctx=this;
        // Looks up StrictMode's disableDeathOnFileUriExposure by reflection and invokes it
        // statically; any lookup or call failure is printed and startup continues.
        try {
            Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
            m.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Forces right-to-left layout whenever the window is left-to-right, which is why the
        // drawer is later closed on Gravity.RIGHT.
        if(getWindow().getDecorView().getLayoutDirection()== View.LAYOUT_DIRECTION_LTR){
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        main_toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(main_toolbar);
        //Firebase and notification initialize
        registerBroadcastReceiver();
        // Both receivers are registered before any page is shown and are unregistered in
        // onDestroy.
        reisterNetworkReceiver();
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            });
            fab.setVisibility(View.INVISIBLE);
        }
    //Slide menu
        // initializing navigation menu
        navDrawerItems = new ArrayList<NavDrawerItem>();
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, main_toolbar,R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        mDrawerList = (ListView)findViewById(R.id.lst_menu_items);
        mDrawerList.setOnItemClickListener(new SlideMenuClickListener());

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Titles must exist before InitializeMenu, because AddItemToMenu indexes navMenuTitles by
        // page id.
        navMenuTitles = getStringArray();
        // adding nav drawer items to array
         InitializeMenu(null);

        requestQueue = RequestQueueSingleton.getInstance(getApplicationContext()).getRequestQueue(getApplicationContext());
        // Routes every back press, including the system gesture, through backPressed instead of
        // the default finish.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backPressed();
            }
        });

        // Only a fresh start opens the home page; after recreation the fragment manager restores
        // the shown page itself.
        if (savedInstanceState == null) {

            displayView(0,true);
        }
    }
    /**
     * Builds the 24 drawer titles indexed by page id, so slot n is the title for page n in
     * ShowView's switch. Slots 2 to 5 and, for some roles, 8, 14, 16 and 19 get role-specific
     * wording, and every slot from 0 to 23 is filled before return.
     */
    private String[] getStringArray()
    {
        String[] menues = new String[24];
        PrefManager pref = new PrefManager(getApplicationContext());
        // The role code is the text before the first underscore of the stored role string; a
        // non-numeric prefix throws NumberFormatException here.
        int UserRoleType=Integer.valueOf(pref.RoleType().split("_")[0]);
        menues[0]= "صفحه اصلی";
        menues[1]= "پیام ها";
        menues[2]= "برنامه هفتگی";
        menues[3]= "آزمون";
        menues[4]= "وضعیت تحصیلی";
        menues[5]= "وضعیت رفتاری";
        menues[8]= "تکالیف دانش آموزان";
        menues[19]= "روزنگار";
        menues[16]= "کلاس های مجازی";
        menues[14]= "حساب مالی مدرسه";
        // Role 2 and role 3 rewrite some titles, role 4 rewrites the most, and any other role
        // keeps the defaults set above.
        switch (UserRoleType) {
            case 2:
                menues[2]= "برنامه هفتگی مدرسه";
                menues[3]= "نتایج آزمون ها";
                menues[4]= "وضعیت درسی دانش آموزان";
                menues[5]= "وضعیت رفتاری دانش آموزان";
                break;
            case 3:
                menues[2]= "برنامه هفتگی کلاسم";
                menues[3]= "ثبت نتایج آزمون ها";
                menues[4]= "ثبت ارزشیابی درسی دانش آموزانم";
                menues[5]= "ثبت ارزشیابی رفتاری دانش آموزانم";
                menues[8]= "تکالیف دانش آموزانم";
                break;
            case 4/*Parent*/:
                menues[2]= "برنامه هفتگی فرزندم";
                menues[3]= "نتایج آزمون های فرزندم";
                menues[4]= "کارنمای درسی فرزندم";
                menues[5]= "کارنمای رفتاری فرزندم";
                menues[8]= "تکالیف فرزندم";
                menues[14]= "حساب مالی فرزندم";
                menues[16]= "کلاس های مجازی فرزندم";
                menues[19]= "روزنگار فرزندم";
                break;

            default:
                break;
        }
        // These titles are the same for every role and are set after the switch.
        menues[6]= "رویدادها";
        menues[7]= "گزارشات";
        menues[9]= "پشتیبان";
        menues[10]= "پیشنهاد سنجه";
        menues[11]= "پرونده سلامت";
        menues[12]= "درباره مدرسه";
        menues[13]= "ارتباط با آریا";
        menues[15]= "بانک آموزش";
        menues[17]= "راهنمای استفاده";
        menues[18]= "راهنمای استفاده";
        menues[20]= "نظرسنجی";
        menues[21]= "راهنمای استفاده";
        menues[22]= "تنظیمات کاربری";
        menues[23]= "بستن برنامه";
        return menues;
    }
    /**
     * Registering a local broadcast receiver for registration and push events
     */
    private void registerBroadcastReceiver() {
        // Initialize the broadcast receiver
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // One receiver serves three local actions, so the action string decides the
                // branch: registration completion subscribes to the global topic and sends the
                // stored token to the server.
                if (intent.getAction().equals(Config.REGISTRATION_COMPLETE)) {
                    // Activate publics channel
                    FirebaseMessaging.getInstance().subscribeToTopic(Config.TOPIC_GLOBAL);
                    // Send push token to backend server
                    sendRegistrationToServer(GetFirebaseRegId());
                }else if (intent.getAction().equals(Config.PUSH_NOTIFICATION)) {
                    // Push is received - show snackbar
                    String title = intent.getStringExtra("title");
                    String message = intent.getStringExtra("message");

                    // A push is shown as a snackbar unless the current page is the message index
                    // page, which is taken to refresh itself; the page is always told about the
                    // message when it is an AbstractFragmentNew.
                    if (SystemPagesUtility.LastRetrived != null) {
                        if (SystemPagesUtility.LastRetrived instanceof AbstractFragmentNew) {
                            AbstractFragmentNew partial = (AbstractFragmentNew) SystemPagesUtility.LastRetrived;
                            if (!("message".equals(partial.Controller) && "index".equals(partial.Action)))
                                Snackbar.make(main_toolbar, title + ":" + message, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                            partial.ReceiveMessageFromThread();
                        }
                    }
                } else if (intent.getAction().equals(Config.PUSH_DATA_NOTIFICATION)) {
                    // Data pushes only change counts, so the badge and drawer counters are
                    // reloaded and the drawer rebuilt.
                    MainActivity.this.SetNotificationNumber(true);
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter(Config.REGISTRATION_COMPLETE));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter(Config.PUSH_NOTIFICATION));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter(Config.PUSH_DATA_NOTIFICATION));

    }
    private void reisterNetworkReceiver() {

        mNetworkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean connected = isOnline(context);
                // Acts only on a real change of state, so repeated broadcasts with the same result
                // do not repeat the snackbar or the title edit.
                if (ConnectedToInternet != connected) {
                    String MessageInfo = connected ? "دستگاه شما به اینترنت متصل شد" : "اینترنت قطع شد.";
                    String offline="  (آفلاین)";
                    // Strips any existing offline suffix first, so toggling several times never
                    // stacks it; going offline appends it once.
                    String Str = getSupportActionBar().getTitle().toString().replace(offline, "");
                    getSupportActionBar().setTitle(connected ? Str : Str + offline);
                    Snackbar.make(getWindow().getDecorView().getRootView(), MessageInfo, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    // Only an offline-to-online change offers a reload; the non-cancelable
                    // dialog's only button refreshes the current position.
                    if (!ConnectedToInternet && connected) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setCancelable(false)
                                .setTitle(R.string.home_reload_dialog_title)
                                .setMessage(R.string.home_reload_dialog_message)
                                .setPositiveButton(R.string.home_reload_dialog_btnYes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        RefreshView(PrefManager.CurrentPosition, false);
                                    }
                                });
                        reload_dialog = builder.show();
                        // Centres the dialog's message, title and button by walking up to their
                        // parent LinearLayouts. The layout structure is platform-dependent, so any
                        // cast or lookup failure is swallowed and the dialog keeps its default
                        // alignment.
                        try {
                            TextView messageText = (TextView) reload_dialog.findViewById(android.R.id.message);
                            messageText.setGravity(Gravity.CENTER);

                            int alertTitleId = context.getResources().getIdentifier("alertTitle", "id", "android");
                            TextView alertTitle = (TextView) reload_dialog.findViewById(alertTitleId);
                            alertTitle.setGravity(Gravity.CENTER); //this is layout which contains your title and buttons
                            LinearLayout layoutTitle = (LinearLayout) alertTitle.getParent();
                            LinearLayout.LayoutParams originalParams = (LinearLayout.LayoutParams) layoutTitle.getLayoutParams();
                            originalParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            originalParams.gravity = Gravity.CENTER;
                            layoutTitle.setLayoutParams(originalParams);

                            Button btn = reload_dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            LinearLayout layoutButton = (LinearLayout) btn.getParent();
                            LinearLayout.LayoutParams originalParams2 = (LinearLayout.LayoutParams) layoutButton.getLayoutParams();
                            originalParams2.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            originalParams2.gravity = Gravity.CENTER;
                            layoutButton.setLayoutParams(originalParams2);
                        } catch (Exception e) {
                        }
                    }
                }
                // Updated on every broadcast, also mirrored in Utils for other code, and the
                // toolbar colour is set even when the state did not change.
                ConnectedToInternet = connected;
                Utils.InternetConnected = ConnectedToInternet;
                main_toolbar.setBackgroundColor(Color.parseColor(connected ? "#3F51B5" : "#E91E63"));
            }
        };
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Counts as online only when an active network exists and reports itself connected; a missing
     * service gives false.
     */
    private boolean isOnline(Context context) {
        try {

            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            return (netInfo != null && netInfo.isConnected());
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Hides the toolbar home action while the home page (id 0) is showing.
     */
    private void PrepareMainMenuItem()
    {
        if(Main_Menu!=null)
            Main_Menu.findItem(R.id.action_home).setVisible(SystemPagesUtility.LastPageId!=0);
    }
    /**
     * Opens a page for an arbitrary URL as a CustomFragment under a synthetic id of 100000 or
     * more, so it never collides with drawer page ids. The first custom page gets 100000; if the
     * top of history is already a custom id, the new one gets 100001. A second custom page in a
     * row equals that top and replaces the view without a new history entry.
     */
    public void goToFragement(String Url,String ExtraParam){
        Boolean isOrientationEnabled = false;
        // Follows the system auto-rotate setting: sensor orientation when it is 1, portrait when
        // it is off or missing.
        try {
            isOrientationEnabled = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION) == 1;
        } catch (Settings.SettingNotFoundException e) {
        }

        if (isOrientationEnabled) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        int Last_position =HistoryStack.isEmpty() ? 0 : HistoryStack.get(HistoryStack.size()-1);
        int position =100000;
        if(Last_position>=position)
            position++;
        SystemPagesUtility.CurrentPageLevel = 0;
        PrefManager.CurrentPosition = position;
        PrefManager.SelectedPage=position;
        CustomFragment fragment = new CustomFragment();
        fragment.CustomUrl=Url;
        if(ExtraParam!=null)
            fragment.ExtraParam=ExtraParam;
        // The page is stored in SystemPagesUtility only when it adds a new history entry onto a
        // non-empty stack.
        if(HistoryStack.isEmpty()==true)
            HistoryStack.add(position);
        else if(Last_position!=position) {
            HistoryStack.add(position);
            SystemPagesUtility.StorePage(String.valueOf(position), fragment);
        }
        SystemPagesUtility.LastRetrived = fragment;
        SystemPagesUtility.LastPageId=position;
        PrepareMainMenuItem();
        // Every attached fragment is removed in the same transaction before the replace, so no
        // previous page stays attached.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        List<Fragment> lst= getSupportFragmentManager().getFragments();
        for(int i=0;i<lst.size();i++)
        {
            Fragment f = lst.get(i);
            transaction.remove(f);
        }
        transaction.replace(R.id.navigation_drawer, fragment).commit();
    }
        /**
         * Central navigation step shared by displayView and RefreshView. position is a drawer row
         * index when it is at most MenuCount, otherwise a page id (1001, 1002) or a custom id
         * (100000 and above). It is mapped to a runtime id, then reduced mod 1000 to the page id
         * compared with LastPageId. Example: 1002 gives pos 2, then case 1002 resets pos to 1, so
         * it is recorded as the message page.
         */
        private void ShowView(int position,Boolean PushStack,Boolean Refresh) {
        // update the main content by replacing fragments
        if(position>=100000)
            if(SystemPagesUtility.LastRetrived!=null)
                if(SystemPagesUtility.LastRetrived instanceof CustomFragment)
                {
                // A custom id re-opens the last custom URL through goToFragement and skips
                // everything else here.
                CustomFragment custom_fragment = (CustomFragment) SystemPagesUtility.LastRetrived;
                goToFragement( custom_fragment.CustomUrl,custom_fragment.ExtraParam);
                return;
            }
            Boolean isOrientationEnabled = false;
        try {
            isOrientationEnabled = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION) == 1;
        } catch (Settings.SettingNotFoundException e) {
        }

        if (isOrientationEnabled) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Role code is parsed the same way as in getStringArray and used only by the case 13
        // prompt.
        PrefManager pref = new PrefManager(getApplicationContext());
        int UserRoleType=Integer.valueOf(pref.RoleType().split("_")[0]);
        SystemPagesUtility.CurrentPageLevel = 0;
        PrefManager.CurrentPosition = position;
        final int InPosition=position;
        Handler handler = new Handler();
        // Deferred by 1 ms so that the drawer is closed and rebuilt after the current click
        // handling finishes. The rebuilt adapter then highlights the row for this call: for 1002
        // the row whose page is 13, otherwise the raw position value.
        handler.postDelayed(new Runnable() {
            @SuppressLint("RtlHardcoded")
            @Override
            public void run() {
                drawer.closeDrawer(Gravity.RIGHT);
                InitializeMenu(null);
                if(InPosition == 1002){
                    for(int i=0;i<menuPosition.length;i++){
                        if(menuPosition[i]==13 )
                        {
                            adapter.SelectedItem=i;
                            break;
                        }
                    }
                }
                else{
                adapter.SelectedItem = InPosition;}
            }
        }, 1);
        // Translates a row index to its page id through the table filled by AddItemToMenu; row 0
        // is always page 0, the home page.
        if(position<=MenuCount)
         position = menuPosition[position];
        int RuntimePosition = position;
        Fragment fragment = null;
        PrefManager.SelectedPage=position;
        position=position%1000;
        int pos = position;
        Boolean changed =SystemPagesUtility.LastPageId!=pos;
        // A refresh of the page already showing does not create a new fragment; it only re-runs
        // the WebView setup of the current page when it has one.
        if(Refresh==true&&changed==false&&SystemPagesUtility.LastRetrived!=null) {
            if(SystemPagesUtility.LastRetrived instanceof AbstractFragmentNew) {
                AbstractFragmentNew frag = (AbstractFragmentNew) SystemPagesUtility.LastRetrived;
                    if(frag._webView!=null)
                        frag.InitWebView(MainActivity.this);
            }
            return;
        }
        // Re-selecting the visible page does nothing, except for home (pos 0), which is always
        // rebuilt.
        if(Refresh==false && changed==false && pos!=0)
            return;
        switch (RuntimePosition) {
            case 0:
                fragment = new HomeFragment();
                break;
            case 1:
            case 1001:
                fragment = new MessageFragment();
                pos=1;
                break;
            case 2:
                fragment = new ClassCalendarFragment();
                break;
            case 3:
                fragment= new QuizFragment();
                break;
            case 4:
                fragment = new EducationalStatusFragment();
                break;
            case 5:
                fragment = new DisciplinaryFragment();
                break;
            case 6:
                fragment = new EventsFragment();
                break;
            case 7:
                fragment = new ReportFragment();
                break;
            case 8:
                fragment = new HomeWorksFragment();
                break;
            case 9:
                fragment = new SupportFragment();
                break;
            case 10:
                fragment = new FeedBackFragment();
                break;
            case 11:
                fragment = new HealthFragment();
                break;
            case 12:
                fragment= new SchoolConnectionFragment();
                break;
            // Page 13 opens no fragment itself. Role 4 is first asked whether to continue or go to
            // school connection, other roles go straight on. Continuing stores message parameters
            // with contact id "0" and recurses into displayView(1002).
            case 13:
                if (UserRoleType == 4/*Parent*/)
                    new AlertDialog.Builder(this)
                            .setIcon(R.drawable.ic_menu_manage)
                            .setTitle("اطلاع")
                            .setMessage("به منظور ارتباط با کادر اداری مدرسه به منوی ارتباط با مدرسه مراجعه فرمایید")
                            .setPositiveButton("ادامه می دهم", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String ContactId="0";
                                    String ContactTitle= "ارتباط با آریا";
                                    PrefManager.MessageParams = new MessageParametersModel(ContactId,ContactTitle,null);
                                    displayView(1002, true);
                                }
                            }).setNegativeButton("ورود به ارتباط با مدرسه", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            displayView(1, true);
                        }
                    }).show();
                else {
                    String ContactId="0";
                    String ContactTitle= "ارتباط با آریا";
                    PrefManager.MessageParams = new MessageParametersModel(ContactId, ContactTitle, null);
                    displayView(1002, true);
                }
                break;
            case 14:
                fragment= new TuitionFragment();
                break;
            case 15:
                fragment= new TrainingBankFragment();
                break;
            case 16:
                fragment= new ElearningRoomFragment();
                break;
            case 19:
                fragment= new StudentDailyActivitiesFragment();
                break;
            case 20:
                fragment=new SurveyFragment();
                break;
            case 21:
                fragment=new HelpFragment();
                break;
            case 22:
                // Settings is a separate activity and this one is finished, so no fragment is
                // shown and history is not changed.
                Intent intent = new Intent(getApplicationContext(), UserSettingActivity.class);
                startActivity(intent);
                finish();
                break;
            case 23:
                ExitApplication();
                break;
            case 1002:
                fragment= new MessageFragment();
                ((AbstractFragmentNew)fragment).ExtraParam = "&SenderReciverPersonId=0";
                pos = 1;
                break;

            default:
                break;
        }
        // Only branches that built a fragment, or custom ids, reach the transaction; pages 13, 22
        // and 23 and unknown ids leave the screen as it is.
        if (fragment != null || InPosition>=100000) {
            // Refreshes never add history; a normal display pushes the raw position unless it
            // already tops the stack.
            if(PushStack && Refresh==false) {
                if (HistoryStack.isEmpty() == true)
                    HistoryStack.add(InPosition);
                else {
                    int LastId=HistoryStack.size()-1;
                    if(HistoryStack.get(LastId)!=InPosition)
                        HistoryStack.add(InPosition);
                }
            }

                // A normal display lets the page cache keyed by the runtime id supply the
                // fragment, while a refresh stores the new one under that key.
                if(Refresh==false)
                fragment=SystemPagesUtility.GetStoredPage(String.valueOf(RuntimePosition),fragment);
                else
                    SystemPagesUtility.StorePage(String.valueOf(RuntimePosition),fragment);
                SystemPagesUtility.LastRetrived = fragment;
                SystemPagesUtility.LastPageId=pos;
                PrepareMainMenuItem();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                List<Fragment> lst= getSupportFragmentManager().getFragments();
                for(int i=0;i<lst.size();i++)
                {
                    Fragment f = lst.get(i);
                    transaction.remove(f);
                }
                transaction.replace(R.id.navigation_drawer, fragment).commit();
        }

    }
    /**
     * Ends only this activity via finish.
     */
    private void ExitApplication()
    {
        finish();
    }
    /**
     * Shows the position again with Refresh true, which rebuilds the visible page or re-inits its
     * WebView instead of returning early.
     */
    private void RefreshView(int position,Boolean PushStack) {
        ShowView(position, PushStack, true);
    }
    /**
     * Normal navigation entry; with Refresh false, re-selecting the visible non-home page is a
     * no-op.
     */
    private void displayView(int position,Boolean PushStack) {
        ShowView(position, PushStack, false);
    }

    /**
     * The server answers "1" on success, which sets the stored registered flag; any other body
     * sends an error report carrying the token, with both report callbacks left empty.
     */
    public Response.Listener<String> getSetApnTokenPostResponseListener(String Token) {
        final String token = Token;
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.equals("1"))
                    new PrefManager(getApplicationContext()).SetApnTokenRegistred(true);
                else {
                    new ErrorReporting(getApplicationContext()).SendError(ErrorReporting.NOTIFICATION_TOKEN_SEND_ERROR + ":" + Utils.Format(ErrorReporting.NOTIFICATION_TOKEN_SEND_ERROR_MESSAGE, new dic("token", token)), new CancelableCallback() {
                        @Override
                        public void onSuccess(Object o, retrofit.client.Response response) {

                        }

                        @Override
                        public void onFailure(RetrofitError error) {

                        }
                    });

                }
            }
        };
    }

    public Response.ErrorListener getSetApnTokenPostErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };
    }
    /**
     * Sending the registration id to our server
     * so that it can send the notifications to this device; the server answers "1" on success
     *
     * @param token the push token
     */
    public void sendRegistrationToServer(final String token) {
        PrefManager pref = new PrefManager(getApplicationContext());
        if (pref.UserToken() != null) {
            if(requestQueue==null)
                requestQueue = RequestQueueSingleton.getInstance(getApplicationContext()).getRequestQueue(getApplicationContext());
            String POST_URL = PrefManager.GetDefHostUrl() + "/Mobile/Account/SetApnTokenNew";
            final String REQ_TAG = "json_obj_sendRegistrationToServer";
            final HashMap<String, String> postParams = new HashMap<String, String>();
            postParams.put("TokenId", pref.UserToken());
            postParams.put("ApnTokenId", token);
            // Request a string response from the provided URL.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, POST_URL,
                    getSetApnTokenPostResponseListener(token),
                    getSetApnTokenPostErrorListener()) {
                @Override
                public Map getParams() {
                    return postParams;
                }
            };

            // The tag groups these requests in the queue under one name.
            stringRequest.setTag(REQ_TAG);

            // Add the request to the RequestQueue.
            requestQueue.add(stringRequest);

        }
    }

    /**
     * Reads the per-section unread counts for the current token and role, updates the bell badge
     * with their total and, when asked, rebuilds the drawer with the same counts. Skipped until
     * the options menu exists.
     */
    private void SetNotificationNumber(boolean InitMenues){
        if(Main_Menu!=null){
            NabuNotificationService notificationService = new NabuNotificationService(getApplicationContext());
            PrefManager pref = new PrefManager(MainActivity.this);
            NavDrawerItemCountModel model = notificationService.getNavDrawerItemCountModel(pref.UserToken(),pref.RoleType());
            _setNotificationNumber(model.TotalNumber());
            if(InitMenues)
                InitializeMenu(model);
        }
    }
    /**
     * Requires Main_Menu to be set. The badge count text is always set, but the last argument
     * passes NotificationNumber>0, so zero gives false.
     */
    private void _setNotificationNumber(int NotificationNumber){
        NotificationTotalNumber=NotificationNumber;

        MenuItem menuItemNewFeature = Main_Menu.findItem(R.id.action_notification2);

        menuItemNewFeature.setActionView(R.layout.menu_action_item_badge);

        MenuItemBadge.update(this,
                menuItemNewFeature,
                new MenuItemBadge.Builder()
                        .iconDrawable(
                                ContextCompat.getDrawable(this, R.mipmap.ic_bell2)
                        )
                        .iconTintColor(Color.WHITE)
                        .textBackgroundColor(Color.parseColor("#EF4738"))
                        .textColor(Color.WHITE)
                        .setCount(String.valueOf(NotificationNumber)), NotificationNumber>0);
    }
    /**
     * Appends a drawer row for a page id, taking its title and icon by that id, and records the
     * row-to-page mapping used by ShowView. Must be called only while navMenuIcons is open.
     */
    private void AddItemToMenu(int position, int count,String TagValue){
        navDrawerItems.add(navDrawerItemsIndex,new NavDrawerItem(getApplicationContext(),position, navMenuTitles[position], navMenuIcons.getResourceId(position, -1),count,TagValue));
        menuPosition[navDrawerItemsIndex] = position;
        navDrawerItemsIndex++;
    }
    /**
     * The deny list is looked up under the user token and role string joined by an underscore.
     */
    private ArrayList<String> FetchAccessDenieMenues(){
     PrefManager pref = new PrefManager(this);
     String DenieMenues_Token = pref.UserToken();
     String DenieMenues_RoleType = pref.RoleType();
        SystemConfigService config_service = new SystemConfigService(getBaseContext());
        return config_service.GetAccessDenieMenues(DenieMenues_Token+"_"+DenieMenues_RoleType);
    }
    /**
     * Casts the current page without checking; callers need it to be an AbstractFragmentNew,
     * otherwise this throws ClassCastException.
     */
    private AbstractFragmentNew getAbstractFragmentNew(){
        return ((AbstractFragmentNew)SystemPagesUtility.LastRetrived);
    }
    /**
     * Rebuilds the whole drawer from scratch. Counts come from the given model, otherwise a fresh
     * lookup, otherwise an empty model. Home comes first and settings last. Role codes 0, 1, 8 and
     * 9 get a shorter list than every other role, and each row except home, training bank and
     * settings is skipped when its key is in the deny list.
     */
    public void InitializeMenu(NavDrawerItemCountModel model){
        if(model==null){
            NabuNotificationService notificationService = new NabuNotificationService(getApplicationContext());
            PrefManager pref = new PrefManager(this);
            model = notificationService.getNavDrawerItemCountModel(pref.UserToken(),pref.RoleType());
        }
        /*
        * load deny menu to disable show item in navigation bar
        *
        * */
        navDrawerItems.clear();
        navDrawerItemsIndex = 0;
        if(model==null)
            model = new NavDrawerItemCountModel();
        ArrayList<String> DenieList = FetchAccessDenieMenues();

        navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
        AddItemToMenu(0,0,null);

        // Roles that get the short administrative list.
        ArrayList<Integer> adminRoles=new ArrayList<>();
        adminRoles.add(0);
        adminRoles.add(1);
        adminRoles.add(8);
        adminRoles.add(9);

        // Roles that never see the feedback row.
        ArrayList<Integer> IgnoreForUser=new ArrayList<>();
        IgnoreForUser.add(4);/*Parent*/

        PrefManager pref = new PrefManager(getApplicationContext());
        int UserRoleType=Integer.valueOf(pref.RoleType().split("_")[0]);
        // The message row carries tag "0"; a non-empty tag makes a click mark that section read.
        if (!DenieList.contains("message"))
        AddItemToMenu(1,model.Message,"0");
        if (adminRoles.contains(UserRoleType)){
            if (!DenieList.contains("elearning"))
            AddItemToMenu(16,0,null);

            if (!DenieList.contains("support"))
            AddItemToMenu(9,0,null);

            if (!DenieList.contains("studentdailyactivities"))
            AddItemToMenu(19, model.StudentDailyActivities,null);

            if (UserRoleType!=3){
                if (!DenieList.contains("tuition"))
                AddItemToMenu(14, model.Tuition,null);
                }

            // The survey row is gated on the "message" deny key in both role branches.
            if (!DenieList.contains("message"))
            AddItemToMenu(20, model.Survey,null);

            if (!IgnoreForUser.contains(UserRoleType))
                if (!DenieList.contains("feedback"))
                AddItemToMenu(10,0,null);

            if (!DenieList.contains("report"))
            AddItemToMenu(7,0,null);

             }
        else{
            if (!DenieList.contains("classcalendar"))
            AddItemToMenu(2,0,null);

            if (!DenieList.contains("quiz"))
            AddItemToMenu(3,0,null);

            if (!DenieList.contains("elearning"))
            AddItemToMenu(16,0,null);

            // Rows with tags 1, 2, 9 and 3 show counts from the model and clear them when clicked.
            if (!DenieList.contains("educationalstatus"))
            AddItemToMenu(4,model.EvaluationClassBase,"1");

            if (!DenieList.contains("disciplinary"))
            AddItemToMenu(5,model.EvaluationDisiplinary,"2");

            if (!DenieList.contains("homeworks"))
            AddItemToMenu(8,model.HomeWork,"9");

            if (!DenieList.contains("studentdailyactivities"))
            AddItemToMenu(19,model.StudentDailyActivities,null);

            if (!DenieList.contains("events"))
            AddItemToMenu(6,model.EventLog,"3");

            AddItemToMenu(15,0,null);

            // Role 3 never gets the tuition row.
            if (UserRoleType!=3)
                if (!DenieList.contains("tuition"))
                AddItemToMenu(14,model.Tuition,null);

            if (!DenieList.contains("report"))
            AddItemToMenu(7,0,null);

            if (!DenieList.contains("message"))
            AddItemToMenu(20,model.Survey,null);

            if (!IgnoreForUser.contains(UserRoleType))
                if (!DenieList.contains("feedback"))
                AddItemToMenu(10,0,null);

            if (!DenieList.contains("schoolconnection"))
            AddItemToMenu(12,0,null);
        }

        AddItemToMenu(22,0,null);

        // Recycle the typed array
        navMenuIcons.recycle();
        // A new adapter is set each time, so its selection starts over and ShowView sets it again
        // after the rebuild.
        adapter = new NavDrawerListAdapter(this, navDrawerItems);
        mDrawerList.setAdapter(adapter);
    }
    public String GetFirebaseRegId() {
        PrefManager pref = new PrefManager(getApplicationContext());

        return pref.GetGcmToken();
    }

    /**
     * Handles NavigationView items rather than the ListView drawer. It keeps one tagged fragment
     * per item id, detaching the current one and attaching a cached one or adding a new one.
     * Re-selecting the shown item only updates the title, and the settings item opens an activity
     * and returns.
     */
    public void selectItem(int item,CharSequence title) {
        Fragment fragment = null;
    if (item == R.id.nav_Home) {
            fragment = new HomeFragment();

        } else if (item == R.id.nav_Events) {
            fragment = new MessageFragment();
        }
        else if(item == R.id.nav_UserSetting){
            Intent intent = new Intent(this,UserSettingActivity.class);
            startActivity(intent);
            return;
        }

        getSupportActionBar().setTitle(title);

        // Insert the fragment by replacing any existing fragment
        String nextFragmentTag = "FRAGMENT_TAG_" + Integer.toString(item);

        Fragment  currentFragment = getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        if (currentFragment != null && nextFragmentTag.equals(currentFragment.getTag()))
            return; // Don't need to load the same fragment.

        Fragment  recycledFragment =  getSupportFragmentManager().findFragmentByTag(nextFragmentTag);
        // Pending transactions are run at once so the next lookup by id sees this change; any
        // failure is swallowed.
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (currentFragment != null)
                transaction.detach(currentFragment);
            if (recycledFragment != null)
                transaction.attach(recycledFragment);
            else
                transaction.add(R.id.navigation_drawer, fragment, nextFragmentTag);
            transaction.commit();
            getSupportFragmentManager().executePendingTransactions();
        }catch (Exception ex){

        }
    }
    /**
     * Back first closes an open drawer. With one or no history entry it asks to exit. If the
     * current page has nested levels, it steps back inside the page and lowers PageLevel.
     * Otherwise it pops the top and re-shows the entry below without pushing: history [0, 5] pops
     * 5 and shows 0.
     */
    public void backPressed() {
        if (drawer.isDrawerOpen(navigationView)) {
            drawer.closeDrawer(navigationView);

        } else {
            if(HistoryStack.isEmpty())
                ExitMessage();
            else
            {
                int LastId = HistoryStack.size()-1;
                if(LastId==0)
                    ExitMessage();
                else {
                    AbstractFragmentNew partial =null;
                    if(SystemPagesUtility.LastRetrived instanceof AbstractFragmentNew)
                        partial = (AbstractFragmentNew) SystemPagesUtility.LastRetrived;
                    if(partial!=null&&partial.PageLevel>0)
                    {
                        partial.BackPress();
                        partial.PageLevel--;
                    }
                    else{
                        Integer LastPageIndex = HistoryStack.get(LastId - 1);
                        HistoryStack.remove(LastId);
                        displayView(LastPageIndex, false);
                    }
                }
            }
        }
    }
    /**
     * Confirming finishes the activity; declining opens the drawer instead.
     */
    public void ExitMessage() {

        new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_warning)
                .setTitle(R.string.home_exit_dialog_title)
                .setMessage(R.string.home_exit_dialog_message)
                .setPositiveButton(R.string.home_exit_dialog_btnYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.this.ExitApplication();
                    }
                }).setNegativeButton(R.string.home_exit_dialog_btnNo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                drawer.openDrawer(navigationView);
            }
        }).show();

    }
    /**
     * The callbacks below forward to the current page, so each needs LastRetrived to be an
     * AbstractFragmentNew.
     */
    @Override
    public void onChange(String Command) {

        getAbstractFragmentNew().onChange(Command);
    }
    @Override
    public void onCallFunction(String key,String ... values) {
        getAbstractFragmentNew().onCallFunction(key,values);
    }
    @Override
    public void ReloadConversationFromThread() {
        getAbstractFragmentNew().ReloadConversationFromThread();
    }
    @Override
    public void onFinish() {
        // Upload completion moves the current page's upload helper on to its next queued file.
        getAbstractFragmentNew().fileUploadHelper.uploadNextFile();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        getAbstractFragmentNew().RequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getAbstractFragmentNew().ActivityResult(requestCode,resultCode,data);
    }

    /**
     * Slide MenuClickListener
     * */
    public class SlideMenuClickListener implements android.widget.AdapterView.OnItemClickListener {
        /**
         * A row click marks the row selected. When it has a tag, it saves the row's section as
         * read with today's date and reloads the counts without rebuilding the drawer, then shows
         * the row; a SQLException only skips the read marking.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // display view for selected nav drawer item
            view.setSelected(true);
            adapter.SelectedItem=position;
            NavDrawerItem nav = navDrawerItems.get(position);

            if(!TextUtils.isEmpty(nav.TagValue)) {
                    NotificationService notificationService = new NotificationService(getApplicationContext());
                try {
                    notificationService.SetReadState(nav.TagValue, DateHelper.GetCurrentDate());
                    SetNotificationNumber(false);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                }
                displayView(position,true);
        }
    }
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        selectItem(item.getItemId(),item.getTitle());
        drawer.closeDrawer(navigationView);
        // Returning false leaves the tapped item unchecked in the NavigationView.
        return false;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int selectedItem = item.getItemId();
        if(selectedItem==R.id.action_home ){
            displayView(0,true);
            return true;
        }
        else if(selectedItem == R.id.action_upload){
           getAbstractFragmentNew().ShowUploadDialog();
        }
        else if(selectedItem == R.id.action_notification2) {
            // Opens the notification list only when the last badge update found unread items;
            // otherwise a short toast is shown.
            if(NotificationTotalNumber>0) {
                Intent notifi = new Intent(getApplicationContext(), NotificationActivity.class);
                startActivity(notifi);
            }
            else
                Toast.makeText(getApplicationContext(),"هیچ اعلان خوانده نشده ای وجود ندارد",Toast.LENGTH_SHORT).show();
        }
        else if(selectedItem == R.id.action_help) {
            // Help works only for AbstractFragmentNew pages; other pages ignore it.
            if(SystemPagesUtility.LastRetrived!=null&&SystemPagesUtility.LastRetrived instanceof AbstractFragmentNew) {
                AbstractFragmentNew partial = (AbstractFragmentNew) SystemPagesUtility.LastRetrived;
                partial.ShowHelp();
            }

        }
        else if(selectedItem==R.id.action_commands)
            RefreshView(PrefManager.CurrentPosition,false);
        else
            return super.onOptionsItemSelected(item);
        return true;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu1) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu1);
        // Storing the menu first lets the badge update and home-item toggle below act on it.
        Main_Menu = menu1;
        SetNotificationNumber(true);
        PrepareMainMenuItem();
        return true;
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // Counts and drawer are reloaded on every return to the activity, picking up changes made
        // elsewhere.
        SetNotificationNumber(true);
    }
    @Override
    public void onDestroy()
    {
        // Each receiver is unregistered from the same source it was registered with: the local
        // manager and the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        unregisterReceiver(mNetworkReceiver);
        super.onDestroy();
    }

}
