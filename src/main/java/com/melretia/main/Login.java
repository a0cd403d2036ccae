/*
 * Runs the sign-in screen. On creation it checks stored preferences, and if a server name, user
 * name and password are saved and the user has not logged out, it opens FGCoolerSNOnlineQC without
 * showing the form. Otherwise it fills the form from saved values and picks the server whose id
 * equals the stored prefix index, first from the cached list and again when ServerConfig's fetched
 * list arrives. The login button appears only after CheckPermission reports the requested
 * permissions granted. Login either starts BackgroundService with the typed credentials and
 * server, or, with no network, accepts the stored credentials only on the same calendar day as the
 * last login.
 */
package com.melretia.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;

import com.bugfender.sdk.MyBugfender;
import com.melretia.common.AppInfoUtils;
import com.melretia.frigoglass.qc.FGCoolerSNOnlineQC;
import com.melreTia.main.Common;
import com.melreTia.main.ForgotPassword;
import com.melretia.frigoglass.utils.FGUtils;
import com.melretia.main.databinding.ActivityLogin1Binding;
import com.melretia.services.BackgroundService;
import com.torneren.location.GetLocationUtils;
import com.torneren.permissionutil.CPCallback;
import com.torneren.permissionutil.CheckPermission;
import com.torneren.permissionutil.model.PermissionModel;
import com.zendeto.androidlelibrary.config.HarborCredentials;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.ServerConfig;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.localization.Language;
import com.zendeto.androidlelibrary.model.ServerInfoModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Login extends AppCompatActivity implements View.OnClickListener, CPCallback {

    private static final String TAG = Login.class.getName();
    /**
     * Set to this instance in onCreate and cleared to null in onDestroy, so it is null whenever no
     * login screen is alive.
     */
    public static Login loginActivity;
    private ActivityLogin1Binding binding;
    /**
     * Read from SPreferences; used to prefill the form and compared against typed input for
     * offline login.
     */
    private String savedUserName = "", savedPassword = "";
    private GetLocationUtils getLocationUtils = null;
    private Language language = null;
    private CheckPermission checkPermission = null;
    /**
     * Id of the selected server; 0 or below counts as no selection, which blocks both login and
     * the password-reset screen.
     */
    private int Prefix_Index = 0;
    private String ServerName = "", ServerURL = "";
    /**
     * Position of the chosen server in the server dialog; -1 until changeServer first derives it
     * from the stored prefix index, after which the user's last pick is kept.
     */
    private int checkedItem = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_login_1);
        language = Language.getInstance();
        loginActivity = this;
        savedUserName = SPreferences.getUserName(Login.this);
        savedPassword = SPreferences.getPassword(Login.this);
        // When a session can be resumed, checkLoginCall has already launched the next screen and
        // finished this one, so none of the form setup below runs.
        if (checkLoginCall())
            return;
        // Read again because checkLoginCall clears the stored user name and password when no
        // server name is saved.
        savedUserName = SPreferences.getUserName(Login.this);
        savedPassword = SPreferences.getPassword(Login.this);
        binding.txtServerSelect.setOnClickListener(this);
        // The server label may be set twice here: once at once from the cache and again later when
        // the fetch callback runs.
        getServerInfo();
        setTextAndListener();
        binding.txtVersion.setOnLongClickListener((View view) -> {
            showVersionHistory(R.raw.release_history_qc2_zxing);
            return true;
        });
        // Flips the stored title flag and toasts its new value; returning false leaves the long
        // press unconsumed, unlike the version long press above.
        binding.imgLogo.setOnLongClickListener(view -> {
            boolean isShow = SPreferences.isVersionShowInTitle(getApplicationContext());
            SPreferences.setIsVersionShowInTitle(getApplicationContext(), !isShow);
            Toast.makeText(getApplicationContext(), SPreferences.isVersionShowInTitle(getApplicationContext()) ? "Title Enabled" : "Title Disabled", Toast.LENGTH_SHORT).show();
            return false;
        });
        // The reset screen receives the selected server id, so a server must be chosen first.
        binding.txtResetPassword.setOnClickListener(view -> {
            if (Prefix_Index <= 0) {
                Common.showAlertDialog(Login.this, language.get("SelectServer", "Please select server first."), null, false);
                return;
            }
            Intent forgotPasswordActivity = new Intent(Login.this, ForgotPassword.class);
            forgotPasswordActivity.putExtra("extra_Server_Index", Prefix_Index);
            startActivity(forgotPasswordActivity);
        });
        binding.btnLogin.setOnClickListener(v -> doLogin());


        // The result is ignored here; doLogin calls it again and stops when it returns false.
        Common.isDozeWhiteListing(Login.this);
        updateText();
        // The login button is made visible in isGranted, which CheckPermission calls back once the
        // permissions are granted.
        checkPermission = new CheckPermission(this, null, this);
        checkPermission.IsPermissionsGranted();
    }

    /**
     * Validates the form and then takes one of two paths: with network it hands the whole login to
     * BackgroundService, and without network it reuses the stored session. Any exception is
     * printed and swallowed, so a failure leaves the user on this screen with no message.
     */
    private void doLogin() {
        try {
            FGUtils.hideKeyboard(getApplicationContext(), binding.btnLogin);
            // Stops without a message when Common.isDozeWhiteListing returns false.
            if (!Common.isDozeWhiteListing(Login.this))
                return;
            String userName = binding.txtUserName.getText().toString();
            String password = binding.txtPassword.getText().toString();

            if (Prefix_Index <= 0) {
                Common.showAlertDialog(Login.this, language.get("SelectServer", "Please select server first."), null, false);
                return;
            }
            if (isCredentialsEmpty(userName, password))
                Common.showAlertDialog(Login.this, language.get("EnterUsernamePassword", "Please Enter Username or Password"), null, false);
            else if (!Utils.isNetworkAvailable(getApplicationContext())) {
                // Offline login needs the typed user name to match the saved one ignoring case,
                // the password to match exactly, and the chosen server id to equal the stored
                // prefix index; otherwise the user is asked to check the connection.
                if ((isCredentialsAreSame(userName, password) && isPrefixIndexAreSame())) {
                    // Server details are written back only when a server name is already stored.
                    if (!(TextUtils.isEmpty(SPreferences.getServerName(getApplicationContext())))) {
                        SPreferences.setPrefix_Index(getApplicationContext(), Prefix_Index);
                        SPreferences.setServerName(getApplicationContext(), ServerName);
                        SPreferences.setServerURL(getApplicationContext(), ServerURL);
                    }
                    long lastLogin = SPreferences.getLastLogin(getApplicationContext());
                    // Example: a last login stored at 23:50 and an attempt at 00:10 the next day
                    // give different DAY_OF_YEAR values, so the session counts as expired although
                    // only twenty minutes passed.
                    Calendar mCalendar = Calendar.getInstance();
                    mCalendar.setTimeInMillis(lastLogin);
                    Calendar calendar = Calendar.getInstance();
                    // offline login is only allowed on the same calendar day as the last online login
                    if (calendar.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR)
                            && calendar.get(Calendar.DAY_OF_YEAR) == mCalendar.get(Calendar.DAY_OF_YEAR)) {
                        moveToNextPage();
                    } else {
                        Common.showAlertDialog(Login.this, language.get("SessionExpired", "Session expired, please check your internet connection and login again"), null, false);
                        // Setting both flags means checkLoginCall will not resume the session
                        // automatically on the next launch.
                        SPreferences.setIsLogout(getApplicationContext(), true);
                        SPreferences.setIsSessionExpired(getApplicationContext(), true);
                    }
                } else
                    Common.showAlertDialog(Login.this, language.get("CheckInternet", "Please check your internet connection and try again."), null, false);
            } else {
                // The action plus explicit class target the service directly. The boolean extras
                // switch individual sync tasks on or off, and the rest carry the typed credentials
                // and server id. This method neither waits for the result nor navigates itself.
                Intent serviceIntent = new Intent("android.intent.action.SYNC", null, getApplicationContext(), BackgroundService.class);
                serviceIntent.putExtra("extra_ShowProgressDialog_Enable", true);
                serviceIntent.putExtra("extra_ReleaseData_Enable", true);
                serviceIntent.putExtra("extra_Login_Enable", true);
                serviceIntent.putExtra("extra_Localization_Enable", true);
                serviceIntent.putExtra("extra_UserName", userName);
                serviceIntent.putExtra("extra_Password", password);
                serviceIntent.putExtra("extra_Prefix_Index", Prefix_Index);
                serviceIntent.putExtra("extra_WhiteList_Enable", false);
                serviceIntent.putExtra("extra_UnassignedDevices_Enable", true);
                serviceIntent.putExtra("extra_UploadOfflineAssociationData_Enable", true);
                serviceIntent.putExtra("extra_SmartDeviceType_Enable", false);
                getApplicationContext().startService(serviceIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private boolean isCredentialsEmpty(String userName, String password) {
        return TextUtils.isEmpty(userName) || TextUtils.isEmpty(password);
    }

    /**
     * User name is compared ignoring case, password exactly.
     */
    private boolean isCredentialsAreSame(String userName, String password) {
        return (savedUserName.equalsIgnoreCase(userName) && savedPassword.equals(password));
    }

    /**
     * Compares the in-memory selection with the stored index, so picking a different server in the
     * dialog blocks offline login.
     */
    private boolean isPrefixIndexAreSame() {
        return Prefix_Index == SPreferences.getPrefix_Index(Login.this);
    }

    /**
     * Wires the language controls, shows the version, prefills saved credentials and shows device
     * identifiers.
     */
    private void setTextAndListener() {
        /**
         * Setup Change language
         */
        binding.txtChangeLanguageLabel.setOnClickListener(Login.this);
        binding.txtChangeLanguage.setOnClickListener(Login.this);

        binding.txtChangeLanguage.setText(String.format("%s", language.getCurrentLanguageName()));
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            // This "v" text is replaced by updateText, which onCreate calls afterwards with a
            // localized label.
            binding.txtVersion.setText(String.format("v %s", version));
        } catch (PackageManager.NameNotFoundException e) {
            MyBugfender.Log.e(TAG, "Version name not found", e);
        }
        if (savedUserName != null && savedUserName.length() > 0)
            binding.txtUserName.setText(savedUserName);

        if (savedPassword != null && savedPassword.length() > 0)
            binding.txtPassword.setText(savedPassword);

        final String macAddress = Utils.getWIFIMacAddress(getApplicationContext());
        binding.txtHubMacAddress.setVisibility(View.VISIBLE);
        // Two lines: the localized Hub MAC label with its value, then the Android id; %n inserts
        // the platform line separator.
        binding.txtHubMacAddress.setText(String.format("%s%nAndroid Id : %s", String.format("%s : %s", language.get("HubMAC", "Hub MAC"), macAddress), AppInfoUtils.getAndroidId(getApplicationContext())));
        Log.d(TAG, "updateText: " + binding.txtHubMacAddress.getText().toString());
    }

    /**
     * Permissions for CheckPermission to request, each with a display name; the read-storage and
     * coarse-location entries have empty names.
     */
    @Override
    public Map<String, PermissionModel> getPermissionModelList() {
        Map<String, PermissionModel> permissionModelMap = new HashMap<>();
        permissionModelMap.put(Manifest.permission.CAMERA, new PermissionModel("Camera", 0));
        permissionModelMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionModel("Storage", 0));
        permissionModelMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionModel("", 0));
        permissionModelMap.put(Manifest.permission.ACCESS_FINE_LOCATION, new PermissionModel("Location", 0));
        permissionModelMap.put(Manifest.permission.ACCESS_COARSE_LOCATION, new PermissionModel("", 0));

        return permissionModelMap;
    }

    /**
     * CheckPermission callback after the permissions are granted: starts location tracking and
     * only then reveals the login button.
     */
    @Override
    public void isGranted() {
        getLocationUtils = new GetLocationUtils(this, null, true, false, true);
        getLocationUtils.onCreate();
        binding.btnLogin.setVisibility(View.VISIBLE);

    }

    /**
     * CheckPermission callback that closes this screen.
     */
    @Override
    public void onStopApp() {
        finish();
    }

    /**
     * Sets the server from the cached list at once, then again from the fetched list when its
     * callback runs, so the fetched entry wins if both contain the stored id.
     */
    private void getServerInfo() {
        getOfflineServerList();
        ServerConfig.fetchServerList(Login.this, serverInfoList -> {
            if (serverInfoList != null) {
                for (ServerInfoModel model : serverInfoList) {
                    // Only the first entry whose id matches is applied.
                    if (model != null && isServerAndPrefixIdAreSame(model.getId())) {
                        setServerDetails(model);
                        break;
                    }
                }
            }
        });
    }

    private void getOfflineServerList() {
        List<ServerInfoModel> offlineList = ServerConfig.getOfflineList(Login.this);
        if (offlineList != null) {
            for (ServerInfoModel model : offlineList) {
                if (model != null && isServerAndPrefixIdAreSame(model.getId())) {
                    setServerDetails(model);
                    break;
                }
            }
        }
    }

    /**
     * Matches against the stored prefix index, not the in-memory Prefix_Index, so a server picked
     * in the dialog does not change which entry matches.
     */
    private boolean isServerAndPrefixIdAreSame(int id) {
        return id == (SPreferences.getPrefix_Index(getApplicationContext()));
    }

    /**
     * Re-applies every language-dependent label; called at startup and after each language change.
     */
    private void updateText() {
        binding.txtInputUserName.setHint(language.get("UserNameHint", "Username"));
        binding.txtInputPassword.setHint(language.get("PasswordHint", "Password"));
        binding.btnLogin.setText(language.get("Login", "Login"));
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            String version = pInfo.versionName;
            binding.txtVersion.setText(String.format("%s : %s", language.get("Version", "Version"), version));
        } catch (PackageManager.NameNotFoundException e) {
            MyBugfender.Log.e(TAG, "Version name not found", e);
        }
        // The HTML u tag underlines the link text.
        binding.txtResetPassword.setText(Html.fromHtml("<u>" + language.get("ForgotPassword", "Forgot Password") + "</u>"));
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The helper exists only after isGranted has run, so before that no location updates are
        // requested.
        if (getLocationUtils != null)
            getLocationUtils.LocationUpdateRequest();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyBugfender.Log.d(TAG, getClass().getSimpleName() + " onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
        // Results go to both helpers; each is skipped while still null.
        if (getLocationUtils != null) {
            getLocationUtils.onActivityResult(requestCode, resultCode, data);
        }
        if (checkPermission != null) {
            checkPermission.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (getLocationUtils != null)
            getLocationUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (checkPermission != null)
            checkPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Reads the raw resource into a string and shows it in a cancelable dialog; on IOException the
     * dialog still opens, with a null message.
     */
    private void showVersionHistory(int id) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(Login.this);
        String releaseNotes = null;
        try {
            InputStream inputStreamReleaseNotes = Login.this.getResources().openRawResource(id);
            releaseNotes = Utils.readStringFromStream(inputStreamReleaseNotes);
            inputStreamReleaseNotes.close();
        } catch (IOException e) {
            MyBugfender.Log.e(TAG, e);
        }
        builder.setMessage(releaseNotes)
                .setCancelable(true)
                .setPositiveButton(language.get("OK", "OK"), (dialog, id1) -> {
                    if (dialog != null) {
                        try {
                            dialog.dismiss();
                        } catch (Exception ex) {
                            MyBugfender.Log.e(TAG, ex);
                        }
                    }
                })
                .show();
    }

    /**
     * Returns true only when it has navigated away. With no stored server name it wipes the saved
     * login state and returns false; with a stored server name, user name and password and the
     * logout flag off, it calls moveToNextPage; otherwise it returns false.
     */
    private boolean checkLoginCall() {
        if (TextUtils.isEmpty(SPreferences.getServerName(Login.this))) {
            SPreferences.setIsLogout(Login.this, true);
            SPreferences.setIsSessionExpired(Login.this, true);
            SPreferences.setPrefix_Index(Login.this, 0);
            SPreferences.setUserName(Login.this, "");
            SPreferences.setPassword(Login.this, "");
        } else if (!TextUtils.isEmpty(SPreferences.getUserName(Login.this)) && !TextUtils.isEmpty(SPreferences.getPassword(Login.this)) && !(SPreferences.getIsLogout(Login.this)) && !isFinishing()) {
            moveToNextPage();
            return true;
        } else
            return false;
        return false;
    }

    /**
     * Marks the user as logged in, rebuilds Common.harborCredentials from stored preferences,
     * hides the keyboard and replaces this screen with FGCoolerSNOnlineQC.
     */
    public synchronized void moveToNextPage() {
        MyBugfender.Log.d(TAG, "Method => moveToNextPage");
        SPreferences.setIsLogout(Login.this, false);
        // Built from stored values, not the form, so on the offline path the stored user name is
        // used even when it was typed in a different case.
        Common.harborCredentials = new HarborCredentials(SPreferences.getUserName(Login.this), SPreferences.getPassword(Login.this), SPreferences.getPrefix_Index(Login.this));

        if (binding != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(binding.btnLogin.getWindowToken(), 0);
        }

        Intent intent = new Intent(this, FGCoolerSNOnlineQC.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so pressing back on the next screen
        // does not return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getLocationUtils != null) {
            getLocationUtils.onDestroy();
        }
        if (checkPermission != null) {
            checkPermission.onDestroy();
        }
        // Clearing the static handle stops it from pointing to a destroyed activity.
        loginActivity = null;
    }

    /**
     * on Click listener Implementation
     */
    @Override
    public void onClick(View v) {
        // The language label and the language value both open the same dialog.
        if (v.getId() == R.id.txtChangeLanguage || v.getId() == R.id.txtChangeLanguageLabel) {
            changeLanguage();
        } else if (v.getId() == R.id.txtServerSelect) {
            changeServer();
        }
    }

    /**
     * Preselects the current language by name, or nothing when no name matches (-1). Picking an
     * entry stores it, updates the shown name and relabels the screen through updateText.
     */
    private void changeLanguage() {
        int currentSelectedIndex = -1;
        try {
            final String[] mLanguageNameList = language.getLanguageNameList();
            for (int index = 0; index < mLanguageNameList.length; index++) {
                if (!TextUtils.isEmpty(mLanguageNameList[index]) && mLanguageNameList[index].equals(language.getCurrentLanguageName())) {
                    currentSelectedIndex = index;
                    break;
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCustomTitle(getTitleView("Change Password"));
            builder.setSingleChoiceItems(mLanguageNameList, currentSelectedIndex, (dialog, index) -> {
                dialog.dismiss();
                language.setCurrentLanguageName(getApplicationContext(), mLanguageNameList[index]);
                binding.txtChangeLanguage.setText(String.format("%s", mLanguageNameList[index]));
                updateText();
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void changeServer() {
        try {
            // The list is read from the cache on every opening.
            final List<ServerInfoModel> serverInfoModelList = ServerConfig.getOfflineList(Login.this);
            final String[] ServerList = ServerConfig.getServerNameList(serverInfoModelList);
            if (checkedItem == -1) {
                // If no id matches the stored index, checkedItem stays -1, the dialog opens with
                // nothing checked, and the search repeats on the next opening.
                for (int index = 0; index < serverInfoModelList.size(); index++) {
                    if (serverInfoModelList.get(index).getId() == SPreferences.getPrefix_Index(Login.this)) {
                        checkedItem = index;
                        break;
                    }
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCustomTitle(getTitleView("Select Server"));
            builder.setSingleChoiceItems(ServerList, checkedItem, (dialog, index) -> {
                dialog.dismiss();
                checkedItem = index;
                // The index from the dialog is used directly on the same list that produced the
                // names.
                setServerDetails(serverInfoModelList.get(index));
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a bold white title bar in the primary color; padding values are in pixels.
     */
    private View getTitleView(String title) {
        AppCompatTextView textView = new AppCompatTextView(this);
        textView.setText(title);
        textView.setPadding(40, 30, 20, 30);
        textView.setTextSize(20F);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setBackgroundColor(Color.WHITE);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary, null));
        return textView;
    }

    /**
     * Ignores null; otherwise updates the in-memory selection and the label only, writing nothing
     * to preferences.
     */
    private void setServerDetails(ServerInfoModel serverInfoModel) {
        if (serverInfoModel != null) {
            Prefix_Index = serverInfoModel.getId();
            ServerName = serverInfoModel.getName();
            ServerURL = serverInfoModel.getUrl();
            binding.txtServerSelect.setText(ServerName);
        }
    }
}
