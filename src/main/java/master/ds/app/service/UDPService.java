/*
 * Runs a VPN session as an Android VpnService. Each start command launches a one-second stats
 * poller and shows a foreground notification. It also stops the threads and interface of any
 * earlier start, launches a TunnelProcess monitor, and calls establishVpn on a background thread.
 * establishVpn fills rtTable with routes, builds and establishes the TUN interface, then starts a
 * DnsProxy and a TunnelThread that share one local port. stopVpn interrupts those threads, closes
 * the interface, drops the notification and stops the service. The static running and startTime
 * fields, the shared TrafficMonitor counter and the static StatsHistory lists are visible outside
 * each instance.
 */
package master.ds.app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.util.Log;

import app.tunnel.TunnelProcess;

import network.DnsCallback;
import network.DnsProxy;
import network.NetworkUtil;
import network.RouteTable;
import network.TunnelCallback;
import network.TunnelThread;

import app.core.AppSettings;
import app.core.StatsHistory;
import app.core.StatsReader;
import app.core.TrafficMonitor;

import dev.master.superudp.vpn.R;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Locale;

import master.ds.app.activities.OpenVPNClient;

import org.json.JSONObject;

import util.Strings;

import vpnstate.CidrAddress;
import vpnstate.ConnectionState;
import vpnstate.StateManager;

public class UDPService extends VpnService 
{
	public Thread				vpnThread;
	public RouteTable		rtTable;
	public static final String NOTIFICATION_CHANNEL_ID = Strings.reveal("", "");
	public static boolean		running =false;	
	public NetworkUtil.Endpoint 		vpnAddress;
	public ParcelFileDescriptor 			tunInterface;
	public Notification.Builder 			notificationBuilder;
	public NotificationManager 			notificationManager;
	public TunnelProcess 							monitorThread;	
	public TunnelThread 			tunnelThread;
	public DnsProxy 						dnsThread;
	public Thread 							statsThread;

	public static long	startTime =0;// default to 0
	
	public TrafficMonitor.TrafficCounter trafficStats;

