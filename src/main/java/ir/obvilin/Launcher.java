package ir.obvilin;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Launcher {

	private static final String TAG = "Launcher";

	private Context context;

	public Launcher(Context context) {
		this.context = context;
	}

	public boolean CanLaunch(JSONObject options) throws JSONException {
		boolean res = true;
		
		if (options.has("packageName")) {
			res = IsPackageExisted(options.getString("packageName"));
		} else if (options.has("uri")) {
			String uri = options.getString("uri");
			String dataType = null;
			if (options.has("dataType")) {
				dataType = options.getString("dataType");
			}
			// "android.intent.action.VIEW"
			String action = "";
			if (options.has("action")) {
				action = options.getString("action");
			} else {
				action = Intent.ACTION_VIEW;
			}

			final Intent intent = new Intent(action);
			if (dataType != null) {
				intent.setDataAndType(Uri.parse(uri), dataType);
			} else {
				intent.setData(Uri.parse(uri));
			}
			final PackageManager packageManager = context
					.getPackageManager();
			final List<ResolveInfo> list = packageManager
					.queryIntentActivities(intent, 0);
			
			if (list.size() > 0){
				res = true;
			}else{
				res = false;
			}
		}
		return res;
	}

	public boolean Launch(JSONObject options) throws JSONException {

		boolean launched = true;

		Intent launchIntent = GetLaunchIntent(options);
		if (launchIntent == null) {
			Log.e(TAG, "Error: No launch intent for these options");
			return false;
		}
		try {
			context.startActivity(launchIntent);
		} catch (ActivityNotFoundException ex) {
			Log.e(TAG, "Error: No applications installed that can handle uri ");
			ex.printStackTrace();
			launched = false;
		}

		return launched;
	}

	public Intent GetLaunchIntent(JSONObject options) throws JSONException {
		String action = "";
		if (options.has("action")) {
			action = options.getString("action");
		} else {
			action = Intent.ACTION_VIEW;
		}
		Intent intent = null;
		
		if (options.has("uri") && (options.has("packageName") || options.has("dataType"))) {
			// uri together with a package name or data type
			String packageName = null;
			if (options.has("packageName")) {
				packageName = options.getString("packageName");
			}
			String dataType = null;
			if (options.has("dataType")) {
				dataType = options.getString("dataType");
			}
			intent = new Intent(action);
			if (dataType != null) {
				intent.setDataAndType(Uri.parse(options.getString("uri")), dataType);
			}else{
				intent.setData(Uri.parse(options.getString("uri")));
			}
			if (!(packageName == null || packageName.equals(""))){
				intent.setPackage(packageName);
			}
		} else if (options.has("packageName")) {
			PackageManager manager = context.getPackageManager();
			intent = manager.getLaunchIntentForPackage(options.getString("packageName"));
		} else if (options.has("uri")) {
			// uri only
			intent = new Intent(action);
			intent.setData(Uri.parse(options.getString("uri")));
		}

		return intent;
	}
	
	public boolean IsPackageExisted(String targetPackage){
		
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			return false;
		}
		return true;
	}

}
