/*
 * Reads city records from the table LibrariesLoader returns. Each row holds encrypted byte arrays
 * for name, address, latitude and longitude at the Tutorials index constants, and every field is
 * decrypted through Decryptor each time it is read. The methods differ only in what they filter
 * and return: an address by exact name, LocationInfo entries whose name contains a substring, all
 * entries, or the sorted names. Nothing is cached, so every call decrypts again.
 */
package airquality;

import android.content.Context;
import android.location.Location;

import com.ralmetec.pro.qualisp.Libraries.LibrariesLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CityList{
    //Decifra o dado e retorna um endereço correspondente.
    public static String findAddressByName(String name, Context context){
        byte[][][] ponteiro = LibrariesLoader.getLibraries();
        String address = "";
        for(int i = 0; i < ponteiro.length; i++) {

            if ( name.equals( Decryptor.decryptWithKey( context, ponteiro[i][Tutorials.NAME_INDEX] ) ) ) {
                address = Decryptor.decryptWithKey( context, ponteiro[i][Tutorials.ADDRESS_INDEX] );
                break;
            }
        }

        return address;
    }

    public static List<LocationInfo> findLocationsContaining(String id, Context context){
        List<LocationInfo> array = new ArrayList<>();
        byte[][][] ponteiro = LibrariesLoader.getLibraries();

        for (int i = 0; i<ponteiro.length; i++){
            String label  = Decryptor.decryptWithKey(context, ponteiro[i][Tutorials.NAME_INDEX]);

            // Matching is case sensitive, and an empty id matches every row.
            if(label.contains(id)){
                String detail = Decryptor.decryptWithKey(context, ponteiro[i][Tutorials.ADDRESS_INDEX]);
                // A coordinate that fails to decrypt comes back as an empty string, so parseDouble
                // throws NumberFormatException and the whole search stops.
                Double lati   = Double.parseDouble(Decryptor.decryptWithKey(context, ponteiro[i][Tutorials.LATITUDE_INDEX]));
                Double longt = Double.parseDouble(Decryptor.decryptWithKey(context, ponteiro[i][Tutorials.LONGITUDE_INDEX]));
                // The address doubles as the Location provider name.
                Location local   = new Location(detail);
                local.setLatitude(lati);
                local.setLongitude(longt);

                array.add(new LocationInfo(detail, label, local));
            }
        }
        return array;
    }

    public static List<LocationInfo> loadAllLocations(Context context) {
        List<LocationInfo> array = new ArrayList<>();
        byte[][][] ponteiro = LibrariesLoader.getLibraries();

        for(int i = 0; i < ponteiro.length; i++) {
            String label  = Decryptor.decryptWithKey( context, ponteiro[i][Tutorials.NAME_INDEX] );
            String detail = Decryptor.decryptWithKey( context, ponteiro[i][Tutorials.ADDRESS_INDEX] );
            Double lati   = Double.parseDouble( Decryptor.decryptWithKey( context, ponteiro[i][Tutorials.LATITUDE_INDEX] ) );
            Double longt = Double.parseDouble( Decryptor.decryptWithKey( context, ponteiro[i][Tutorials.LONGITUDE_INDEX] ) );
            Location local   = new Location( detail );
            local.setLatitude(lati);
            local.setLongitude(longt);

            array.add(new LocationInfo(detail, label, local));
        }

        return array;
    }

    public static List<String> loadLocationNames(Context context) {
        List<String> array = new ArrayList<>();
        byte[][][] ponteiro = LibrariesLoader.getLibraries();

        for(int i = 0; i < ponteiro.length; i++) {
            String label = Decryptor.decryptWithKey( context, ponteiro[i][Tutorials.NAME_INDEX] );
            array.add(label);
        }

        // Sorting ignores case, so "abc" and "Abd" come out as abc, Abd; the other methods keep
        // table order.
        Collections.sort(array, String.CASE_INSENSITIVE_ORDER);
        return array;
    }
}
