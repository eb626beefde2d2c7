/*
 * Shows a dialog that lists saved effect preset files in a spinner and can load, delete or save
 * them. Both view models come from the host activity, so a loaded list goes straight into the
 * TuningMusicViewModel that the effect screen observes. Loading and saving run as TaskExecutor
 * jobs, whose onSuccess and onError callbacks show toasts, refresh the spinner or close the
 * dialog. Deleting runs directly in the click handler. populateSpinner rebuilds the choices after
 * saving and deleting.
 */
package tv.lorvenor.tuning.ui

import android.app.Dialog
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import kotlinx.android.synthetic.main.fragment_manage_effect.*
import tv.athena.klog.api.KLog
import tv.athena.util.taskexecutor.TaskExecutor
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.basesdk.kpi.basecomponent.BaseDialogFragment
import tv.lorvenor.main.R
import tv.lorvenor.tuning.viewmodel.EditEffectViewModel
import tv.lorvenor.tuning.viewmodel.TuningMusicViewModel
import tv.lorvenor.tuning.viewmodel.TuningViewModelFactory

/**
 * Dialog to load, delete and save effect presets.
 */
class ManageEffectFragment : BaseDialogFragment() {
    companion object

    private lateinit var mEditEffectVM: EditEffectViewModel
    private lateinit var mTuningVM: TuningMusicViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window.setGravity(Gravity.CENTER)

        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Returns early when there is no dialog or no window, as when the fragment is not shown as
        // a dialog, before applying the full-width layout again.
        if (dialog == null || dialog.window == null) {
            return
        }
        dialog.window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_manage_effect, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be assigned before populateSpinner, which reads mEditEffectVM.
        mEditEffectVM = ViewModelProviders.of(activity!!, TuningViewModelFactory.getInstance()).get(EditEffectViewModel::class.java)
        mTuningVM = ViewModelProviders.of(activity!!, TuningViewModelFactory.getInstance()).get(TuningMusicViewModel::class.java)

        populateSpinner()

        btnLoadEffect.setOnClickListener {
            // The selected name is read and the preset is loaded inside the task, and the outcome
            // arrives in onSuccess or onError.
            TaskExecutor.execute({
                val currentEffectName = spinner.selectedItem as String
                mEditEffectVM.loadEffects(currentEffectName)
            }).onSuccess({
                // A null result leaves the current effect list as it is, but the dialog is
                // dismissed in both cases.
                if (it != null) {
                    mTuningVM.setEffectItemList(it)
                    ToastUtils.showText("")
                }
                // dismissAllowingStateLoss does not throw if this callback arrives after the
                // activity has saved its state.
                dismissAllowingStateLoss()
            }).onError({
                KLog.d("ManageEffectFragment",  "Load Effect Failed", it)
                ToastUtils.showText("")
                dismissAllowingStateLoss()
            }).start()
        }

        btnDelete.setOnClickListener {
            // The spinner is rebuilt right after the delete call, on the same thread as the click.
            val name = spinner.selectedItem as String
            mEditEffectVM.deleteEffect(name)
            populateSpinner()

        }

        btnSaveEffect.setOnClickListener {
            TaskExecutor.execute({
                val fileName = etEffectSaveName.text.toString()
                // Needs the shared effect list to already hold a value, and the task returns true
                // only so that onSuccess receives a result.
                mEditEffectVM.exportEffects(mTuningVM.mEffectItemList.value!!, fileName)
                true
            }).onSuccess({
                // On success the toast shows the effect subdirectory for 3000 ms, and the spinner
                // is rebuilt from the file list.
                ToastUtils.showFor("${BasicConfig.getInstance().getLorvenorSubDir("Effect")}", 3000)
                populateSpinner()
            }).onError({
                KLog.d("ManageEffectFragment",  "Effect Save Failed", it)
                ToastUtils.showText("${it?.message}")
            }).start()
        }
    }

    /**
     * Lists the preset files and selects mEditEffectVM.currentSource if it is among them,
     * otherwise the first entry. With files [a, b, c] and currentSource b the index is 1; with an
     * unknown source indexOf gives -1 and the spinner picks 0. The adapter is created once, then
     * cleared and refilled on later calls, so the spinner keeps the same adapter object.
     */
    private fun populateSpinner() {
        val effectLists = mEditEffectVM.listEffectFiles()
        val index = effectLists.indexOf(mEditEffectVM.currentSource)

        when(spinner.getAdapter()) {
            null -> {
                spinner.adapter = ArrayAdapter<String>(context,
                        android.R.layout.simple_spinner_dropdown_item,
                        effectLists)
            }
            else -> {
                with (spinner.getAdapter() as ArrayAdapter<String>) {
                    clear()
                    addAll(effectLists)
                }
            }
        }
        spinner.setSelection(if (index < 0) 0 else index)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
