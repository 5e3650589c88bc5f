/*
 * Serves as the home screen: six tiles open web pages, a map, or screens that need a login first.
 * Creation runs a one-time stored-password migration, sets the auto-update flag, loads connector
 * info, records screen size and version in DeviceUtil, and starts AppStatusService, which
 * onDestroy stops again. The login-gated tiles go through openAfterLogin, which calls Login.login
 * with a Handler; on success it saves the token and either starts the target or, for reading, asks
 * MenuCenter to check the menu, whose reply reaches menuHandler and opens the reader. The isStop
 * flag keeps late login replies from navigating while the activity is stopped.
 */
package com.galvovex.apabi.r2kphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.galvovex.apabi.r2kClient.R2KCKNewspaperBookActivity;
import com.galvovex.apabi.r2kphone.constance.Constance;
import com.galvovex.apabi.r2kClient.device.R2KCKConnecterInfo;
import com.galvovex.apabi.r2kphone.device.api.Login;
import com.galvovex.apabi.r2kphone.menu.MenuCenter;
import com.galvovex.apabi.r2kphone.parser.MenuResponseParser;
import com.galvovex.apabi.r2kphone.plugin.PluginsManager;
import com.galvovex.apabi.r2kphone.service.AppStatusService;
import com.galvovex.apabi.r2kphone.slideshowview.SlideShowView;
import com.galvovex.apabi.r2kphone.utils.ActivityAnimation;
import com.galvovex.apabi.r2kutils.Base64;
import com.galvovex.apabi.r2kphone.utils.DeviceUtil;
import com.galvovex.apabi.r2kutils.FileUtil;
import com.galvovex.apabi.r2kphone.utils.ProgressDialogUtils;
import com.galvovex.apabi.r2kphone.utils.SharedPrefrenceUtil;
import com.galvovex.apabi.r2kphone.utils.ToastUtils;
import com.galvovex.apabi.r2kphone.wuxi.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity implements View.OnClickListener {
    /**
     * Tag values passed as the "next" or "tag" extra so the opened screen knows which entry
     * launched it.
     */
    public static final String SEARCH = "search";		//检索资源
    public static final String PUBLISH = "publish";		//信息发布
    public static final String MINE = "mine";			//我的图书馆
    public static final String READING = "reading";     //在线图书
    public static final String ACTIVITY = "activity";   //讲座展览
    private static final String DEFAULT_LIB = "wxxqlib";
	/**
	 * Created in initLayout, used only by onBackPressed to reset isExit, and cancelled in
	 * onDestroy.
	 */
	private Timer timer = null;		//计时器
	private TimerTask timeTask = null;
	/**
	 * Stays true for two seconds after a first back press; a second press inside that window
	 * finishes the activity.
	 */
	private boolean isExit = false;	//是否退出应用标志位
	private SlideShowView slide_show_view;
	private String username;
    private String password;
    private String jsessionid;
    private List<MenuResponseParser.Menu> menus;
    /**
     * Set just before Login.login and cleared by the login handler, so repeated taps do not send
     * overlapping requests.
     */
    private boolean isRequesting;
    /**
     * Holds the most recently created progress dialog, which the login handler dismisses.
     */
    private ProgressDialog dialog;
    
    /**
     * Set in onStop and cleared in onResume; the login handler checks it so no screen opens while
     * this activity is not visible.
     */
    private boolean isStop = false;
  
    @SuppressLint("HandlerLeak")
    Handler menuHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String xmlPath = FileUtil.isMenuXMLExist();

            // Only code 0 persists connector info; every code still goes on to the menu file check
            // below.
            if (msg.what == 0) {
                // 保存数据
                SharedPrefrenceUtil.saveConnecterInfo(MainActivity.this);
            }

            // An empty path means no menu XML is present, and then nothing opens.
            if (xmlPath.length() > 0) {
                MenuResponseParser parser = new MenuResponseParser();
                parser.parse(xmlPath);
                MenuCenter.getInstance().setMenus(parser.menus);

                // Positional order is org id, username, password, stored under the "Users" key.
                String[] users = new String[] {
                        R2KCKConnecterInfo.getInstance().getOrgId(), username,
                        password };
                Intent intent = new Intent(MainActivity.this,
                        R2KCKNewspaperBookActivity.class);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                Bundle bundle = new Bundle();
                // BookClientGenerator fills the reader settings first; the credentials and session
                // id are added after it.
                BookClientGenerator.setBundleValue(MainActivity.this, bundle);
                bundle.putStringArray("Users", users);
                bundle.putString("jsessionid", jsessionid);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    };

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_main);
		
		// Runs before any stored password is read, because it may rewrite that password in Base64
		// form.
		checkUpdate();
		MobclickAgent.updateOnlineConfig(this);
		//刷新SharedPreference中自动更新标签的值
		String isAuto = SharedPrefrenceUtil.getData(getApplicationContext(), "auto_update", "isAuto", "");
		// An empty value means the flag was never set: it is stored as "true" without checking
		// now. "true" triggers an update check; any other stored value skips it.
		if(isAuto.equals("")) {
			SharedPrefrenceUtil.saveData(getApplicationContext(), "auto_update", "isAuto", "true");
		} else if(isAuto.equals("true")) {
			UmengUpdateAgent.update(this);
		}
		
		//读取组织ID
		SharedPrefrenceUtil.getConnecterInfo(this);
		//初始化设备信息
		try {
			R2KCKConnecterInfo.getInstance().getOrgId();
			PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(this.getPackageName(), 0);
			String localVersion = packageInfo.versionName;
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// If the package lookup throws NameNotFoundException, DeviceUtil.init is skipped.
			DeviceUtil.init(dm.widthPixels, dm.heightPixels, localVersion);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		//启动应用状态后台服务
		Intent intent = new Intent(getApplicationContext(), AppStatusService.class);
		// The service keeps running until onDestroy stops it.
		startService(intent);
		
		initLayout();
	}
	
    private void checkUpdate() {
        // "VersionName" under "Update" works as a one-time marker: the default "1.0" means not yet
        // migrated, and it is set to "2.0" at once, so the block runs once per set of stored data.
        String version = SharedPrefrenceUtil.getData(
                MainActivity.this, "Update", "VersionName", "1.0");

        if (version.equals("1.0")) {

            SharedPrefrenceUtil.saveData(MainActivity.this, "Update",
                    "VersionName", "2.0");

            String loginPass = SharedPrefrenceUtil.getData(this, "loginInfo", "password", "");
            if (loginPass != "") {
                // Encodes the raw password bytes in Base64, so a stored "abc" becomes "YWJj";
                // getBytes uses the platform default charset.
                loginPass = Base64.encodeBytes(loginPass.getBytes());
                SharedPrefrenceUtil.saveData(this, "loginInfo", "password", loginPass);
            }
            
        }
    }

	private void initLayout() {
		slide_show_view = (SlideShowView) findViewById(R.id.slide_show_view);
		slide_show_view.setActivity(this);
		
		findViewAndSetOnClick(R.id.lib_search_tv);
        findViewAndSetOnClick(R.id.reading_tv);
		findViewAndSetOnClick(R.id.map_tv);
        findViewAndSetOnClick(R.id.activity_tv);
		findViewAndSetOnClick(R.id.information_tv);
		findViewAndSetOnClick(R.id.my_schoolroom_tv);
		// The timer exists only after this point, so onBackPressed cannot schedule its reset
		// before initLayout.
		timer = new Timer();
	}
	
	private void findViewAndSetOnClick(int id) {
		findViewById(id).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Search, lectures and publish open web pages; reading and mine need a login; the map
		// opens directly.
		switch (v.getId()) {
		case R.id.lib_search_tv:
            goToWebView(Constance.getSearchUrl(), SEARCH);
            break;
        case R.id.reading_tv:
            openAfterLogin(this, ReadingActivity.class, READING);
            break;
        case R.id.map_tv:
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), MapActivity.class);
			startActivity(intent);
			ActivityAnimation.stackAnimation(this);
			break;
        case R.id.activity_tv:
            goToWebView(Constance.getActivityUrl(), ACTIVITY);
			break;
		case R.id.information_tv:
			goToWebView(Constance.getPublishUrl(), PUBLISH);
			break;
		case R.id.my_schoolroom_tv:
			openAfterLogin(this, MineActivity.class, MINE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * WebViewActivity receives the page address as "url" and the entry as "tag".
	 */
	private void goToWebView(String url, String tag) {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("tag", tag);
		startActivity(intent);
		ActivityAnimation.stackAnimation(this);
	}
	
	@Override
	public void onBackPressed() {
		if(isExit) {
			finish();
		} else {
			isExit = true;
			Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
			timeTask = new TimerTask() {
				
				@Override
				public void run() {
					isExit = false;
				}
			};
			// Trace: first press sets isExit and shows the toast, the task clears it 2000 ms
			// later, and a second press before then calls finish().
			if(timer != null) {
				timer.schedule(timeTask, 2000);
			}
		}
	}
	
    /**
     * Stored credentials are kept in fields for menuHandler. If either is empty, the user is sent
     * to LoginActivity with "next" set so it can continue to the chosen entry.
     */
    public void openAfterLogin(final Activity context, final Class<?> cls, final String next) {
        username = SharedPrefrenceUtil.getData(context, "loginInfo", "username", "");
        password = SharedPrefrenceUtil.getData(context, "loginInfo", "password", "");
        if (!username.equals("") && !password.equals("")) {
                Handler handler = new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Dismisses whichever dialog the field holds, which is the one created by
                        // the latest call.
                        dialog.dismiss();
                        isRequesting = false;
                        // isRequesting is already cleared here, so a reply ignored while stopped
                        // still frees the next tap.
                        if (isStop || context.isFinishing()) {
                            return;
                        }
                        Intent intent = new Intent();
                        // -1 signals a failed login; any other code is success with the token in
                        // msg.obj.
                        if (msg.what == -1) { // 自动登录失败
                            intent.setClass(context, LoginActivity.class);
                            intent.putExtra("next", next);

                            int netType = getNetworkType(MainActivity.this);
                            // With no network only a toast is shown, and the LoginActivity intent
                            // built above is started further down unless next is READING.
                            if (netType == 0) { // 无网络
                                ToastUtils.toastShow(context, "自动登录失败，请检测网络和用户名密码，重新登录。。。");
                            } else {
                                // With a network the stored password is cleared, so later taps go
                                // straight to login; it returns here and skips the animation.
                                SharedPrefrenceUtil.saveData(MainActivity.this,
                                        "loginInfo", "password", "");
                                Intent loginIntent = new Intent(MainActivity.this,
                                        LoginActivity.class);
                                loginIntent.putExtra("next", next);
                                MainActivity.this.startActivity(loginIntent);
                                return;
                            }
                        } else {
                            // 自动登录成功，存储token
                            String token = (String) msg.obj;
                            SharedPrefrenceUtil.saveData(context, "loginInfo",
                                    "token", token);
                            R2KCKConnecterInfo.getInstance().setName(username);
                            // 保存数据
                            SharedPrefrenceUtil.saveConnecterInfo(context);
                            intent.setClass(context, cls);
                            // Only PUBLISH adds url and tag extras; the other targets receive just
                            // the class.
                            if (next.equals(PUBLISH)) {
                                intent.putExtra("url", Constance.getPublishUrl());
                                intent.putExtra("tag", next);
                            } 
                        }
                        // READING never starts the prepared intent. It records the session id and
                        // asks MenuCenter to check the menu, and menuHandler then opens the reader.
                        // Every other target starts the intent.
                        if(next.equals(READING)) {
                            jsessionid = R2KCKConnecterInfo.getInstance().getJsession();
                            MenuCenter.getInstance().checkMenu(menuHandler);
                        } else{
                            context.startActivity(intent);
                        }
                        
                        ActivityAnimation.stackAnimation(context);
                }
            };

            // Sent to Login.login under the keys j_username, j_password and j_orgid.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("j_username", username);
            map.put("j_password", password);
            map.put("j_orgid", R2KCKConnecterInfo.getInstance().getOrgId());
            // A new dialog is created on each call, before the in-flight check.
            dialog = ProgressDialogUtils.createDialog(context, true);
            if(!isRequesting) {
				isRequesting = true;
				Login.login(map, handler);
			}
        }else {
			Intent intent = new Intent();
			intent.setClass(context, LoginActivity.class);
			intent.putExtra("next", next);
			context.startActivity(intent);
			ActivityAnimation.stackAnimation(context);
		}
	}
    
  /**
   * 在onPause()方法中调用MobclickAgent.onPause()
   */
    @Override
    protected void onPause() {
    	super.onPause();
    	// Paired with MobclickAgent.onResume in onResume.
    	MobclickAgent.onPause(this);
    }

  /**
    * 在onResume()方法中调用MobclickAgent.onResume()
    */
   @Override
   protected void onResume() {
      super.onResume();
      MobclickAgent.onResume(this);
      // Allows login replies to navigate again once visible.
      isStop = false;
   }
   
   @Override
   protected void onRestart() {
	   // Restarts the slideshow timer that onStop stopped.
	   slide_show_view.startTimer();
       super.onRestart();
   }
   
   @Override
   protected void onStop() {
	   slide_show_view.stopTimer();
       super.onStop();
       isStop = true;
   }
   
   @Override
   protected void onDestroy() {
   	super.onDestroy();
   	// Cancelling also drops any pending isExit reset task.
   	if (timer != null) {
   		timer.cancel();
   	}
   	//关闭应用时，停止后台服务
   	Intent intent = new Intent(getApplicationContext(), AppStatusService.class);
   	// Stops the service started in onCreate.
   	stopService(intent);
   }
   
   //在后台线程中检查插件
   private void checkPlugin() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				PluginsManager.checkPlugins(MainActivity.this);
			}
		}).start();
	}

   // 判断网络状态
   private int getNetworkType(Context context) {
       // Returns 0 for none, 1 for Wi-Fi, 2 for mobile with a "cmwap" extra, 3 for other mobile.
       // The first connected Wi-Fi or mobile entry decides; connected entries of other types are
       // skipped.
       ConnectivityManager cm = (ConnectivityManager)
              context.getSystemService(Context.CONNECTIVITY_SERVICE);

       if (cm == null) {
           return 0;
       } else {
           NetworkInfo[] info = cm.getAllNetworkInfo();
           if (info != null) {
               for (int i = 0; i < info.length; i++) {
                   if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                       NetworkInfo netWorkInfo = info[i];
                       int nType = netWorkInfo.getType();
                       if (nType == ConnectivityManager.TYPE_WIFI) {
                           return 1;
                       } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                           String extra = netWorkInfo.getExtraInfo();
                           // Compared case-insensitively, so "CMWAP:GSM" gives 2; any other extra,
                           // including null, gives 3.
                           if (("cmwap".equalsIgnoreCase(extra))
                                    || ("cmwap:gsm".equalsIgnoreCase(extra))) {
                               return 2;
                           } else {
                               return 3;
                           }
                       }
                   }
               }
           }
       }
       return 0;
   }

}
