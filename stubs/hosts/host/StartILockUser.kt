// HOST (start command): opens the app under Robolectric as a user would; see the class comment.
package host

import android.view.View
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import ru.sylarix.ilock.users.R

/**
 * HOST (start command): with Bluetooth on, the permissions granted and the stand-in lock advertising
 * nearby, opens the app from the launcher intent, accepts the privacy policy it shows first, lets it
 * run for 4 s, prints the texts on the screen and writes a screenshot to target/ilock-start.png. Run
 * it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartILockUser {

    @Test
    fun start() {
        val host = ILockUserHost().bluetooth(true).grantPermissions()
        host.lock.startAdvertising()
        host.launch().run(1000)
        host.dialog()?.let {
            println("== ${host.texts().joinToString(" | ")}")
            it.findViewById<View>(R.id.web_view_dialog_button).performClick()
        }
        host.run(4000)
        host.texts().forEach(::println)
        host.screenshot(File("target/ilock-start.png"))
        host.lock.stopAdvertising()
    }
}
