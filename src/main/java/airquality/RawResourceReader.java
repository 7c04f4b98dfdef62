/*
 * Reads the raw resource location_white into memory and copies out the 540 bytes that come before
 * its last 170 bytes, returned as a one-item list.
 */
package airquality;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralmetec.pro.qualisp.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RawResourceReader {

    public static List<byte[]> readRawBytes(Context context) throws IOException {    // read raw one arquiv bytes.
        Bitmap raw = BitmapFactory.decodeResource(context.getResources(), R.raw.location_white);
        // The decoded bitmap's byte count only sizes the read buffer.
        int size = raw.getByteCount();

        FileInputStream inputStream = context.getResources().openRawResourceFd(R.raw.location_white).createInputStream();

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        int read;
        byte[] data = new byte[size];

        while((read = inputStream.read(data, 0, data.length)) != -1){
            byteArrayOutputStream.write(data, 0, read);
        }

        byteArrayOutputStream.flush();

        byte chave[] = new byte[540];// the 540 bytes before the trailing block correspond to a key.
        byte valor[] = new byte[170];// size of the trailing block.
        byte[] array = byteArrayOutputStream.toByteArray();

        // For a 10,000-byte resource the copy starts at 10,000 - 540 - 170 = 9,290 and takes bytes
        // 9,290 to 9,829; a resource shorter than 710 bytes makes arraycopy throw.
        System.arraycopy( array, array.length - chave.length - valor.length ,chave, 0, chave.length);

        List<byte[]> libraryItems = new ArrayList<>();
        libraryItems.add(chave);

        return libraryItems;
    }

}
