/*
 * Starts the app by first getting the device OAID and then loading the app config, and publishes
 * both results on LiveData. On Android 9 and later, OaidHelper is run with the certificate held in
 * AndroidAppViewModel.appCertificate; if no certificate is set yet, it waits for the first one.
 * The config load starts from the OAID callback, or at once if oaid is already known.
 * AppConfigModel reports back through onSuccess or onFail, which clear the initializing flag and
 * post appConfigResult.
 */
package com.gallalor.common.app

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.gallalor.common.bean.AppConfigBean
import com.gallalor.common.event.OaidResultEvent
import com.gallalor.common.model.AndroidAppViewModel
import com.gallalor.common.model.AppConfigModel
import com.umeng.commonsdk.UMConfigure
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import unnamed.AppConfigListener
import unnamed.LogUtils
import unnamed.OaidHelper
import unnamed.SpUtils
import unnamed.dealAppCert

internal object AppInitModel: AppConfigListener {

    private var TAG = "AppInitModel"

    /**
     * Set just before each config load so that onSuccess and onFail can log the elapsed
     * milliseconds.
     */
    private var startTime = 0L

    /**
     * Null means no OAID has been obtained yet, and an empty string means OaidHelper reported
     * failure; only the OaidHelper callbacks set it, so below Android 9 it stays null and each
     * init repeats the OAID step.
     */
    private var oaid:String? = null

    /**
     * Cleared only by onSuccess or onFail, so init calls return early until the config request
     * answers.
     */
    @Volatile
    private var initializing = false

    /**
     * 获取主线程协程
     */
    private val mainScope by lazy { MainScope() }
    /**
     * 加载appConfig，结果回调到本对象
     */
    private val appConfigModel by lazy { AppConfigModel(this) }

    /**
     * 获取appConfig接口返回值
     */
    val appConfigResult = MutableLiveData<Triple<AppConfigBean?, Int, String>>()

    /**
     * 获取到的oaid，获取失败时为空字符串
     */
    val oaidLiveData = MutableLiveData<String>()

    fun getOaid(): String? {
        return oaid
    }

    /**
     * 初始化oaid
     */
    fun initOaid(context: Context, debugLogEnable: Boolean, overCallback: (oaid: String) -> Unit) {
        //1.=> 9.0以上手机
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //oaid相关
            val appCert = AndroidAppViewModel.appCertificate.value
            when {
                // observeForever has to be called on the main thread; the observer removes itself
                // so loadOaid runs only once, and a null certificate is passed on as an empty
                // string.
                appCert == null -> {
                    //证书尚未就绪，等待其首次赋值
                    AndroidAppViewModel.appCertificate.observeForever(object : Observer<String> {
                        override fun onChanged(t: String?) {
                            AndroidAppViewModel.appCertificate.removeObserver(this)
                            loadOaid(context, debugLogEnable, t ?: "", overCallback)
                        }
                    })
                }
                else -> {
                    loadOaid(context, debugLogEnable, appCert, overCallback)
                }
            }
        }
        //2.=> 9.0以下手机
        else {
            // Calls back straight away, so init moves on to the config load without waiting.
            oaidLiveData.postValue("")
            overCallback("")
        }
    }

    /**
     * 使用证书获取oaid，只回调一次overCallback
     */
    private fun loadOaid(
        context: Context,
        debugLogEnable: Boolean,
        appCert: String,
        overCallback: (oaid: String) -> Unit
    ) {
        if (debugLogEnable) Log.d(TAG,"oaid appCert = ${appCert.dealAppCert()}")
        OaidHelper(appCert, object : OaidHelper.OaidCallback {

            // Limits overCallback to one call; later id reports still update oaid and oaidLiveData.
            private var mInitOaidFinish = false

            override fun onIdsValid(oaid: String) {
                AppInitModel.oaid = oaid
                oaidLiveData.postValue(oaid)
                logError("oaid = $oaid")
                // The callback is launched on the main-thread scope, so init's config load also
                // starts there.
                if (!mInitOaidFinish){
                    mInitOaidFinish = true
                    mainScope.launch {
                        overCallback(oaid)
                        logError("获取oaid成功")
                        EventBus.getDefault().post(OaidResultEvent())
                    }
                }
            }

            override fun onIdsInValid() {
                AppInitModel.oaid = ""
                oaidLiveData.postValue("")
                if (!mInitOaidFinish){
                    mInitOaidFinish = true
                    mainScope.launch {
                        overCallback("")
                        logError("获取oaid失败")
                        EventBus.getDefault().post(OaidResultEvent())
                    }
                }
            }
        }).apply {
            // The stored trial flag, false when it is absent, is passed to OaidHelper along with
            // the application context.
            val passTrial = SpUtils.getBoolean("KEY_IS_PASS_TRIAL", false)
            requestOaid(context.applicationContext, passTrial)
        }
    }

    /**
     * 友盟获取oaid
     */
    private fun fetchUmengOaid(context:Context){
        // The OAID reported by Umeng is only logged, not stored.
        UMConfigure.getOaid(context) { logError("友盟oaid = $it") }
    }

    /**
     * 初始化接口
     */
    fun init(context: Context, debugLogEnable: Boolean) {
        if(initializing){
            return
        }else{
            initializing = true
        }

        // For example, the first call finds oaid null and loads the config in the OAID callback;
        // once it has succeeded with "abc", a later call goes straight to loadData.
        if(oaid == null) {
            initOaid(context, debugLogEnable) {
                startTime = System.currentTimeMillis()
                LogUtils.d(TAG,"init appConfig start")
                appConfigModel.loadData()
            }
            fetchUmengOaid(context)
        }else{
            startTime = System.currentTimeMillis()
            LogUtils.d(TAG,"init appConfig start")
            appConfigModel.loadData()
        }
    }

    override fun onSuccess(status: Int, message: String?) {
        LogUtils.d(TAG,"init appConfig over true ${System.currentTimeMillis() - startTime}ms")
        initializing = false
        logError("appConfig onSuccess $status $message")
        // Posts the bean held statically by AppConfigModel, with a null message turned into an
        // empty string.
        appConfigResult.postValue(Triple(AppConfigModel.mAppConfigBean,status,message?:""))
    }

    override fun onFail(status: Int, message: String?) {
        LogUtils.d(TAG,"init appConfig over false ${System.currentTimeMillis() - startTime}ms")
        initializing = false
        logError("appConfig onFail $status $message")
        // On failure no bean is posted, only the status and message.
        appConfigResult.postValue(Triple(null,status,message?:""))
    }

    private fun logError(message: String?) {
        Log.e(TAG, message.toString())
    }
}
