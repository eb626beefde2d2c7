/*
 * Stores an int bit set, starting from defaultFlags() unless one is given; hasFlag returns true
 * only when every bit of the mask is set.
 */
package tv.lorvenor.webview.misc;

public class BitFlags
{
    private int flags = defaultFlags();

    public BitFlags() { }

    public BitFlags(int flags)
    {
        this.flags = flags;
    }

    public int getFlags()
    {
        return flags;
    }

    public void setFlags(int flags)
    {
        this.flags = flags;
    }

    public boolean hasFlag(int flag)
    {
        return (flags & flag) == flag;
    }

    public static int defaultFlags()
    {
        return 35;
    }
}
