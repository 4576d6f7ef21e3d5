package vn.cyretro.task.gso

import gsostub.ApiServer
import java.io.File
import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/** Starts the server stand-in once for the test JVM, outside Robolectric's sandboxes, on the port the app calls. */
class ServerListener : RunListener() {
    override fun testRunStarted(description: Description?) {
        // This runs once for the whole run. The data directory and keystore come from the gso.data
        // and gso.keystore properties, and if either is absent, File(null) throws and no server is
        // started. Port 443 is the default HTTPS port.
        server = ApiServer(File(System.getProperty("gso.data"))).start(443, File(System.getProperty("gso.keystore")), "changeit".toCharArray())
    }

    companion object {
        /** The running server (tests reach it from the sandbox through the system class loader, see serverData). */
        @JvmField var server: ApiServer? = null
    }
}
