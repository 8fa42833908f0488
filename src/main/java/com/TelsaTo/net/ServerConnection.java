/*
 * Holds one process-wide TCP connection in static fields and offers blocking connect, close,
 * framed read and write over it. connect resolves the host, opens the socket and wraps its
 * streams. readPacket and writePacket then use those shared streams, so connect must succeed
 * before either works, and close sets all four fields back to null. A failed write triggers
 * scheduleReconnect, which counts attempts in AppState.reconnectCount and posts a retry task to
 * the main looper; once the count passes the limit it shows a network error popup instead.
 */
package com.TelsaTo.net;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.TelsaTo.BaseActivity;
import com.TelsaTo.CertTranHandler;
import com.TelsaTo.R;
import com.TelsaTo.observer.EmailValidator;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.TelsaTo.utility.MessageCustomPopup;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ServerConnection
{
    /**
     * The socket and streams are static, so every caller shares the one connection. They are null
     * until connect succeeds and again after close.
     */
    private static DataOutputStream writer;
    private static DataInputStream reader;
    private static Socket socket;
    protected static InputStream rawInput;
    /**
     * Scratch buffer that readPacket fills for frames of up to 4096 bytes. It is allocated once in
     * the static initializer and shared by every readPacket call.
     */
    public static byte[] readBuffer;

    /**
     * Returns true only when the socket was created, reports connected, and both data streams were
     * wrapped. Any exception, including an unknown host, is printed and yields false. An earlier
     * socket in the field is replaced here, not closed.
     */
    public static boolean connect(final String strServerIP, final int nServerPort)
    {
        boolean bRt = false;
        InetAddress oInetAddr = null;
        try
        {
            // Accepts either a host name or a literal IP string; a name lookup may block.
            oInetAddr = InetAddress.getByName(strServerIP);
            // This constructor connects at once with no explicit timeout, blocking until the
            // connect succeeds or fails.
            ServerConnection.socket = new Socket(oInetAddr, nServerPort);
            if (isConnected())
            {
                // rawInput is kept alongside reader because readPacket reads single bytes straight
                // from it.
                ServerConnection.rawInput = ServerConnection.socket.getInputStream();
                ServerConnection.reader = new DataInputStream(ServerConnection.rawInput);
                ServerConnection.writer = new DataOutputStream(ServerConnection.socket.getOutputStream());
                bRt = true;
            }
        }
        catch (UnknownHostException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (e instanceof SocketTimeoutException) {}
        }
        return bRt;
    }

    /**
     * connectPrimary and connectSecondary differ only in which AppState host and port pair they
     * pass to connect.
     */
    public static boolean connectPrimary()
    {
        return connect(AppState.primaryHost, AppState.primaryPort);
    }

    public static boolean connectSecondary()
    {
        return connect(AppState.secondaryHost, AppState.secondaryPort);
    }

    /**
     * Closes reader, writer, raw input and socket in that order, each in its own try, so one
     * failing close does not skip the rest. Every field is set to null whether or not its close
     * threw, which leaves isConnected false afterwards.
     */
    public static void close()
    {
        try
        {
            if (ServerConnection.reader != null)
            {
                try
                {
                    ServerConnection.reader.close();
                    ServerConnection.reader = null;
                }
                catch (Exception e)
                {
                    ServerConnection.reader = null;
                    e.printStackTrace();
                }
            }
            if (ServerConnection.writer != null)
            {
                try
                {
                    ServerConnection.writer.close();
                    ServerConnection.writer = null;
                }
                catch (Exception e2)
                {
                    ServerConnection.writer = null;
                    e2.printStackTrace();
                }
            }
            if (ServerConnection.rawInput != null)
            {
                try
                {
                    ServerConnection.rawInput.close();
                    ServerConnection.rawInput = null;
                }
                catch (Exception e3)
                {
                    ServerConnection.rawInput = null;
                    e3.printStackTrace();
                }
            }
            if (ServerConnection.socket != null)
            {
                try
                {
                    ServerConnection.socket.close();
                    ServerConnection.socket = null;
                }
                catch (Exception e4)
                {
                    ServerConnection.socket = null;
                    e4.printStackTrace();
                }
            }
        }
        catch (Exception e5)
        {
            e5.printStackTrace();
        }
    }

    /**
     * Posts with zero delay to the main looper, so the popup is built on the UI thread even when
     * called from a network thread. When EmailValidator.isActive, it uses EmailValidator.context
     * and shows nothing unless that screen is visible. Otherwise it first dismisses
     * DialogManager's dialogs and uses AppState.currentContext. AppUtils.isNetworkConnected picks
     * which of two messages appears.
     */
    public static void showNetworkErrorPopup()
    {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                if (EmailValidator.isActive) {
            		if(!EmailValidator.isVisible || EmailValidator.context == null) return;
            		EmailValidator.messagePopup = new MessageCustomPopup(EmailValidator.context);
                    EmailValidator.messagePopup.setTitle(EmailValidator.context.getString(R.string.popup_title_alert));
                    if(AppUtils.isNetworkConnected(EmailValidator.context))
                    	EmailValidator.messagePopup.setMessage(EmailValidator.context.getString(R.string.network_timout2));
                    else
                    	EmailValidator.messagePopup.setMessage(EmailValidator.context.getString(R.string.network_blocking));
                    EmailValidator.messagePopup.setPositiveButton(EmailValidator.context.getString(R.string.ok), (View.OnClickListener)new View.OnClickListener() {
                        public void onClick(final View view) {
                            EmailValidator.messagePopup.dismissPopup();
                            // Pressing OK clears the counter, so a later failure gets a fresh
                            // round of retries from scheduleReconnect.
                            AppState.reconnectCount = 0;
                        }
                    });
                    EmailValidator.messagePopup.showPopup();
                } else {
                	DialogManager.dismissMessageDialog();
                	DialogManager.dismissPopup();
            		if(AppState.currentContext == null) return;
            		EmailValidator.messagePopup = new MessageCustomPopup(AppState.currentContext);
            		EmailValidator.messagePopup.setTitle(AppState.currentContext.getString(R.string.popup_title_alert));
                    if(AppUtils.isNetworkConnected(AppState.currentContext))
                    	EmailValidator.messagePopup.setMessage(AppState.currentContext.getString(R.string.network_timout2));
                    else
                    	EmailValidator.messagePopup.setMessage(AppState.currentContext.getString(R.string.network_blocking));
                    EmailValidator.messagePopup.setPositiveButton(AppState.currentContext.getString(R.string.ok), (View.OnClickListener)new View.OnClickListener() {
                        public void onClick(final View view) {
                            EmailValidator.messagePopup.dismissPopup();
                            AppState.reconnectCount = 0;
                        }
                    });
                    EmailValidator.messagePopup.showPopup();
                }
            }
        }, 0L);
    }

    /**
     * socket.isConnected stays true after the peer drops the link. The result therefore only shows
     * that the current socket once connected and that close has not run since.
     */
    public static boolean isConnected()
    {
        return ServerConnection.socket != null && ServerConnection.socket.isConnected();
    }

    /**
     * Schedules a task-thread restart after nWaitTime milliseconds on the main looper. The count
     * is checked before it is incremented. For example, with nMaxTry 3 and a count starting at 0,
     * calls run at counts 0 through 3, giving four retries, and the fifth call shows the error
     * popup instead. The handler is created once and reused, while each call replaces
     * AppState.reconnectRunnable.
     */
    public static void scheduleReconnect(final int nMaxTry, final int nWaitTime)
    {
        if (AppState.reconnectCount > nMaxTry)
        {
            showNetworkErrorPopup();
            return;
        }
        if (AppState.reconnectHandler == null) {
            AppState.reconnectHandler = new Handler(Looper.getMainLooper());
        }
        ++AppState.reconnectCount;
        AppState.reconnectRunnable = new Runnable() {
            @Override
            public void run()
            {
                // startTaskThread runs when a secondary host is set and startTaskThread2
                // otherwise. On the EmailValidator path the retry is skipped when its handler is
                // null.
                if (EmailValidator.isActive) {
                	if (EmailValidator.certTranHandler != null) {
                		if (AppState.secondaryHost != null) {
                			EmailValidator.certTranHandler.startTaskThread();
                		} else {
                			EmailValidator.certTranHandler.startTaskThread2();
                		}
					}   
                } else {
	                if (AppState.secondaryHost != null) {
	                	CertTranHandler.getInstance().startTaskThread();
	                } else {
	                	CertTranHandler.getInstance().startTaskThread2();
	                }
                }
            }
        };
        AppState.reconnectHandler.postDelayed(AppState.reconnectRunnable, nWaitTime);
    }

    /**
     * Starts the task thread at once and leaves reconnectCount untouched. On the EmailValidator
     * path it does nothing when that handler is null.
     */
    public static void resetReconnect()
    {
    	if (EmailValidator.isActive) {
        	if (EmailValidator.certTranHandler == null) {
                return;
            }
            EmailValidator.certTranHandler.startTaskThread();
        } else {
            CertTranHandler.getInstance().startTaskThread();
        }
    }

    /**
     * Reads one frame a byte at a time: six characters of decimal length, trimmed of spaces, then
     * that many payload bytes. It returns header plus payload. For example, header "000010" sets
     * length 10, and the frame is returned after 16 bytes. Frames up to 4096 bytes stay in
     * readBuffer and are copied to an exact-size array. Returns null on end of stream, a cleared
     * stream, a read error, or any parse or index error.
     */
    public static byte[] readPacket()
    {
    	boolean bIsLarge = false;
        byte[] data = null;
        int posFill = 0;
        int unit = -1;
        // payload length parsed from the 6-byte header
        int length = -1;
        while (true)
        {
        	// Returns null once close has cleared the stream.
        	if (ServerConnection.rawInput == null) return null;
        	try
            {
                unit = ServerConnection.rawInput.read();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                // A null return alone does not tell an error from end of stream;
                // AppState.readFailed does. The sync timer and cert transfer are stopped before
                // returning.
                AppState.readFailed = true;
                BaseActivity.stopSyncTimer();
                if (CertTranHandler.getInstance() != null) CertTranHandler.getInstance().stopCertTran();
                return null;
            }
            // -1 means end of stream: the peer closed the connection.
            if (unit == -1) return null;
            try
            {
                if (bIsLarge) data[posFill] = (byte)unit;
                else ServerConnection.readBuffer[posFill] = (byte)unit;
                ++posFill;
                // Length is parsed exactly once, when the sixth byte arrives. Until then length
                // stays -1, so the completion test below cannot fire.
                if (posFill == 6) {
                    final String strLen = new String(ServerConnection.readBuffer, 0, 6).trim();
                    length = Integer.parseInt(strLen);
                }
                if (length > 0 && posFill == length + 6)
                {
                	if (bIsLarge) return data;
                	else
                	{
						final byte[] tmpbuf = new byte[posFill];
	                    System.arraycopy(ServerConnection.readBuffer, 0, tmpbuf, 0, posFill);
	                    return tmpbuf;
                	}
                }
                // The switch happens when the 4096th byte is stored, so readBuffer is full and
                // copied whole. Later bytes go straight into data at the same posFill index. For
                // example, length 5000 gives a 5006-byte array that is returned once posFill
                // reaches 5006.
                if (posFill >= 4096 && !bIsLarge)
                {
                    bIsLarge = true;
                    data = new byte[length + 6];
                    System.arraycopy(ServerConnection.readBuffer, 0, data, 0, ServerConnection.readBuffer.length);
                }
            }
            catch (Exception e3)
            {
                e3.printStackTrace();
                break;
            }
        }
		return null;
    }

    /**
     * Writes and flushes the whole buffer; a null buffer returns false without touching the
     * socket. Any failure, including writer still being null before connect, sets
     * AppState.writeFailed and resets the counter to 0. It then calls scheduleReconnect with limit
     * 3 and AppState.reconnectWaitTime, and throws a bare SocketException that PacketQueue.enqueue
     * catches.
     */
    public static boolean writePacket(final byte[] buffer) throws SocketException
    {
        if (buffer == null) return false;
        try
        {
            ServerConnection.writer.write(buffer);
            ServerConnection.writer.flush();
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("[DISCONNECT] >>>>>>>>>>> LogicKeyU writeProtocol DisConnect : " + AppState.reconnectCount);            
            AppState.writeFailed = true;
            AppState.reconnectCount = 0;
            scheduleReconnect(3, AppState.reconnectWaitTime);
            throw new SocketException();
        }
    }

    static
    {
        // readPacket's small-frame path relies on this being exactly 4096 bytes, matching its
        // switch threshold.
        ServerConnection.readBuffer = new byte[4096];
    }
}
