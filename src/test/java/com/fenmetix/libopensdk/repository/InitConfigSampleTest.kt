/*
 * Runs the sample's main with System.out redirected to a buffer and checks that the printed text
 * is an InitConfig's toString with auto guest on and the Taiwan country entry.
 */
package com.fenmetix.libopensdk.repository

import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream

class InitConfigSampleTest {
    @Test
    fun mainPrintsTheParsedSample() {
        val out = ByteArrayOutputStream()
        val console = System.out
        System.setOut(PrintStream(out, true))
        try {
            main(arrayOf())
        } finally {
            System.setOut(console)
        }
        val printed = out.toString()
        assertTrue(printed, printed.startsWith("InitConfig(initMap=InitMap("))
        assertTrue(printed, printed.contains("firstLoginAutoGuest=true"))
        assertTrue(printed, printed.contains("Country(name=台湾, code=TW, number=+886)"))
    }
}
