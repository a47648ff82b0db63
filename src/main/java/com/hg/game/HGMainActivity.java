/*
 * Runs the game's main Android activity. On creation it fixes the screen orientation, records the
 * screen's long and short edges and picks a resource directory. If the network check passes and
 * the SDK proxy reports init, it loads the native libraries and enters the game. Most lifecycle
 * callbacks forward to the GameProxy singleton. The pause, stop, destroy and exit paths share a
 * shutdown sequence: when bStart is set, they schedule GameService alarms through SetNotification
 * and post command 2002 to native code. Static fields (mMainActivity, the waiting dialog,
 * alertDialog, sDestResPath) let static helpers and native code reach this instance, and they are
 * only set once onCreate has run.
 */
package com.hg.game;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.hg.Framework.DynamicActivityId;
import com.hg.Framework.HGFrameworkActivity;
import com.hg.dynupdate.DYNUpdate;
import com.hg.dynupdate.DYNUpdateEvent;
import com.hg.dynupdate.DYNUpdateListener;
import com.hg.sdk.GameProxy;
import com.hg.sdksupport.ISDKCallBack;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

public class HGMainActivity extends HGFrameworkActivity implements SensorEventListener{
	/**
	 * Request code checked in onActivityResult: a result with 1800 goes to EnterGameReal instead
	 * of being forwarded to the SDK proxy.
	 */
	public static final int R_UpdateFinish = 1800;
	/**
	 * Set in onCreate and used as the dialog context by the static helpers; OpenCommonWaitingDlg
	 * and AlertConnectConnect do nothing while it is null.
	 */
	public static Context mMainActivity = null;	
	/**
	 * Folder inside the APK assets that is extracted at startup and that CopyLostResFileToDst
	 * reads from.
	 */
	private String sAssetsRes = "resources";
	/**
	 * Static so GetResPath can return it; null until CheckResPath runs in onCreate.
	 */
	private static String			sDestResPath;
	private static String 			sLibPath;
	private String 					sPayOrder="";
		
	private SensorManager			mSensorManager;
	/**
	 * Shared waiting dialog; non-null means one is showing, so OpenCommonWaitingDlg does nothing
	 * until CloseCommonWaitingDlg clears it.
	 */
	private static ProgressDialog	mCommonWaiting;
	private static ProgressDialog 	mCommonWaiting2;	

	/**
	 * Pid cached by getDisplayBriefMemory; 0 means not yet found, which causes a fresh process
	 * scan on each call.
	 */
	private static int	ncur_pid = 0;	
	/**
	 * Holds at most one disconnected-network alert; cleared by its OK button, by reconnection and
	 * by every receiver unregistration path.
	 */
	public static Dialog alertDialog = null;
    
    private Handler updateWattingHandler;

    public NetworkConnectChangedReceiver netWorkRegister = null;
    public StartGameUpdateActivity dialog = null;
    /**
     * True while netWorkRegister is registered; each path checks and clears it before
     * unregisterReceiver, which throws IllegalArgumentException for a receiver that is not
     * registered.
     */
    public boolean mReceiverWifiTag = false;
    /**
     * onCreate stores the GameService intent here, and SetNotification overwrites it with each
     * alarm intent it builds.
     */
    private Intent intent = null;
    public String ToURL = "";
    
	
	/**
	 * Creates, shows and locks the shared waiting dialog; the custom layout is applied after
	 * show(), and setCancelable(false) means only CloseCommonWaitingDlg removes it.
	 */
	static public void OpenCommonWaitingDlg() {
		// 打开通用等待对话框
		if (mCommonWaiting == null && mMainActivity != null) {
			mCommonWaiting = new ProgressDialog( mMainActivity, DynamicActivityId.MainQuery( "commonwaiting", "style" ) );
			mCommonWaiting.show();
			mCommonWaiting.setContentView( DynamicActivityId.MainQuery( "hg_progress", "layout"  ) );
			mCommonWaiting.setCancelable(false);
		}		
	}

