/*
 * Packet builder whose prepare does nothing and whose execute2 only sets the given QueueThread's
 * pending-stop flag, then reports success.
 */
package com.TelsaTo.net2;

public class KeepAlivePacket extends PacketBuilder
{
    QueueThread sender;
    
    public KeepAlivePacket(QueueThread sender) {
        this.sender = sender;
    }
    @Override
    public void prepare() {}
    
    @Override
    public boolean execute2() {
        sender.setPendingStop(true);
        return true;
    }
}
