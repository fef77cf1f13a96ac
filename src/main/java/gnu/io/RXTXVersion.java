package gnu.io;

public class RXTXVersion
{
    static
    {
        // Forces RXTXLoader to load the native library before nativeGetVersion is called; only
        // Exceptions are swallowed.
        try
        {
            Class.forName( "at.cyvevel.elektronik.schnittstellen.selfext.RXTXLoader" );
        }
        catch ( Exception ex )
        {
        }
    }

    /**
     * Returns the RXTX version natively
     * @return A String containing the RXTX version
    **/
    public static native String nativeGetVersion();

    private static String Version = "RXTX-2.2pre2";
 
    /** Returns the RXTX version 
     * @return A String containing the RXTX version
    **/
    public static String getVersion(){return Version;}
}
