/*
 * Extends BaseVpnService with a traffic poller, history recording and a state-driven notification.
 * Each start command spawns a TrafficPoller that reads session byte counts once a second into
 * StatsHistory. onStateChanged builds the notification and enters foreground on its first call,
 * then only changes its text on later calls. stateText also sets the static connected flag, which
 * decides whether trafficListener shows byte counts. registerListener attaches that listener to
 * StateManager, and cleanupNotification detaches it and drops the notification.
 */
package master.ds.app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import app.core.Codec;
import app.core.StatsHistory;
import app.core.StatsReader;

import dev.master.superudp.vpn.R;

import java.util.List;

import master.ds.app.activities.OpenVPNClient;

import util.Strings;
import util.StringUtils;

import vpnstate.BaseVpnService;
import vpnstate.ConnectionState;
import vpnstate.StateManager;

public class VPNService extends BaseVpnService
{
	public static boolean connected = false;
	public NotificationManager notificationManager;
	public Notification.Builder notificationBuilder;
	public static final String NOTIFICATION_CHANNEL_ID = Strings.reveal("", "");
	public static long startTime =0;// default to 0
	public Thread pollThread; 

	@Override
	public void onCreate()
	{
		super.onCreate();
		notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		startTime = SystemClock.elapsedRealtime();
		// Only one poller is kept: the previous one is interrupted, which ends its wait and its
		// loop, before a new one starts.
		if (pollThread != null) pollThread.interrupt();
		pollThread = new Thread(new TrafficPoller(startId));
		pollThread.start();

		if (!StatsHistory.enabled) StatsHistory.init();
		// Replaces whatever callback the static Codec field held with one that overrides nothing.
		Codec.callback = new Codec.Callback(){
		};
		return super.onStartCommand(intent, flags, startId);
	}
	public class TrafficPoller implements Runnable
	{ // this approach does 1 synchronous execution of TrafficReader per round.
		@Override
		public void run()
		{
			synchronized (this)
			{
				// The loop ends when the current pollThread's name equals a fixed string, or on
				// interrupt. A failed read is ignored and retried on the next one-second round.
				while (!pollThread.getName().equals(Strings.reveal("", "")))
				{
					try
					{
						List<Long> stats = StatsReader.readStats();
						Long sessionRx = stats.get(0);
						Long sessionTx = stats.get(1);

						recordStats(sessionRx, sessionTx);
					} catch (Exception e) {
					}

					try {
						this.wait(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}
			}
		}

		public TrafficPoller(int startId) {}
	}

	@Override
	public void onDestroy()
	{
		if (pollThread != null) pollThread.interrupt();
		super.onDestroy();
	}

	@Override
	public void registerListener()
	{
		StateManager.addListener(trafficListener);//attach traffic listener to the overall state manager
	}
	
	public StateManager.StateListener trafficListener = new StateManager.StateListener(){
		@Override
		public void onStatsUpdate(long sessionRx, long sessionTx, long sessionDeltaRx, long sessionDeltaTx) { 
			// Counts are shown only while a notification exists, the StateManager reports active,
			// and stateText last saw CONNECTED.
			if (notificationBuilder != null && StateManager.isActive() && connected) {
				// Sent bytes are formatted first and received bytes second.
				notificationBuilder.setContentText(String.format(Strings.reveal("", ""), StringUtils.formatBytes(sessionTx), StringUtils.formatBytes(sessionRx)));
				notificationManager.notify(Strings.reveal("", "").hashCode(), notificationBuilder.build());
			}		
		}
	};

	@Override
	public void cleanupNotification()
	{
		notificationManager.cancelAll();
		notificationBuilder = null;
		// Holds the StateManager class lock while editing its static listener list, so this
		// listener stops getting stats updates.
		synchronized (StateManager.class)
		{
			StateManager.listeners.remove(trafficListener);
		}
	}

	@Override
	public void onStateChanged(ConnectionState state, Intent intent)
	{
		
		// The first state change creates the notification and promotes the service to foreground.
		// Later ones only change the text on the same notification id.
		if (notificationBuilder != null)
		{
			notificationBuilder.setContentText(stateText(state));
			notificationManager.notify(NOTIFICATION_CHANNEL_ID.hashCode(), notificationBuilder.build());
		} else {
			notificationBuilder = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher).setContentTitle(getString(R.string.app_name)).setContentText(stateText(state)).setOnlyAlertOnce(true).setOngoing(true).setLocalOnly(true).setCategory(Strings.reveal("", "")).setUsesChronometer(true)
					;

			Intent notificationIntent = new Intent(this, OpenVPNClient.class);
			notificationIntent.addCategory(Strings.reveal("", ""));
			notificationIntent.setAction(Strings.reveal("", ""));
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, (Build.VERSION.SDK_INT< Build.VERSION_CODES.S)?PendingIntent.FLAG_CANCEL_CURRENT:(PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			notificationBuilder.setContentIntent(pendingIntent);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				// set up notificationChannel
				NotificationChannel channel =new NotificationChannel(NOTIFICATION_CHANNEL_ID, this.getClass().getName(), NotificationManager.IMPORTANCE_LOW);
				notificationManager.createNotificationChannel(channel);
				notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
			}
			startForeground(NOTIFICATION_CHANNEL_ID.hashCode(), notificationBuilder.build());
		}			
	}

	/**
	 * Maps CONNECTED and DISCONNECTED to their labels and every other state to the connecting
	 * label. As a side effect it sets connected to true only for CONNECTED.
	 */
	public final String stateText(ConnectionState state)
	{
		int stateLabel;
		switch (state)
		{
		case CONNECTED:
			connected = true;
			stateLabel =R.string.connected;
			break;
		case DISCONNECTED:
			connected = false;
			stateLabel =R.string.disconnected;
			break;
		default:
			connected = false;
			stateLabel =R.string.connecting;
		}
		return getString(stateLabel);
	}

	/**
	 * Keeps the latest values in StatsHistory and, when history is enabled, shifts each window by
	 * one point. For example [1,2,3] with 4 gives [2,3,4]. Any exception is printed and the point
	 * is lost.
	 */
	public final void recordStats(Long rx, Long tx)
	{
		try
		{
			StatsHistory.lastRx = rx;
			StatsHistory.lastTx = tx;
			if (StatsHistory.enabled)
			{
				StatsHistory.rxHistory.remove(0);
				StatsHistory.txHistory.remove(0);
				// add new point.
				StatsHistory.rxHistory.add(rx);
				StatsHistory.txHistory.add(tx);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
