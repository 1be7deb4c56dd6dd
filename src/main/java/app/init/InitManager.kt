/*
 * Bootstraps the app's Initializer classes. init creates a single InitManager that sets up context
 * holders, crash handling and screen state. The first list passed to addInitializers then runs
 * once through doInit. doInit gathers Initializer classes from manifest meta-data plus that list
 * and builds each one depth-first after its declared dependencies, skipping any whose ProcessSet
 * excludes the current process. It then calls onCreate on the built ones in build order, between
 * startup scheduler levels 0 and 1, while the companion keeps the shared instance and Application
 * and serves config lookups.
 */
package app.init

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Message
import app.base.common.util.AppInfo
import app.bridge.AppInitializer
import app.bridge.AppContext
import app.callback.ValueReceiver
import app.jump.value.ConfigAccess
import app.jump.value.ScreenStateManager
import app.startup.ActivityStack
import app.startup.StartupScheduler
import app.crash.CrashHandler
import app.process.ProcessUtils
import app.util.AppContext as ContextHolder
import app.util.SpUtil
import app.handler.WeakHandler
import com.selmetix.init.component.ActivityLifecycle
import com.selmetix.init.component.BaseApplication
import com.selmetix.init.config.ConfigNotifyListener
import com.selmetix.init.config.IService
import com.selmetix.init.iface.IReInitConfig
import com.selmetix.init.iface.Initializer
import com.selmetix.init.iface.ProcessSet
import com.selmetix.init.jump.interceptor.JumpInterceptors
import com.selmetix.log.log2.WLog2
import app.pinyin.LanguageUtils
import com.selmetix.sky.api.SkyInitApi

class InitManager(val app: Application, @get:JvmName("config") val config: ConfigAccess) {

  /**
   * Built initializers keyed by class, in the order attach finished, so a dependency that was
   * built sits before the classes that needed it; callOnCreate and onConfigurationChanged iterate
   * in this order.
   */
  private val initializers = LinkedHashMap<Class<out Initializer>, Initializer>()
  /**
   * Makes startList run doInit at most once; any later list is ignored.
   */
  private var started = false
  /**
   * Manifest-scanned classes plus those passed to doInit, kept without duplicates; their order
   * decides which root is resolved first.
   */
  var initializerClasses: MutableList<Class<out Initializer>> = ArrayList()
  /**
   * Starts as the package name and is replaced by initProcessName with the real process name,
   * which shouldInitInProcess matches against ProcessSet lists.
   */
  var processName: String = ""
  /**
   * Set to false only when the real process name differs from the package name, e.g. "com.x:push"
   * for package "com.x".
   */
  var mainProcess = true

  init {
    AppInitializer.init(app)
    SpUtil.getInstance(app)
    WLog2.init(app, WLog2.LogLevel.M_INFO)
    processName = app.packageName
    // The configuration-change callback is registered only on this branch, so with an existing
    // BaseApplication no onConfigurationChanged reaches the initializers from here.
    if (BaseApplication.getInstance() == null || BaseApplication.baseContext == null) {
      BaseApplication().attachBaseContext(app)
      app.registerComponentCallbacks(ComponentCallback())
    }
    AppInfo.registerAppStatusListener(ActivityCallback())
  }

  private class ActivityCallback : AppInitializer.AppStatusListener {
    override fun onBackground(activity: Activity?) {
    }

    override fun onForeground(activity: Activity?) {
      StartupScheduler.executeLevel(4)
    }
  }

  private class ComponentCallback : ComponentCallbacks2 {

    override fun onConfigurationChanged(newConfig: Configuration) {
      instance!!.onConfigurationChanged(newConfig)
    }

    override fun onLowMemory() {
    }

    override fun onTrimMemory(level: Int) {
    }
  }

  private fun reInit(reInitConfig: IReInitConfig) {
    reInitConfig.reInitConfig()
  }

  /**
   * The main process accepts every initializer; in "com.x:push" one runs only if it supports all
   * processes or lists "com.x:push".
   */
  fun shouldInitInProcess(processSet: ProcessSet): Boolean = when {
    mainProcess || processSet.isSupportAllProcess -> true
    processSet.supportProcessesList.contains(processName) -> true
    else -> false
  }

  fun scanInitializers() {
    val packageManager = AppInitializer.getApp().packageManager
    val packageName = AppInitializer.getApp().packageName
    try {
      val appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
      val metaData = appInfo.metaData ?: return
      metaData.keySet().forEach {
        // An entry counts only when its value equals STARTUP_VALUE; its key is then loaded as a
        // class name and kept if it implements Initializer and is not listed yet.
        if (STARTUP_VALUE == metaData[it]) {
          val clazz = Class.forName(it) as Class<out Initializer>
          if (Initializer::class.java.isAssignableFrom(clazz) && !initializerClasses.contains(clazz)) {
            initializerClasses.add(clazz)
          }
        }
      }
    } catch (e: PackageManager.NameNotFoundException) {
      // Only a missing package is caught here; in debug builds reportInitError rethrows.
      reportInitError(e)
    }
  }

