/*
 * Builds and runs a custom modal dialog. Builder stacks its parts in a vertical
 * RotatableLinearLayout: an optional icon, a horizontal row pairing a second title with a second
 * icon, a title, a FrameLayout content container, and up to three styled buttons. It then wraps
 * the resulting AppCompatDialog in an RxDialog. RxDialog reaches the dialog and its activity only
 * through weak references, so calls that need either one do nothing once that reference is
 * cleared. show() can start an RxJava timer that either counts down on a button or waits silently,
 * and it locks screen orientation while the timer runs. stopTimeout() disposes that timer and
 * restores the orientation, and cancel(), dismiss() and the dismiss listener installed by create()
 * all pass through it.
 */
package com.lantetix.core.dialog

import android.content.Context
import android.content.DialogInterface
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_NEUTRAL
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.TEXT_ALIGNMENT_CENTER
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.annotation.ColorInt
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import com.lantetix.core.R
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.services.providers.UIProvider
import com.lantetix.core.utils.displayDimension
import com.lantetix.core.utils.widgets.RotatableLinearLayout
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/**
 * Диалог на основе AppCompatDialog с собственным макетом, кнопками и таймаутом автозакрытия.
 */
class RxDialog private constructor(
    activity: AppCompatActivity?,
    appDialog: AppCompatDialog,
    private val content: FrameLayout,
    private val buttons: Map<Int, AppCompatButton>,
    private val textColorMessage: Int,
    private val timeoutInSec: Long,
    private val timeoutShowsOn: Int?,
    private val timeoutAction: DialogInterface.OnDismissListener?,
) : DialogInterface {

    companion object {
        // Таймаут на показ диалога без взаимодействия.
        const val DEFAULT_AUTO_DISMISS_TIME = 30L
    }

    // Если было указан таймаут скрытия диалога его сохраняет сюда,
    // чтобы при взаимодействии пользователя прервать таймер.
    private var timeoutDisposable: Disposable? = null

    // Ориентация экрана до блокировки на время таймаута.
    private var lockedOrientation: Int? = null

    // Слабая ссылка на AppCompatDialog.
    private val _dialog = WeakReference(appDialog)
    /**
     * Every wrapper call that reaches the AppCompatDialog goes through this getter. Once the weak
     * reference is cleared, those calls become no-ops and return null instead of failing.
     */
    internal val dialog: AppCompatDialog?
        get() = _dialog.get()

    // Ссылка на AppCompatActivity для установки фиксированной ориентации. Может стать null, тогда установка
    // фиксированной ориентации невозможна.
    private val _activity = WeakReference(activity)

    /**
     * Null when the builder's Context was not an AppCompatActivity, or once the activity has been
     * collected. In both cases cancel() and dismiss() do nothing and no orientation is locked.
     */
    internal val activity: AppCompatActivity?
        get() = _activity.get()

    /**
     * Reports false when the dialog reference is cleared, so it also guards callers against a
     * collected dialog.
     */
    val isShowing: Boolean
        get() = dialog?.isShowing == true

    /**
     * The timer is stopped before cancelling so the auto-dismiss cannot fire on a cancelled
     * dialog. AppCompatDialog.cancel() then notifies the cancel listener and dismisses, which runs
     * the wrapped dismiss listener from create() and calls stopTimeout() a second time.
     */
    override fun cancel() {
        stopTimeout()
        if (isShowing && activity != null) dialog?.cancel()
    }

    /**
     * Can be called more than once: a second call finds the disposable already disposed and
     * lockedOrientation null, so it changes nothing. Restoring lockedOrientation undoes the
     * SCREEN_ORIENTATION_LOCKED set in show().
     */
    private fun stopTimeout() {
        if (timeoutDisposable != null && !timeoutDisposable!!.isDisposed) {
            timeoutDisposable!!.dispose()
        }
        lockedOrientation?.let { activity?.requestedOrientation = it }
        lockedOrientation = null
    }

    /**
     * Stops the timer first, even when the dialog ends up not being dismissed below. The
     * AppCompatDialog's own dismiss listener then runs stopTimeout() again and forwards to the
     * builder's onDismissListener.
     */
    override fun dismiss() {
        stopTimeout()
        if (isShowing && activity != null) {
            // Не закрываем только если activity и завершается, и уже уничтожена.
            if (activity?.isFinishing != false && activity?.isDestroyed != false) return
            dialog?.dismiss()
        }
    }

    /**
     * Возвращает кнопку по типу.
     * @param which тип кнопки, возможные значения [DialogInterface.BUTTON_POSITIVE], [DialogInterface.BUTTON_NEGATIVE], [DialogInterface.BUTTON_NEUTRAL]
     * @return найденная кнопка или null
     */
    fun getButton(which: Int): AppCompatButton? = buttons[which]

    // Обертывают методы совпадающие с AlertDialog.
    fun setCancelable(cancelable: Boolean) {
        // Applies one flag to both the back-key cancel and the outside-touch cancel, the same
        // pairing that Builder.create() uses.
        dialog?.setCancelable(cancelable)
        dialog?.setCanceledOnTouchOutside(cancelable)
    }

    /**
     * Forwards to the dialog and returns null when the dialog reference is cleared. The listener
     * set here replaces the one given to the builder.
     */
    fun setOnCancelListener(listener: DialogInterface.OnCancelListener) = dialog?.setOnCancelListener(listener)

    fun setTitle(title: CharSequence?) = dialog?.setTitle(title)

    fun setView(view: View) {
        setView(view, 0, 0, 0, 0)
    }

    /**
     * removeAllViewsInLayout skips the layout request, and the addView call that follows triggers
     * one. The padding is applied to the shared content container, so it also affects any message
     * view set later.
     */
    fun setView(view: View, viewSpacingLeft: Int, viewSpacingTop: Int, viewSpacingRight: Int, viewSpacingBottom: Int) {
        content.removeAllViewsInLayout()
        content.setPadding(viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom)
        content.addView(view)
    }

    /**
     * Заменяет текст messageText. В случае необходимости создает объект AppCompatTextView
     * с базовыми настройками стиля.
     *
     * Детали реализации: если первый дочерний view контейнера не AppCompatTextView, содержимое контейнера
     * заменяется новым AppCompatTextView.
     * @param message заменяет текст messageText.
     */
    fun setMessage(message: CharSequence?) {
        val messageView: AppCompatTextView
        // getChildAt(0) returns null for an empty container, and null fails the type check, so an
        // empty container goes to the else branch.
        if (content.getChildAt(0) is AppCompatTextView) {
            messageView = content.getChildAt(0) as AppCompatTextView
        } else {
            // The container is cleared before the context lookup below. So if the dialog reference
            // is gone, the method returns with an empty container and no message.
            content.removeAllViewsInLayout()
            messageView = AppCompatTextView(dialog?.context ?: return)
            // New message views get the builder's day or night message colour. A reused view keeps
            // whatever colour and size it already had.
            messageView.setTextColor(textColorMessage)
            content.addView(messageView)
        }
        messageView.text = message
    }

    /**
     * Any timer is set up before the dialog is shown. The countdown branch needs timeoutShowsOn to
     * name a button that exists; otherwise show() falls back to the silent timer, so a timeout
     * aimed at a button that was never created still dismisses the dialog, just without a
     * countdown.
     */
    fun show() {
        // Если диалог имеет таймаут, запускаем таймер на закрытие диалога. Если указана кнопка,
        // на ней показывается обратный отсчет.

        // Кнопка к которой добавляем таймер на закрытие диалога.
        val timer: AppCompatButton? = timeoutShowsOn?.let { getButton(it) }
        // The label is captured once and reused for every tick. For example, "OK" becomes "OK
        // (3)", "OK (2)" and so on, rather than growing with each update.
        val btnText: String? = timeoutShowsOn?.let { getButton(it)?.text?.toString() }

        // Блокируем поворот экрана на время таймаута.
        var oldRequestOrientation = activity?.requestedOrientation
        // The previous orientation is captured first and restored when the timer ends or the
        // dialog closes. If the activity was collected, nothing is locked.
        if (timeoutInSec > 0 && oldRequestOrientation != null) {
            // Stored so that stopTimeout() can restore the orientation if the dialog is cancelled
            // or dismissed before the timer ends.
            lockedOrientation = oldRequestOrientation
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        }

        // Устанавливаем таймер на закрытие диалога.
        if (timeoutInSec > 0 && timer != null && btnText != null) {
            // Counts down on the computation scheduler and updates the label on the main thread.
            // For example, with timeoutInSec = 3, ticks arrive at 1, 2, 3 and 4 seconds carrying
            // 3, 2, 1 and 0, and completion, and so the dismiss, happens at about 4 seconds.
            // Before the first tick the button shows its plain label.
            timeoutDisposable = Observable.interval(1L, TimeUnit.SECONDS, Schedulers.computation())
                .subscribeOn(Schedulers.computation())
                .take(timeoutInSec + 1)
                .map { seconds -> timeoutInSec - seconds }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ second: Long ->
                    // Обновляем текст кнопки секундами.
                    timer.text = String.format("$btnText (%d)", second)
                }, { throwable ->
                    RFLog.e("RxDialog", "auto dismiss", throwable)
                    // разблокируем поворот экрана
                    if (oldRequestOrientation != null) activity?.requestedOrientation = oldRequestOrientation!!
                }) {
                    // действие после истечения таймера
                    timeoutAction?.onDismiss(dialog)
                    // dismiss() disposes the already-completed subscription and restores
                    // lockedOrientation. The line that follows then sets the same saved
                    // orientation again.
                    if (isShowing) dismiss()

                    // разблокируем поворот экрана
                    if (oldRequestOrientation != null) activity?.requestedOrientation = oldRequestOrientation!!
                }

        } else if (timeoutInSec > 0) {
            // Silent wait with no countdown. For example, timeoutInSec = 5 emits once at 5
            // seconds, runs the timeout action, then dismisses. This is one second sooner than the
            // countdown branch, which completes after timeoutInSec + 1 ticks.
            timeoutDisposable = Observable.timer(timeoutInSec, TimeUnit.SECONDS, Schedulers.computation())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // действие после истечения таймера
                    timeoutAction?.onDismiss(dialog)
                    if (isShowing) dismiss()
                    // разблокируем поворот экрана
                    if (oldRequestOrientation != null) activity?.requestedOrientation = oldRequestOrientation!!
                }, { throwable ->
                    RFLog.e("RxDialog", "auto dismiss", throwable)
                    // возвращаем прежнюю ориентацию экрана
                    if (oldRequestOrientation != null) activity?.requestedOrientation = oldRequestOrientation!!
                })
        }
        // Sets how dark the area behind the dialog is, where 0 is no dimming and 1 is fully dark.
        dialog?.window?.setDimAmount(0.75f)
        dialog?.show()
    }

    /**
     * Используется когда необходимо автоматически закрыть диалог после таймаута временем в секундах.
     * @param dismissTimeInSeconds Таймаут время после которого диалог закрывается.
     * @param showsIn Тип кнопки, на которой показывается обратный отсчет, или null.
     * @param dismissAction Действие которое вызывается после закрытия.
     */
    fun dismissAfter(dismissTimeInSeconds: Long, showsIn: Int?, dismissAction: (DialogInterface?) -> Unit) {
        // Does nothing unless the dialog is already showing, so this must be called after show().
        // The subscription made below is not stored in timeoutDisposable, so cancel(), dismiss()
        // and stopTimeout() do not stop it.
        if (!(dialog?.isShowing == true)) return
        var transform: Observable<Boolean>
        // Если указана кнопка, показываем на ней обратный отсчет.
        if (showsIn != null && (showsIn == BUTTON_POSITIVE || showsIn == BUTTON_NEGATIVE || showsIn == BUTTON_NEUTRAL)) {
            val buttonId = showsIn
            // Кнопка к которой добавляем таймер на закрытие диалога.
            val button = getButton(buttonId)
            // If no button of that type exists, the label falls back to an empty string and the
            // updates below are skipped because btn is null.
            val btnText = button?.text ?: ""
            // Таймер в потоке Rx.
            transform = Observable.interval(1, TimeUnit.SECONDS)
                .take(dismissTimeInSeconds + 1)
                .map { seconds -> dismissTimeInSeconds - seconds }
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // Событие таймера основной поток.
                    val btn = getButton(buttonId)
                    // There is no space before the parenthesis here, unlike show(): "OK" becomes
                    // "OK(3)".
                    btn?.text = String.format("%s(%d)", btnText, it)
                    true
                }
        } else if (showsIn == null) {
            // Adding one second makes the silent wait end at N + 1 seconds, the same moment the
            // countdown branch completes after its N + 1 ticks.
            val dismissDuration = dismissTimeInSeconds + 1
            val timerScheduler = Schedulers.computation()
            // Дожидаемся задержки. По время ожидания, переключаем контекст на computation.
            transform = Observable.timer(dismissDuration, TimeUnit.SECONDS)
                .observeOn(timerScheduler)
                .map { true }
        } else {
            return
        }
        // The observeOn(mainThread) after this line means onComplete, and so dismissAction, always
        // runs on the main thread, whichever branch built transform.
        transform.subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Boolean> {
                private var d: Disposable? = null
                override fun onSubscribe(d: Disposable) {
                    this.d = d
                }

                override fun onNext(t: Boolean) {}
                // An error is logged and then treated like completion, so dismissAction still runs
                // once.
                override fun onError(e: Throwable) {
                    RFLog.e(this@RxDialog.javaClass.simpleName, "onError", e)
                    onComplete()
                }
                override fun onComplete() {
                    if (d != null && !d!!.isDisposed) {
                        d!!.dispose()
                    }
                    // Hands the callback the AppCompatDialog, or null once it has been collected.
                    // This does not dismiss the dialog itself; the callback has to do that.
                    dismissAction(dialog)
                }
            })
    }

    /**
     * Collects settings and views, and create() assembles them. The day and night colours below
     * are read once, when the builder is constructed.
     */
    class Builder(private val context: Context, @param:StyleRes private val themeResId: Int = R.style.DialogTheme) {
        private val containerView: FrameLayout

        private val textColorTitle =
            if (UIProvider.isNightMode(context)) UIProvider.colorTextNight else UIProvider.colorTextDay
        private val textColorMessage =
            if (UIProvider.isNightMode(context)) UIProvider.colorTextNight else UIProvider.colorTextDay

        /**
         * The primary button has a brand-coloured fill, so its text colour is the reverse of the
         * secondary buttons' text colour in each mode.
         */
        private val btnTextPrimary =
            if (UIProvider.isNightMode(context)) Color.BLACK else Color.WHITE
        private val btnTextSecondary =
            if (UIProvider.isNightMode(context)) Color.WHITE else Color.BLACK

        // Корневой лейаут диалога, элементы располагаются вертикально.
        private val root: RotatableLinearLayout = RotatableLinearLayout(context)
        /**
         * Horizontal row holding the car title and car icon side by side.
         */
        private val switchCarRoot: RotatableLinearLayout = RotatableLinearLayout(context)

        /**
         * Both show() branches check timeoutInSec > 0, so negative values also mean no timeout.
         */
        private var timeoutInSec: Long = 0 // 0 = без таймаута
        private var timeoutShowsOn: Int? =
            null // К какой кнопке крепим таймаут закрытия диалога. По умолчанию ни к какой.
        private var timeoutAction: DialogInterface.OnDismissListener? =
            null // действие после окончания таймаута

        // Настройки диалогового окна.
        private var isCancelable: Boolean = true
        private var onCancelListener: DialogInterface.OnCancelListener? = null
        private var onDismissListener: DialogInterface.OnDismissListener? = null

        // Кнопки, их текст и обработчики нажатий.
        private val buttons: MutableMap<Int, AppCompatButton> = HashMap()
        /**
         * Keyed by BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL. The buttons map itself
         * stays empty until create() builds the views.
         */
        private val buttonsText: MutableMap<Int, CharSequence> = HashMap()
        private val buttonsOnClick: MutableMap<Int, DialogInterface.OnClickListener?> = HashMap()
        private var titleView: AppCompatTextView? = null
        private var carTitleView: AppCompatTextView? = null
        private var iconView: AppCompatImageView? = null
        private var carIconView: AppCompatImageView? = null
        private var rotation: Int = 0
        private var touchToDismiss: Boolean = false


        /**
         * Runs after the property initializers above, so root and switchCarRoot already exist.
         * containerView has no initializer and gets its value here.
         */
        init {
            // Задаем максимально базовое значение для корневого лейаута. Дальше можно использовать
            // методы которые позволяют его менять.
            root.orientation = LinearLayoutCompat.VERTICAL
            switchCarRoot.orientation = LinearLayoutCompat.HORIZONTAL
            containerView = FrameLayout(context)
        }

        /**
         * Adds children to root in a fixed order that sets the vertical layout: icon, car row,
         * title, content container, then the positive, negative and neutral buttons. Each section
         * is added only if it was configured.
         */
        fun create(): RxDialog {
            root.setPadding(context.getDimensionInt(R.dimen.dialog_content_spacing),
                context.getDimensionInt(R.dimen.dialog_content_spacing),
                context.getDimensionInt(R.dimen.dialog_content_spacing),
                context.getDimensionInt(R.dimen.dialog_content_spacing))
            switchCarRoot.setPadding(context.getDimensionInt(R.dimen.dialog_content_spacing),
                context.getDimensionInt(R.dimen.dialog_content_spacing),
                context.getDimensionInt(R.dimen.dialog_content_spacing),
                context.getDimensionInt(R.dimen.dialog_content_spacing))
            // This one size is reused as the top and bottom margin of every section below.
            val carButtonPadding = context.getDimensionInt(R.dimen.edge_xs)

            if (iconView != null) {
                // The icon is centred horizontally and gets carButtonPadding above and below it.
                val iconParams = LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                    .apply {
                        setMargins(
                            0, carButtonPadding, 0, carButtonPadding)
                        gravity = Gravity.CENTER_HORIZONTAL

                }
                root.addView(iconView, iconParams)
            }

            if (carTitleView != null) {
                // Добавляем название к виджету вкл/выкл
                val switchCarTitleParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT).apply{
                        setMargins(0, carButtonPadding, 0, carButtonPadding)
                }
                switchCarRoot.addView(carTitleView, switchCarTitleParams)
            }

            if (carIconView != null) {
                // Добавляем иконку к виджету вкл/выкл
                val switchCarButtonParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT).apply{
                    // The horizontal margins are raw pixels, not scaled by screen density.
                    setMargins(100, carButtonPadding, 100, carButtonPadding)
                }
                switchCarRoot.addView(carIconView, switchCarButtonParams)
            }
            // The car title and car icon are attached to switchCarRoot separately, but the row
            // itself joins root only when both are set.
            if (carTitleView!= null && carIconView!=null)
                root.addView(switchCarRoot)

            if (titleView != null) {
                val titleParams = LinearLayoutCompat.LayoutParams(WRAP_CONTENT,
                    WRAP_CONTENT).apply{
                    setMargins(0, carButtonPadding, 0, carButtonPadding)
                    gravity = Gravity.CENTER_HORIZONTAL
                }

                root.addView(titleView, titleParams)
            }

            // Контейнер для сообщения или пользовательского view.
            val containerParams = LinearLayoutCompat.LayoutParams(WRAP_CONTENT,
                WRAP_CONTENT).apply{
                gravity = Gravity.CENTER_HORIZONTAL
                setMargins(0, carButtonPadding, 0, carButtonPadding)
            }
            root.addView(containerView, containerParams)

            // Ограничиваем ширину окна минимальной стороной экрана.
            val activity = context as? AppCompatActivity
            val size = activity?.displayDimension()
            // Width is the short side of the display, minus twice the content spacing when not in
            // landscape. For example, 1080 x 1920 in portrait with 24 px spacing gives 1080 - 48 =
            // 1032. Without an activity, or without a size, diagWidth is null and the window keeps
            // WRAP_CONTENT.
            val diagWidth = if (activity == null || size == null) null
            else with(activity) {
                minOf(size.width, size.height) - if (resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE)
                    context.getDimensionInt(R.dimen.dialog_content_spacing) * 2
            else 0}

            // Создаем диалог по контексту билдера.
            val appDialog = AppCompatDialog(context, themeResId)
            // The no-title feature must be requested before setContentView, because Android
            // rejects window feature requests once content has been added.
            with(appDialog) {
                // Без системного заголовка.
                supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
                setContentView(root)
                window?.setBackgroundDrawableResource(R.drawable.dialog_background)
                window?.setLayout(WRAP_CONTENT, WRAP_CONTENT)
                // Written into the window attributes before the dialog is first shown, overriding
                // the WRAP_CONTENT width set on the line above.
                if (diagWidth != null) window?.attributes?.width = diagWidth

                setCancelable(isCancelable)
                setCanceledOnTouchOutside(isCancelable)
                setOnCancelListener(onCancelListener)
                // This listener is replaced a few lines below by a wrapper that forwards to the
                // same onDismissListener.
                setOnDismissListener(onDismissListener)
            }

            // Создаем обертку вокруг диалога, ее возвращаем пользователю.
            val dialog = RxDialog(activity, appDialog, containerView,
                buttons, textColorMessage,
                timeoutInSec, timeoutShowsOn, timeoutAction)
            // Any dismissal, whether by button code, cancel or timer, ends in stopTimeout(), so
            // the orientation lock is released and the timer is disposed, and only then is the
            // builder's listener called.
            appDialog.setOnDismissListener { d ->
                dialog.stopTimeout()
                onDismissListener?.onDismiss(d)
            }

            // Создаем кнопки.
            val buttonParams = LinearLayoutCompat.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                context.getDimensionInt(R.dimen.dialog_btn_height))
            // A single LayoutParams instance is shared by all three buttons, so every button gets
            // the same height and top margin.
            buttonParams.topMargin = context.resources.getDimensionPixelSize(R.dimen.dialog_btn_spacing)

            // Создаем кнопку, заменяет BUTTON_POSITIVE.
            val positiveProcess = buttonsOnClick[BUTTON_POSITIVE]
            // A button is created only when its listener is non-null. A button given text but a
            // null listener never appears, and getButton() returns null for it.
            if (positiveProcess != null) {
                val button = AppCompatButton(context)
                // Добавляем кнопку в свойства кнопок билдера.
                buttons[BUTTON_POSITIVE] = button

                // ==============
                // СТИЛИЗИРОВАНИЕ
                // ==============

                // Текст кнопки.
                button.text = buttonsText[BUTTON_POSITIVE]

                // Цвет кнопки.
                button.setTextColor(btnTextPrimary)
                // Arguments are normal, pressed and disabled pairs of fill and border. The primary
                // button is filled with the brand primary colour, turns brand secondary when
                // pressed, and is grey when disabled.
                button.background = createButton(
                    UIProvider.colorBrandPrimary,
                    UIProvider.colorBrandPrimary,
                    UIProvider.colorBrandSecondary,
                    UIProvider.colorBrandSecondary,
                    Color.GRAY, 0)

                // Размер шрифта кнопки.
                button.setTextSize(context, R.dimen.text_dialog_btn_size)
                // Keeps the current typeface family and only adds bold.
                button.setTypeface(button.typeface, Typeface.BOLD)

                // Текст только в одну строчку.
                button.maxLines = 1

                // Устанавливаем действие, после нажатия.
                button.setOnClickListener { positiveProcess.onClick(dialog, BUTTON_POSITIVE) }

                // Добавление кнопки родителю.
                root.addView(button, buttonParams)
            }

            // Создаем кнопку, заменяет BUTTON_NEGATIVE.
            val negativeProcess = buttonsOnClick[BUTTON_NEGATIVE]
            if (negativeProcess != null) {
                val button = AppCompatButton(context)
                // Добавляем кнопку в свойства кнопок билдера.
                buttons[BUTTON_NEGATIVE] = button

                // ==============
                // СТИЛИЗИРОВАНИЕ
                // ==============

                // Текст кнопки.
                button.text = buttonsText[BUTTON_NEGATIVE]

                // Цвет кнопки.
                button.setTextColor(btnTextSecondary)

                // Outlined style: a transparent fill with a brand primary border, filled brand
                // secondary when pressed, and fully transparent when disabled.
                button.background = createButton(
                    Color.TRANSPARENT,
                    UIProvider.colorBrandPrimary,
                    UIProvider.colorBrandPrimary,
                    UIProvider.colorBrandSecondary,
                    Color.TRANSPARENT, 0)

                // Размер шрифта кнопки.
                button.setTextSize(context, R.dimen.text_dialog_btn_size)
                button.setTypeface(button.typeface, Typeface.BOLD)

                // Текст только в одну строчку.
                button.maxLines = 1

                // Устанавливаем действие, после нажатия.
                button.setOnClickListener { negativeProcess.onClick(dialog, BUTTON_NEGATIVE) }

                // Добавление кнопки родителю.
                root.addView(button, buttonParams)
            }
            // Создаем кнопку, заменяет BUTTON_NEUTRAL.
            val neutralProcess = buttonsOnClick[BUTTON_NEUTRAL]
            if (neutralProcess != null) {
                val button = AppCompatButton(context)
                // Добавляем кнопку в свойства кнопок билдера.
                buttons[BUTTON_NEUTRAL] = button

                // ==============
                // СТИЛИЗИРОВАНИЕ
                // ==============

                // Текст кнопки.
                button.text = buttonsText[BUTTON_NEUTRAL]

                // Цвет кнопки.
                button.setTextColor(btnTextSecondary)
                // Uses the same outlined style as the negative button.
                button.background = createButton(
                    Color.TRANSPARENT,
                    UIProvider.colorBrandPrimary,
                    UIProvider.colorBrandPrimary,
                    UIProvider.colorBrandSecondary,
                    Color.TRANSPARENT, 0)

                // Размер шрифта кнопки.
                button.setTextSize(context, R.dimen.text_dialog_btn_size)
                button.setTypeface(button.typeface, Typeface.BOLD)

                // Текст только в одну строчку.
                button.maxLines = 1

                // Устанавливаем действие, после нажатия.
                button.setOnClickListener { neutralProcess.onClick(dialog, BUTTON_NEUTRAL) }

                // Добавление кнопки родителю.
                root.addView(button, buttonParams)
            }

            return dialog
        }

        // Таймаут автозакрытия диалога без отсчета на кнопке.
        fun setTimeout(timeoutInSec: Long, actionAfter: DialogInterface.OnDismissListener? = null) = apply {
            this.timeoutInSec = timeoutInSec
            this.timeoutShowsOn = null
            this.timeoutAction = actionAfter
        }

        // Таймаут автозакрытия диалога с отсчетом на указанной кнопке.
        fun setTimeout(timeoutInSec: Long, timeoutShowsOn: Int, actionAfter: DialogInterface.OnDismissListener? = null) = apply {
            this.timeoutInSec = timeoutInSec
            this.timeoutShowsOn = timeoutShowsOn
            this.timeoutAction = actionAfter
        }

        // Установить возможно не кнопками покинуть диалоговое окно.
        fun setCancelable(cancelable: Boolean) = apply { this.isCancelable = cancelable }

        fun setOnCancelListener(onCancelListener: DialogInterface.OnCancelListener?) = apply { this.onCancelListener = onCancelListener }

        fun setPositiveButton(text: CharSequence?, listener: DialogInterface.OnClickListener?): Builder {
            // A null text leaves any earlier text and listener for this button unchanged.
            if (text == null) return this
            buttonsText[BUTTON_POSITIVE] = text
            buttonsOnClick[BUTTON_POSITIVE] = listener
            return this
        }

        fun setNegativeButton(text: CharSequence?, listener: DialogInterface.OnClickListener?): Builder {
            if (text == null) return this
            buttonsText[BUTTON_NEGATIVE] = text
            buttonsOnClick[BUTTON_NEGATIVE] = listener
            return this
        }

        fun setNeutralButton(text: CharSequence?, listener: DialogInterface.OnClickListener?): Builder {
            if (text == null) return this
            buttonsText[BUTTON_NEUTRAL] = text
            buttonsOnClick[BUTTON_NEUTRAL] = listener
            return this
        }

        /**
         * Добавляет кнопки к диалогу. Построения диалога.
         * @Deprecated - Пока метод не реализованы.
         * @param text Текст, который нужно нарисовать на кнопке.
         * @param listener Обёртка событий.
         */
        @Deprecated("Will implement in future")
        fun addButton(text: CharSequence?, listener: DialogInterface.OnClickListener?): Builder {
            val which = buttons.size

            if (text == null) return this
            buttonsText[which] = text
            buttonsOnClick[which] = listener
            return this
        }

        /**
         * Each call builds a fresh text view and replaces the previous one. A null title still
         * produces an empty, bold, centred view that create() adds.
         */
        fun setTitle(title: CharSequence?): Builder {
            val appCompatTextView = AppCompatTextView(context)
            appCompatTextView.textAlignment = TEXT_ALIGNMENT_CENTER
            appCompatTextView.setTextSize(context, R.dimen.text_dialog_title_size)
            appCompatTextView.setTextColor(textColorTitle)
            appCompatTextView.setTypeface(appCompatTextView.typeface, Typeface.BOLD)
            appCompatTextView.text = title
            titleView = appCompatTextView
            return this

        }

        /**
         * Same styling as setTitle but with its own text size. It is only shown if a car icon is
         * also set.
         */
        fun setCarTitle(title: CharSequence?): Builder {
            val appCompatTextView = AppCompatTextView(context)
            appCompatTextView.textAlignment = TEXT_ALIGNMENT_CENTER
            appCompatTextView.setTextSize(context, R.dimen.text_dialog_car_size)
            appCompatTextView.setTextColor(textColorTitle)
            appCompatTextView.setTypeface(appCompatTextView.typeface, Typeface.BOLD)
            appCompatTextView.text = title
            carTitleView = appCompatTextView
            return this
        }

        fun setTitle(@StringRes titleId: Int): Builder = setTitle(context.resources.getString(titleId))

        /**
         * textPxSize is in pixels, not sp. An existing message view is reused and has only its
         * text, alignment and size changed, while a custom view set through setView is replaced by
         * a new text view.
         */
        fun setMessage(message: CharSequence?,
                       textPxSize: Float = context.resources.getDimension(R.dimen.text_dialog_content_size),
                       textAlignment: Int = TEXT_ALIGNMENT_CENTER): Builder {
            val messageView: AppCompatTextView
            if (containerView.childCount != 0 && containerView.getChildAt(0) is AppCompatTextView) {
                messageView = containerView.getChildAt(0) as AppCompatTextView
            } else {
                containerView.removeAllViewsInLayout()
                messageView = AppCompatTextView(context)
                messageView.setTextColor(textColorMessage)
                containerView.addView(messageView, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
            }
            messageView.text = message
            messageView.textAlignment = textAlignment
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textPxSize)
            return this
        }

        /**
         * Resolves the string and then follows the CharSequence overload, including its reuse
         * rules.
         */
        fun setMessage(@StringRes messageId: Int,
                       textPxSize: Float = context.resources.getDimension(R.dimen.text_dialog_content_size),
                       textAlignment: Int = TEXT_ALIGNMENT_CENTER): Builder
            = setMessage(context.getString(messageId), textPxSize, textAlignment)


        /**
         * Passing a null drawable clears any earlier icon, so create() adds none.
         */
        fun setIcon(icon: Drawable?, @ColorInt tintColor: Int? = null): Builder {
            // Используем иконку или ноль.
            iconView = if (icon != null) AppCompatImageView(context)
                .apply {
                    setImageDrawable(icon)
                    // setColorFilter tints the whole image with the given colour.
                    if (tintColor != null) setColorFilter(tintColor)
                } else null
            return this
        }

        fun setIcon(@DrawableRes iconId: Int, @ColorInt tintColor: Int? = null): Builder
            = setIcon(ContextCompat.getDrawable(context, iconId), tintColor)

        // Используем vehicle эмблему
        fun setCarIcon(icon: Drawable?, @ColorInt tintColor: Int? = null): Builder {
            // Используем иконку или ноль.
            carIconView = if (icon != null)
                // Same construction as setIcon, but the view goes into the car row instead of
                // above the title.
                AppCompatImageView(context).apply {
                    setImageDrawable(icon)
                    if (tintColor != null) setColorFilter(tintColor)
                } else null
            return this
        }
        fun setCarIcon(@DrawableRes iconId: Int, @ColorInt tintColor: Int? = null): Builder = setCarIcon(ContextCompat.getDrawable(context, iconId), tintColor)

        /**
         * Используем диалог для отображения View не являющиеся TextView.
         * @param view Пользовательское view, которое необходимо отобразить в контейнере.
         */
        fun setView(view: View): Builder {
            // The view is added with MATCH_PARENT width and WRAP_CONTENT height, which replaces
            // its own layout params, and it replaces any message or earlier view.
            val containerViewParam = FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            containerView.removeAllViewsInLayout()
            containerView.addView(view, containerViewParam)
            return this
        }

        // Используем диалог для отображения View не являющиеся TextView.
        fun setView(@LayoutRes layoutResId: Int): Builder = setView(LayoutInflater.from(context).inflate(layoutResId, containerView, false))

        /**
         * create() wraps this listener so that the timer is stopped before it is called.
         */
        fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener?) = apply { this.onDismissListener = onDismissListener }

        /**
         * Повернуть диалоговое окно
         * @param rotationClockwise поворот по часовой стрелке.
         */
        fun setRotation(rotationClockwise: Int): Builder {
            this.rotation = rotationClockwise
            return this
        }

        /**
         * Создает WebView, адрес пока не используется.
         * @param url адрес web страницы
         */
        fun setUrl(url: String): Builder {
            WebView(context)

            return this
        }

        /**
         * Each state gets its own copy of the btn_border drawable. mutate() keeps the radius,
         * stroke and colour changes from spreading to other users of that resource. If the
         * resource is not a GradientDrawable, the cast gives null and that state gets no drawable.
         */
        private fun createButton(
            mainFilled: Int, mainBorder: Int,
            pressedFilled: Int, pressedBorder: Int,
            disabledFilled: Int, disabledBorder: Int
        ): StateListDrawable {
            val mainActiveDrawable = (ContextCompat.getDrawable(context, R.drawable.btn_border)?.mutate() as? GradientDrawable)
                .apply {
                    this?.cornerRadius = context.getDimensionInt(R.dimen.dialog_btn_radius).toFloat()
                    // The stroke is 1 dp converted to pixels and truncated. For example, a density
                    // of 2.75 gives a 2 px stroke.
                    this?.setStroke(1.dp2px(), mainBorder)
                    this?.setColor(mainFilled)
                }

            val pressedDrawable = (ContextCompat.getDrawable(context, R.drawable.btn_border)?.mutate() as? GradientDrawable)
                .apply {
                    this?.cornerRadius = context.getDimensionInt(R.dimen.dialog_btn_radius).toFloat()
                    this?.setStroke(1.dp2px(), pressedBorder)
                    this?.setColor(pressedFilled)
                }

            val disableDrawable = (ContextCompat.getDrawable(context, R.drawable.btn_border)?.mutate() as? GradientDrawable)
                .apply {
                    this?.cornerRadius = context.getDimensionInt(R.dimen.dialog_btn_radius).toFloat()
                    this?.setStroke(1.dp2px(), disabledBorder)
                    this?.setColor(disabledFilled)
                }


            // StateListDrawable uses the first entry that matches, so the pressed entry must come
            // before the plain enabled one. Otherwise an enabled button would never show the
            // pressed look. The negative attribute selects the disabled state.
            val states = StateListDrawable()
            states.addState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed), pressedDrawable)
            states.addState(intArrayOf(android.R.attr.state_enabled),mainActiveDrawable)
            states.addState(intArrayOf(-android.R.attr.state_enabled), disableDrawable)

            return states
        }

        // Методы расширения для ресурсов.
        private fun Int.dp2px(): Int = (this * context.resources.displayMetrics.density).toInt()
        /**
         * getDimensionPixelSize rounds the dimension to whole pixels and keeps a nonzero size at
         * least one pixel.
         */
        private fun Context.getDimensionInt(@DimenRes id: Int): Int = resources.getDimensionPixelSize(id)
        /**
         * The dimension is read in pixels and applied with COMPLEX_UNIT_PX, so no second density
         * scaling happens.
         */
        private fun AppCompatTextView.setTextSize(context: Context, @DimenRes id: Int) = this.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(id))
        /**
         * Identical to the text-view variant, but for buttons.
         */
        private fun AppCompatButton.setTextSize(context: Context, @DimenRes id: Int) = this.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(id))
    }
}
