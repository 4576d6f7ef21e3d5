package vn.cyretro.task.gso

import android.os.Looper
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.Metadata
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.plugins.RxJavaPlugins
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import vn.cyretro.task.R
import vn.cyretro.task.gso.business.ServiceBusiness
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.PreferenceHelper

/** Idles the main looper while the app's IO threads work, until the condition holds (or fails after the deadline). */
fun waitUntil(timeoutMs: Long = 15000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        // The main looper is idled from the test thread. The real sleep lets the app's IO threads
        // make progress between checks.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    // One last check after the deadline, so a condition met during the final sleep still passes.
    // Otherwise an AssertionError is thrown.
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue("condition not met within $timeoutMs ms", condition())
}

/** Text of the app's last MisaToast, or null. */
fun latestToastText(): String? =
    ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tvMessage)?.text?.toString()

/** Saves credentials (and a session cookie) the way LoginModel does. */
fun saveSession(user: String, password: String, cookie: String? = null) {
    PreferenceHelper.getInstance().put("CACHE_MISA_ID", GovCommon.encrypt(user))
    PreferenceHelper.getInstance().put("CACHE_PASSWORD", GovCommon.encrypt(password))
    cookie?.let { PreferenceHelper.getInstance().put("COOKIE", GovCommon.encrypt(it)) }
}

/** Signs in as the user the way the app does after a session ends (LoginModel.reLogin), and caches the user's info. */
fun signIn(user: String, password: String) {
    saveSession(user, password, cookie = "ended-session")
    ServiceBusiness.getUserInfo()
    // Waits until a cached user exists and it is this user. A missing cache keeps the wait going.
    waitUntil { PreferenceHelper.getInstance().get("CACHE_USER", String::class.java)?.let { GovCommon.getCacheUser().userName == user } == true }
}

/** The server's kept data (it lives outside Robolectric's sandbox): [change] gets the live object (use reflection), the result is a copy to read. */
fun serverData(change: ((data: Any, parse: (String) -> Any) -> Unit)? = null): JsonObject {
    // The sandbox has its own copies of the classes, so the server's object is reached through the
    // system class loader and used only by reflection.
    val server = ClassLoader.getSystemClassLoader().loadClass(ServerListener::class.java.name).getField("server").get(null)!!
    val data = server.javaClass.getDeclaredField("data").apply { isAccessible = true }.get(server)
    // The parser comes from data's own class loader, so parsed elements are of the class its add
    // accepts.
    val parser = data.javaClass.classLoader.loadClass(JsonParser::class.java.name).getConstructor().newInstance()
    // The change and the read both run while holding data's monitor. The result is parsed again in
    // the sandbox, so editing it leaves the server untouched.
    synchronized(data) {
        change?.invoke(data) { json -> parser.javaClass.getMethod("parse", String::class.java).invoke(parser, json) }
        return JsonParser().parse(data.toString()).asJsonObject
    }
}

/** Replaces one top-level entry of the server's data with [json]; returns the JSON it held, to put back. */
fun setServerData(name: String, json: String): String {
    var old = ""
    serverData { data, parse ->
        old = data.javaClass.getMethod("get", String::class.java).invoke(data, name).toString()
        // JsonObject's superclass is JsonElement, the parameter type of add.
        data.javaClass.getMethod("add", String::class.java, data.javaClass.superclass).invoke(data, name, parse(json))
    }
    return old
}

/** Google's push service cannot be reached here: puts a token of the test's choosing in the real Firebase library's token
 *  store, where FirebaseInstanceId.getToken() finds it as if the service had issued it. */
fun givePushToken(token: String) {
    FirebaseApp.initializeApp(GovApplication.mInstance)
    val app = FirebaseApp.getInstance()
    // Called first for its side effect, so that the static store below exists.
    FirebaseInstanceId.getInstance()
    val store = FirebaseInstanceId::class.java.getDeclaredField("store").apply { isAccessible = true }.get(null)
    store.javaClass.getMethod("saveToken", String::class.java, String::class.java, String::class.java, String::class.java, String::class.java)
        .apply { isAccessible = true }
        .invoke(store, "", Metadata.getDefaultSenderId(app), "*", token, Metadata(app.applicationContext).appVersionCode)
}

/** Lets the main looper's clock run (layout frames, delayed posts) while the IO threads work. */
fun settle(ms: Long = 400) {
    // This advances the looper's clock by ms, running posts due in that span. It does not wait in
    // real time.
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms))
}

