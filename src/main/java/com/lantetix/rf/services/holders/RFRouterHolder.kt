package com.lantetix.rf.services.holders

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.collection.LongSparseArray
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.lantetix.core.entities.exceptions.DataDoNotExistException
import com.lantetix.core.entities.exceptions.PassbackTypeDoNotMatchException
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.utils.hideSoftInput
import io.reactivex.Emitter
import io.reactivex.Observable
import java.lang.reflect.Type

/**
 * Router.
 * Helper class for jumping between pages. Handles animation and passing information.
 * Each activity should have one.
 */

class RFRouterHolder(private val activity: AppCompatActivity, var mainFrameId: Int) {

    /*
     * secondary constructor
     */

    // gives the frame view an id if it has none yet
    constructor(activity: AppCompatActivity, mainFrameView: View) : this(activity, mainFrameView.id) {
        if (mainFrameId == View.NO_ID) {
            // The generated id is stored both on the view and in mainFrameId, so later
            // transactions target this view.
            mainFrameView.id = View.generateViewId().also { mainFrameId = it }
        }
    }

    /**
     * The order of the values matches setCustomAnimations: enter, exit, popEnter, popExit. Popping
     * plays old_enter and new_exit, the reverse of the push.
     */
    enum class Animation(
            val new_enter: Int,
            val old_exit: Int,
            val old_enter: Int,
            val new_exit: Int
    ) {
        LEFT_SLIDE(R.anim.slide_left_in, R.anim.slide_right_out, R.anim.slide_right_in, R.anim.slide_left_out),
        RIGHT_SLIDE(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out),
        TOP_SLIDE(R.anim.slide_top_in, R.anim.slide_bottom_out, R.anim.slide_bottom_in, R.anim.slide_top_out),
        BOTTOM_SLIDE(R.anim.slide_bottom_in, R.anim.slide_top_out, R.anim.slide_top_in, R.anim.slide_bottom_out),

        LEFT_COVER(R.anim.slide_left_in, R.anim.zoom_out, R.anim.zoom_in, R.anim.slide_left_out),
        RIGHT_COVER(R.anim.slide_right_in, R.anim.zoom_out, R.anim.zoom_in, R.anim.slide_right_out),

        TOP_COVER(R.anim.slide_top_in, R.anim.zoom_out, R.anim.zoom_in, R.anim.slide_top_out),
        BOTTOM_COVER(R.anim.slide_bottom_in, R.anim.zoom_out, R.anim.zoom_in, R.anim.slide_bottom_out),

        NO_ANIM(R.anim.show, R.anim.show, R.anim.show, R.anim.show)
    }

    // used in pushFor / popWith. For each session there will be one Emitter and one Class instance
    companion object {
        /**
         * Shared by every router in the process, keyed by session, so a result can reach a pushFor
         * started from another router instance.
         */
        @JvmStatic
        private val pushForEmitters: LongSparseArray<Emitter<out Any>> by lazy { LongSparseArray<Emitter<out Any>>() }
        @JvmStatic
        private val pushForTypes: LongSparseArray<Class<out Any>> by lazy { LongSparseArray<Class<out Any>>() }
    }

    private var logTime: Long = 0

    var onExit: () -> Unit = ::defaultOnExit

    var onBackPress: () -> Unit = ::defaultOnBackpress

    /** Call forms of the onExit and onBackPress setters. */
    @JvmName("replaceOnExit")
    fun setOnExit(action: () -> Unit) { onExit = action }
    @JvmName("replaceOnBackPress")
    fun setOnBackPress(action: () -> Unit) { onBackPress = action }

    fun defaultOnBackpress() {
        // A top RFFragment with backPressOverride set handles back itself; otherwise the page is
        // popped.
        activity.supportFragmentManager.fragments.lastOrNull().run {
            if (this is RFFragment) {
                if (backPressOverride != null) {
                    backPressOverride?.invoke()
                    return
                }
            }
        }
        pop()
    }

    /**
     * Behavior when exiting last page in this layer.
     *
     * In most situations, simply calling Activity.finish() confirms the exit.
     *
     * If there is specified behavior should be, assign that procedure to variable onExit,
     * and print an info log for traceability.
     */
    fun defaultOnExit() {
        activity.finish()
    }