	/**
	 * Returns true once the interface is up and both worker threads are started. It returns false
	 * when establish yields null or when any exception escapes, and that exception is only logged.
	 */
	public static boolean establishVpn(UDPService svc)
	{
		Locale locBackup = Locale.getDefault();
        try
        {
			String socksServers[] = new String[]{Strings.reveal("", ""), Strings.reveal("", "")};
			// The config JSON string is parsed anew on each call, and the chosen field is cut at a
			// separator; only the first piece is kept.
			String host = new JSONObject(new AppSettings(svc).getConfig()).getString(Strings.reveal("", ""));
			host = host.split(Strings.reveal("", ""))[0];
			try
			{
				Inet4Address pickedAddress = null;
				// Takes the first IPv4 entry in resolver order, so a host with both address
				// families becomes its IPv4 literal. An unresolvable name stays as the raw string
				// and reaches CidrAddress as-is.
				for (InetAddress currentAddress : InetAddress.getAllByName(host))
				{
					if (currentAddress instanceof Inet4Address)
					{
						pickedAddress = (Inet4Address) currentAddress;
						break;
					}
				}
				// keep the name when it resolves to no IPv4 address
				if (pickedAddress != null) host = pickedAddress.getHostAddress();
			}
			catch (UnknownHostException uhe) {}
			String bypassHosts[] = new String[]{host, Strings.reveal("", ""), Strings.reveal("", "")};
			StringBuilder includeRoutes =new StringBuilder(Strings.reveal("", ""));
			StringBuilder excludeRoutes =new StringBuilder(Strings.reveal("", ""));
			svc.vpnAddress = NetworkUtil.findServerEndpoint();
			// Bypass hosts become /32 entries flagged false, which selectEntries(false) later
			// reports as excluded. A host CidrAddress rejects is logged and skipped rather than
			// aborting setup.
			for(String aServerAddress: bypassHosts) try
				{
					svc.rtTable.entries.add(new RouteTable.RouteEntry(new CidrAddress(aServerAddress, 32, 1), false));
				}
				catch (IllegalArgumentException iae) {
					svc.logMessage(String.format(Strings.reveal("", ""), aServerAddress, iae.getLocalizedMessage()));
				}

			// Changes the process-wide default locale for the builder calls. The finally block
			// puts the saved one back on every exit, including the null-interface return and
			// exceptions.
			Locale.setDefault(new Locale(Strings.reveal("", "")));
			Builder builder = svc.new Builder().addAddress(svc.vpnAddress.host, svc.vpnAddress.prefixLength);
			// A prefix-0 entry flagged true is the catch-all included route. The /8 entry and the
			// VPN's own network are flagged false alongside the bypass hosts.
			svc.rtTable.entries.add(new RouteTable.RouteEntry(new CidrAddress(Strings.reveal("", ""), 0, 1), true));
			svc.rtTable.entries.add(new RouteTable.RouteEntry(new CidrAddress(Strings.reveal("", ""), 8, 1), false));
			svc.rtTable.entries.add(new RouteTable.RouteEntry(new CidrAddress(svc.vpnAddress.network, svc.vpnAddress.prefixLength, 1), false));
			
			for (String aServerAddress: socksServers) try
				{
					svc.rtTable.entries.add(new RouteTable.RouteEntry(new CidrAddress(aServerAddress, 32, 1), true));
				}
				catch (IllegalArgumentException iae) {
					svc.logMessage(String.format(Strings.reveal("", ""), aServerAddress, iae.getLocalizedMessage()));
				}
			
			// Matches the 1500 passed to TunnelThread, so the interface and the tunnel agree on
			// packet size.
			builder.setMtu(1500);
			for (RouteTable.RouteEntry re : svc.rtTable.selectEntries(true))
			{
				includeRoutes.append(String.format(Strings.reveal("", ""), re.address(), re.prefixLength)).append(Strings.reveal("", ""));
			}
			// Removes the separator appended after the last route, leaving a separator-joined list
			// for the log line.
			includeRoutes.deleteCharAt(includeRoutes.lastIndexOf(Strings.reveal("", "")));
			for (RouteTable.RouteEntry re : svc.rtTable.selectEntries(false))
			{
				excludeRoutes.append(String.format(Strings.reveal("", ""), re.address(), re.prefixLength)).append(Strings.reveal("", ""));
			}
			excludeRoutes.deleteCharAt(excludeRoutes.lastIndexOf(Strings.reveal("", "")));
			svc.logMessage(includeRoutes.toString());
			svc.logMessage(excludeRoutes.toString());
			// routes inside this range are only logged, not added to the interface
			CidrAddress skipRange = new CidrAddress(Strings.reveal("", ""), 3, 1);
			RouteTable.RouteEntry skipper = new RouteTable.RouteEntry(skipRange, true);
			// Each listed route is added to the interface unless the skipper entry covers it. A
			// route addRoute rejects is logged and the loop continues, so one bad entry cannot
			// block establish.
			for (RouteTable.RouteEntry re : svc.rtTable.listRoutes())
			{
				try
				{
					if (skipper.covers(re))
					{
						svc.logMessage(Strings.reveal("", "") + re.toString());
						continue;
					}
					builder.addRoute(re.address(), re.prefixLength);
				}
				catch (IllegalArgumentException iae) {
					svc.logMessage(Strings.reveal("", "")+re+" " + iae.getLocalizedMessage());
				}
			}
			
			// VpnService.Builder.establish returns null when the app has not been prepared for VPN
			// use, which ends setup here without starting any thread.
			svc.tunInterface =builder.setSession(svc.getString(R.string.app_name)).establish();
			if (svc.tunInterface == null)
			{
				svc.logMessage(Strings.reveal("", ""));
				return false;
			}
			// The chosen port is used twice, by the DNS proxy and in the proxy pair address given
			// to the tunnel, so both point at the same local endpoint.
			int lastPort = NetworkUtil.findFreePort(8091, 10);
			String proxyPairAddress = String.format(Strings.reveal("", ""), svc.vpnAddress.host, lastPort);
			
			svc.dnsThread = new DnsProxy(svc, socksServers, 53, svc.vpnAddress.host, lastPort);
			svc.dnsThread.callback = new DnsCallback(svc);
			svc.dnsThread.start();						
			svc.tunnelThread =new TunnelThread(svc, svc.tunInterface, 1500, svc.vpnAddress.token, Strings.reveal("", ""), Strings.reveal("", ""), Strings.reveal("", ""), proxyPairAddress, true);
			svc.tunnelThread.callback = new TunnelCallback(svc);
			svc.tunnelThread.start();
			
			svc.logMessage(Strings.reveal("", ""));
			// Clearing after success means a later call on this instance starts from an empty
			// table instead of adding duplicates.
			svc.rtTable.entries.clear();
			return true;
        }
        catch (Exception e)
        {
        	svc.logMessage(Strings.reveal("", "")+e);
        	return false;
        }
        finally {
            Locale.setDefault(locBackup);
        }
    }

