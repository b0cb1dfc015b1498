/*
 * Accessibility service that copies text from whatever app is in front. When its notification's
 * copy button sends "copy_broadcast", it closes the notification shade, finishes Main_Screen if
 * that is open, and walks the active window's node tree. Each on-screen node with text or a
 * content description is gathered, and the list goes to CopyTextService_Screen. onStartCommand
 * shows or removes an ongoing foreground notification according to two preferences, and
 * "STOP_BROADCAST" shuts the service down and turns copying off. It shares static state with other
 * screens through Main_Screen.skipNextAppOpenAd, Main_Screen.main_context and
 * CopyTextService_Screen.copyTextServiceActivity.
 */
package com.jg.copypasteanytextonphoto.CopyService;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.jg.copypasteanytextonphoto.CopyTextData.Copy;
import com.jg.copypasteanytextonphoto.CopyTextData.ListCopyTextView;
import com.jg.copypasteanytextonphoto.CopyTextService_Screen;
import com.jg.copypasteanytextonphoto.Main_Screen;
import com.jg.copypasteanytextonphoto.R;
import com.jg.copypasteanytextonphoto.utils.DeviceUtil;
import com.jg.copypasteanytextonphoto.utils.SharedPreferencesHelper;

import java.util.ArrayList;

public class TextCopyService extends AccessibilityService {


    /**
     * Created in onCreate, so the retries posted by opencopy_progress run on the service's main
     * thread.
     */
    private Handler handler;
    /**
     * Number of 100 ms retries made for the current copy request; opencopy_progress sets it back
     * to 0 whenever it ends without scheduling another retry.
     */
    int copy_attempts=0;
    private Bitmap notify_icon;

    /**
     * Sets back to false the skip flag that opencopy_progress sets to true before opening the copy
     * screen.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Main_Screen.skipNextAppOpenAd = false;
    }

    public static ImageView iconView;
    /**
     * Set true once startForeground_Noti has run and false when adjustService takes the service
     * out of the foreground.
     */
    public static boolean isForegroundShow;

