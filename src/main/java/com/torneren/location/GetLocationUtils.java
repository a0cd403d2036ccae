/*
 * Obtains the device location through Android's LocationManager for an Activity, a Fragment or a
 * Service, and keeps the latest fix both in fields and in SPreferences. A constructor stores the
 * host, picks an application context, writes zero coordinates to the preferences and registers a
 * receiver for location-provider changes. onCreate then runs initLocation, which picks a provider
 * from the system location mode, checks or requests runtime permissions, asks the user to turn
 * location on when the provider is off, restores the saved coordinates and registers
 * MyLocationListener. Each fix is written to the fields and preferences and passed to an optional
 * LocationListenerUtils callback. The host must forward onActivityResult and
 * onRequestPermissionsResult to this object so the flow resumes, and must call onDestroy to
 * unregister the receiver and stop updates; static helpers read saved coordinates, measure
 * distance, reverse-geocode and open directions.
 */
package com.torneren.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.config.SPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One instance serves one host; its request codes, dialogs and callbacks only work when that host
 * forwards its result callbacks here.
 */
public final class GetLocationUtils
{
    private static final String TAG 										= GetLocationUtils.class.getName();

    public static final boolean LOCATION_TEST_ENABLE                        = false;

    /**
     * Static, so it is shared by every instance: each initLocation overwrites it, and
     * getDistanceInMeters uses whatever value was set last.
     */
    private static String provider                                          = LocationManager.GPS_PROVIDER;
    /**
     * Request codes 900, 901 and 902 must stay distinct, because onActivityResult and
     * onRequestPermissionsResult pick their branch by comparing against them.
     */
    private static final int MULTIPLE_PERMISSIONS_REQUESTCODE 				= 900;
    private static final int LOCATION_ENABLE_REQUESTCODE 			        = 901;
    private static final int LOCATION_PERMISSION_ENABLE_REQUESTCODE         = 902;
    /**
     * An instance field despite its upper-case name; the constructors set it to 100 and it is read
     * only when AddLocationManager registers, so a new value from setLocationMinTime applies from
     * the next initLocation.
     */
    private long LOCATIONMANAGER_MINTIME 									= 100; //Minimum time interval between location updates, in milliseconds
    /**
     * Zero means updates are not held back by distance moved; only the minimum time limits them.
     */
    public static final float LOCATIONMANAGER_MINDISTANCE 					= 0; //Minimum distance between location updates, in meters

    /**
     * Application context chosen by setContext; null after onDestroy, and initLocation does
     * nothing while it is null.
     */
    private Context context = null;
    private Service service = null;
    private Activity activity = null;
    private Fragment fragment = null;
    /**
     * When true, declining either the enable-location dialog or the permissions dialog finishes
     * the host activity.
     */
    private boolean mustLocationEnable = false;
    /**
     * When false, MyLocationListener unregisters after the first fix, giving a one-shot reading.
     */
    private boolean continueFetchlocation = false;
    /**
     * When true, the provider-change receiver re-runs initLocation whenever the location mode
     * changes.
     */
    private boolean locationalwaysenable = false;
    private LocationListenerUtils locationListenerUtils = null;

    /**
     * Set after the first fix and never cleared; LocationUpdateRequest uses it to decide whether a
     * new registration is needed.
     */
    private boolean IsLocationChangedCalled = false;

    /**
     * Both are null whenever no updates are registered; initLocation only builds a manager when
     * this is null, so RemoveLocationManager must run first.
     */
    private LocationManager locationManager									= null;
    private LocationListener locationListener 								= null;
    /**
     * In-memory copy of the last fix; zero in both coordinates is read as no fix by
     * isLocationAvailable.
     */
    private double latitude 												= 0;
    private double longitude 												= 0;
    private double accuracy                 								= 0;

    /**
     * Holds the enable-location dialog so dismissDialog can close it after location has been
     * turned on.
     */
    private AlertDialog alertDialog = null;
    private boolean isNeedToDismiss = false;

	public static final double TEST_LAT										= 10.73774;
    public static final double TEST_LONG 									= 106.72958;
    public static final double TEST_ACCURACY                                = 106.72958;

