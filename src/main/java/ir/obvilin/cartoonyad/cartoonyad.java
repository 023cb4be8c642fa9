package ir.obvilin.cartoonyad;

import android.os.Bundle;

import ir.obvilin.NotifyService;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaActivity;

/**
 * Cordova launcher activity; shows the page from Config.getStartUrl() in the Cordova web view.
 */
public class cartoonyad extends CordovaActivity 
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Start the notification service before the web view is set up
        NotifyService.Start(getApplicationContext());
        super.onCreate(savedInstanceState);
        // init() must run before loadUrl so the web view exists to load into.
        super.init();

        super.loadUrl(Config.getStartUrl());
    }
}