  fun onConfigurationChanged(newConfig: Configuration) {
    initializers.values.forEach {
      it.onConfigurationChanged(newConfig)
    }
    // When the language is not fixed, the resource context is rewrapped for the new configuration
    // and AppInfo notifies its language listeners.
    if (!LanguageUtils.isLanguageFixed()) {
      val myRequireContext = LanguageUtils.wrapContext(getApplicationContext())
      updateResources(myRequireContext)
      config.addListener(IReInitConfig::class.java, this::reInit)
      AppInfo.notifyLanguageChanged()
    }
  }

  fun callOnCreate() {
    initializers.forEach { (_, value) ->
      try {
        value.onCreate()
      } catch (e: Throwable) {
        reportInitError(e)
      }
    }
  }

  fun doInit(clazzList: List<Class<out Initializer>>) {
    // The process name must be known before resolveAndInit, because shouldInit consults it.
    initProcessName()
    JumpInterceptors.init()
    ScreenStateManager.registerScreenReceiver()
    // Set before resolving so the DebugLogger calls in resolveAndInit follow the config.
    DebugLogger.enabled = config.isEnabled()
    scanInitializers()
    clazzList.forEach {
      if (!initializerClasses.contains(it)) {
        initializerClasses.add(it)
      }
    }
    // Holds the chain of classes currently being resolved and is emptied per root, so a class
    // reached from two roots is not taken as a cycle; the second time it is already in
    // initializers and skipped.
    val disInitSet = LinkedHashSet<Class<out Initializer>>()
    initializerClasses.forEach {
      disInitSet.clear()
      resolveAndInit(it, disInitSet)
    }
    // Level 0 runs after every attach and before any onCreate; level 1 runs after onCreate and
    // config.refresh.
    StartupScheduler.executeLevel(0)
    callOnCreate()
    config.refresh()
    StartupScheduler.executeLevel(1)
  }

  fun updateResources(resContext: Context) {
    AppContext.updateResContext(resContext)
    ContextHolder.init(resContext)
  }

  fun initProcessName() {
    try {
      val curProcessName = ProcessUtils.getProcessName(app)
      if (curProcessName != null && processName != curProcessName) {
        mainProcess = false
        processName = curProcessName
      }
    } catch (_: Exception) {
    }
  }

  /**
   * Asks the initializer which processes it supports; if that throws, the failure is logged and
   * the initializer is built anyway.
   */
  fun shouldInit(initializer: Initializer): Boolean = try {
    val processSet = ProcessSet()
    initializer.setSupportProcesses(processSet)
    this.shouldInitInProcess(processSet)
  } catch (e: Throwable) {
    WLog2.log(getApplicationContext(), WLog2.LogLevel.ERROR, "init", "initializer.name = ${initializer.javaClass.name}")
    true
  }

  fun resolveAndInit(
    clazz: Class<out Initializer>,
    childSet: MutableSet<Class<out Initializer>>
  ) {
    try {
      when {
        // A class already on the chain means a loop: for A needing B and B needing A, A is added,
        // B is added, then B's dependency A is found here and reported.
        childSet.contains(clazz) -> throw IllegalStateException(String.format("Cannot initialize %s. Cycle detected.", clazz.name))
        initializers.containsKey(clazz) -> {
        }
        else -> try {
          childSet.add(clazz)
          // Needs a no-argument constructor; any failure here or below is wrapped and reported by
          // the outer catch.
          val baseInitializer: Initializer = clazz.getDeclaredConstructor().newInstance()
          if (shouldInit(baseInitializer)) {
            val dependencies = ArrayList<Class<out Initializer>>()
            try {
              // If dependencies() throws, the list stays empty and the initializer is attached
              // without dependencies.
              dependencies.addAll(baseInitializer.dependencies())
            } catch (e: Throwable) {
              WLog2.log(getApplicationContext(), WLog2.LogLevel.ERROR, "init", "doInitialize initializer.name = ${baseInitializer.javaClass.name}")
            }
            dependencies.forEach {
              if (!initializers.containsKey(it)) {
                // Each nested call reports its own failures; in release builds the parent still
                // attaches afterwards, while in debug builds the rethrow propagates up through
                // this call.
                resolveAndInit(it, childSet)
              }
            }
            if (DebugLogger.enabled) {
              DebugLogger.log("Initializing ${clazz.name}")
            }
            // The object returned by attach, not baseInitializer, is what gets stored under clazz.
            val initialized = baseInitializer.attach(app, config)
            if (DebugLogger.enabled) {
              DebugLogger.log("Initialized ${clazz.name}")
            }
            childSet.remove(clazz)
            initializers[clazz] = initialized
          } else {
            // Skipped initializers are not stored, so a later root or dependent constructs and
            // tests them again.
            childSet.remove(clazz)
          }
        } catch (e: Throwable) {
          throw Exception(e)
        }
      }
    } catch (e: Exception) {
      reportInitError(e)
    }
  }


