package ir.obvilin;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;

import ir.obvilin.cartoonyad.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyService extends Service {
	private static final String SERVICE_NAME = "NotifyService";

	@Override
	public void onCreate() {
		log_d("The My Service is Created");
	}

	public static boolean Start(Context context){
		boolean result;
		if (IsTimerLive(context)){
			result = false;
		}else{
			Intent intentToService = getStarterIntent(context);
			context.startService(intentToService);
			result = true;
		}
		return result;
	}
	
	public static void Stop(Context context){
		context.stopService(new Intent(context, NotifyService.class));
	}
	
	@Override
	public int onStartCommand(final Intent intentToService, int flags, int startId) {
		log_d("Service is started.");
		final PendingIntent pendingNextIntent = PendingIntent.getService(this, 0, intentToService, 0);
		if (!Network.isInternetAvailable(this)){
			pendingNextIntent.cancel();
			log_d("Internet Not available!");
			stopSelf();
		} else { 
			final AlarmManager timer = (AlarmManager) getSystemService(ALARM_SERVICE);
			Thread thread = new Thread(new Runnable() {  
				public void run() {  
					try {
						int sleepMilliSeconds;
						if (checkNewNotify()){
							sleepMilliSeconds = getSleepOnSuccess() * 1000;
						}else{
							sleepMilliSeconds = getSleepOnFail() * 1000;
						}
						timer.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + sleepMilliSeconds, pendingNextIntent); 
						stopSelf();
					}catch (Exception e) {
						e.printStackTrace();
					}  
				}  
			});  
			thread.start();
		}

		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		log_d("Service is stopped.");
	}


	public static void log_d(String str){
		Logger.log(str, NotifyService.class);
	}
	
	public void log_e(String str){
			Log.e(SERVICE_NAME, str);
	}
	
	public boolean checkNewNotify() {
		log_d("Starting check");
		
		boolean result = true;
		HttpClient client = new DefaultHttpClient();
		
		PackageInfo pInfo = getAppInfo();
		String request_str = String.format("?deviceId=%s&appName=%s&versionCode=%d&firstInstallTime=%d",
				UID.getDeviceId(this), getShortAppName(), pInfo.versionCode, pInfo.firstInstallTime/1000);
		log_d("request:"+request_str);
		HttpGet request = new HttpGet(System.getProperty("notifyServer", "http://appserver.example") + "/app/NotifyService.php" + request_str);
		ResponseHandler <String> responseHandler=new BasicResponseHandler();

		try {
			String response_str = client.execute(request, responseHandler);
			log_d("response result:"+response_str);
			JSONObject response = new JSONObject(response_str);
			log_d("parse json success");
			if (response.has("sleepOnSuccess")){
				setSleepOnSuccess(response.getInt("sleepOnSuccess"));
			}
			if (response.has("sleepOnFail")){
				setSleepOnFail(response.getInt("sleepOnFail"));
			}
			
			if (response.has("newNotify")){
				JSONObject notify = response.getJSONObject("newNotify");
				Launcher launcher = new Launcher(this);
				
				//check conflict package exist
				if(!notify.isNull("conflictPackage") && launcher.IsPackageExisted(notify.getString("conflictPackage"))){
					return true;
				}

				NotificationCompat.Builder mBuilder =
						new NotificationCompat.Builder(this)
						.setContentTitle(notify.getString("title"))
						.setContentText(notify.getString("message"))
						.setTicker(notify.getString("message"));
				
				if (!notify.isNull("onGoing")){
					if (notify.getInt("onGoing")==1) {
						mBuilder.setOngoing(true);
					}else{
						mBuilder.setOngoing(false);
					}
				}else{
					mBuilder.setOngoing(false);
				}
				
				if (!notify.isNull("autoCancel")){
					if (notify.getInt("autoCancel")==1) {
						mBuilder.setAutoCancel(true);
					}else{
						mBuilder.setAutoCancel(false);
					}
				}else{
					mBuilder.setAutoCancel(true);
				}
				
				if (!notify.isNull("smallIcon")){
					int smallIconId = this.getResources().getIdentifier("notifyicon_"+notify.getInt("smallIcon"), "drawable", this.getPackageName());
					if (smallIconId != 0){
						mBuilder.setSmallIcon(smallIconId);
					}
					else
					{
						if (notify.getInt("isGlobal")==1) {
							mBuilder.setSmallIcon(R.drawable.ic_obvilin);
						} else{
							mBuilder.setSmallIcon(R.drawable.ic_launcher);
						}
					}
				}
				else if (notify.getInt("isGlobal")==1) {
					mBuilder.setSmallIcon(R.drawable.ic_obvilin);
				} else{
					mBuilder.setSmallIcon(R.drawable.ic_launcher);
				}
					
				if (!notify.isNull("icon")){
					Bitmap icon = getBitmapFromURL(notify.getString("icon"));
					float factor = getImageFactor(this.getResources());
					if (icon != null) {
						icon = Bitmap.createScaledBitmap(icon, (int)(icon.getWidth()*factor),(int)(icon.getHeight()*factor), false);
						mBuilder.setLargeIcon(icon);
					}
				}
				
				if (notify.getString("message").length() > 20){
					mBuilder.setStyle(new NotificationCompat.BigTextStyle()
							.bigText(notify.getString("message")));
				}
				
				if (!notify.isNull("image")){
					Bitmap bigPicture = getBitmapFromURL(notify.getString("image"));
					mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
							.bigPicture(bigPicture));
				}
							
				if (!notify.isNull("ledARGB")){
					mBuilder.setLights(notify.getInt("ledARGB"), 500, 2500);
				}
					
				JSONObject options = new JSONObject();
				
				if (!notify.isNull("intentData")){
					options.put("uri", notify.getString("intentData"));
				}
				if (!notify.isNull("intentDataType")){
					options.put("dataType", notify.getString("intentDataType"));
				}
				if (!notify.isNull("intentAction")){
					options.put("action", notify.getString("intentAction"));
				}
				if (!notify.isNull("intentPackage")){
					options.put("packageName", notify.getString("intentPackage"));
				}
					
				
				if (options.length() == 0){
					options.put("packageName", getPackageName());
				}
				
				Intent launchIntent = launcher.GetLaunchIntent(options);
				//nothing installed to open it: post nothing, as for a conflict package
				if (launchIntent == null){
					return true;
				}
				
				if (!notify.isNull("intentJson")){
					launchIntent.putExtra("json", notify.getString("intentJson"));
				}			
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				PendingIntent pendingIntent = PendingIntent.getActivity(this, notify.getInt("id"), launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(pendingIntent);
				
				int mNotificationId = notify.getInt("id");
				NotificationManager mNotifyMgr =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				mNotifyMgr.notify(mNotificationId, mBuilder.build());
				
				log_d("set notify");
			}
			
			
		} catch (JSONException e) {
			log_e("JSONException");
			result = false;
		} catch (ClientProtocolException e) {
			log_e("ClientProtocolException");
			result = false;
		} catch (UnknownHostException e){
			log_e("UnknownHostException");
			result = false;
		} catch (IOException e) {
			log_e("IOException");
			result = false;
		} catch (Exception e) {
			log_e("Exception");
			result = false;
		}
		
		return result;
	}
	public static float getImageFactor(Resources r) {
		DisplayMetrics metrics = r.getDisplayMetrics();
		return metrics.density / 3f;
	}
	
	private int getSleepOnSuccess(){
		SharedPreferences sharedPref = getSharedPreferences(
				SERVICE_NAME, Context.MODE_PRIVATE);
		return sharedPref.getInt("sleepOnSuccess", 3600);
	}
	private void setSleepOnSuccess(int result){
		SharedPreferences sharedPref = getSharedPreferences(
				SERVICE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("sleepOnSuccess", result);
		editor.commit();
	}
	
	private int getSleepOnFail(){
		SharedPreferences sharedPref = getSharedPreferences(
				SERVICE_NAME, Context.MODE_PRIVATE);
		return sharedPref.getInt("sleepOnFail", 3600);
	}
	private void setSleepOnFail(int result){
		SharedPreferences sharedPref = getSharedPreferences(
				SERVICE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("sleepOnFail", result);
		editor.commit();
	}
	
	public static Intent getStarterIntent(Context context) {
		return new Intent(context, NotifyService.class);
	}
	
	private static boolean IsTimerLive(Context context) {
		Intent myIntent = getStarterIntent(context);
		PendingIntent pNextIntent = PendingIntent.getService(context, 0, myIntent, PendingIntent.FLAG_NO_CREATE);
		return pNextIntent != null;
	}
	
	private String getShortAppName() {
		return this.getPackageName().substring(11);
	}
	
	private PackageInfo getAppInfo(){
		PackageInfo pInfo = null;
		try {
			pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return pInfo;
	}
	
	public Bitmap getBitmapFromURL(String strURL) {
	    try {
	        URL url = new URL(strURL);
	        HttpURLConnection connection = (HttpURLConnection) url
	                .openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        Bitmap myBitmap = BitmapFactory.decodeStream(input);
	        input.close();
	        connection.disconnect();
	        return myBitmap;
	    } catch (IOException e) {
	        e.printStackTrace();
	        return null;
	    }
	}

	
}
