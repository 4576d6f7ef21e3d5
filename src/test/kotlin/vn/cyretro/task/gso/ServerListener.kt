package vn.cyretro.task.gso

import gsostub.ApiServer
import java.io.File
import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/** Starts the server stand-in once for the test JVM, outside Robolectric's sandboxes, on the port the app calls. */
class ServerListener : RunListener() {
    override fun testRunStarted(description: Description?) {
        ApiServer(File(System.getProperty("gso.data"))).start(443, File(System.getProperty("gso.keystore")), "changeit".toCharArray())
    }
}