  fun initComponents() {
    CrashHandler.getInstance().install()
    // Runs after init has assigned instance, so isDebug here reads config.isEnabled().
    AppContext.overrideEnabled = isDebug()
    val myRequireContext = LanguageUtils.wrapContext(app)
    updateResources(myRequireContext)
    ActivityLifecycle.application = app
    ScreenStateManager.init()
    SkyInitApi.context = app
    SkyInitApi.config = config
    WeakHandler.create(this::onMessage)
    ActivityStack.init()
    config.reset()
  }

  fun startList(clazzList: List<Class<out Initializer>>) {
    if (!started) {
      started = true
      doInit(clazzList)
    }
  }

  /**
   * Debug builds fail fast by rethrowing; release builds hand the error to CrashHandler and
   * initialization goes on.
   */
  private fun reportInitError(e: Throwable) {
    if (isDebug()) {
      throw Exception(e)
    } else {
      CrashHandler.getInstance().handleCrashAsync(e)
    }
  }

  private fun onMessage(message: Message) {}

  /**
   * Second start-up stage (after the user agreed to the privacy terms): the app's own Application
   * becomes the one the runtime hands out.
   */
  fun attachApplication(application: Application) {
    // Takes precedence over the instance's app in getApplicationContext.
    Companion.application = application
  }

  companion object {

    // Manifest meta-data value that marks its key as an Initializer class name
    private const val STARTUP_VALUE = "android.wind.startup"

    private var instance: InitManager? = null

    private var application: Application? = null

    @JvmField
    var debug: Boolean = false

    /**
     * Throws until init has created the instance; get, getByKey, getConfig, getService and
     * addConfigListener all go through it.
     */
    val appConfig: ConfigAccess
      @JvmStatic get() {
        if (instance == null) {
          throw Exception("WindApp not init")
        }
        return instance!!.config
      }

    @JvmStatic
    fun <T> get(cls: Class<T>): T = appConfig.getValue(cls, cls)

    @JvmStatic
    fun <T> getByKey(any: String, cls: Class<T>): T = appConfig.getValue(any, cls)

    @JvmStatic
    fun getConfig(): ConfigAccess = appConfig

    @JvmStatic
    fun getInstance(): InitManager = appInstance

    @JvmStatic
    fun requireInstance(): InitManager = appInstance

    @JvmStatic
    fun getApplication(): Application = getApplicationContext()

    @JvmStatic
    fun getContext(): Context = getApplicationContext()

    val appContext: Application
      @JvmStatic get() = getApplicationContext()

    /**
     * Requests carry the trace id "pierce" when the app's system settings switch it on.
     */
    @JvmStatic
    fun isPierceEnabled(): Boolean = ScreenStateManager.getSystemBoolean("pierce", false)

    @JvmStatic
    fun getApplicationContext(): Application {
      // Lookup order: the Application set by init or attachApplication, then the instance's
      // constructor argument, then AppInitializer's app.
      if (application != null) {
        return application!!
      }

      if (instance != null) {
        return instance!!.app
      }

      return AppInitializer.getApp()
    }

    @JvmStatic
    val appInstance: InitManager
      get() = when {
        instance == null -> throw Exception("WindApp not init")
        else -> instance!!
      }

    @JvmStatic
    fun <T : IService?> getService(cls: Class<T>): T = appConfig.getValue(cls, cls)

    @JvmStatic
    fun <T : Any> getWithDefault(privacyKey: String, cls: Class<T>, o: T): T = ScreenStateManager.getSystemValue(privacyKey, cls, o)

    @JvmStatic
    fun isDebug(): Boolean = when {
      instance == null -> debug
      else -> instance!!.config.isEnabled()
    }

    @JvmStatic
    fun <T : ConfigNotifyListener> addConfigListener(type: Class<T>, function1: ValueReceiver<T>) {
      appConfig.addListener(type, function1)
    }

    @JvmStatic
    fun init(application: Application, config: ConfigAccess, debug: Boolean) {
      // application and debug are overwritten on every call, but only the first call creates the
      // instance and its components.
      this.application = application
      InitManager.debug = debug
      AppContext.application = application
      AppContext.ready = true
      if (instance == null) {
        instance = InitManager(application, config)
        instance!!.initComponents()
      }
    }

    @JvmStatic
    fun addInitializers(list: List<Class<out Initializer>>) {
      // Does nothing before init; after init, only the first call builds anything, since startList
      // checks started.
      if (instance != null) {
        appInstance.startList(list)
      }
    }
  }
}
