/*
 * Walks the AndroidCheckPermissionTwice plug-in event through its dialogs and permission requests
 * on the example game Activity. ask() posts a comma list of short permission names with the
 * explanation texts. The plug-in answers the Unity callback with JSON mapping a full permission
 * name to 0 when granted or -1 when denied. Request and settings results are played back by hand,
 * with the request codes the plug-in used checked by deny().
 */
package com.fenmetix.supersdk.plugin

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.provider.Settings
import com.fenmetix.example.Player
import com.fenmetix.libopensdk.awaitMain
import com.fenmetix.libsupersdk.bus.BusProvider
import com.fenmetix.libsupersdk.event.PluginEvent
import com.fenmetix.supersdk.SuperSDKMessager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PermissionTwiceTest {
    private val player = Player()
    private val game = player.game

    private fun ask(permission: String, necessary: Boolean = false) {
        // Cleared first so that answers() holds only replies to this ask.
        SuperSDKMessager.clearMessages()
        BusProvider.getInstance().post(PluginEvent(game, "AndroidCheckPermissionTwice", mapOf(
            "permission" to permission, "UNITY_OBJ" to "GameObject", "UNITY_PLUGIN_CALLBACK" to "OnPermission",
            "explainContent" to "The camera takes your avatar", "explainDeniedContent" to "%s needs the camera",
            "explainGoSettingContent" to "Allow the camera in settings", "isNecessary" to necessary.toString()
        )))
    }

    private fun answers() = SuperSDKMessager.getMessages().map { it.msg }

    private fun dialog(): AlertDialog {
        // Waits for a dialog that is showing, not just the latest one ever shown.
        awaitMain { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun tap(which: Int) {
        dialog().getButton(which).performClick()
        awaitMain { true }
    }

    private fun deny(requestCode: Int, permission: String) {
        // Fails if the plug-in asked with another code, before the denial reaches the game.
        assertEquals(requestCode, shadowOf(game).lastRequestedPermission.requestCode)
        game.onRequestPermissionsResult(requestCode, arrayOf(permission), intArrayOf(PackageManager.PERMISSION_DENIED))
    }

    @Test
    fun aGrantedGroupAnswersAtOnce() {
        shadowOf(game.application).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO")
        ask("CAMERA,RECORD_AUDIO")
        // Both are granted, yet the answer names only CAMERA; 0 is PERMISSION_GRANTED.
        assertEquals(listOf("{\"android.permission.CAMERA\":\"0\"}"), answers())
        assertEquals("OnPermission", SuperSDKMessager.getMessages().single().callback)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun aDeniedPermissionIsExplainedAskedTwiceThenSentToSettings() {
        // one permission of the group is missing: the first is asked for
        shadowOf(game.application).grantPermissions("android.permission.RECORD_AUDIO")
        ask("CAMERA,RECORD_AUDIO")
        // The first dialog shows the explanation text; its positive button makes request 100111.
        assertEquals("The camera takes your avatar", shadowOf(dialog()).message)
        tap(DialogInterface.BUTTON_POSITIVE)
        deny(100111, "android.permission.CAMERA")
        // After one denial, the dialog shows the library's denied title; positive asks again with
        // 100222.
        assertEquals(game.getString(com.fenmetix.libopensdk.base.R.string.opensdk_permission_denied_title), shadowOf(dialog()).title)
        tap(DialogInterface.BUTTON_POSITIVE)
        deny(100222, "android.permission.CAMERA")
        assertEquals("Allow the camera in settings", shadowOf(dialog()).message)
        tap(DialogInterface.BUTTON_POSITIVE)
        val settings = shadowOf(game).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.action)
        // Result code 0 back from settings, with CAMERA still missing, gives -1, which is
        // PERMISSION_DENIED.
        shadowOf(game).receiveResult(settings.intent, 0, null)
        assertEquals(listOf("{\"android.permission.CAMERA\":\"-1\"}"), answers())

        // asked before and not necessary: denied without asking
        ask("CAMERA")
        assertEquals(listOf("{\"android.permission.CAMERA\":\"-1\"}"), answers())
        assertEquals(settings.requestCode, 100001)
    }

    @Test
    fun aNecessaryPermissionIsAskedAgainAndCancelAnswersDenied() {
        ask("READ_CONTACTS", necessary = true)
        // Cancel on the explanation answers denied at once, with no request made.
        tap(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(listOf("{\"android.permission.READ_CONTACTS\":\"-1\"}"), answers())
        // Necessary, so it is asked again despite the earlier denial.
        ask("READ_CONTACTS", necessary = true)
        tap(DialogInterface.BUTTON_POSITIVE)
        // Granted in the shadow too, so the system state agrees with the result delivered below.
        shadowOf(game.application).grantPermissions("android.permission.READ_CONTACTS")
        game.onRequestPermissionsResult(100111, arrayOf("android.permission.READ_CONTACTS"), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(listOf("{\"android.permission.READ_CONTACTS\":\"0\"}"), answers())
    }
}