	static public void CloseCommonWaitingDlg() {
		Log.v("hotgame", "CloseCommonWaitingDlg");
		
		// Nulling the field after dismiss lets the next open build a fresh dialog; closing with
		// nothing open does nothing.
		if (null != mCommonWaiting) {
			Log.v("hotgame", "mCommonWaiting.dismiss();");
			mCommonWaiting.dismiss();
			mCommonWaiting = null;
			Log.v("hotgame", "if (null != mCommonWaiting)");			
		}
	}	
	

	public HGMainActivity() {
		super();
	}

    @Override

    protected void onStart(){
    	super.onStart();
    	GameProxy.getInstance().onStart(this);
    }

    private final boolean bSmartUpdate = false;

    /**
     * Returns false when there is no active network, otherwise whether the active network is
     * available; onCreate uses it once to choose between the blocking error dialog and startup.
     */
    public boolean isConn(Context context) {  
        boolean bisConnFlag=false;  
        ConnectivityManager conManager=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo network=conManager.getActiveNetworkInfo();  
        if(network != null){  
         bisConnFlag=conManager.getActiveNetworkInfo().isAvailable();  
        }   
        return bisConnFlag;  
       }  
    
    /** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);//实例化传感器管理对象
		// Locks orientation to the one GetDeviceOrientation reports, so later rotation does not
		// change the layout.
		if (GetDeviceOrientation()==Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //屏幕方向为竖屏
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //屏幕方向为横屏
		}
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
		// sW always gets the longer edge and sH the shorter, whatever the current rotation: a
		// 720x1280 display gives sW 1280 and sH 720.
		sW = dm.widthPixels>dm.heightPixels ? dm.widthPixels:dm.heightPixels;
        sH = dm.widthPixels<dm.heightPixels ? dm.widthPixels:dm.heightPixels;
		// Must be set before the dialog code below, because the static helpers build their dialogs
		// on mMainActivity.
		mMainActivity = this;
		mCommonWaiting = null;
		
		SetNotification(1000, 0, "onCreate");
		
		// Stops any GameService still running from an earlier session before new alarms are
		// scheduled.
		intent = new Intent(this, GameService.class);
		stopService(intent);
		
        SendUserData();
		// Must run before ExtractRes, which receives the sDestResPath chosen here.
		CheckResPath();

		// With no network, the uncancellable dialog's only button finishes the activity and kills
		// the process.
		if (!isConn(this.getApplicationContext())) {			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("prompt")
			.setMessage("Unable to connect to the server. Please check your network and try again!")
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		
			public void onClick(DialogInterface dialog, int which) {
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});			
			builder.setCancelable(false);
			builder.show();
		} else {
			if (!mReceiverWifiTag) {
				IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
                filter.addAction("android.net.wifi.STATE_CHANGE");
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");				
                netWorkRegister = new NetworkConnectChangedReceiver();
                registerReceiver(netWorkRegister, filter);
                mReceiverWifiTag = true;	
			}
			// The game starts only when ExtractRes returns false, and only after the SDK proxy
			// calls back; the waiting dialog is opened and closed around startGame.
			if (ExtractRes(sAssetsRes, sDestResPath) == false) {	
				GameProxy.getInstance().applicateInit(this, new ISDKCallBack() {
					
					public void callback() {
						OpenCommonWaitingDlg();
						startGame();
						CloseCommonWaitingDlg();
					}
				});
			}
		}
		
		// Reached in both branches, so the proxy sees onCreate even while the no-network dialog is
		// showing.
		GameProxy.getInstance().onCreate(this);
	}

	/**
	 * Clearing the flag first makes a repeated call a no-op instead of a second
	 * unregisterReceiver.
	 */
	public void UnRegisterWifiReciver() {
		if (mReceiverWifiTag) {
			mReceiverWifiTag = false;
			alertDialog = null;
			unregisterReceiver(netWorkRegister);
		}
	}

