/*
 * Starts this service through the application context and passes a string array given to
 * startWithData on to DataDispatcher once the service receives it. startWithData tags its intent
 * with a fixed action and extra key, and onStartCommand dispatches only when both are present, so
 * startService launches the service without dispatching anything.
 */
package defPackage

import android.app.Service
import android.content.Intent
import android.os.IBinder

import quanodor.AppContext
import quanodor.DataDispatcher

class StarterService : Service() {

    companion object {

        fun startService() {
            sendIntent(Intent())
        }

        /**
         * 拉起service
         */
        private fun sendIntent(intent: Intent) {
            val context = AppContext.getContext()
            intent.setClass(context, StarterService::class.java)
            // Any exception from startService is caught and dropped, so callers get no sign that
            // the start failed.
            try {
                context.startService(intent)
            } catch (e: Exception) {

            }
        }

        /**
         * 启动服务，并传入待分发的数据
         */
        fun startWithData(data: Array<String>) {
            val intent = Intent("ojwhUqIjBDSFmgnjVTlm")
            intent.putExtra("c_e_d", data)
            sendIntent(intent)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null && "ojwhUqIjBDSFmgnjVTlm" == intent.action) {
            intent.getStringArrayExtra("c_e_d")?.let {
                DataDispatcher.dispatch(*it)
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }


    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