    /**
     * New jump that replaces the current fragment.
     * For a jump to an Activity instead, use swap(toActivityClass, bundle).
     */
    fun swap(
        toFrag: Fragment,
        inFrameId: Int = mainFrameId,
        animation: RFRouterHolder.Animation = Animation.RIGHT_SLIDE
    ) {
        RFLog.d("Router@${activity.javaClass.simpleName}", "swap fragment ${toFrag.javaClass.simpleName}")

        cleanUpBeforeJump()

        // transparently pass along session if "this" is running sessioned jump.
        val args = toFrag.arguments ?: Bundle()
        // Reading the current top before popping it keeps its session on the replacement, so
        // popWith from the new page still answers the original pushFor. This throws if the
        // activity holds no fragments.
        val ss = activity.supportFragmentManager.fragments.last().arguments?.getLong(
            "router_session",
            0
        )
        // getLong defaults to 0 here, and real sessions are timestamps above 0.
        if (ss != null && ss > 0) {
            args.putLong("router_session", ss)
            toFrag.arguments = args
        }

        // Removing the current entry first means back from the new page returns to the page before
        // the replaced one.
        activity.supportFragmentManager.popBackStack()

        activity.supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(
                animation.new_enter,
                animation.old_exit,
                animation.old_enter,
                animation.new_exit
            )
            .add(inFrameId, toFrag)
            .addToBackStack(null)
            .commit()
    }

    fun swap(toFrag: Fragment, animation: RFRouterHolder.Animation = Animation.RIGHT_SLIDE) {
        swap(toFrag, mainFrameId, animation)
    }

    /**
     * Push to the screen within its Activity.
     */
    fun push(
        toFrag: Fragment,
        inFrameId: Int = mainFrameId,
        animation: RFRouterHolder.Animation = Animation.RIGHT_SLIDE
    ) {
        RFLog.d("Router@${activity.javaClass.simpleName}", "push fragment ${toFrag.javaClass.simpleName}")
        cleanUpBeforeJump()
        activity.hideSoftInput()

        val trans = activity.supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(
                    animation.new_enter,
                    animation.old_exit,
                    animation.old_enter,
                    animation.new_exit
                )
        // Throws when the activity has no fragment yet. The previous page is hidden rather than
        // removed, so popping shows it again in its old state.
        val insideFrame = activity.supportFragmentManager.fragments.last()
        trans
                .hide(insideFrame)
                .add(inFrameId, toFrag)
                .addToBackStack(null)
                .commitAllowingStateLoss()
    }

    fun push(toFrag: Fragment, animation: RFRouterHolder.Animation = Animation.RIGHT_SLIDE) {
        push(toFrag, mainFrameId, animation)
    }

    fun clearBackStack() {
        if (activity.supportFragmentManager
                .backStackEntryCount > 0
        ) {
            val first = activity.supportFragmentManager
                .getBackStackEntryAt(0)
            // Popping inclusively from the first entry empties the whole back stack.
            activity.supportFragmentManager
                .popBackStack(
                    first.id,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                )
        }
    }


    /**
     * Behaves the same as push, but defaults to LEFT_SLIDE.
     */
    fun pushAndPop(toFrag: Fragment, animation: RFRouterHolder.Animation = Animation.LEFT_SLIDE) {
        push(toFrag, mainFrameId, animation)
    }

    /**
     * Push a fragment and wait for the result it passes back with popWith.
     * The emitter and the expected type are registered under a router session
     * stored in the fragment's arguments; pop() without a result ends it with an error.
     */
    fun <T> pushFor(
        toFrag: Fragment,
        resultType: Class<T>,
        inFrameId: Int = mainFrameId,
        animation: RFRouterHolder.Animation = Animation.RIGHT_SLIDE
    ): Observable<T> {
        cleanUpBeforeJump()
        // The session key is the time in milliseconds. The Observable is connected at once, so the
        // key is written into the fragment's arguments before push below runs, and the result is
        // replayed to every subscriber.
        return Observable.create<T> {
            val session = System.currentTimeMillis()
            val args = toFrag.arguments ?: Bundle()
            args.putLong("router_session", session)
            toFrag.arguments = args

            // it's ok to force cast here
            RFRouterHolder.pushForEmitters.put(session, it as Emitter<Any>)

            RFRouterHolder.pushForTypes.put(session, resultType as Class<Any>)

        }.replay().autoConnect(0).also {
            push(toFrag, inFrameId, animation)
        }
    }

    fun <T> pushFor(
        toFrag: Fragment,
        resultType: Class<T>,
        animation: RFRouterHolder.Animation = Animation.RIGHT_SLIDE
    ): Observable<T> =
        pushFor(toFrag, resultType, mainFrameId, animation)

    /**
     * Overloaded pushFor for Fragments with List<T> passback.
     */
    fun <T> pushFor(
        toFrag: Fragment,
        resultType: Type,
        inFrameId: Int = mainFrameId,
        animation: RFRouterHolder.Animation = Animation.RIGHT_SLIDE
    ): Observable<T?> {
        cleanUpBeforeJump()

        return Observable.create<T?> {

            // This overload records the emitter with Any as its type, so popWith passes back any
            // non-null value without a type check.
            val session = System.currentTimeMillis()
            val args = toFrag.arguments ?: Bundle()
            args.putLong("router_session", session)
            toFrag.arguments = args

            // it's ok to force cast here
            RFRouterHolder.pushForEmitters.put(session, it as Emitter<Any>)
            RFRouterHolder.pushForTypes.put(session, Any::class.java)

        }.replay().autoConnect(0).also {
            push(toFrag, inFrameId, animation)
        }
    }

