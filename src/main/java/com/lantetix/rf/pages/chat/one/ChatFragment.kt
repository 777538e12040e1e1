/*
 * Shows a one-to-one or group chat screen and forwards user actions to a presenter. setTarget or
 * setTargets must run before the fragment is attached, because onAttach builds the ChatPresenter
 * from chatId and targets. The presenter then supplies the message and attachment adapters once
 * the view exists. Typing swaps the send and attach buttons. The attach button toggles the
 * attachment list, and theme changes recolour every view from resHolder.
 */
package com.lantetix.rf.pages.chat.one

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lantetix.core.entities.user.RFUser
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.databinding.FragmentChatBinding
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.utils.RFConstant
import com.lantetix.rf.utils.hideSoftInput

class ChatFragment: RFFragment(), ChatContract.ViewCtrl {

    override val reportName = "ChatFragment"

    /**
     * The user's id doubles as chatId, so a single-user chat is keyed by that user. Returns this
     * so the call can be chained after construction.
     */
    fun setTarget(user : RFUser): ChatFragment {
        this.chatId = user.userId
        this.targets = listOf(user)
        return this
    }

    /**
     * Here the caller chooses the chatId, and users may hold any number of members.
     */
    fun setTargets(chatId : String, users : List<RFUser>) : ChatFragment {
        this.chatId = chatId
        this.targets = users
        return this
    }

    /**
     * Both are lateinit, so onAttach throws UninitializedPropertyAccessException if neither setter
     * was called first.
     */
    private lateinit var chatId: String
    private lateinit var targets: List<RFUser>


    /**
     * Assigned in onCreateView. Most later reads use !! and so assume the view has been created.
     */
    private var binding : FragmentChatBinding? = null
    private lateinit var presenter : ChatContract.Presenter
    private lateinit var inputWatcher: TextWatcher

    override public fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException unless the host is an RFActivity. A new presenter is
        // built on every attach.
        presenter = ChatPresenter(context as RFActivity, this, chatId, targets )
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentChatBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Any target count other than one, including zero, gives the group title. One target with
        // a null name gives the default title. Otherwise the name is formatted into the
        // frag_chat_title template.
        binding!!.fragChatTopbar.cellTopbarTitle.text =
                if (targets.size != 1) RFConstant.LANG.getText("frag_chat_title_group")
                else {
                    if (targets.first().name == null) RFConstant.LANG.getText("frag_chat_title_default")
                    else String.format(RFConstant.LANG.getText("frag_chat_title"), targets.first().name)
                }
        binding!!.fragChatTopbar.cellTopbarBtnLeft.setImageResource(R.drawable.ic_arrow_back_black)
        binding!!.fragChatTopbar.cellTopbarBtnLeft.setOnClickListener {
            // Disabling the button on the first tap keeps repeated taps from calling onPop more
            // than once.
            it.isEnabled = false
            presenter.onPop()
        }

        binding?.fragChatMessages?.adapter = presenter.msgAdapter
        binding!!.fragChatInput.background = resHolder.drawableInput

        // Show the send button only while there is text, otherwise the attach button
        inputWatcher = object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The presenter sees every change, and a null sequence reaches it as null. Blank
                // text such as "  " still shows the attach button, because isNullOrBlank treats it
                // as empty.
                presenter.onInput(s?.toString())
                binding?.run {
                    if (s.isNullOrBlank()) {
                        fragChatSendBtn.visibility = View.GONE
                        fragChatAddBtn.visibility = View.VISIBLE
                    } else {
                        fragChatSendBtn.visibility = View.VISIBLE
                        fragChatAddBtn.visibility = View.GONE
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        }
        binding!!.fragChatInput.addTextChangedListener(inputWatcher)

        binding!!.fragChatSendBtn.setOnClickListener {
            presenter.onSend()
        }
        // Showing the list hides the keyboard and disables the input. Hiding it enables the input
        // again, so typing and picking an attachment never happen at once.
        binding?.fragChatAddBtn?.setOnClickListener {
            binding?.fragChatAddRecycler?.run {
                var enable = true
                if (binding?.fragChatAddRecycler?.visibility == View.VISIBLE){
                    visibility = View.GONE
                    enable = true
                } else {
                    (this@ChatFragment.context as? RFActivity)?.hideSoftInput()
                    visibility = View.VISIBLE
                    enable = false
                }

                binding?.fragChatInput?.run {
                    isEnabled = enable
                }
            }
        }
        binding?.fragChatAddRecycler?.adapter = presenter.addAdapter
        binding?.fragChatAddRecycler?.layoutManager = presenter.addLayoutManager
    }

    /**
     * Detaching the watcher here means edits to the destroyed view's input no longer reach the
     * presenter.
     */
    override fun onDestroyView() {
        binding?.fragChatInput?.removeTextChangedListener(inputWatcher)
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The presenter is released here rather than in onDestroyView, matching its creation in
        // onAttach, so it outlives a recreated view.
        presenter.onDestroy()
        super.onDestroy()
    }

    override fun onThemeChange(resPack: ResPackage, inDayTime: Boolean) {
        // Daytime uses the resHolder light palettes, night uses the Dark ones. The back icon takes
        // resPack's brand colour in both. Safe calls make this a no-op for views that do not exist
        // yet.
        if (inDayTime){
            binding?.fragChatTopbar?.root?.setBackgroundColor(resHolder.colorBackground.primary)
            binding?.fragChatTopbar?.cellTopbarTitle?.setTextColor(resHolder.colorText.primary)
            binding?.fragChatTopbar?.cellTopbarBtnLeft?.setColorFilter(resPack.colorBrand.primary)
            binding?.fragChatTopbar?.cellTopbarTextRight?.setTextColor(resHolder.colorText.secondary)

            binding?.fragChatMessages?.setBackgroundColor(resHolder.colorBackground.secondary)

            binding?.fragChatInputContainer?.setBackgroundColor(resHolder.colorBackground.primary)
            binding?.fragChatInput?.setTextColor(resHolder.colorText.primary)
            binding?.fragChatAddBtn?.setColorFilter(resHolder.colorIcon.primary)
            binding?.fragChatSendBtn?.setColorFilter(resHolder.colorIcon.primary)

            binding?.fragChatAddRecycler?.setBackgroundColor(resHolder.colorBackground.primary)
        } else {
            binding?.fragChatTopbar?.root?.setBackgroundColor(resHolder.colorBackgroundDark.primary)
            binding?.fragChatTopbar?.cellTopbarTitle?.setTextColor(resHolder.colorTextDark.primary)
            binding?.fragChatTopbar?.cellTopbarBtnLeft?.setColorFilter(resPack.colorBrand.primary)
            binding?.fragChatTopbar?.cellTopbarTextRight?.setTextColor(resHolder.colorTextDark.secondary)

            binding?.fragChatMessages?.setBackgroundColor(resHolder.colorBackgroundDark.secondary)

            binding?.fragChatInputContainer?.setBackgroundColor(resHolder.colorBackgroundDark.primary)
            binding?.fragChatInput?.setTextColor(resHolder.colorTextDark.primary)
            binding?.fragChatAddBtn?.setColorFilter(resHolder.colorIconDark.primary)
            binding?.fragChatSendBtn?.setColorFilter(resHolder.colorIconDark.primary)

            binding?.fragChatAddRecycler?.setBackgroundColor(resHolder.colorBackgroundDark.primary)
        }
    }

    override fun clearInput() {
        // Clearing the text fires the watcher with empty text, which hides the send button and
        // shows the attach button again.
        binding?.fragChatInput?.text = null
    }


}
