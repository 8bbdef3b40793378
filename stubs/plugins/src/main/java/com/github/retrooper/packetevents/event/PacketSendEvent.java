// Stand-in of PacketEvents' com.github.retrooper.packetevents.event.PacketSendEvent (not the real one).
package com.github.retrooper.packetevents.event;

import com.github.retrooper.packetevents.protocol.packettype.PacketTypeCommon;
import com.github.retrooper.packetevents.protocol.player.User;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;

/**
 * An outgoing packet on its way to one client. The stand-in encodes nothing: the "byte buffer" is
 * the wrapper that was sent, and wrappers built from this event copy it.
 */
public class PacketSendEvent extends PacketEvent {

    private final User user;
    private final Object byteBuf;
    private final PacketTypeCommon packetType;
    private boolean cancel;

    protected PacketSendEvent(Object channel, User user, Object player, Object rawByteBuf, boolean autoProtocolTranslation) {
        this.user = user;
        this.byteBuf = rawByteBuf;
        this.packetType = ((PacketWrapper<?>) rawByteBuf).getPacketTypeData().getPacketType();
    }

    @Override
    public void call(PacketListenerCommon listener) {
        listener.onPacketSend(this);
    }

    /** The receiving connection. */
    public User getUser() {
        return user;
    }

    public Object getByteBuf() {
        return byteBuf;
    }

    public PacketTypeCommon getPacketType() {
        return packetType;
    }

    public boolean isCancelled() {
        return cancel;
    }

    public void setCancelled(boolean val) {
        cancel = val;
    }
}
