package com.pelvazo.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.List;

public class AndroidUtils {
    

    //  Returns device Id identifying the handset
    public static String getDeviceId(Context context)
    {
        TelephonyManager tMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return tMgr.getDeviceId();
    }


    //  Static method that returns true if air plane mode is enabled on the handset
    public static boolean isAirplaneModeEnabled(Context context) 
    {
        // A missing setting reads as 0, which means off.
        int airplane_mode = Settings.System.getInt(context.getContentResolver(), 
                Settings.System.AIRPLANE_MODE_ON, 0);
        return (airplane_mode == 1);        
    }

    //  Static method that returns true if handset is connected to WiFi
    public static boolean isWifiActive(Context context)
    {
        //  Check if WiFI is on
        ConnectivityManager mConnMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State wifiState = mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        // Only CONNECTED counts; CONNECTING and every other state return false.
        return (wifiState == NetworkInfo.State.CONNECTED);
    }

    /**
     * 
     * @param context
     * @return True if there is any usable network connection, otherwise false.
     */
	public static boolean hasConnectivity(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null)
			return false;

		return cm.getActiveNetworkInfo().isConnected();
	}

    //  Simple static method that returns an empty OnClick listener
    public static DialogInterface.OnClickListener nullListener(){
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //Do nothing
            }
        };
    }

    //  Retrieves application version name of given component
    public static String getVersionName(Context context, Class<?> cls) 
    {
        String versionName = null;
        // Looks up the package that owns cls and returns null when that package isn't found.
        ComponentName comp = new ComponentName(context, cls);
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            versionName = pinfo.versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return null;
        }
        return versionName;
    }
    
    
    //  Returns true if given package is installed
    public static boolean isPackageInstalled(Context context, String packageName) 
    {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try
        {
            pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            app_installed = false;
        }
        
        return app_installed ;
    }
    
    
    //  Method to figure out if Android package that supports given intent (as activity)
    //  is installed on the handset.
    public static boolean isPackageInstalledByActivitiesIntent(Context context, Intent intent)
    {
        PackageManager pm = context.getPackageManager();
        int flags = PackageManager.GET_RESOLVED_FILTER;
        List<ResolveInfo> list = pm.queryIntentActivities(intent, flags);
        
        // True when at least one activity resolves the intent.
        return (list.size() > 0);
    }
    
    
    //  This method can be used to figure out if Android package that can handle the 
    //  given intent (as receiver) is installed on the handset.
    public static  boolean isPackageInstalledByReceiversIntent(Context context, Intent intent)
    {
        PackageManager pm = context.getPackageManager();
        int flags = PackageManager.GET_RESOLVED_FILTER;
        List<ResolveInfo> list = pm.queryBroadcastReceivers(intent, flags);
        
        // Same check, run against broadcast receivers.
        return (list.size() > 0);
    }
    
    
    // get a bitmap from any drawable object
    public static Bitmap getBitmap(Drawable d) {
        // Drawables without an intrinsic size report -1, which createBitmap rejects. Callers need
        // a drawable with a positive intrinsic size.
        final int width = d.getIntrinsicWidth();
        final int height = d.getIntrinsicHeight();
        d.setBounds(0, 0, width, height);

        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        d.draw(canvas);

        return bitmap;
    }

    /**
     * Mounted storage counts, and with write access required it must also pass the probe write.
     * Read-only storage counts only when write access isn't required.
     */
    public static boolean hasStorage(boolean requireWriteAccess) {
        boolean retVal = true;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (requireWriteAccess) {
                retVal = checkFsWritable();
            }
        } else if (!requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            retVal = true;
        } else {
            retVal = false;
        }
        return retVal;
    }

    private static boolean checkFsWritable() {
        // Create a temporary file to see whether a volume is really writeable.

        boolean result = false;
        String directoryName = Environment.getExternalStorageDirectory().toString() + "/dcim";
        File directory = new File(directoryName);

        // Creates the dcim directory if it is absent. Failing to create it counts as not writable.
        if (directory.isDirectory() || directory.mkdirs()) {
            File f = new File(directoryName, ".probe");
            try {
                // Remove stale file if any
                if (f.exists()) {
                    f.delete();
                }
                // createNewFile returns false if the file already exists, which is why a stale
                // probe is deleted first.
                if (f.createNewFile()) {
                    f.delete();
                    result = true;
                }
            } catch (IOException ex) {
            }
        }
        return result;
    }
    
    
    // show the keyboard in portrait mode
    public static boolean showKeyboadIfPortrait(Context ctx)
    {
        boolean shown = false;
        if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            ((InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            shown = true;
        }
        return shown;
    }  	
    
  
    
    // converts a dip value into the current sceen resolution so that the UI will look approx. the same across differently sized screens
    // usage:  myView.setLayoutParams( new RelativeLayout.LayoutParams(AndroidUtils.getScaledPixels(this, 75),LayoutParams.WRAP_CONTENT) );
    public static int getScaledPixels(Context ctx, int pixels) 
    {
        // get the screen's density scale
        final float scale = ctx.getResources().getDisplayMetrics().density;
        // convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }
    
    public static boolean isAPILevelLower4()
    {
       // Plain string comparison: true for releases sorting at or before "1.5", such as "1.1" or
       // "1.5". "1.6" and "2.0" sort after it.
       return "1.5".compareTo(Build.VERSION.RELEASE) >= 0;
    }
    
    // Returns SDK_INT, or 3 when the SDK version is below 4 or SDK_INT can't be read
    public static int getAPINumber()
    {
        int api_number=0;
        if(isAPILevelLower4())
            api_number = Build.VERSION_CODES.CUPCAKE;
        else
        {
            try
            {
                // SDK_INT is read by reflection because the field is absent on the oldest
                // releases. Any failure falls back to 3.
                final java.lang.reflect.Field SDK_INT = Build.VERSION.class.getField("SDK_INT");
                api_number =SDK_INT.getInt(null);
            }
            catch(Exception e)
            {
                api_number = Build.VERSION_CODES.CUPCAKE;
            }
        }
        
        return api_number;
            
    }
    
    public static boolean isEqual(Object a, Object b) {
        // Null-safe: two nulls are equal, one null is not.
        return ( a == null && b == null ) || ( a != null && b != null && a.equals(b) );
    }
    

    
    public static BitmapFactory.Options getBitmapOptionsDecode()
    {
        final BitmapFactory.Options result = new BitmapFactory.Options();
        result.inPreferredConfig = Bitmap.Config.RGB_565;  // if image is going to be resized anyway, we can save a lot of memory using 565 
        result.inDither = false;
        
        return result;
    }
    

    // calculates bitmap sample size based upon final desired memory space of the bitmap and sets the inSampleSize field of the BitmapFactory.Options instance
    public static void calcBitmapSampleSize(BitmapFactory.Options bitmapReadOptions, int maxWidth, int maxHeight) 
    {
        // Non-positive limits leave inSampleSize untouched. outWidth and outHeight must already be
        // filled by a bounds-only decode.
        if (maxWidth < 1 || maxHeight < 1) {
            return;
        }
        
        int sampleSize = 1;
        int nextWidth = bitmapReadOptions.outWidth >> 1;
        int nextHeight = bitmapReadOptions.outHeight >> 1;
        // Doubles the power-of-two sample size while halving once more keeps both dimensions above
        // the limits. Example: 2000x1500 with limits 400x300 passes at 1000x750 and 500x375 but
        // not 250x187, so inSampleSize = 4 and the decode is 500x375.
        while (nextWidth>maxWidth && nextHeight>maxHeight) {
            sampleSize = sampleSize << 1;
            nextWidth = nextWidth >> 1;
            nextHeight = nextHeight >> 1;
        }

        bitmapReadOptions.inSampleSize = sampleSize;        
    }
    
    // Concatenate 2 arrays
    public static int[] concat(int[] A, int[] B) {
      // With one null argument the other array itself is returned, not a copy. Two nulls give
      // null.
      if (A == null) return B;
      else if (B == null) return A;

      int aLen = A.length;
      int bLen = B.length;
	  
      int[] C= new int[aLen+bLen];
      System.arraycopy(A, 0, C, 0, aLen);
      System.arraycopy(B, 0, C, aLen, bLen);
      return C;
    }
    
    
    public static Bitmap decodeFileDescriptor(FileDescriptor descriptor, int maxWidth, int maxHeight) 
    {   
        BitmapFactory.Options bitmapReadOptions = AndroidUtils.getBitmapOptionsDecode();
        // The first pass reads only the dimensions to pick inSampleSize. Non-positive limits
        // decode at full size, still in RGB_565.
        if(maxWidth>0 && maxHeight>0)
        {
            bitmapReadOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(descriptor, null, bitmapReadOptions);
            AndroidUtils.calcBitmapSampleSize(bitmapReadOptions, maxWidth, maxHeight);
            bitmapReadOptions.inJustDecodeBounds = false;
        }
        
        Bitmap result = BitmapFactory.decodeFileDescriptor(descriptor, null, bitmapReadOptions);
        
        return result;
    }

    //  Opens the given URI with a VIEW intent, returns false if that fails
    public static boolean openURL(Context context, Uri uri)
    {
        boolean opened = false;
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            opened = true;
        } catch (Exception e) {
            Log.e("PelvaZo", "AndroidUtils: Failed to open URL: " + uri, e);
            opened = false;
        }
        return opened;
    }

    public static void sendNotification(Context ctx, Class<?> clazz, int icon, CharSequence ticker, CharSequence title, CharSequence message) 
    {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(ns);

		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, ticker, when);
		
		Intent notificationIntent = new Intent(ctx, clazz);
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, 0);

		notification.setLatestEventInfo(ctx, title, message, contentIntent);

		// The id is fixed, so each call replaces the previous notification from this method
		// instead of adding another.
		final int hello_id = 1;  // make this id different for multiple notifications
		mNotificationManager.notify(hello_id, notification);
	}	
	
    public static void toastLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
    public static void toastShort(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
    public static void toast(Context context, String message) {
        toastShort(context, message);
    }
    public static void toastLong(Context context, int message_id) {
        Toast.makeText(context, context.getString(message_id), Toast.LENGTH_LONG).show();
    }
    public static void toastShort(Context context, int message_id) {
        Toast.makeText(context, context.getString(message_id), Toast.LENGTH_SHORT).show();
    }
    public static void toast(Context context, int message_id) {
        toastShort(context, message_id);
    }


	public static boolean isOnVerizon(Context ctx) {
		TelephonyManager tel = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String country = tel.getNetworkCountryIso();
		String carrier = tel.getNetworkOperatorName().toLowerCase();
		boolean usa = country.length() < 2 || country.compareToIgnoreCase("us") == 0 || country.compareToIgnoreCase("usa") == 0;
		if (usa && (carrier.contains("verizon") || carrier.contains("vzw"))) {
			return true;
		}
		return false;
	}

	//  Returns true if the phone is not idle (ringing or in a call)
	public static boolean isInCall(Context ctx) {
		TelephonyManager tmgr = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// Ringing and off-hook both count as in a call.
		return tmgr.getCallState() != TelephonyManager.CALL_STATE_IDLE;
	}
	

}
