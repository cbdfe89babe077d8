package vpn.team09.hax;

public final class GameCommandHeader {
    public final int xorKey;
    public final int flags;
    public final int commandId;
    public final int bodyLength;
    public final int headerLength;

    public GameCommandHeader(int commandId, int bodyLength, int headerLength) {
        this(commandId, bodyLength, headerLength, 0, -1);
    }

    public GameCommandHeader(int commandId, int bodyLength, int headerLength, int flags, int xorKey) {
        this.commandId = commandId;
        this.bodyLength = bodyLength;
        this.headerLength = headerLength;
        this.flags = flags;
        this.xorKey = xorKey;
    }
}
