/*
 * Shows a user's profile as a list supplied by a presenter. A toolbar button on the right switches
 * between edit and save, and a button on the left leaves the screen. Callers set up the fragment
 * through chained setters before it is attached, and onAttach builds the presenter only when a
 * user was given, so every click handler and the back-press override check first that the
 * presenter exists. The presenter calls back through setEditMode, which stores isEditing, and that
 * flag decides whether leaving asks to discard changes. onThemeChange stores the day/night flag
 * that picks the status bar color on exit.
 */
package com.lantetix.rf.pages.profile

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.user.RFUser
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.R
import com.lantetix.rf.apis.abstracts.RFFragment
import com.lantetix.rf.databinding.FragmentProfileBinding
import com.lantetix.rf.entities.internal.ResPackage
import com.lantetix.rf.services.providers.RFRegionProvider
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.utils.RFConstant
import com.lantetix.rf.utils.isDayTime
import io.reactivex.Observable

/**
 * Serves as the view side of ProfileContract, and the presenter drives it through the ViewCtrl
 * callbacks.
 */
open class ProfileFragment : RFFragment(), ProfileContract.ViewCtrl {

    /**
     * Stays null until onCreateView inflates it. onThemeChange uses null-checked calls, so it can
     * run without a view, while onViewCreated uses the binding as already set.
     */
    protected var binding: FragmentProfileBinding? = null

    private lateinit var presenter: ProfileContract.Presenter
    /**
     * Read only in onAttach. If it is still null there, no presenter exists until setDefaultCar
     * builds one.
     */
    private var targetUser: RFUser? = null
    private var editable: Boolean = false
    private var isFirstLaunch = false
    private var isEditing = false
    /**
     * Written by onThemeChange and false until the first theme callback, so exits before that
     * callback paint the status bar black.
     */
    private var isDayTime = false

    /**
     * Returns this so calls chain, for example ProfileFragment().setUser(u).setEditable(true). It
     * has to run before attach, because onAttach reads the user only once.
     */
    fun setUser(user: RFUser): ProfileFragment {
        this.targetUser = user
        return this
    }

    fun setEditable(isEditable: Boolean): ProfileFragment {
        this.editable = isEditable
        return this
    }

    fun setFirstLaunch(isFirstLaunch: Boolean): ProfileFragment {
        this.isFirstLaunch = isFirstLaunch
        return this
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Builds a presenter only when a user was supplied, using the attaching context.
        this.targetUser?.let { presenter = ProfilePresenter(this, context, it) }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.d("ProfileFragment", "onCreateView()")
        // Any result posted under the key update_profile on this FragmentManager makes the
        // presenter refresh. The listener is tied to viewLifecycleOwner, so it goes away when the
        // view does.
        fragmentManager?.setFragmentResultListener("update_profile", viewLifecycleOwner) { _, _ ->
            presenter.onRefresh()
        }


        binding = FragmentProfileBinding.inflate(inflater, container, false)
        // The binding was assigned on the line above, so the !! cannot fail here.
        return binding!!.root
    }