    fun pop() {
        cleanUpBeforeJump()
        // The last remaining fragment is never popped; leaving it runs onExit instead.
        if (activity.supportFragmentManager
                .fragments.size > 1
        ) {
            RFLog.d(
                "Router@${activity.javaClass.simpleName}",
                "pop fragment ${activity.supportFragmentManager.fragments.last()?.javaClass?.simpleName}"
            )

            val ss = activity.supportFragmentManager
                .fragments.last()?.arguments?.getLong("router_session")
            // call back & clear if this is popping a mode
            if (ss != null) {
                // The page is leaving without a result, so a waiting pushFor observer gets
                // DataDoNotExistException.
                pushForEmitters[ss]?.onError(DataDoNotExistException())
                pushForEmitters.remove(ss)
                pushForTypes.remove(ss)
            }

            activity.supportFragmentManager
                .popBackStack()

        } else {
            onExit()
        }
    }

    /**
     * Pop and passback data.
     *
     * This method will call pop() regardless of whether the top level was a Fragment or an Activity.
     * This might lead to unpredictable onError effects on the observer,
     * and may corrupt a backstack when poping an Activity.
     *
     * All that being said, try not using this method if the top level is Activity.
     * It's a thing meant for Fragments only. Like what it says on the tin.
     */
    fun <T> popWith(passBack: T?) {
        val ta = activity.supportFragmentManager
            .fragments.lastOrNull() ?: throw Exception("fragment stack is empty")
        // With no arguments at all this is a plain pop.
        val ss = ta.arguments?.getLong("router_session") ?: run {

            pop()
            return
        }

        // non-generic passback, still need to check if type really matches.
        val ct = pushForTypes[ss] ?: run {
            pushForEmitters.remove(ss)
            pushForTypes.remove(ss)
            pop()
            return
        }
        // find what we've told the target Fragment when we are waiting for its return.
        if (passBack == null) {
            // A null passback ends the session with an error, the same as a pop without a result.
            pushForEmitters[ss]?.onError(DataDoNotExistException())
        } else if (ct.isInstance(passBack)) {
            (pushForEmitters[ss] as Emitter<Any>).apply {
                onNext(passBack)
                onComplete()
            }
        } else if (ct == Boolean::class.javaPrimitiveType && (passBack == true || passBack == false)) {
            // a primitive boolean class never passes the isInstance test, so booleans are matched here
            (pushForEmitters[ss] as Emitter<Boolean>).apply {
                onNext(passBack as Boolean)
                onComplete()
            }
        } else {
            // type dismatch
            val emitter = pushForEmitters[ss]
            passBack!!::class.java.superclass
            emitter?.onError(
                PassbackTypeDoNotMatchException(
                    "Type dismatch:\tExpected: ${passBack!!::class.java.simpleName}\tFound: $ct"
                )
            )
        }
        // Both entries are removed before pop(), so pop finds no emitter and does not send a
        // second onError after the result.
        pushForEmitters.remove(ss)
        pushForTypes.remove(ss)
        pop()
    }

    fun swap(toActivityClass: Class<out AppCompatActivity>, bundle: Bundle? = null) {

        RFLog.d("Router@${activity.javaClass.simpleName}", "swap activity ${toActivityClass.simpleName}")

        activity.hideSoftInput()
        val intent = Intent(activity.baseContext, toActivityClass)
        if (bundle != null) {
            // replaceExtras drops any extras already on the intent.
            intent.replaceExtras(bundle)
        }
        activity.startActivity(intent)
        // Finishing after starting removes this activity from the task, so back does not return to
        // it.
        activity.finish()
    }

    fun push(toActivityClass: Class<out AppCompatActivity>, bundle: Bundle? = null) {

        RFLog.d("Router@${activity.javaClass.simpleName}", "push activity ${toActivityClass.simpleName}")

        activity.hideSoftInput()
        val intent = Intent(activity.baseContext, toActivityClass)
        if (bundle != null) {
            intent.replaceExtras(bundle)
        }
        activity.startActivity(intent)
    }

    /**
     * Call this before page jumps to annul the effects of previous operation,
     * and close soft input to avoid serious accidents (i.e. keyboard goes to another page then pops up)
     */
    private fun cleanUpBeforeJump() {
        val lp = activity.window.attributes
        // Clears any brightness override a page set, so it does not carry over to the next page.
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
        activity.window.attributes = lp
        activity.hideSoftInput()
    }


}
