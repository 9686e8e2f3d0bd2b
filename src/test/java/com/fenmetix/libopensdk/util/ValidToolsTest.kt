package com.fenmetix.libopensdk.util

import org.junit.Assert.assertEquals
import org.junit.Test

class ValidToolsTest {
    @Test
    fun anEmailHasANameADomainAndATopLevelOfTwoLettersOrMore() {
        val cases = mapOf(
            "ann@example.com" to true, "a.b+c@mail.example.co" to true,
            "ann@example" to false, "@example.com" to false, "ann example@x.com" to false,
            "ann@example.c" to false, "ann@@example.com" to false, "" to false
        )
        assertEquals(cases, cases.keys.associateWith { ValidTools.isValidEmail(it) })
    }
}
