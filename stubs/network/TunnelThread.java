/*
 * Reads and drops every packet. The constructor keeps only the descriptor and mtu, ignores the
 * rest, and never sets callback, which run needs.
 */
package network;

import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import master.ds.app.service.UDPService;

/**
 * Stand-in for the packet engine between the tun device and the proxy: no package provides one and
 * it cannot run here. It reads the device's packets (up to mtu each) and drops them, reporting the
 * tunnel up when it starts and down when it ends or is interrupted.
 */
public class TunnelThread extends Thread {

    public ParcelFileDescriptor tunInterface;
    public int mtu;
    public TunnelCallback callback;

    public TunnelThread(UDPService service, ParcelFileDescriptor tunInterface, int mtu, String token, String arg1,
            String arg2, String arg3, String proxyAddress, boolean flag) {
        this.tunInterface = tunInterface;
        this.mtu = mtu;
    }

    @Override
    public void run() {
        callback.onConnected();
        try {
            // an interrupt closes the channel and ends a blocked read
            FileChannel channel = new FileInputStream(tunInterface.getFileDescriptor()).getChannel();
            ByteBuffer packet = ByteBuffer.allocate(mtu);
            while (!isInterrupted() && channel.read(packet) >= 0) {
                packet.clear();
            }
        } catch (IOException e) {
        }
        callback.onDisconnected();
    }
}
