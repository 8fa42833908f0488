/*
 * Static send queue over ServerConnection. enqueue adds a framed packet to pendingQueue and
 * flushes at once, writing pending packets in order and moving each written one to sentQueue.
 * start creates both lists, so it must run before enqueue; stop only empties them. A write failure
 * reaches enqueue as a SocketException, which it answers with resetSequence.
 */
package com.TelsaTo.net2;

import com.TelsaTo.net.ServerConnection;
import com.TelsaTo.utility.AppState;

import java.io.IOException;
import java.net.SocketException;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class PacketQueue
{
    private static LinkedList<byte[]> pendingQueue;
    private static LinkedList<byte[]> sentQueue;
    private static long lastSendTime;
    private static long lastActivityTime;
    private static TimerTask TASK;

    static {
        // Runs once a second after an 8-second delay, under the same class lock as the
        // synchronized methods. lastActivityTime is zeroed after 1740000 ms (29 minutes);
        // otherwise lastSendTime is zeroed after 4000 ms. Because of the else, at most one of the
        // two is reset per tick.
        PacketQueue.TASK = new TimerTask() {
            @Override
            public void run() {
                final long curr = System.currentTimeMillis();
				synchronized (PacketQueue.class)
                {
                    if (PacketQueue.lastActivityTime != 0L && curr - PacketQueue.lastActivityTime > 1740000L) {
                        PacketQueue.lastActivityTime = 0L;
                    }
                    else if (PacketQueue.lastSendTime != 0L && System.currentTimeMillis() - PacketQueue.lastSendTime > 4000L) {
                        PacketQueue.lastSendTime = 0L;
                    }
                }
            }
        };
        new TimerTask() {
            @Override
            public void run() {
            }
        };
    }

    private static void clearQueues()
    {
        pendingQueue.clear();
        sentQueue.clear();
        lastActivityTime = 0L;
    }
    
    /**
     * Sends at most the number of packets present on entry, removing each one before writing it,
     * and returns true if any was written. A false from sendPacket clears both queues and stops. A
     * thrown SocketException propagates, leaving the removed packet in neither list.
     */
    private static boolean flushPending() throws SocketException {
        final int count = pendingQueue.size();
        boolean success = false;
        if (count == 0) return success;
		for (int i = 0; i < count; ++i)
		{
			if (pendingQueue.size() <= 0) break;
			// SEND PACKET
			final byte[] packet = pendingQueue.remove();
			if (sendPacket(packet)) {
				try {
					sentQueue.add(packet);
					success = true;		
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				clearQueues();
				break;
			}
		}
        return success;
    }

    private static boolean sendPacket(final byte[] data) throws SocketException
    {
        if (ServerConnection.writePacket(data)) return true;
        return false;
    }

    /**
     * Copies AppState.lastPacket, which PacketBuilder.sendShortHeader sets, into
     * AppState.resendPacket.
     */
    public static void resetSequence()
    {
        AppState.resendPacket = AppState.lastPacket;
    }

    /**
     * Each call schedules the same TASK on a new Timer. java.util.Timer throws
     * IllegalStateException for a task already scheduled, so on a second call that exception comes
     * before the lists are recreated.
     */
    public static synchronized void start()
    {
        if (PacketQueue.pendingQueue != null) {
            PacketQueue.pendingQueue.clear();
        }
        if (PacketQueue.sentQueue != null) {
            PacketQueue.sentQueue.clear();
        }
        new Timer().schedule(PacketQueue.TASK, 8000L, 1000L);
        PacketQueue.pendingQueue = new LinkedList<byte[]>();
        PacketQueue.sentQueue = new LinkedList<byte[]>();
        PacketQueue.lastActivityTime = 0L;
    }

    /**
     * Empties both lists but keeps them allocated and leaves the timer running, so enqueue still
     * works after stop.
     */
    public static synchronized boolean stop()
    {
        if (PacketQueue.pendingQueue != null) {
            PacketQueue.pendingQueue.clear();
        }
        if (PacketQueue.sentQueue != null) {
            PacketQueue.sentQueue.clear();
        }
        return true;
    }

    /**
     * Class-level synchronization keeps enqueue calls from overlapping one another and the timer
     * task. Before start, pendingQueue is null; the NullPointerException is caught by the final
     * clause and false is returned.
     */
    public static synchronized boolean enqueue(final byte[] data)
    {
        boolean success = false;
        try
        {
            pendingQueue.add(data);
            lastSendTime = 0L;
            success = flushPending();
        }
        catch (SocketException e)
        {
            resetSequence();
            e.printStackTrace();
        }
        catch (IOException e2)
        {
            resetSequence();
            e2.printStackTrace();
        }
        catch (Exception e3)
        {
            resetSequence();
            e3.printStackTrace();
        }
        return success;
    }
}
