/*
 * Queues background jobs for this service and runs them on its worker. Each static helper packs
 * its arguments into an Intent whose "function" extra names the job, then enqueues it under one
 * shared job id. onHandleWork reads that tag back and calls the matching RFJISInteractor method
 * with the extras. Helpers and handler must use the same extra keys, because the handler reads
 * values only by those keys.
 */
package com.lantetix.rf.services.intent

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.google.gson.Gson
import com.lantetix.core.entities.user.RFUser

class RFJISPresenter: JobIntentService()  {

    companion object {
        /**
         * Every helper enqueues under this one id, because JobIntentService expects a single job
         * id per service class.
         */
        private const val SERVICE_ID = 49

        @JvmStatic
        fun boundFCMToken(context: Context?, userId: String, token: String? = null) {
            // A null context queues nothing, so callers may pass a context that could be gone.
            context ?: return
            val intent = Intent().putExtra("function", "boundFCMToken")
            intent.putExtra("userId", userId)
            // The token extra is left out when it is null, so getStringExtra returns null in the
            // handler and the interactor receives a null token.
            if (token != null) {
                intent.putExtra("token", token)
            }
            enqueueWork(context, RFJISPresenter::class.java, SERVICE_ID, intent)
        }
        @JvmStatic
        fun unboundFCMToken(context: Context?, userId: String) {
            context ?: return
            val intent = Intent().putExtra("function", "unboundFCMToken")
            intent.putExtra("userId", userId)
            enqueueWork(context, RFJISPresenter::class.java, SERVICE_ID, intent)
        }
        @JvmStatic
        fun logMFA(context: Context?, accountId: String, resetSession: Boolean) {
            context ?: return
            val intent = Intent().putExtra("function", "logMFA")
            // The account id goes under "userId" and resetSession under "confirmed", which are the
            // keys the "logMFA" branch reads.
            intent.putExtra("userId", accountId)
            intent.putExtra("confirmed", resetSession)
            enqueueWork(context, RFJISPresenter::class.java, SERVICE_ID, intent)
        }

        @JvmStatic
        fun deleteAccount(context: Context?, user: RFUser) {
            context ?: return
            val intent = Intent().putExtra("function", "deleteAccount")
            intent.putExtra("userId", user.userId)
            intent.putExtra("userEmail", user.email)
            intent.putExtra("utEP", user.utEP)
            enqueueWork(context, RFJISPresenter::class.java, SERVICE_ID, intent)
        }

        @JvmStatic
        fun voiceCommandAnalyze(context: Context?, questionId: String, question: String, commands: List<String>, candidates: Map<String, Float>, userId: String) {
            context ?: return
            val intent = Intent().putExtra("function", "voiceCommandAnalyze")
            intent.putExtra("questionId", questionId)
            intent.putExtra("question", question)
            // The list becomes a String array because Intent extras hold String[], and the handler
            // reads it back with getStringArrayExtra.
            intent.putExtra("commands", commands.toTypedArray())
            // The map travels as a JSON string, for example {"stop":0.8}, and the handler parses
            // it back.
            intent.putExtra("candidates", Gson().toJson(candidates))
            intent.putExtra("userId", userId)
            enqueueWork(context, RFJISPresenter::class.java, SERVICE_ID, intent)
        }
    }

    /**
     * Built on the first job and reused by later jobs handled by this service instance.
     */
    private val interactor: RFJISInteractor by lazy { RFJISInteractor() }

    override fun onHandleWork(intent: Intent) {
        // A missing or unknown tag does no work, and in every branch a missing required extra
        // returns early, dropping the job with no error.
        when(intent.getStringExtra("function") ?: return) {
            "boundFCMToken" -> interactor.boundFCMToken(
                userId = intent.getStringExtra("userId") ?: return,
                token = intent.getStringExtra("token"),
                context = applicationContext
            )

            "unboundFCMToken" -> interactor.unboundFCMToken(
                userId = intent.getStringExtra("userId") ?: return,
                context = applicationContext
            )

            "logMFA" -> interactor.logMFA(
                userId = intent.getStringExtra("userId")!!,
                confirmed = intent.getBooleanExtra("confirmed", false)
            )

            "deleteAccount" -> interactor.deleteUser(
                context = baseContext,
                userId = intent.getStringExtra("userId") ?: return,
                userEmail = intent.getStringExtra("userEmail") ?: return,
                utEP = intent.getStringExtra("utEP")
            )

            "voiceCommandAnalyze" -> {
                val id = intent.getStringExtra("questionId") ?: return
                val qText = intent.getStringExtra("question") ?: return
                val cmds = intent.getStringArrayExtra("commands") ?: return
                val candidatesMap = intent.getStringExtra("candidates")
                // Gson reads JSON numbers into an untyped Map as Double, so each value is
                // converted to Float. For example, {"stop":0.8} gives 0.8 and then 0.8f. A missing
                // string or a parse error gives null, which ends the job.
                val candidates = try {
                    if(candidatesMap != null) {
                        (Gson().fromJson(candidatesMap, Map::class.java) as Map<String, Number>).mapValues { it.value.toFloat() }
                    } else null
                } catch (e: Throwable) {
                    null
                } ?: return
                interactor.voiceCommandAnalyze(
                    questionId = id,
                    question = qText,
                    command = cmds,
                    candidates = candidates,
                    userId = (intent.getStringExtra("userId") ?: return)
                )
            }
        }
    }
}
