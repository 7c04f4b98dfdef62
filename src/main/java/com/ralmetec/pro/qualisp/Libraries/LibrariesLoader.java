package com.ralmetec.pro.qualisp.Libraries;

import airquality.NativeDecoder;
import airquality.NativeInit;

public class LibrariesLoader 
{
	private static byte[] encodedLibName = {
		
	};
	
    // Loads the native library whose encoded name is stored above, then initializes it.
    // A failed load is printed and the app goes on; getLibraries then answers an empty table.
    static 
	{
		try {
        System.loadLibrary(NativeDecoder.decode(new String(encodedLibName)));
        
        NativeInit.init();
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
    }
	
    /**
     * A native method that is implemented by the native library loaded above.
     */
    private static native byte[][][] get();
    
    public static byte[][][] getLibraries()
    {
    	try {
    	return get();
    	} catch (UnsatisfiedLinkError e) {
    		return new byte[0][][];
    	}
    }
    
}