    @Override
    public void onCreate() {
        super.onCreate();
        // The builder has no checks enabled, so the VM policy installed here detects nothing and
        // replaces any policy set before it.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        setTheme(R.style.AppTheme);
        handler = new Handler();

        // Both receivers are registered as not exported on the application context, so only
        // broadcasts from inside this package reach them; the notification's intents set the
        // package for that reason. A registration failure is only logged and the service goes on.
        IntentFilter filter1 = new IntentFilter("copy_broadcast");
        try {
            ContextCompat.registerReceiver(getApplicationContext(), universalcopyBR, filter1, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        IntentFilter filter2 = new IntentFilter("STOP_BROADCAST");
        try {
            ContextCompat.registerReceiver(getApplicationContext(), StopcopyBR, filter2, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        getApplicationContext().unregisterReceiver(universalcopyBR);
        getApplicationContext().unregisterReceiver(StopcopyBR);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        adjustService();
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }
    private void adjustService() {
        // Both preferences default to true, so the notification shows unless one of them has been
        // saved as false, as the stop receiver does with is_copy_enable.
        boolean showForeground=SharedPreferencesHelper.getBoolean("copy_foreground",true);
        boolean isCopyEnable=SharedPreferencesHelper.getBoolean("is_copy_enable",true);
        if(showForeground &&  (isCopyEnable) ){
            startForeground_Noti();
        }
        else{
            stopForeground(true);
            isForegroundShow=false;
        }
    }
    /**
     * Creates the "default" channel on Android O and later, binds the stop and copy buttons of the
     * custom layout to broadcasts, plays the default notification sound, then enters the
     * foreground with id 10086.
     */
    private void startForeground_Noti() {
        {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            int check=0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create the NotificationChannel
                String name = "Channel name";
                String description = "Channel description";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel("default", name, importance);
                mChannel.setDescription(description);
                mNotificationManager.createNotificationChannel(mChannel);
            }

            RemoteViews smallView = new RemoteViews(getPackageName(), R.layout.noti_layout);

            Intent intent=new Intent("STOP_BROADCAST");
            intent.setPackage(getPackageName());
            // Both PendingIntents use request code 0, but their actions differ, so each button
            // keeps its own broadcast.
            PendingIntent pintent= PendingIntent.getBroadcast(this,0,intent,0);
            smallView.setOnClickPendingIntent(R.id.stop_btn,pintent);

            Intent intent1=new Intent("copy_broadcast");
            intent1.setPackage(getPackageName());
            PendingIntent pintent1= PendingIntent.getBroadcast(this,0,intent1,0);
            smallView.setOnClickPendingIntent(R.id.startcopy_btn,pintent1);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "default");

            if (notify_icon == null) {
                notify_icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
            }


            // The sound plays on every call, even when the notification already exists and
            // startForeground is skipped below; any failure is only logged.
            try {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(this, notification);
                r.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
            builder.setSmallIcon(R.mipmap.noti_icon);
            builder.setAutoCancel(false);
            builder.setOngoing(true);
            builder.setPriority( NotificationCompat.PRIORITY_MAX);
            builder.setCustomContentView(smallView);

            Notification notification1 = builder.build();
            // The active-notification check exists only from Android M on; below that check stays
            // 0, so startForeground is always called.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                StatusBarNotification[] notifications = mNotificationManager.getActiveNotifications();
                for (StatusBarNotification notifications1 : notifications) {
                    if (notifications1.getId() == 10086) {
                        check=1;
                        break;
                    }
                }}
            if (check == 0) {
                startForeground(10086, notification1);
            }
            isForegroundShow=true;
        }
    }
    /**
     * The screen size from DeviceUtil limits which nodes count. When at least one node has text,
     * it sets skipNextAppOpenAd and starts CopyTextService_Screen with the nodes and the source
     * package; when none has text, nothing opens and no toast shows. Example: the shade is still
     * in front for three calls, then the fourth call finds the app and opens the screen.
     */
    public void opencopy_progress() {


        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        AccessibilityNodeInfo source=getRootInActiveWindow();
        String packagename=null;
        if(source!=null)
        {
            packagename=String.valueOf(source.getPackageName());
        }

        // This makes at most 10 attempts, 100 ms apart, while no root window exists or the system
        // UI is in front, so the shade has time to close. After that a toast shows. The reset below
        // gives each broadcast a fresh count.
        if(copy_attempts<10)
        {
            // Retry while no usable window (or only the system UI) is in front
            if(source==null ||(packagename != null && packagename.contains("com.android.systemui")) )
            {
                copy_attempts++;
                handler.postDelayed(this::opencopy_progress, 100);
                return;
            }else {
                // An empty list ends the request without opening anything.
                ArrayList<Copy> take_nodes = take_window(new ListCopyTextView(source), DeviceUtil.width(windowManager), DeviceUtil.height(windowManager));
                if (take_nodes.size() > 0) {
                    Main_Screen.skipNextAppOpenAd=true;

                    Intent copyTextServiceScreen=new Intent(TextCopyService.this, CopyTextService_Screen.class);
                    copyTextServiceScreen.putParcelableArrayListExtra("copy_nodes", take_nodes);
                    copyTextServiceScreen.putExtra("source_package", packagename);
                    // NEW_TASK is required because the activity is started from a service context,
                    // not from an activity.
                    copyTextServiceScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(copyTextServiceScreen);

                    copy_attempts=0;
                }}
        }else{
            Toast.makeText(TextCopyService.this,"Try Again",Toast.LENGTH_SHORT).show();
        }

        // Reached after a launch, after an empty result or after the toast; only the retry path
        // returns before it.
        copy_attempts=0;


    }
    /**
     * Sends ACTION_CLOSE_SYSTEM_DIALOGS so the shade that held the button closes. If Main_Screen
     * is open it is finished first, and reading waits 300 ms so that its window has left before
     * the tree is read.
     */
    public BroadcastReceiver universalcopyBR=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("copy_broadcast".equals(intent.getAction()))
            {
                Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                sendBroadcast(it);


                if (Main_Screen.main_context != null) {
                    ((Activity) Main_Screen.main_context).finish();
                    Main_Screen.main_context = null;
                    new Handler().postDelayed(() -> opencopy_progress(), 300);
                } else {
                    opencopy_progress();
                }
            }
        }

    };

