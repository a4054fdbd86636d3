/*
 * Implements LZW compression over strings: compress turns text into a list of dictionary codes,
 * and decompress rebuilds the text from such a list. Both sides start from the same 256
 * single-character entries and grow the dictionary in the same order. Because of that, codes from
 * compress decode back without any table being sent along.
 */
package com.velneza.sdk.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LZW {
    
    /**
     * Example: "ABAB" gives [65, 66, 256], where 256 is the new entry "AB"; an empty string gives
     * an empty list. Only characters 0 to 255 are in the starting dictionary.
     */
    public static List<Integer> compress(String uncompressed) {
        // Build the dictionary.
        int dictSize = 256;
        Map<String, Integer> dictionary = new HashMap<String, Integer>();
        for (int i = 0; i < 256; i++)
            dictionary.put("" + (char) i, i);
        
        String w = "";
        List<Integer> result = new ArrayList<Integer>();
        for (char c : uncompressed.toCharArray()) {
            String wc = w + c;
            if (dictionary.containsKey(wc)) {
                w = wc;
            } else {
                result.add(dictionary.get(w));
                // Add wc to the dictionary.
                dictionary.put(wc, dictSize++);
                w = "" + c;
            }
        }
        
        // Output the code for w.
        if (!w.equals("")) {
            result.add(dictionary.get(w));
        }
        return result;
    }
    
    public static String decompress(List<Integer> compressed) {
        // Build the dictionary.
        int dictSize = 256;
        Map<Integer, String> dictionary = new HashMap<Integer, String>();
        for (int i = 0; i < 256; i++)
            dictionary.put(i, "" + (char) i);
        
        // The first code is read as a raw character to seed w. remove(0) shortens the caller's own
        // list, and an empty list throws here.
        String w = "" + (char) (int) compressed.remove(0);
        StringBuffer result = new StringBuffer(w);
        for (int k : compressed) {
            String entry;
            if (dictionary.containsKey(k))
                entry = dictionary.get(k);
            else if (k == dictSize)
                entry = w + w.charAt(0);
            else
                throw new IllegalArgumentException("Bad compressed k: " + k);
            
            result.append(entry);
            
            // Add w+entry[0] to the dictionary.
            dictionary.put(dictSize++, w + entry.charAt(0));
            
            w = entry;
        }
        return result.toString();
    }
}
