/*
 * Static helpers built around one shared context. init stores the instance that msg, launchMarket
 * and sendSupportEmail use for toasts, store links and a support e-mail chooser. If init has not
 * run, getInstance falls back to an instance with no context, and then launchMarket and
 * sendSupportEmail return without acting. getStringCounter formats milliseconds for the countdown
 * display.
 */
package org.rensanor.netlab.liquidhourglass;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.util.Locale;

public class MyUtils{

	private static MyUtils instanzaMyUtils; 
	private Context context;
	
	
	public MyUtils(){
	
	}
	
	public MyUtils(Context contextExt ){
		context = contextExt;
	}
	
	public static MyUtils getInstance(){
		if(instanzaMyUtils==null)
			instanzaMyUtils=new MyUtils();
		return  instanzaMyUtils;
	}
	
	public static void init(Context contextExt){
		// Each call replaces the previous instance, so the most recent context wins.
		instanzaMyUtils = new MyUtils(contextExt);     
	}
	
	public static void msg(int resID){
		MyUtils instance = MyUtils.getInstance();
		
		if (instance != null){
			MyUtils.msg(  instance.context.getResources().getString(resID)  );
		}
	}
	
	public static void msg(String mess) {
		MyUtils instance = MyUtils.getInstance();

		if (instance == null)
			Log.println(0, "message", mess);
		else
			Toast.makeText(instance.context, mess, Toast.LENGTH_SHORT).show();
	}	
	
	public static void launchMarket(){
		MyUtils.getInstance().launchMarket_dynamic();
	}
	
	private void launchMarket_dynamic(){
    	if (context == null)
    		return;
        // Points at the store details page for this app's own package name.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
        	MyUtils.msg(R.string.unable_to_show_market);
        }
	}	
    
	public String getVersion() throws PackageManager.NameNotFoundException{
    	PackageManager manager = context.getPackageManager();
    	PackageInfo pInfo = manager.getPackageInfo(
    			context.getPackageName(), 0);
    	return pInfo.versionName;
    }	

	public static String getStringCounter(long millisRemaining){
		long min, sec, dec;
		
		// Example: 125,432 ms gives min 2, sec (125,432 − 120,000) / 1000 = 5, and dec 1254 % 10 =
		// 4, so the result is "  02:05.4".
		min =  millisRemaining / 60000;
		sec = (millisRemaining - (60000 * min)) / 1000;
		dec =  millisRemaining / 100 % 10;
		
		// A fixed locale keeps the output independent of the device's locale settings.
		return String.format(Locale.ITALY, "  %02d:%02d.%d", min, sec, dec);
    	
	}
	
	public void sendSupportEmail(){
		if (context == null)
			return;
		
		String version = "unknown";
		// If the version lookup fails, the subject line shows "unknown".
		try {
			version = getVersion();
		} catch (Exception e1) {}
		
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { "support@hourglass.example" });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT,
				"Support for Hourglass v. " + version);
		emailIntent.putExtra(Intent.EXTRA_TEXT,
				context.getString(R.string.describe_your_problem));
		context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}	    
}