    override fun setDefaultCar(context: Context) {
        // Replaces any existing presenter with one bound to RFUserProvider.currentUser(), and only
        // then asks it to update the default car, so later clicks reach this new presenter.
        presenter = ProfilePresenter(this, context, RFUserProvider.currentUser())
        presenter.updateDefautlCar()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val resPack = RFRegionProvider.getResPack(requireContext())
        RFLog.d("ProfileFragment", "onViewCreated")
        // Paints the status bar in the brand color while the profile is shown. Each exit path
        // resets it to transparent or black.
        activity?.window?.run { statusBarColor = ContextCompat.getColor(requireContext(), R.color.branding_primary)}
        binding!!.fragProfileToolbar.cellTopbarTitle.text = RFConstant.LANG.getText("frag_profile_title")
        binding!!.fragProfileToolbar.cellTopbarBtnLeft.setImageResource(R.drawable.ic_arrow_back_black)
        binding!!.fragProfileToolbar.cellTopbarBtnLeft.setOnClickListener {
            // Ignores the tap when no presenter exists, which happens when neither setUser nor
            // setDefaultCar ran before.
            if (!this::presenter.isInitialized) return@setOnClickListener
            // While editing, leaving needs confirmation. Only the discard button resets the status
            // bar and pops, and cancel just closes the dialog and keeps the screen.
            if (isEditing) {
                RxDialog.Builder(
                    requireActivity(),
                    if (activity?.isDayTime() == false) R.style.DialogNightTheme else R.style.DialogDayTheme
                )
                    .setMessage(RFConstant.LANG.getText("frag_profile_discard_save_msg"))
                    .setNegativeButton(RFConstant.LANG.getText("frag_profile_discard_save_cancel")) { d,_ ->
                        d.dismiss()
                    }
                    .setPositiveButton(RFConstant.LANG.getText("frag_profile_discard_save_discard")) { d,_ ->
                        d.dismiss()
                        // The color follows the stored isDayTime flag: transparent in day mode,
                        // black otherwise.
                        if (isDayTime) {
                            activity?.window?.run { statusBarColor = ContextCompat.getColor(requireContext(), R.color.transparent)}
                        } else {
                            activity?.window?.run { statusBarColor = ContextCompat.getColor(requireContext(), R.color.black)}
                        }
                        // Passing a null name with POP_BACK_STACK_INCLUSIVE pops every entry on
                        // the activity's back stack, not just this fragment.
                        requireActivity().supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    }
                    .create()
                    .show()
            }else {
                if (isDayTime) {
                    activity?.window?.run { statusBarColor = ContextCompat.getColor(requireContext(), R.color.transparent)}
                } else {
                    activity?.window?.run { statusBarColor = ContextCompat.getColor(requireContext(), R.color.black)}
                }
                requireActivity().supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
        }

        // The edit button appears only when the app config allows profile editing.
        binding!!.fragProfileToolbar.cellTopbarTextRight.visibility = if (RFConstant.APP_CONFIG.isProfileEditable) View.VISIBLE else View.GONE
        binding!!.fragProfileToolbar.cellTopbarTextRight.text = RFConstant.LANG.getText("frag_profile_edit")
        binding!!.fragProfileToolbar.cellTopbarTextRight.setOnClickListener {
            if (!this::presenter.isInitialized) return@setOnClickListener
            // Disabled until the presenter answers through setEditMode, which enables it again, so
            // repeated taps cannot start a second edit or save.
            it.isEnabled = false
            presenter.onEditOrSave()
        }

        if (this::presenter.isInitialized) {
            // Attaches the adapter only when a presenter exists, and otherwise the list gets no
            // adapter.
            binding!!.fragProfileRecycler.adapter = presenter.getAdapter()
        }

        // The submit button is visible only when RFConstant.showProfileOnFirstLaunch is set.
        if (RFConstant.showProfileOnFirstLaunch) {
            binding!!.fragRefreshSubmit.visibility = View.VISIBLE
        } else {
            binding!!.fragRefreshSubmit.visibility = View.GONE
        }
        binding!!.fragRefreshSubmit.background = resPack.drawableBtn.primary
        binding!!.fragRefreshSubmit.setOnClickListener {
            if (!this::presenter.isInitialized) return@setOnClickListener
            // Disabled on tap. setEditMode enables only the toolbar button again, not this one.
            it.isEnabled = false
            presenter.onFirstSave()
        }
    }

    /**
     * Recolors the toolbar, its title, its icon, its right button and the root background from
     * resPack.
     */
    override fun onThemeChange(resPack: ResPackage, inDayTime: Boolean) {
        binding?.fragProfileToolbar?.root?.setBackgroundColor(resPack.colorBrand.primary)
        binding?.root?.setBackgroundColor(resPack.colorBackgroundPalette.primary)
        binding?.fragProfileToolbar?.cellTopbarTitle?.setTextColor(resPack.colorTextOnPrimary.primary)
        binding?.fragProfileToolbar?.cellTopbarBtnLeft?.setColorFilter(resPack.colorTextOnPrimary.primary)
        binding?.fragProfileToolbar?.cellTopbarTextRight?.setTextColor(resPack.colorTextOnPrimary.primary)

        // Kept for the exit handlers, which choose between a transparent and a black status bar
        // from it.
        isDayTime = inDayTime
    }

    override fun setEditMode(inEdit: Boolean) {
        // Enables the button again after the click handler disabled it, and relabels it: save
        // while editing, edit otherwise.
        binding?.fragProfileToolbar?.cellTopbarTextRight?.isEnabled = true
        binding?.fragProfileToolbar?.cellTopbarTextRight?.text =
            if (inEdit) RFConstant.LANG.getText("frag_profile_save") else RFConstant.LANG.getText("frag_profile_edit")
        this.isEditing = inEdit
    }

    override fun onSave(): Observable<Boolean> {
        // Emits a single false each time it is called.
        return Observable.just(false)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * The getter builds a new lambda on each read. It returns null when no presenter exists, and
     * otherwise a handler with the same logic as the toolbar back button: confirm discard while
     * editing, or else reset the status bar and pop the whole back stack.
     */
    override val backPressOverride: (() -> Unit)? get() {
        return if (!this::presenter.isInitialized) null
        else {
            {
                if (isEditing) {
                    RxDialog.Builder(
                        requireActivity(),
                        if (activity?.isDayTime() == false) R.style.DialogNightTheme else R.style.DialogDayTheme
                    )
                        .setMessage(RFConstant.LANG.getText("frag_profile_discard_save_msg"))
                        .setNegativeButton(RFConstant.LANG.getText("frag_profile_discard_save_cancel")) { d,_ ->
                            d.dismiss()
                        }
                        .setPositiveButton(RFConstant.LANG.getText("frag_profile_discard_save_discard")) { d,_ ->
                            d.dismiss()
                            if (isDayTime) {
                                activity?.window?.run { statusBarColor = ContextCompat.getColor(requireContext(), R.color.transparent)}
                            } else {
                                activity?.window?.run { statusBarColor = ContextCompat.getColor(requireContext(), R.color.black)}
                            }
                            requireActivity().supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                        }
                        .create()
                        .show()
                }else {
                    if (isDayTime) {
                        activity?.window?.run { statusBarColor = ContextCompat.getColor(requireContext(), R.color.transparent)}
                    } else {
                        activity?.window?.run { statusBarColor = ContextCompat.getColor(requireContext(), R.color.black)}
                    }
                    requireActivity().supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                }
            }
        }
    }
}
