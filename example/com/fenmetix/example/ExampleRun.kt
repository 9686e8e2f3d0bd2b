package com.fenmetix.example

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.internal.FacebookInitProvider
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import server.OpenSDKServer
import java.io.File
import java.time.Duration

/**
 * Runs the example game under Robolectric against the server stand-in on the port its manifest
 * names, presses the buttons in order (-Dbutton=Login, or a list such as -Dbutton="Login,User center"),
 * each played until the game shows its callback, prints what the player sees and writes
 * target/example-screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExampleRun {
    @Test
    fun run() {
        val player = Player()
        val baseUrl = player.game.packageManager
            .getApplicationInfo(player.game.packageName, PackageManager.GET_META_DATA).metaData.getString("OPENSDK_BASEURL")
        val server = OpenSDKServer(Uri.parse(baseUrl).port).apply { start() }
        try {
            val buttons = (System.getProperty("button") ?: "Login").split(",").map { it.trim() }
            buttons.forEachIndexed { i, button ->
                val shown = player.game.status.text.toString()
                val last = i == buttons.lastIndex
                player.press(button)
                player.play(seconds = if (last) 8 else 30) { !last && player.game.status.text.toString() != shown }
            }
            player.screenshot(File("target/example-screenshot.png"))
        } finally {
            server.stop()
        }
    }
}

/**
 * The player and the system around the example game: taps, the activities the game starts for a
 * result (each shown until it finishes, then its result goes back), and what is on screen.
 */
class Player {
    init {
        // the platform starts the SDKs' init providers with the app
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
        // and grants the install-time permissions the manifest asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET)
    }

    val game: ExampleGameActivity = Robolectric.buildActivity(ExampleGameActivity::class.java).setup().get()
    private val open = mutableListOf<ActivityController<out Activity>>()
    private var seen = ""

    val top: Activity
        get() = open.lastOrNull()?.get() ?: game

    fun press(button: String) {
        seen = screen()
        println("[screen] $seen")
        println("[player] presses $button")
        game.window.decorView.findViewWithText(button).performClick()
    }

    /**
     * Lets the app run until done() holds or the time is up; prints each new screen.
     */
    fun play(seconds: Long = 10, done: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            launchStarted()
            finishDone()
            val screen = screen()
            if (screen != seen) println("[screen] $screen").also { seen = screen }
            if (done()) return
            Thread.sleep(20)
        }
    }

    private fun launchStarted() {
        val started = shadowOf(top).nextStartedActivityForResult ?: return
        val component = started.intent.component ?: return
        if (component.packageName != game.packageName) return
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(component.className) as Class<out Activity>
        open += Robolectric.buildActivity(type, started.intent).setup()
        starters += started
    }

    private val starters = mutableListOf<org.robolectric.shadows.ShadowActivity.IntentForResult>()

    private fun finishDone() {
        val last = open.lastOrNull() ?: return
        if (!last.get().isFinishing) return
        val result = shadowOf(last.get())
        open.removeAt(open.size - 1)
        val started = starters.removeAt(starters.size - 1)
        last.pause().stop().destroy()
        shadowOf(top).receiveResult(started.intent, result.resultCode, result.resultIntent)
    }

    /** The texts of the top screen and of a dialog over it. */
    fun screen(): String {
        val texts = mutableListOf<String>()
        collect(top.window.decorView, texts)
        val dialog: Dialog? = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) collect(dialog.window!!.decorView, texts.apply { add("| dialog:") })
        return "${top.javaClass.simpleName}: ${texts.joinToString(" ")}"
    }

    private fun collect(view: View, texts: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) texts += "[${view.text}]"
        if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it), texts) }
    }

    fun screenshot(file: File) {
        val view = top.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[player] screenshot: $file")
    }
}

private fun View.findViewWithText(text: String): View {
    val found = ArrayList<View>()
    findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
    return found.first()
}