    // Collects the on-screen text of the node tree; WebView contents are skipped
    private ArrayList<Copy> take_window(ListCopyTextView root, int w, int h) {
        // Children are collected before their parent, so entries come in post-order. The WebView
        // test runs after the children are added, so only the WebView node's own text is left out.
        ArrayList<Copy> list = new ArrayList<>();
        if (root != null) {

            // A wrapper with no node info yields an empty list and stops the descent on that
            // branch.
            if (root.getNodeInfo() == null)
                return list;

            root.prepare();
            for (int i = 0; i < root.getChildCount(); i++) {
                list.addAll(take_window(root.getChild(i), w, h));
            }


            if (root.getClassName() != null && root.getClassName().equals("android.webkit.WebView")) {
                return list;
            }

            String text = null;
            if (root.getText() != null && !"".contentEquals(root.getText()))
                text = root.getText().toString();

            // When both are present, the content description overrides the text: a node with text
            // "OK" and description "Confirm" gives "Confirm".
            if (root.getContentDescription() != null && !"".contentEquals(root.getContentDescription()))
                text = root.getContentDescription().toString();

            if (text != null) {
                Rect bounds = new Rect();
                root.getBoundsInScreen(bounds);
                if (isOnScreen(bounds, w, h))
                    list.add(new Copy(bounds, text));
            }

        }
        return list;
    }
    /**
     * Inclusive test that only needs the bounds to reach into the screen. With w=1080 and h=1920,
     * top=1920 passes and top=1921 fails.
     */
    boolean isOnScreen(Rect bounds, int w, int h) {
        return (bounds.bottom >= 0 &&
                bounds.right >= 0 &&
                bounds.top <= h &&
                bounds.left <= w);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

    }

    @Override
    public void onInterrupt() {

    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            change_flag(true, AccessibilityServiceInfo.FLAG_RETRIEVE_INTERACTIVE_WINDOWS);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // The key-event filter is requested only when "long_click_button" parses as an
            // integer; the default "NONE" throws, leaving the flag cleared.
            boolean is_longpress = false;
            try {
                String s = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("long_click_button", "NONE");
                Integer.parseInt(s);
                is_longpress = true;
            } catch (NumberFormatException ignored) {
            }

            change_flag(is_longpress, AccessibilityServiceInfo.FLAG_REQUEST_FILTER_KEY_EVENTS);
        }
    }
    /**
     * Writes the info back only when the flag's state differs from the wanted one. The test is
     * true when the flag is absent and add is true, or present and add is false; a null service
     * info is left alone.
     */
    private void change_flag(boolean add, int flag) {
        AccessibilityServiceInfo info = getServiceInfo();
        if (info == null)
            return;
        if ((((info.flags & flag) == 0) == add)) {
            if (add) {
                info.flags |= flag;
            } else {
                info.flags &= ~flag;
            }
            setServiceInfo(info);
        }
    }

    /**
     * Leaves the foreground, finishes the copy screen and Main_Screen if present, saves
     * is_copy_enable as false so adjustService will not show the notification again, stops the
     * service and closes the shade.
     */
    public BroadcastReceiver StopcopyBR =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("STOP_BROADCAST".equals(intent.getAction()))
            {
                iconView=null;

                stopForeground(true);

                if(CopyTextService_Screen.copyTextServiceActivity!=null)
                {
                    CopyTextService_Screen.copyTextServiceActivity.finish();
                }
                SharedPreferencesHelper.save("is_copy_enable",false);
                stopSelf();
                if(Main_Screen.main_context != null)
                {
                    ((Activity)Main_Screen.main_context).finish();
                }
                Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                sendBroadcast(it);
            }
        }

    };

}
