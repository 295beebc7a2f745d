/*
 * Checks the C-style formatters. Format must handle zero-padded precision for integers, E
 * notation, left-justified strings, and atoi that skips leading blanks and stops at the first
 * letter. cs_printf must take its arguments in order and print "%%" as a single '%', and
 * DateToString must give zero-padded yyyyMMdd.
 */
package edu.valrotra.corejava;

import static org.junit.Assert.*;
import java.util.GregorianCalendar;
import org.junit.Test;
import cn.org.ralrivel.convert.DateToString;
import cn.org.ralrivel.convert.cs_printf;

public class FormatTest {
    @Test
    public void cConversions() {
        assertEquals("0007", new Format("%4.4d").format(7));
        assertEquals(" 1.23457E+04", new Format("%12.5E").format(12345.678));
        assertEquals("ab   ~", new Format("%-5s~").format("ab"));
        // atoi skips the leading blank and stops at 'a', so " 12ab" gives 12.
        assertEquals(12, Format.atoi(" 12ab"));
    }

    @Test
    public void printfTakesArgumentsInOrder() {
        StringBuffer b = new StringBuffer();
        new cs_printf(b).printf("%-4s|%-s|%02d:%04.2f 100%%", "u", "cmd", 3, 5.678);
        // "%-s" has no width, so "cmd" is printed as is; 5.678 rounded to two places gives 5.68.
        assertEquals("u   |cmd|03:5.68 100%", b.toString());
    }

    @Test
    public void dateToStringPadsFields() {
        // GregorianCalendar months start at 0, so month 2 is March and the date prints as 0305.
        assertEquals("20070305", DateToString.getDate(new GregorianCalendar(2007, 2, 5).getTime()));
    }
}
