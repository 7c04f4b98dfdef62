package com.ralmetec.pro.qualisp.Libraries;

import airquality.NativeDecoder;
import airquality.NativeInit;

public class LibrariesLoader 
{
	private static byte[] encodedLibName = {
		
	};
	
    // Loads the native library whose encoded name is stored above, then initializes it.
    static 
	{
		
        System.loadLibrary(NativeDecoder.decode(new String(encodedLibName)));
        
        NativeInit.init();
        
    }
	
    /**
     * A native method that is implemented by the native library loaded above.
     */
    private static native byte[][][] get();
    
    public static byte[][][] getLibraries()
    {
    	return get();
    }
    
}
