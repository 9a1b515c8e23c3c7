/*
 * Reads the active network once, when the object is built, and answers whether it is connected and
 * whether it is Wi-Fi. isWifiOrOk runs the ok action at once on Wi-Fi; otherwise it shows a
 * confirm dialog, which gets both actions. Because the network is only read in the constructor, a
 * new instance is needed to see a later change of connection.
 */
package be.mitator.magazine;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import be.mitator.magazine.tools.DialogHandler;

public class ConnectionDetector {
 
    private Context context;
    private ConnectivityManager cm;
    private NetworkInfo activeNetwork;
    public boolean wifiOrOk;
    private Activity activity;
   
    public ConnectionDetector(Context context){
        this.context = context;
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        activeNetwork = cm.getActiveNetworkInfo();
    }
   
    public boolean isConnectedToInternet(){

        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
    
    public boolean isWiFi(){
    	return activeNetwork != null && activeNetwork.getType()==ConnectivityManager.TYPE_WIFI;
    }
    
    public void isWifiOrOk(Runnable ok,Runnable cancel,Activity activity){
    	if(isWiFi()){
    		ok.run();
    	}else{
    		//popup for decision
    		DialogHandler appdialog = new DialogHandler();
			appdialog.Confirm(activity, activity.getString(R.string.mobile_data), activity.getString(R.string.mobile_data_connection),activity.getString(R.string.cancel), activity.getString(R.string.ok),ok,cancel);
    	}
    }
}