    /**
     * If a fragment is given, its activity replaces the activity argument, so the activity can end
     * up null when the fragment is not attached.
     */
    public GetLocationUtils(Activity activity, Fragment fragment, boolean mustLocationEnable, boolean continueFetchlocation, boolean locationalwaysenable)
    {
        this.activity = activity;
        this.fragment = fragment;

        if(fragment != null)
        {
            this.activity = fragment.getActivity();
        }

        this.mustLocationEnable = mustLocationEnable;
        this.continueFetchlocation = continueFetchlocation;
        this.locationalwaysenable = locationalwaysenable;
        this.IsLocationChangedCalled = false;
        this.LOCATIONMANAGER_MINTIME = 100; //Milliseconds

        // setContext must run before resetLocation, which writes preferences through getContext.
        setContext();
        // Writes "0" to all three saved values, so the restore step in initLocation yields 0.0
        // until a real fix arrives.
        resetLocation();

        if(getContext() != null)
        {
            // Registration through the application context pairs with the unregisterReceiver call
            // in onDestroy; skipping onDestroy leaves the receiver registered.
            getContext().registerReceiver(locSettingsChangeReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        }
    }

    /**
     * Activity and fragment stay null here, so initLocation takes the service branch with no
     * runtime permission request and no dialogs.
     */
    public GetLocationUtils(Service service, boolean mustLocationEnable, boolean continueFetchlocation, boolean locationalwaysenable)
    {
        this.service = service;
        this.mustLocationEnable = mustLocationEnable;
        this.continueFetchlocation = continueFetchlocation;
        this.locationalwaysenable = locationalwaysenable;
        this.IsLocationChangedCalled = false;
        this.LOCATIONMANAGER_MINTIME = 100; //Milliseconds

        setContext();
        resetLocation();

        if(getContext() != null)
        {
            getContext().registerReceiver(locSettingsChangeReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        }
    }

    /**
     * Read at every callback, so the listener may be set or replaced after onCreate.
     */
    public void setLocationListenerUtils(LocationListenerUtils locationListenerUtils)
    {
        this.locationListenerUtils = locationListenerUtils;
    }

    /**
     * Priority is activity, then service, then fragment; the application context is used so that
     * no activity context is stored in the context field.
     */
    private void setContext()
    {
        if(activity != null)
        {
            context = activity.getApplicationContext();
        }
        else if(service != null)
        {
            context = service.getApplicationContext();
        }
        else if(fragment != null)
        {
            context = fragment.getActivity().getApplicationContext();
        }
    }

    /**
     * Exceptions from the preference writes are logged and swallowed, so construction continues
     * even if saving fails.
     */
    private void resetLocation()
    {
        try
        {
            latitude = 0;
            longitude = 0;
            accuracy = 0;

            SPreferences.setLatitude(getContext(), "0");
            SPreferences.setLongitude(getContext(), "0");
            SPreferences.setAccuracy(getContext(), "0");
        }
        catch(Exception e)
        {
            MyBugfender.Log.e(TAG, e);
        }
    }

    private Context getContext()
    {
        return context;
    }

    /**
     * Returns false while no manager exists, for example before onCreate or after a one-shot fix
     * has removed the registration.
     */
    public boolean isProviderEnabled(String provider)
    {
        if(locationManager != null)
        {
            return locationManager.isProviderEnabled(provider);
        }

        return false;
    }

    public void setLocationMinTime(long LOCATIONMANAGER_MINTIME)
    {
        this.LOCATIONMANAGER_MINTIME = LOCATIONMANAGER_MINTIME;
    }

    /**
     * Returns Double's default text with no rounding or padding, for example 10.73774 gives
     * "10.73774" and 1.0 gives "1.0".
     */
    public final static String ConvertToSixDigitFormat(double location)
    {
        return String.valueOf(location);
    }

    /**
     * Starts the flow; call it once the host is ready, since it may show dialogs or request
     * permissions.
     */
    public void onCreate()
    {
        initLocation();
    }

    /**
     * Before the first fix this does nothing, leaving the current registration in place;
     * afterwards it tears down and re-registers through initLocation.
     */
    public void LocationUpdateRequest()
    {
        if(IsLocationChangedCalled)
        {
            initLocation();
        }
    }

    /**
     * Normally clears any existing registration first, so the later locationManager null checks
     * let each call start a fresh manager and listener.
     */
    @SuppressLint("MissingPermission")
    private void initLocation()
    {
        if(context != null)
        {
            RemoveLocationManager();
            // The provider is chosen before the status check because getLocationManager_Status
            // tests this same provider.
            provider = getLocationProvider(getContext());

            // Anything but a service without activity: runtime permissions are checked
            if ((activity != null) || (service == null))
            {
                // From API 23 location permissions are granted at runtime, so both must be checked
                // before the manager is used.
                if (Build.VERSION.SDK_INT >= 23)
                {
                    // Marshmallow+
                    int hasLCPermission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);
                    int hasLRPermission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION);

                    // Updates are registered only when both fine and coarse permissions are
                    // granted; otherwise only the missing ones are requested.
                    if (hasLCPermission == PackageManager.PERMISSION_GRANTED && hasLRPermission == PackageManager.PERMISSION_GRANTED)
                    {
                        if (locationManager == null)
                        {
                            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                            MyBugfender.Log.d(TAG, "LocationModel Provider => " + provider);

                            // Provider on: close any flagged dialog, restore the saved fix and
                            // register. Provider off: clear both references and ask the user to
                            // enable location.
                            if (getLocationManager_Status())
                            {
                                // Set through setDismissDialogFlag; it closes a dialog left
                                // showing from an earlier attempt once location works.
                                if(isNeedToDismiss)
                                {
                                    dismissDialog();
                                }

                                // restore the last saved location
                                String sLat = SPreferences.getLatitude(getContext());
                                String sLon = SPreferences.getLongitude(getContext());
                                String sAcu = SPreferences.getAccuracy(getContext());

                                // Restores the values from the preferences; right after
                                // construction they are "0", so latitude and longitude become 0.0.
                                if (!TextUtils.isEmpty(sLat) && !TextUtils.isEmpty(sLon))
                                {
                                    setLatitude(Double.parseDouble(sLat));
                                    setLongitude(Double.parseDouble(sLon));
                                    setAccuracy(Double.parseDouble(sAcu));
                                }

                                // Registers MyLocationListener with the current provider, minimum
                                // time and distance.
                                AddLocationManager();
                            }
                            else
                            {
                                // Nulling both makes the next initLocation, for example from
                                // onActivityResult, build a new manager.
                                locationListener = null;
                                locationManager = null;
                                showLocationDialog();
                            }
                        }
                    }
                    else
                    {
                        // Lists only the permissions that are still missing, so the system prompt
                        // does not ask again for a granted one.
                        List<String> permissions_location = new ArrayList<String>();
                        if (hasLCPermission != PackageManager.PERMISSION_GRANTED)
                        {
                            permissions_location.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
                        }
                        if (hasLRPermission != PackageManager.PERMISSION_GRANTED)
                        {
                            permissions_location.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
                        }

                        if (!permissions_location.isEmpty())
                        {
                            // The request goes through whichever host will receive
                            // onRequestPermissionsResult; that host must forward the result to
                            // this object.
                            if (fragment != null)
                            {
                                // WILL CALL onRequestPermissionsResult()
                                fragment.requestPermissions(permissions_location.toArray(new String[permissions_location.size()]), MULTIPLE_PERMISSIONS_REQUESTCODE);
                            }
                            else
                            {
                                // WILL CALL onRequestPermissionsResult()
                                ActivityCompat.requestPermissions(activity, permissions_location.toArray(new String[permissions_location.size()]), MULTIPLE_PERMISSIONS_REQUESTCODE);
                            }
                        }
                    }
                }
                else
                {
                    // Pre-Marshmallow
                    if (locationManager == null)
                    {
                        // Below API 23 permissions are granted at install time, so this follows
                        // the same path without any check.
                        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                        MyBugfender.Log.d(TAG, "LocationModel Provider => " + provider);

                        if (getLocationManager_Status())
                        {
                            if(isNeedToDismiss)
                            {
                                dismissDialog();
                            }

                            // restore the last saved location
                            String sLat = SPreferences.getLatitude(getContext());
                            String sLon = SPreferences.getLongitude(getContext());
                            String sAcu = SPreferences.getAccuracy(getContext());

                            if (!TextUtils.isEmpty(sLat) && !TextUtils.isEmpty(sLon))
                            {
                                setLatitude(Double.parseDouble(sLat));
                                setLongitude(Double.parseDouble(sLon));
                                setAccuracy(Double.parseDouble(sAcu));
                            }

                            AddLocationManager();
                        }
                        else
                        {
                            locationListener = null;
                            locationManager = null;
                            showLocationDialog();
                        }
                    }
                }
            }
            else
            {
                // Service without activity: no runtime permission request
                if (locationManager == null)
                {
                    // A service cannot show a permission prompt, so it goes straight to the
                    // manager and relies on permissions already being granted.
                    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    MyBugfender.Log.d(TAG, "LocationModel Provider => " + provider);

                    if (getLocationManager_Status())
                    {
                        if(isNeedToDismiss)
                        {
                            dismissDialog();
                        }

                        // restore the last saved location
                        String sLat = SPreferences.getLatitude(getContext());
                        String sLon = SPreferences.getLongitude(getContext());
                        String sAcu = SPreferences.getAccuracy(getContext());

                        if (!TextUtils.isEmpty(sLat) && !TextUtils.isEmpty(sLon))
                        {
                            setLatitude(Double.parseDouble(sLat));
                            setLongitude(Double.parseDouble(sLon));
                            setAccuracy(Double.parseDouble(sAcu));
                        }

                        AddLocationManager();
                    }
                    else
                    {
                        locationListener = null;
                        locationManager = null;
                        showLocationDialog();
                    }
                }
            }
        }
    }