	public class ServiceBinder extends Binder
	{
	}
	
	/**
	 * Calls updateNotification once a second, waiting on its own monitor. It exits when
	 * statsThread's name equals a fixed string, or when interrupted, since the
	 * InterruptedException returns.
	 */
	public class StatsPoller implements Runnable
	{
		@Override
		public void run()
		{
			synchronized (this)
			{
				
				// The statsThread field is read again on every pass, so the check follows
				// whichever thread is currently stored there.
				while (!statsThread.getName().equals(Strings.reveal("", "")))
				{
					updateNotification();
					try{this.wait(1000);}catch(InterruptedException e){e.printStackTrace(); return;}
				}
			}
		}

		public StatsPoller(int startId) {}
	}
	
	/**
	 * Reads the session byte counts, where element 0 is received and element 1 is sent. It feeds
	 * them to the shared counter, the StateManager and the history, then reposts the notification.
	 * Any exception is swallowed so the poller keeps looping.
	 */
	public void updateNotification()
	{
		try {
			List <Long>stats= StatsReader.readStats();
			Long sessionRx = stats.get(0);
			Long sessionTx = stats.get(1);

			trafficStats.addRx((sessionRx / 5));
			trafficStats.addTx((sessionTx / 12));
			StateManager.publishStats(sessionRx, sessionTx);
			recordStats(sessionRx, sessionTx);

			// update the notification with session data
			if (notificationBuilder != null && StateManager.isActive())
			{
				long rxBytes;
				synchronized (trafficStats)
				{
					rxBytes = trafficStats.rxBytes;
				}
				long txBytes;
				synchronized (trafficStats)
				{
					txBytes = trafficStats.txBytes;
				}
				notificationBuilder.setContentText(String.format(Strings.reveal("", ""), trafficStats.formatBytes(rxBytes, false), trafficStats.formatBytes(txBytes, false)));
				notificationManager.notify(NOTIFICATION_CHANNEL_ID.hashCode(), notificationBuilder.build());
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		notificationManager=(NotificationManager)getSystemService(Strings.reveal("", ""));
		TrafficMonitor monitor = TrafficMonitor.getInstance();
		synchronized (monitor)
		{
			// The counter is taken from the TrafficMonitor singleton under its lock, so this
			// service's counts are shared with other users of that instance.
			trafficStats = monitor.counter;
		}
		rtTable = new RouteTable();
	}
	
	@Override	
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// With START_STICKY the system may restart the service with a null intent. In that case
		// nothing is started and the flag stays unchanged.
		if (intent == null)
			return START_STICKY;
		running=true;
		
		StateManager.setState(Strings.reveal("", ""), Strings.reveal("", ""), R.string.app_name, ConnectionState.STARTING);
		
		startTime = SystemClock.elapsedRealtime();
		if (statsThread != null) statsThread.interrupt();
		statsThread = new Thread(new StatsPoller(startId));
		statsThread.start();
		
		if (!StatsHistory.enabled) StatsHistory.init();

		// populate notification
		notificationBuilder = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(Strings.reveal("", ""))
				.setOnlyAlertOnce(true)
				.setOngoing(true)
				.setLocalOnly(true)
				.setCategory(Strings.reveal("", ""))
				.setUsesChronometer(true)
				;

		Intent notificationIntent = new Intent(this, OpenVPNClient.class);
		notificationIntent.addCategory(Strings.reveal("", ""));
		notificationIntent.setAction(Strings.reveal("", ""));
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		// From Android 12 (S) a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
		// added only there. FLAG_CANCEL_CURRENT replaces any intent left by an earlier start.
		PendingIntent pendingIntent =PendingIntent.getActivity(this, 0, notificationIntent, (Build.VERSION.SDK_INT< Build.VERSION_CODES.S)?PendingIntent.FLAG_CANCEL_CURRENT:(PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		notificationBuilder.setContentIntent(pendingIntent);
		// Notification channels exist only from Android 8 (O). Without the channel id, the
		// notification posted on those versions would not show.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, this.getClass().getName(), NotificationManager.IMPORTANCE_LOW);
			notificationManager.createNotificationChannel(channel);
			notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
		}
		// The channel id's hash is the notification id here and in updateNotification, so the
		// poller updates this same notification.
		startForeground(NOTIFICATION_CHANNEL_ID.hashCode(), notificationBuilder.build());

		// a new start replaces the tunnel of the previous one
		if (monitorThread != null) monitorThread.interrupt();
		if (tunnelThread !=null && tunnelThread.isAlive()) tunnelThread.interrupt();
		if (dnsThread !=null && dnsThread.isAlive()) dnsThread.interrupt();
		// Closing the old descriptor releases the earlier interface before establishVpn builds a
		// new one.
		if (tunInterface != null) try { tunInterface.close(); } catch (IOException e) {}
		monitorThread =new TunnelProcess(this, this);
		monitorThread.start();
		if (vpnThread != null) vpnThread.interrupt();
		// Setup resolves a host name, and Android forbids that network I/O on the main thread, so
		// establishVpn runs on its own thread.
		vpnThread = new Thread(new Runnable()
				{
					public void run() 
					{
						establishVpn(UDPService.this);
					}
				}, Strings.reveal("", ""));
		vpnThread.start();
		
		return START_STICKY;
	}
	
	public final void logMessage(String message)
	{
		Log.d(Strings.reveal("", ""), message);
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return new ServiceBinder();
	}

	@Override
	public void onDestroy()
	{
		stopVpn();
		super.onDestroy();
	}

	/**
	 * The STOPPING state is published only when a session was marked running. The teardown below
	 * runs every time, so repeated calls are harmless.
	 */
	public void stopVpn()
	{
		if (running)
		{
			running = false;
			StateManager.setState(Strings.reveal("", ""), Strings.reveal("", ""), R.string.app_name, ConnectionState.STOPPING);
		}
		
		if (monitorThread != null) monitorThread.interrupt();
		monitorThread = null;
		if (vpnThread != null) {
			vpnThread.interrupt();
			vpnThread = null;
		}
		if (tunnelThread !=null && tunnelThread.isAlive()) tunnelThread.interrupt();
		tunnelThread = null;
		if (dnsThread !=null && dnsThread.isAlive()) dnsThread.interrupt();
		dnsThread = null;
		if (tunInterface != null)
		{
			try {
				logMessage(Strings.reveal("", ""));
				tunInterface.close();
			} catch (IOException e) {
			}
		}
		
		notificationManager.cancelAll();
		notificationBuilder = null;
		if (statsThread != null) statsThread.interrupt();
		
		// Passing true removes the foreground notification as well as leaving foreground state.
		// stopSelf then ends the service.
		stopForeground(true);//hide notification
		stopSelf();
	}

	// record data points for later retrieval
	public final void recordStats(Long rx, Long tx)
	{
		try
		{
			StatsHistory.lastRx = rx;
			StatsHistory.lastTx = tx;
			if (StatsHistory.enabled)
			{
				// The history lists act as fixed-size windows: the oldest point is dropped and the
				// newest appended, so [a,b,c] plus d becomes [b,c,d]. On an empty list remove(0)
				// throws, which is caught and printed.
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