/** The list's row at the position, scrolled into view and laid out. */
fun androidx.recyclerview.widget.RecyclerView.row(position: Int): android.view.View {
    scrollToPosition(position)
    settle()
    // Throws if the row is not laid out after scrolling.
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** The first fragment of the type in the manager's tree that is not being removed. */
fun <T : androidx.fragment.app.Fragment> find(fm: androidx.fragment.app.FragmentManager, type: Class<T>): T? {
    for (f in fm.fragments) {
        // Depth-first, a parent before its children. Fragments being removed are skipped, so a
        // closing dialog is never returned.
        if (type.isInstance(f) && !f.isRemoving) return type.cast(f)
        find(f.childFragmentManager, type)?.let { return it }
    }
    return null
}

/** Waits, letting the clock run, for a fragment of the type in the manager's tree to have its view. */
fun <T : androidx.fragment.app.Fragment> waitFor(fm: androidx.fragment.app.FragmentManager, type: Class<T>): T {
    var found: T? = null
    // Each round lets 50 ms of the clock run, so pending transactions and layout can run.
    waitUntil { settle(50); found = find(fm, type); found?.view != null }
    return found!!
}

/** The first TextView under the view that shows the text ([whole]) or holds it. */
fun android.view.View.findText(text: String, whole: Boolean = true): TextView? {
    if (this is TextView && if (whole) this.text.toString() == text else this.text.toString().contains(text)) return this
    if (this is android.view.ViewGroup) for (i in 0 until childCount) getChildAt(i).findText(text, whole)?.let { return it }
    return null
}

/** The list's first row with the text (see [findText]), waiting for it. */
fun androidx.recyclerview.widget.RecyclerView.rowWithText(text: String, whole: Boolean = true): android.view.View {
    var found: android.view.View? = null
    waitUntil {
        settle(50)
        // Each try scrolls through every row in turn, which leaves the list scrolled.
        found = (0 until (adapter?.itemCount ?: 0)).asSequence().map { row(it) }.firstOrNull { it.findText(text, whole) != null }
        found != null
    }
    return found!!
}

/** Robolectric keeps the app's statics from test to test: the screens of earlier tests stay registered on the default
 *  EventBus and would answer this test's events with requests of their own (with no session, re-logins). Forgets them. */
fun forgetEarlierScreens() {
    val bus = EventBus.getDefault()
    for (name in listOf("subscriptionsByEventType", "typesBySubscriber", "stickyEvents")) {
        (EventBus::class.java.getDeclaredField(name).apply { isAccessible = true }.get(bus) as MutableMap<*, *>).clear()
    }
}

/** The app's RxJava tasks (its requests on the IO scheduler, its delays on the computation one) scheduled and not yet
 *  run to the end or dropped. A task posts its answer to the main looper before it ends. */
private val backgroundTasks = AtomicInteger()

/** A task of the real scheduler, counted from the moment it is scheduled until it has run or is disposed unrun. */
private class CountedTask(private val task: Runnable) : Runnable, Disposable {
    private val state = AtomicInteger() // 0 waiting, 1 running, 2 over
    var scheduled: Disposable? = null

    // Counted from the moment it is scheduled.
    init { backgroundTasks.incrementAndGet() }

    override fun run() {
        // Runs only if it has not been disposed. Either this or dispose lowers the count, never
        // both, so each task is uncounted exactly once.
        if (state.compareAndSet(0, 1)) try { task.run() } finally { state.set(2); backgroundTasks.decrementAndGet() }
    }

    override fun dispose() {
        // Cancels the real task first. If it has already started, its run lowers the count when it
        // ends.
        scheduled?.dispose()
        if (state.compareAndSet(0, 2)) backgroundTasks.decrementAndGet()
    }

    // True once it has run or been disposed.
    override fun isDisposed() = state.get() == 2
}

/** The real scheduler, its tasks counted. */
private class CountedScheduler(private val real: Scheduler) : Scheduler() {
    override fun createWorker(): Worker = object : Worker() {
        private val worker = real.createWorker()
        private val tasks = CompositeDisposable()

        override fun schedule(run: Runnable, delay: Long, unit: TimeUnit): Disposable =
            CountedTask(run).also { it.scheduled = worker.schedule(it, delay, unit); tasks.add(it) }

        override fun dispose() {
            tasks.dispose()
            worker.dispose()
        }

        override fun isDisposed() = worker.isDisposed
    }
}

/** Glide's image loads under way: the jobs its engine holds until a load ends (Glide counts them nowhere public). */
private fun imageLoads(): Int {
    fun field(owner: Any?, type: Class<*>, name: String) = type.getDeclaredField(name).apply { isAccessible = true }.get(owner)
    // Before Glide is first used its static instance is null, so there are no loads.
    val engine = field(field(null, Glide::class.java, "glide") ?: return 0, Glide::class.java, "engine")
    val jobs = field(engine, engine.javaClass, "jobs")
    // Both job maps are read while holding the engine's monitor.
    synchronized(engine) { return listOf("jobs", "onlyCacheJobs").sumOf { (field(jobs, jobs.javaClass, it) as Map<*, *>).size } }
}

/** The libraries' own threads (Glide's, the file downloads', the search box's Timer) wait for work: in their pool's
 *  getTask, or (a Timer) with nothing scheduled. A load ends on its thread after it has posted its answer. */
private fun libraryThreadsIdle() = Thread.getAllStackTraces().all { (thread, stack) ->
    listOf("glide-", "PRDownloader", "Timer-").none { thread.name.startsWith(it) } ||
        thread.state == Thread.State.WAITING || stack.any { it.methodName == "getTask" }
}

/** Idles the main looper until no request, delay, image load or download the app started is under way and each answer
 *  has been handled (the screen shows it: a dialog waiting for it has closed, a list has its rows). */
fun waitForBackgroundWork(timeoutMs: Long = 15000) = waitUntil(timeoutMs) {
    // All four must hold in the same check. isIdle means no message is due on the main looper.
    backgroundTasks.get() == 0 && imageLoads() == 0 && libraryThreadsIdle() && shadowOf(Looper.getMainLooper()).isIdle
}

/** Counts the app's background work from the start of each test, and ends no test while some is under way (its answers
 *  would reach the next test's main looper). */
class FinishBackgroundWork : ExternalResource() {
    override fun before() {
        // The handlers wrap each scheduler Schedulers.io() and computation() hand out from here
        // on. Work scheduled earlier is not counted.
        RxJavaPlugins.setIoSchedulerHandler { CountedScheduler(it) }
        RxJavaPlugins.setComputationSchedulerHandler { CountedScheduler(it) }
    }

    /**
     * Fails the test if work is still running after 15 s.
     */
    override fun after() = waitForBackgroundWork()
}
