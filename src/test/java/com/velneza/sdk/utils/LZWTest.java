/*
 * Checks that LZW.compress and LZW.decompress round-trip text, including codes that refer to the
 * dictionary entry still being built, and that decompress refuses a code beyond its dictionary.
 */
package com.velneza.sdk.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class LZWTest {

    @Test
    public void compressThenDecompressGivesTheInputBack() {
        List<Integer> codes = LZW.compress("TOBEORNOTTOBEORTOBEORNOT");
        assertEquals(Arrays.asList(84, 79, 66, 69, 79, 82, 78, 79, 84, 256, 258, 260, 265, 259, 261, 263), codes);
        assertEquals("TOBEORNOTTOBEORTOBEORNOT", LZW.decompress(new ArrayList<Integer>(codes)));
    }

    @Test
    public void aCodeNotYetInTheDictionaryRepeatsThePreviousEntry() {
        List<Integer> codes = LZW.compress("aaaaaa");
        // Trace: "aa" gets code 256 and "aaa" gets 257, so 97, 256 and 257 spell a + aa + aaa, six
        // letters. When decoding, 256 and then 257 each arrive just as they are being defined.
        assertEquals(Arrays.asList(97, 256, 257), codes);
        assertEquals("aaaaaa", LZW.decompress(codes));
        assertEquals(0, LZW.compress("").size());
    }

    @Test(expected = IllegalArgumentException.class)
    public void anUnknownCodeIsRefused() {
        // After 97 the next free code is 256, so 300 is neither a known entry nor the entry being
        // built.
        LZW.decompress(new ArrayList<Integer>(Arrays.asList(97, 300)));
    }
}
