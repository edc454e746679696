package com.dalmeria.yuzu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import androidx.core.text.TextDirectionHeuristicsCompat.FirstStrong;

import coil.memory.RealWeakMemoryCache;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import kotlinx.serialization.descriptors.PrimitiveKind$INT;
import kotlinx.serialization.descriptors.StructureKind$MAP;

import org.junit.Test;

public class DownloadHelperTest {

    @Test
    public void isRtlTakesFirstStrongCharacterElseDefault() {
        DownloadHelper ltrDefault = new DownloadHelper(new FirstStrong(), false);
        assertTrue(ltrDefault.isRtl("12 שלום", 7));
        assertTrue(ltrDefault.isRtl("(مرحبا) hi", 10));
        assertFalse(ltrDefault.isRtl("hi שלום", 7));
        assertFalse(ltrDefault.isRtl("12 - ", 5));
        assertTrue(new DownloadHelper(new FirstStrong(), true).isRtl("12 - ", 5));
        // only the first count characters are read
        assertTrue(new DownloadHelper(new FirstStrong(), true).isRtl("12 hi", 3));
        assertTrue(new DownloadHelper(0, null, true).isRtl("hi", 2));
    }

    @Test
    public void isRtlRejectsBadArguments() {
        DownloadHelper helper = new DownloadHelper(new FirstStrong(), false);
        assertThrows(IllegalArgumentException.class, () -> helper.isRtl(null, 0));
        assertThrows(IllegalArgumentException.class, () -> helper.isRtl("hi", -1));
        assertThrows(IllegalArgumentException.class, () -> helper.isRtl("hi", 3));
    }

    @Test
    public void composerWritesQuotedEscapedStringsNumbersAndChars() {
        RealWeakMemoryCache out = new RealWeakMemoryCache();
        DownloadHelper json = new DownloadHelper(out);
        json.printQuoted("plain");
        json.print(',');
        json.printQuoted("a\"b\\c\nd\u0001e");
        json.print(42L);
        assertEquals("\"plain\",\"a\\\"b\\\\c\\nd\\u0001e\"42", written(out));
    }

    @Test
    public void composerGrowsPastItsFirstBuffer() {
        RealWeakMemoryCache out = new RealWeakMemoryCache();
        DownloadHelper json = new DownloadHelper(out);
        String plain = "x".repeat(200);
        json.printQuoted(plain);
        json.printQuoted("\t".repeat(100));
        json.print(plain);
        assertEquals("\"" + plain + "\"\"" + "\\t".repeat(100) + "\"" + plain, written(out));
    }

    @Test
    public void toStringOfClassFiveAndEncryptRoundTrip() {
        assertEquals("FALL_THROUGH", new DownloadHelper(5, "target", true).toString());
        assertEquals("target", new DownloadHelper(5, "target", false).toString());

        byte[] data = "header of a game zip".getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = DownloadHelper.encrypt(data);
        assertFalse(Arrays.equals(data, encrypted));
        assertArrayEquals(data, DownloadHelper.encrypt(encrypted));
    }

    @Test
    public void kindConstantsLoadEachAsItsOwnInstance() throws IllegalAccessException {
        for (Class<?> kind : new Class<?>[] {PrimitiveKind$INT.class, StructureKind$MAP.class}) {
            Set<Object> instances = Collections.newSetFromMap(new IdentityHashMap<>());
            int fields = 0;
            for (Field field : kind.getFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    assertTrue(kind.isInstance(field.get(null)));
                    instances.add(field.get(null));
                    fields++;
                }
            }
            assertTrue(fields >= 4);
            assertEquals(fields, instances.size());
        }
    }

    private static String written(RealWeakMemoryCache out) {
        return new String(out.array, 0, out.size);
    }
}