	/**
	 * Static entry point for connectivity changes: true dismisses the alert, false shows one
	 * unless one already exists or no activity is set. Exceptions are only printed.
	 */
	public static void AlertConnectConnect(boolean isConn) {
		try {
			if (isConn) {
				if (alertDialog != null){
					alertDialog.dismiss();
	                alertDialog = null;
	            }
			} else {
                if (null == alertDialog && null != mMainActivity){
                	alertDialog = new AlertDialog.Builder(mMainActivity)
    				.setTitle("prompt")
    				.setMessage("Your network has been disconnected")
    				.setNegativeButton("OK", new DialogInterface.OnClickListener() {
    				
    				public void onClick(DialogInterface dialog, int which) {
    					alertDialog = null;
    				}
    				}).create();
                	alertDialog.setCancelable(false);
                    alertDialog.show();								            
                }
			}					            	
		} catch (Exception e) {				
			e.printStackTrace();
		}
	}

	
	@Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        GameProxy.getInstance().onWindowFocusChanged(this,hasFocus);
    }
	   
	@Override
	public void onConfigurationChanged(Configuration newConfig) {		
		super.onConfigurationChanged(newConfig);
		GameProxy.getInstance().onConfigurationChanged(this, newConfig);
	}
	
	@Override
	public void onDestroy() {
		try {
			super.onDestroy();
			CloseCommonWaitingDlg();
			// Same alarm scheduling and command 2002 as the other shutdown paths, sent only once
			// the game has started.
			if (bStart) {
				SetNotification(999, 1, "begin");
				PostCmd(2002, 0);
			}
			Log.v("HLService", "onDestroy_main");
			try {
				if (mReceiverWifiTag) {
					mReceiverWifiTag = false;
					alertDialog = null;
					unregisterReceiver(netWorkRegister);
				}
			} catch (Exception e) {				
				e.printStackTrace();
			}		
			GameProxy.getInstance().onDestroy(this);
			// When CanSystemExit is set, the process exits after the proxy has been told about the
			// destroy.
			if (CanSystemExit == true) {
				System.exit(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Falls back to 0 when the package lookup fails.
	 */
	private int getVersionCode() {  
	    int versionCode = 0;  
	    try {  
	        versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;  
	    } catch (PackageManager.NameNotFoundException e) {  
	        e.printStackTrace();  
	    }
	    return versionCode;  
	} 
	
    private void SendUserData() {
    }

    /**
     * Sends the JSON text as the POST body and returns the response body as a string; any
     * exception gives the literal "error", which looks the same as a server replying "error".
     */
    private String Post(String strUrl, JSONObject aObjParam) {
    String strResult = "error";
        try {
            HttpPost request = new HttpPost(strUrl);
            StringEntity se = new StringEntity(aObjParam.toString());
            //发送内容  
            request.setEntity(se);  
            // 发送请求
            HttpResponse httpResponse = new DefaultHttpClient().execute(request);
            strResult = EntityUtils.toString(httpResponse.getEntity());
        } catch (Exception e) {
        	e.printStackTrace();
        }
    	return strResult;
    }
   
    /**
     * Hands the URL to whatever activity handles ACTION_VIEW; startActivity throws
     * ActivityNotFoundException if none does.
     */
    public void link(String url){ 
    	Intent intent = new Intent(Intent.ACTION_VIEW); 
    	intent.setData(Uri.parse(url)); 
    	startActivity(intent); 
    }
    
    private void CheckResPath() {
    	// Goes up one level from the files directory into the sibling lib folder, e.g. <app
    	// data>/files/../lib.
    	sLibPath = getFilesDir().getAbsolutePath() + "/../lib";    	    	
        sDestResPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getPackageName();
        // readSDCardSize returns 0 when external storage is not mounted or has no free space, and
        // resources then go under the internal files directory.
        if (0 >= readSDCardSize()) {
			sDestResPath = getFilesDir().getAbsolutePath();
		}
    }
    
    public boolean UseOldUpdate = false;
    
    private void smartUpdate() {
    	String updateUrl = getString(DynamicActivityId.MainQuery( "soft_update_url", "string" ));
    	System.loadLibrary("HotGameSDK");
    	// Codes 1–4 start the game directly; 6 shows the storage toast and then starts; 5 shows a
    	// blocking dialog that kills the process; any other code is ignored, so that event never
    	// starts the game.
    	DYNUpdate.getInstance().init(this, sDestResPath, updateUrl, new DYNUpdateListener(){

			public void OnSmartUpdate(DYNUpdateEvent event) {
				switch (event.getCode()) {
				case 1:
					startGame();
					break;
				case 2:
					startGame();
					break;
				case 3:
					startGame();
					break;
				case 4:
					startGame();
					break;
				case 6:
					Toast.makeText(HGMainActivity.this, getString(DynamicActivityId.MainQuery( "soft_update_storage", "string" )), 
						    Toast.LENGTH_SHORT).show();
					startGame();
					break;
				case 5:
					{
						showNoStroage();
					}
					break;
				default:
					break;
				}
			}    		
    	});
		// Forces landscape for the updater regardless of the orientation onCreate chose.
		DYNUpdate.getInstance().setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		DYNUpdate.getInstance().start();
    }
    
    private void startGame(){
    	try {
    		// Link errors are only printed and execution continues; any later native call would
    		// then throw UnsatisfiedLinkError.
    		System.loadLibrary("HotGameSDK");
    		System.loadLibrary("SummonAttack");
		} catch (UnsatisfiedLinkError ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
        // The native setters come after loading because JNI methods bind only once their library
        // is loaded; the resource path is set before EnterGame runs.
        SetResPath(sDestResPath);
        GameHelper.getInstance().setMainActivity(this);
		Log.v("hotgame", "XXXXXX");
		Cocos2dxHelper.init(this, null);
		UpdatePhoneState();
		EnterGame(sDestResPath, sLibPath);
    }
    
    
    /**
     * Free external space in KB, from available blocks times block size; e.g. 1000 free blocks of
     * 4096 bytes give 4096000 / 1024 = 4000. The product is computed in long.
     */
    private long readSDCardSize() {
    	String state = Environment.getExternalStorageState();
    	long l = 0;
    	
    	if (Environment.MEDIA_MOUNTED.equals(state)) {
    	    File sdcardDir = Environment.getExternalStorageDirectory();
    	    StatFs sf = new StatFs(sdcardDir.getPath());
    	    long blockSize = sf.getBlockSize();
    	    long blockCount = sf.getBlockCount();
    	    long availCount = sf.getAvailableBlocks();    	    
    	    l = availCount * blockSize / 1024;
    	}
    	
    	return l;
    }
    
	public String getDisplayBriefMemory() {		
		String strRet = "";
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(info);
		
		// Scans running processes only until a process with the fixed name below is found; if none
		// matches, the pid stays 0 and the method returns "".
		if (ncur_pid == 0) {
			List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessList) {
				int pid = appProcessInfo.pid;
				
				String processName = appProcessInfo.processName; 

				if (processName.equalsIgnoreCase("com.hotgame.hl")) {
					ncur_pid = pid;
					break;
				}
			}										
		}
		
		if (ncur_pid != 0) {
			int[] myMempid = new int[] { ncur_pid };
			Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(myMempid);
			
			// Three per-process values in KB from Debug.MemoryInfo, then free system memory
			// converted from bytes to MB: availMem 524288000 gives "500.00M".
			strRet = String.format("Rss:%dKB Pss:%dKB USS:%dKB\nLeftMem:%.2fM",  
					   memoryInfo[0].getTotalSharedDirty(), memoryInfo[0].getTotalPss(), memoryInfo[0].getTotalPrivateDirty(), info.availMem * 1.0f / (1024 * 1024));						 
		}
		return strRet;
	}	
	

	/**
	 * Uncancellable notice whose only button kills the process.
	 */
	private void showNoStroage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(DynamicActivityId.MainQuery( "soft_update_title", "string" )));
		builder.setMessage(getString(DynamicActivityId.MainQuery( "soft_update_storage", "string" )));
		builder.setCancelable(false);
		builder.setNegativeButton(DynamicActivityId.MainQuery( "soft_update_exit", "string" ), new DialogInterface.OnClickListener() {

			
			public void onClick(DialogInterface dialog, int which) {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}
    
    public static native void SetResPath( String strPath );
    public static native void SetDeviceID( String strDeviceID );
    public static native void SetClipText( String strText );   

    /**
     * Runs this activity's onPause steps directly (SDK action, sensor release, alarms) without a
     * lifecycle transition.
     */
    public void Pay( final Product p ) {
        onPause();
    }
    
    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
            if (requestCode == R_UpdateFinish) {                        
            	EnterGameReal();
            } else {
            	Log.v("onActivityResult", "xxxxxxxxxxxxxxxxxxxx");
            	// onResume is called by hand before forwarding, which re-adds keep-screen-on,
            	// re-registers the accelerometer and clears notifications.
            	onResume(); 
            	GameProxy.getInstance().onActivityResult(this, requestCode, resultCode, data);
            }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {  
             super.onNewIntent(intent); 
             GameProxy.getInstance().onNewInent(this, intent);
    }
    
    public static native void NotifyPayResult( int code );
    public static native void PostCmd( int cmd, int nParam );
    
    @Override
    public void showExit() {
    	// With the value fixed at 132, no listed value or the 53–79 range matches, so the else
    	// branch runs: action 101 and then the game's own dialog.
    	int nSDKType = 132;
    	// These SDK types show their own exit prompt; fall back to the game's dialog on failure
    	if (nSDKType == 8 ||
    		nSDKType == 7 ||
    		nSDKType == 20 ||
    		nSDKType == 26 ||
    		nSDKType == 23 ||
    		nSDKType == 36 ||
    		nSDKType == 37 ||
    		nSDKType == 12 ||
    		(nSDKType >= 53 && nSDKType <= 79) ||
    		nSDKType == 90 ||
    		nSDKType == 91 ||
    		nSDKType == 92 ||
    		nSDKType == 93 ||
    		nSDKType == 94 ||
    		nSDKType == 97 ||
    		nSDKType == 101 ||
    		nSDKType == 102 ||
    		nSDKType == 103 ||
    		nSDKType == 128) {
    		// For the listed types, action 0 hands the exit prompt to the SDK, and the dialog
    		// appears only if that call throws.
    		try {
            	GameProxy.getInstance().TakeAction(this, 0);
            } catch (Exception e) {
            	ShowMyExit();
            }
    	}
    	else{
    		GameProxy.getInstance().TakeAction(this, 101);
    		ShowMyExit();
    	}
    }
    
    /**
     * Same steps as the exit dialog's confirm button, without asking: alarms and command 2002
     * first, then dialog close, receiver release, proxy destroy and finish. killProcess is last
     * because nothing after it runs.
     */
    public void ExitProcess() {
    	if (bStart) {
			SetNotification(999, 1, "begin");
			PostCmd(2002, 0);
		}
		Log.v("HLService", "PostCmd showExit");
		CloseCommonWaitingDlg();
		
        try {
            if (mReceiverWifiTag) {
                mReceiverWifiTag = false;
                alertDialog = null;
                unregisterReceiver(netWorkRegister);
            }            
        } catch (Exception e) {
             e.printStackTrace();
        }   
        GameProxy.getInstance().onDestroy(this);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());        
    	
    }
    
    /**
     * Title and button texts come from framework fields; confirm repeats ExitProcess's steps
     * inline, and cancel reports action 102 to the proxy and closes only the dialog.
     */
    public void ShowMyExit() {
		new AlertDialog.Builder(this)
		.setTitle(this.strappexitgametitle)
		.setMessage(this.strappexitgame)
		.setPositiveButton(this.strappexitok, new DialogInterface.OnClickListener() {
			
		public void onClick(DialogInterface dialog, int which) {
				if (bStart) {
					SetNotification(999, 1, "begin");
					PostCmd(2002, 0);
				}
				Log.v("HLService", "PostCmd showExit");
				CloseCommonWaitingDlg();
				
		        try {
		            if (mReceiverWifiTag) {
		                mReceiverWifiTag = false;
		                alertDialog = null;
		                unregisterReceiver(netWorkRegister);
		            }            
		        } catch (Exception e) {
		             e.printStackTrace();
		        }   
		        GameProxy.getInstance().onDestroy(HGMainActivity.this);
		        finish();
		        android.os.Process.killProcess(android.os.Process.myPid());
			}
		})
		.setNegativeButton(this.strappexitcancel, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				GameProxy.getInstance().TakeAction(HGMainActivity.this, 102);
				dialog.cancel();
			}
		}).show();
	}
	
	/**
	 * Checks only the Wi-Fi network, so a device on mobile data counts as not connected.
	 */
	public boolean isWifiConnected(Context ctx) {  
		 ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);    	 
		 return wifiNetworkInfo.isConnected();
	}
	
	/**
	 * Command 2003 is posted at once when Wi-Fi is up; otherwise it is posted later from the
	 * dialog's positive button, and the negative button ends the process.
	 */
	public void CheckWifi() {		
		if (isWifiConnected(this) == false) {
			showWiFiNotConnent();	
		} else {
			PostCmd( 2003, 0 );
		}
	}

	public void showWiFiNotConnent() {
		new Thread() {
		private AlertDialog show;

		public void run() {
		// AlertDialog needs a Looper on the building thread, so this worker thread prepares one
		// and then runs loop() until the dialog is dismissed.
		Looper.prepare();		        
		// Built on the worker thread with mMainActivity as context, using the framework's exit and
		// Wi-Fi strings.
		show = new AlertDialog.Builder(mMainActivity).setTitle(HGMainActivity.this.strappexitgametitle).setMessage(HGMainActivity.this.strWifiNot)
		.setPositiveButton(HGMainActivity.this.strappexitok, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
			   dialog.cancel();
			   PostCmd( 2003, 0 );
		    }
		    })
		.setNegativeButton(HGMainActivity.this.strappexitcancel, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {
		if (bStart) {
			SetNotification(999, 1, "begin");
			PostCmd(2002, 0);
		}
		Log.v("HLService", "PostCmd showExit");
		finish();
        android.os.Process.killProcess(android.os.Process.myPid());
		}}).show();
		// The dialog's looper is quit once the dialog goes, so this thread ends.
		show.setOnDismissListener(new DialogInterface.OnDismissListener() {
		    public void onDismiss(DialogInterface dialog) {
			   Looper.myLooper().quit();
		    }
		    });
	    Looper.loop();
		}
	}.start();
	}
	
	public static native void OnTrigerYaoYiYao( );
	
	@Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();  
		//values[0]:X轴，values[1]：Y轴，values[2]：Z轴  
		float[] values = event.values;
		  
		if(sensorType == Sensor.TYPE_ACCELEROMETER){    
			// Accelerometer values are in m/s² and include gravity (about 9.8 at rest), so 14 on
			// any single axis needs a real shake: values (3, 15, 9) fire through the Y axis. Each
			// qualifying event fires again, so one shake can call native code several times.
			if((Math.abs(values[0])>14||Math.abs(values[1])>14||Math.abs(values[2])>14)) {    
				OnTrigerYaoYiYao();
			}    
		}
	}	
	
	@Override
	protected void onPause() {
		try {
			// Proxy action 103 comes before super; keep-screen-on is dropped and the accelerometer
			// released so shakes stop reaching native code while paused.
			GameProxy.getInstance().TakeAction(this, 103);
			super.onPause();
	        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			mSensorManager.unregisterListener(this); 
			if (bStart) {
				SetNotification(999, 1, "begin");
				PostCmd(2002, 0);
			}
			Log.v("HLService", "onPause");
			GameProxy.getInstance().onPause(this);
		} catch (Exception e) {
			e.printStackTrace();
		}			
	}
	
    @Override
    protected void onStop() {
    	try {
    		super.onStop();
			GameProxy.getInstance().onStop(this);
			// Repeats the sensor release so a stop without a preceding pause still unregisters.
			mSensorManager.unregisterListener(this);
			if (bStart) {
				SetNotification(999, 1, "begin");
				PostCmd(2002, 0);
			}			
			Log.v("HLService", "onStop");
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	// The bundle is handed over before action 19872 and before super.onSaveInstanceState, so
    	// it is in place whenever the proxy handles that action.
    	GameProxy.getInstance().setOutBundle(outState);
    	GameProxy.getInstance().TakeAction(this, 19872);
    	super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onRestart() {		
		try {
			super.onRestart();
			GameProxy.getInstance().onRestart(this);
			
			// Clears this app's posted notifications on return, then schedules the type-1000 alarm
			// if the game has started.
			String ns = Context.NOTIFICATION_SERVICE;
	        NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);        
	        mNotificationManager.cancelAll();
			
			if (bStart) {
				SetNotification(1000, 1, "stop");
			}			
			Log.v("HLService", "onRestart");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		// Action 104 and keep-screen-on are set before super; the accelerometer is registered at
		// normal rate, pairing with the release in onPause and onStop.
		GameProxy.getInstance().TakeAction(this, 104);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		super.onResume();
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);		
		try {	
			String ns = Context.NOTIFICATION_SERVICE;
	        NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);        
	        mNotificationManager.cancelAll();
			
			GameProxy.getInstance().onResume(this);
			
			if (bStart) {
				SetNotification(1000, 1, "stop");
			}
			
			Log.v("HLService", "onResume");
			
		} catch (Exception e) {
			e.printStackTrace();
		}						
	}
	
    /**
     * Uses the telephony device id and falls back to the Wi-Fi MAC address when it is null or
     * empty. The result goes to native SetDeviceID, so this runs after startGame has loaded the
     * libraries.
     */
    public void UpdatePhoneState() {
   	TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
   	
   	String strDeviceID;
   	strDeviceID = tm.getDeviceId();   	
    if (strDeviceID == null || strDeviceID.isEmpty()) {
    	WifiManager wifi  = (WifiManager)getSystemService(Context.WIFI_SERVICE);
    	WifiInfo info = wifi.getConnectionInfo();
    	strDeviceID = info.getMacAddress();    	
    }
   	SetDeviceID(strDeviceID);
    }
   
    /**
     * Only ids 1, 999 and 1000 do anything; other ids fall through silently. Each branch builds a
     * GameService intent carrying ALARM_TYPE, a delay in ms and the tips text, and passes it to
     * AlarmReceiver.setAlarm. Exceptions are only printed.
     */
    public void SetNotification( int id, int seconds, String tips) {
    	try {
    		if (id==1) {
    			intent = new Intent(this, GameService.class);
    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			Bundle bundle = new Bundle();
    		    bundle.putInt("ALARM_TYPE", 1);
    		    // Seconds become milliseconds: 5 gives 5000. Values above 2147483 overflow int.
    		    bundle.putInt("ALARMTYPE_MILLSECONDs", seconds*1000);
    		    bundle.putString("tips", tips);
    		    intent.putExtras(bundle);
    		    AlarmReceiver.setAlarm(this, intent);
    		} else if (id==999) {
    			// Id 999 schedules four zero-delay alarms with types 2, 3, 4 and 5. One bundle is
    			// reused, with ALARM_TYPE overwritten before each new intent receives its extras.
    			intent = new Intent(this, GameService.class);
    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			Bundle bundle = new Bundle();
    		    bundle.putInt("ALARM_TYPE", 2);
    		    bundle.putInt("ALARMTYPE_MILLSECONDs", 0);
    		    bundle.putString("tips", tips);
    		    intent.putExtras(bundle);
    		    AlarmReceiver.setAlarm(this, intent);

        		intent = new Intent(this, GameService.class);
    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		    bundle.putInt("ALARM_TYPE", 3);
    		    bundle.putInt("ALARMTYPE_MILLSECONDs", 0);
    		    bundle.putString("tips", tips);
    		    intent.putExtras(bundle);
    		    AlarmReceiver.setAlarm(this, intent);

        		intent = new Intent(this, GameService.class);
    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		    bundle.putInt("ALARM_TYPE", 4);
    		    bundle.putInt("ALARMTYPE_MILLSECONDs", 0);
    		    bundle.putString("tips", tips);
    		    intent.putExtras(bundle);
    		    AlarmReceiver.setAlarm(this, intent);
    		    
        		intent = new Intent(this, GameService.class);
    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		    bundle.putInt("ALARM_TYPE", 5);
    		    bundle.putInt("ALARMTYPE_MILLSECONDs", 0);
    		    bundle.putString("tips", tips);
    		    intent.putExtras(bundle);
    		    AlarmReceiver.setAlarm(this, intent);
    		} else if (id==1000) {
    			// Id 1000 ignores the seconds argument; its delay is always 0.
    			intent = new Intent(this, GameService.class);
    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			Bundle bundle = new Bundle();
    		    bundle.putInt("ALARM_TYPE", 1000);
    		    bundle.putInt("ALARMTYPE_MILLSECONDs", 0);
    		    bundle.putString("tips", tips);
    		    intent.putExtras(bundle);
    		    AlarmReceiver.setAlarm(this, intent);
    		}
    	} catch (Exception e) {
			e.printStackTrace();
		}
   }
    
    public void getClipBoardText() {
    	// The result reaches native code through SetClipText rather than a return value; running
    	// on the UI thread lets callers on any thread use this.
    	runOnUiThread( new Runnable() { 
    		public void run() {
    			try		{
    				String pasteData = "";
    				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    				// Reads only a plain-text primary clip, and only its first item; empty text
    				// leaves SetClipText uncalled.
    				if ( clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType( ClipDescription.MIMETYPE_TEXT_PLAIN ) ) {
    					ClipData.Item pasteItem = clipboard.getPrimaryClip().getItemAt( 0 );
    					pasteData = pasteItem.getText().toString();
    				}
    				
    				if ( ! pasteData.isEmpty() ) {
    					SetClipText( pasteData );
    				}
    			} catch ( Exception e ) {
    				// clipboard read failures are ignored
    			}
    		}
    	} );
    }
    
    boolean checkHasHPDLost( ) {
    	return false;
    }
    
    /**
     * Packs type, total and current into what, arg1 and arg2 for StartGameUpdateActivity's
     * handler; the update is dropped when no handler exists.
     */
    public void UpdateWaittingNotify( int nType, int nTotal, int nCur ) {
    	if (StartGameUpdateActivity.m_handler != null) {
    		Message msg = new Message();
    		msg.what = nType;
    		msg.arg1 = nTotal;
    		msg.arg2 = nCur;
    		StartGameUpdateActivity.m_handler.sendMessage( msg );
    	}
    }
    
    /**
     * Each flag that is true makes ExtraLostHPD copy the matching .hpd file from assets.
     */
    public boolean mb_img_hpd_lost = false;
    public boolean mb_eff_hpd_lost = false;
    public boolean mb_mod_hpd_lost = false;
    
	/**
	 * Copies in the order image, model, effect; an IOException from one copy stops the ones after
	 * it.
	 */
	public void ExtraLostHPD() throws IOException
	{
	    if (mb_img_hpd_lost || mb_mod_hpd_lost || mb_eff_hpd_lost) {
	    	if (mb_img_hpd_lost) {
	    		CopyLostResFileToDst("image.hpd");
	    	}
	    	
	    	if (mb_mod_hpd_lost) {
	    		CopyLostResFileToDst("model.hpd");
	    	}
	    	
	    	if (mb_eff_hpd_lost) {
	    		CopyLostResFileToDst("effect.hpd");
	    	}	    	
	    }
	}
	
	/**
	 * Copies one asset file to sDestResPath in 50 KB chunks, overwriting any existing file of that
	 * name.
	 */
	private void CopyLostResFileToDst(String resFile) throws IOException {
    	String strSrc = sAssetsRes + "/" + resFile;
    	String strDst = sDestResPath + "/" + resFile;
    	
    	int len = 0;
    	byte[] buf = new byte[50*1024];
    	
    	// Opened before the try block, so if the asset is missing nothing is left open; if
    	// creating the output fails, finally still closes both input streams.
    	InputStream input = getAssets().open(strSrc);
    	File targetFile = new File(strDst);
        BufferedInputStream inBuff = new BufferedInputStream(input);
        FileOutputStream output = null;
        try {
        output = new FileOutputStream(targetFile);
        while((len = inBuff.read(buf)) != -1)
        { 
            output.write(buf,0,len); 
        }    
        } finally {
        inBuff.close();
        if (output != null) output.close();  
        input.close();
        }
	}

	/**
	 * Returns null until CheckResPath has run in onCreate.
	 */
	public static String GetResPath() {
		return sDestResPath;
	}


}
