package ir.obvilin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver {
	protected static final String RECEIVER_NAME = "NetworkChangeReceiver";
    @Override
    public void onReceive(final Context context, final Intent intentToReceiver) {
		if(Network.isInternetAvailable(context)){
			NotifyService.Start(context);
		}
    }
}