    /**
     * Shown only when there is an activity; for a service host nothing appears and location stays
     * off until the receiver or a later call re-runs initLocation.
     */
    private void showLocationDialog()
    {
        try
        {
            if(activity != null)
            {
                // A subclass is used because AlertDialog's Context constructor is protected and
                // cannot be called directly from here.
                alertDialog = new NewAlertDialog(activity);

                alertDialog.setTitle(activity.getString(R.string.location_title));
                alertDialog.setMessage(activity.getString(R.string.location_message));
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.alert_OK), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try
                        {
                            // Opens the system location settings; returning from that screen lands
                            // in onActivityResult with LOCATION_ENABLE_REQUESTCODE, which calls
                            // initLocation again.
                            Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                            // Starting from the fragment sends the result to the fragment's
                            // onActivityResult rather than the activity's.
                            if (fragment != null)
                            {
                                // WILL CALL onActivityResult()
                                fragment.startActivityForResult(myIntent, LOCATION_ENABLE_REQUESTCODE);
                            }
                            else
                            {
                                // WILL CALL onActivityResult()
                                activity.startActivityForResult(myIntent, LOCATION_ENABLE_REQUESTCODE);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.alert_NO), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try
                        {
                            dialog.dismiss();

                            if(activity != null)
                            {
                                // Declining only closes the dialog unless location is required, in
                                // which case the host activity is finished.
                                if(mustLocationEnable)
                                {
                                    if(!activity.isFinishing())
                                    {
                                        activity.finish();
                                    }
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        try
                        {
                            dialog.dismiss();

                            if(activity != null)
                            {
                                if(mustLocationEnable)
                                {
                                    if(!activity.isFinishing())
                                    {
                                        activity.finish();
                                    }
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
                // Back press cancels the dialog through the cancel listener, which also finishes
                // the activity when location is required; outside touches do not close it.
                alertDialog.setCancelable(true);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        }
        catch (Exception e)
        {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Set to true so that the next initLocation that finds the provider on dismisses the stored
     * dialog.
     */
    public void setDismissDialogFlag(boolean isNeedToDismiss)
    {
        this.isNeedToDismiss = isNeedToDismiss;
    }

    /**
     * Only the enable-location dialog is stored, so the permissions dialog from
     * askAppDetailsPermission cannot be closed here.
     */
    private void dismissDialog()
    {
        if(alertDialog != null)
        {
            if(alertDialog.isShowing())
            {
                alertDialog.dismiss();
            }
        }
    }

    /**
     * resultCode and data are not read; initLocation re-checks the provider and permissions to
     * decide whether location now works.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        MyBugfender.Log.d(TAG, "GetLocationUtils onActivityResult requestCode => " + requestCode);

        if (requestCode == LOCATION_ENABLE_REQUESTCODE)
        {
            // Back from the location settings screen
            initLocation();
        }
        else if (requestCode == LOCATION_PERMISSION_ENABLE_REQUESTCODE)
        {
            // Back from the app details settings screen
            initLocation();
        }
    }

    //This function will called if you call   fragment.requestPermissions() or ActivityCompat.requestPermissions()
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // An empty grantResults array, as for an interrupted request, does nothing. Example:
        // permissions FINE and COARSE with results GRANTED and DENIED set bypass true, then false
        // at COARSE, show the app-details dialog and skip initLocation; two GRANTED results leave
        // bypass true and start location.
        if (requestCode == MULTIPLE_PERMISSIONS_REQUESTCODE)
        {
            if (grantResults != null && grantResults.length > 0)
            {
                // true once a location permission is granted and none is denied
                boolean bypass = false;

                // grantResults is indexed in step with permissions; permissions other than fine
                // and coarse location are skipped without changing bypass.
                for (int i = 0; i < permissions.length; i++)
                {
                    if (permissions[i].equals(android.Manifest.permission.ACCESS_FINE_LOCATION))
                    {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                        {
                            bypass = false;
                            MyBugfender.Log.d(TAG, "GetLocationUtils ACCESS_FINE_LOCATION PERMISSION_DENIED");
                            askAppDetailsPermission();
                            break;
                        }
                        else
                        {
                            bypass = true;
                            MyBugfender.Log.d(TAG, "GetLocationUtils ACCESS_FINE_LOCATION PERMISSION_GRANTED");
                        }
                    }

                    if (permissions[i].equals(android.Manifest.permission.ACCESS_COARSE_LOCATION))
                    {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                        {
                            bypass = false;
                            MyBugfender.Log.d(TAG, "GetLocationUtils ACCESS_COARSE_LOCATION PERMISSION_DENIED");
                            askAppDetailsPermission();
                            break;
                        }
                        else
                        {
                            bypass = true;
                            MyBugfender.Log.d(TAG, "GetLocationUtils ACCESS_COARSE_LOCATION PERMISSION_GRANTED");
                        }
                    }
                }

                if (bypass)
                {
                    initLocation();
                }
            }
        }
    }

    /**
     * Shown after a denial to send the user to the app's settings page; it needs a non-null
     * activity, and any failure building it is logged.
     */
    private void askAppDetailsPermission()
    {
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setTitle(activity.getString(R.string.permissions_title));

            builder.setMessage(activity.getString(R.string.permissions_message));

            builder.setPositiveButton(activity.getString(R.string.alert_OK), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    try
                    {
                        dialog.dismiss();

                        // Open the app details settings so the user can grant the permissions
                        Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package URI selects this app's details page; returning from it
                        // arrives in onActivityResult with LOCATION_PERMISSION_ENABLE_REQUESTCODE,
                        // which re-runs initLocation.
                        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
                        myAppSettings.setData(Uri.parse("package:" + activity.getPackageName()));
                        // These flags keep the settings screen out of the back stack and the
                        // recent-apps list.
                        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                        //To choose which one to call for 2 case: Fragment, Activity
                        if (fragment != null)
                        {
                            // WILL CALL onActivityResult()
                            fragment.startActivityForResult(myAppSettings, LOCATION_PERMISSION_ENABLE_REQUESTCODE);
                        }
                        else
                        {
                            // WILL CALL onActivityResult()
                            activity.startActivityForResult(myAppSettings, LOCATION_PERMISSION_ENABLE_REQUESTCODE);
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                        // Shown when the settings screen cannot be opened, so the user still gets
                        // a message about enabling location.
                        Toast.makeText(activity, activity.getString(R.string.location_services_enable_message), Toast.LENGTH_LONG).show();
                    }
                }
            });
            builder.setNegativeButton(activity.getString(R.string.alert_NO), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    try
                    {
                        dialog.dismiss();

                        if(activity != null)
                        {
                            if(mustLocationEnable)
                            {
                                if(!activity.isFinishing())
                                {
                                    activity.finish();
                                }
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    try
                    {
                        dialog.dismiss();

                        if(activity != null)
                        {
                            if(mustLocationEnable)
                            {
                                if(!activity.isFinishing())
                                {
                                    activity.finish();
                                }
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            // The built dialog is not stored in alertDialog, so only the user can close it.
            Dialog dialog = builder.create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        catch(Exception e)
        {
            MyBugfender.Log.e(TAG, e);
        }
    }

	/**
	 * Returns false whenever there is no manager; otherwise reports whether the provider chosen by
	 * initLocation is on.
	 */
	public boolean getLocationManager_Status()
	{
		boolean Status = false;
		
		if(locationManager != null)
		{
			Status = locationManager.isProviderEnabled(provider);
		}
		else
		{
			locationManager = null;
		}
		
		Log.d(TAG, provider + " : getLocationManager_Status : " + Status + (Status ? " GPS is ON" : " GPS is OFF"));
		
		return Status;
	}
	
	/**
	 * Creates a new listener on every call; on API 23+ with a context it returns without
	 * registering when neither fine nor coarse permission is granted.
	 */
	@SuppressLint("MissingPermission")
    private void AddLocationManager()
	{
		if(locationManager != null)
		{
			locationListener = new MyLocationListener();
			
			if (Build.VERSION.SDK_INT >= 23)
			{
				// Marshmallow+
                // Skip when neither location permission is granted
	            if (context != null
                    && ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) !=  PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                {
					return;
				}
			}

			locationManager.requestLocationUpdates(provider, LOCATIONMANAGER_MINTIME, LOCATIONMANAGER_MINDISTANCE, locationListener);
		}
		else
		{
			locationManager = null;
		}
	}
	
	/**
	 * Unregisters the listener and then drops both references; on API 23+ it returns early,
	 * keeping both, when neither location permission is granted.
	 */
	private void RemoveLocationManager()
	{
		if((locationListener != null) && (locationManager != null))
		{
			if (Build.VERSION.SDK_INT >= 23)
			{
				// Marshmallow+
                // Skip when neither location permission is granted
                if (context != null
                    && ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) !=  PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                {
					return;
				}
			}
			
			locationManager.removeUpdates(locationListener);
		}

		locationListener = null;
		locationManager = null;
	}
	
	/**
	 * Each fix is stored in the fields and then the preferences before the callback runs, so
	 * static getters called from the callback already see the new values.
	 */
	private class MyLocationListener implements LocationListener
	{
		@Override
		public void onLocationChanged(Location location)
		{
			if(location != null)
				{
				MyBugfender.Log.d(TAG, "onLocationChanged Provider => " + location.getProvider()
						+ " Accuracy => " + location.getAccuracy()
						+ " Altitude => " + location.getAltitude()
						+ " Bearing => " + location.getBearing()
						+ " Speed => " + location.getSpeed()
						+ " Latitude => " + location.getLatitude()
						+ " Longitude => " + location.getLongitude());
								
				setLatitude(location.getLatitude());
				setLongitude(location.getLongitude());
				setAccuracy(location.getAccuracy());

				if(getContext() != null)
                {
                    SPreferences.setLatitude(getContext(), String.valueOf(location.getLatitude()));
                    SPreferences.setLongitude(getContext(), String.valueOf(location.getLongitude()));
                    SPreferences.setAccuracy(getContext(), String.valueOf(location.getAccuracy()));
                }

                if(locationListenerUtils != null)
                {
                    locationListenerUtils.onLocationChanged(location);
                }

                // Marks that a fix has arrived, which lets LocationUpdateRequest re-register
                // later.
                IsLocationChangedCalled = true;

                // In one-shot mode the listener is removed right after the first fix; the stored
                // values remain available.
                if(!continueFetchlocation)
                {
                    RemoveLocationManager();
                }
			}
		}

		/**
		 * Provider status changes are not used; only enable and disable events are passed on.
		 */
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{

		}
		
		/**
		 * Passed to the host callback only; registration is not changed here, whereas the
		 * provider-change receiver may re-run initLocation.
		 */
		@Override
		public void onProviderDisabled(String provider)
		{
			MyBugfender.Log.d(TAG, "onProviderDisabled => " + provider);

            if(locationListenerUtils != null)
            {
                locationListenerUtils.onProviderDisabled(provider);
            }
		}
		
		@Override
		public void onProviderEnabled(String provider)
		{
			MyBugfender.Log.d(TAG, "onProviderEnabled => " + provider);

            if(locationListenerUtils != null)
            {
                locationListenerUtils.onProviderEnabled(provider);
            }
		}
	};

    /**
     * Exposes AlertDialog's protected constructor so showLocationDialog can build the dialog
     * directly.
     */
    class NewAlertDialog extends AlertDialog
    {
        protected NewAlertDialog(Context context)
        {
            super(context);
        }
    }

    /**
     * Compares the current location mode with the last saved one; the default of -1 matches no
     * real mode, so the first broadcast always counts as a change and is saved.
     */
    private BroadcastReceiver locSettingsChangeReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                // Uses the broadcast's own context, so this still works after the context field
                // has been set to null.
                int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

                int lastLocationMode = SPreferences.getLocationAccuracyMode(context, -1);

                // location mode changed since the last saved one
                if (locationMode != lastLocationMode)
                {
                    Log.i(TAG, "locSettingsChangeReceiver");

                    SPreferences.setLocationAccuracyMode(context, locationMode);

                    // Only instances built with locationalwaysenable true restart location when
                    // the user switches modes.
                    if(locationalwaysenable)
                    {
                        initLocation();
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

	/**
	 * Host callback interface; every method runs from MyLocationListener after the matching system
	 * event.
	 */
	public interface LocationListenerUtils
	{
        public void onProviderEnabled(String provider);

		public void onProviderDisabled(String provider);

		public void onLocationChanged(Location location);
	}

    /** The latitude of location. */
    public double getLatitude() {
	    // In-memory value, 0.0 until a fix arrives or a saved value is restored.
	    return latitude;
    }
    
    /** Get Latitude */
    public static final String getLatitudeText(Context context)
    {
        // Reads the saved string, which is "0" right after any instance is constructed.
        return SPreferences.getLatitude(context);
    }

    /** Get Latitude double value*/
    public static final double getLatitude(Context context)
    {
    	// Double.parseDouble throws if the saved text is null, empty or not a number; saved "0"
    	// gives 0.0.
    	return Double.parseDouble(GetLocationUtils.getLatitudeText(context));
    }
    
    /** Get Latitude text */
    public String getLatitudeText()
    {
        // Formats the in-memory value, not the saved one.
        return ConvertToSixDigitFormat(latitude);
    }

    /** Set the latitude of updated location at most recent request. */
    private void setLatitude(double latitude)
    {
        // Private, so only initLocation and the listener can change the in-memory latitude.
        this.latitude = latitude;
    }

    /** The longitude of location. */
    public double getLongitude() {
	    return longitude;
    }

    /**
     * Accuracy in meters, widened from the float returned by Location.getAccuracy.
     */
    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    /** Get Longitude */
    public static final String getLongitudeText(Context context)
    {
        // Reads the saved string, which is "0" right after construction.
        return SPreferences.getLongitude(context);
    }

    /** Get Longitude double value */
    public static final double getLongitude(Context context)
    {
        // Same parsing rule as the latitude version: non-numeric saved text throws.
        return Double.parseDouble(getLongitudeText(context));
    }

    public static final double getAccuracy(Context context) {
        // Parses the saved accuracy; saved "0" gives 0.0.
        return Double.parseDouble(getAccuracyText(context));
    }

    public static final String getAccuracyText(Context context) {
        return SPreferences.getAccuracy(context);
    }

    /** Get Longitude text */
    public String getLongitudeText()
    {
        // Formats the in-memory value with Double's default text.
        return ConvertToSixDigitFormat(longitude);
    }

    /** Set the longitude of updated location at most recent location request. */
    private void setLongitude(double longitude)
    {
        this.longitude = longitude;
    }

    /** A flag to indicate whether the coordinates is available. */
    public boolean isLocationAvailable() {
        // Both coordinates must be non-zero, so a fix exactly on the equator or the prime meridian
        // counts as unavailable.
        return getLatitude() != 0 && getLongitude() != 0;
    }
    
    /**
     * Unregisters the receiver before clearing the context it was registered with; a second call
     * throws from unregisterReceiver, which is caught and logged. Afterwards initLocation does
     * nothing because the context is null.
     */
    public void onDestroy()
	{
    	try
    	{
            if(getContext() != null)
            {
                getContext().unregisterReceiver(locSettingsChangeReceiver);
            }

            RemoveLocationManager();

            service = null;
            activity = null;
            fragment = null;
            context = null;
            locationListenerUtils = null;
		}
    	catch (Exception e)
    	{
    		MyBugfender.Log.e(TAG, e);
		}
	}
    
    /**
     * The shared provider is only used as the name of the two Location objects; distanceTo returns
     * meters, and any exception gives 0.
     */
    public static final synchronized float getDistanceInMeters(double firstLatitude, double firstLongitude,
    		double secondLatitude, double secondLongitude)
	 {
	  Location loc1 = null;
	  Location loc2 = null;
	  
	  try 
	  {
		  loc1 = new Location(provider);
		  loc1.setLatitude(firstLatitude);
		  loc1.setLongitude(firstLongitude);
		  
		  loc2 = new Location(provider);
		  loc2.setLatitude(secondLatitude);
		  loc2.setLongitude(secondLongitude);
		  
		  return loc1.distanceTo(loc2);
	  } 
	  catch(Exception e) 
	  {
		  MyBugfender.Log.e(TAG, e);
	  }
	  
	  return 0;
	 }

    /**
     * Takes the first reverse-geocoding result and joins its address lines with newlines; for
     * example lines "A" and "B" give "A\nB". A null or empty list, or any exception, returns an
     * empty string.
     */
    public static final synchronized String getCompleteAddressString(Context context, double LATITUDE, double LONGITUDE)
    {
        String strAdd = "";

        try
        {
            Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);

            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);

            if (addresses != null)
            {
                if(addresses.size() > 0)
                {
                    Address returnedAddress = addresses.get(0);

                    if(returnedAddress != null)
                    {
                        StringBuilder strReturnedAddress = new StringBuilder("");
                        // getMaxAddressLineIndex returns -1 when the address has no lines, so the
                        // loop is skipped and the result is an empty string.
                        for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++)
                        {
                            if(i == returnedAddress.getMaxAddressLineIndex())
                            {
                                strReturnedAddress.append(returnedAddress.getAddressLine(i));
                            }
                            else
                            {
                                strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                            }
                        }

                        strAdd = strReturnedAddress.toString();
                        MyBugfender.Log.d(TAG, strReturnedAddress.toString());
                    }
                }
            }
            else
            {
                MyBugfender.Log.d(TAG, "No Address returned!");
            }
        }
        catch (Exception e)
        {
            MyBugfender.Log.e(TAG, "Cannot get Address!", e);
        }

        return strAdd;
    }
    
    public static final synchronized void MapDirection(Context context, double s_latitude, double s_longitude, double d_latitude, double d_longitude)
    {
    	try
    	{
            // The %s placeholders insert Double's default text, so coordinates keep their full
            // precision in the URL.
            String url = String.format("http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s", s_latitude, s_longitude, d_latitude, d_longitude);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK is required because the context may be an application or service context
            // rather than an activity.
            mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mapIntent);
    	}
    	catch (Exception e)
    	{
    		MyBugfender.Log.e(TAG, e);
		}
    }
	
	/**
	 * @return int
	 * 		The current location mode from Settings.Secure,
	 *         or LOCATION_MODE_HIGH_ACCURACY when the setting is not found
	 */
	@SuppressLint("InlinedApi")
    public static int getLocationAccuracyMode(Context context) 
	{
		// Called from getLocationProvider on every initLocation.
		try
		{
			return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
		}
		catch (Settings.SettingNotFoundException e)
		{
			MyBugfender.Log.e(TAG, e);
			return Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
		}
		
    }

	/**
	 * Sensors-only maps to GPS and battery-saving to network; high-accuracy, off or any other mode
	 * falls back to GPS. Example: battery-saving mode gives the network provider.
	 */
	private String getLocationProvider(Context context)
	{
		String provider;

		int locationMode = getLocationAccuracyMode(context);

		if(locationMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY)
		{
			provider = LocationManager.GPS_PROVIDER;
		}
		else if(locationMode == Settings.Secure.LOCATION_MODE_BATTERY_SAVING)
		{
			provider = LocationManager.NETWORK_PROVIDER;
		}
		else
		{
			provider = LocationManager.GPS_PROVIDER;
		}

		return provider;
	}
}
