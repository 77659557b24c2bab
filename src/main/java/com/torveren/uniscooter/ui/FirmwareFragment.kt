/*
 * Shows the connected controller's model, hardware, firmware and unique code in a list, and lets
 * the user pick a target firmware version and start an update. Three coroutines, started while the
 * view is resumed, collect the view model's info, firmware-list and connection flows. Each info or
 * list emission writes a field and calls refreshData, which rebuilds every row and diffs it into
 * the adapter. A connection outside the Firmware status requests info and shows a loading dialog,
 * closed by the first info with a non-empty model or by a 20-second timer. The screen is kept on
 * from initView until onDestroy.
 */
package com.torveren.uniscooter.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.BarUtils
import com.chad.library.adapter.base.BaseBinderAdapter
import com.torveren.library.Core
import com.torveren.library.bean.EscInfo
import com.torveren.library.ext.screenOff
import com.torveren.library.ext.screenOn
import com.torveren.uniscooter.R
import com.torveren.uniscooter.adapter.BinderNormal
import com.torveren.uniscooter.base.BaseFragment
import com.torveren.uniscooter.databinding.FragmentFirmwareBinding
import com.torveren.uniscooter.model.ModelNormal
import com.torveren.uniscooter.model.MyViewModel
import com.torveren.uniscooter.widget.DialogManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FirmwareFragment : BaseFragment<FragmentFirmwareBinding>() {

    private lateinit var adapter: BaseBinderAdapter

    private var isConnected: Boolean = false

    private var isUpdating: Boolean = false

    private var escInfo: EscInfo = EscInfo()

    private var firmwareList: List<String> = mutableListOf()

    /**
     * Empty until a non-empty firmware list arrives; once set, refreshData keeps it instead of
     * re-deriving it from the current firmware.
     */
    private var target: String = ""

    override fun initView(view: View, savedInstanceState: Bundle?) {
        BarUtils.addMarginTopEqualStatusBarHeight(binding.barLayout)

        activity?.window?.screenOn()

        adapter = BaseBinderAdapter()
        // Registering the Differ lets setDiffNewData in refreshData update only the rows that
        // changed.
        adapter.addItemBinder(ModelNormal::class.java, BinderNormal(), BinderNormal.Differ())
        adapter.setList(mutableListOf())
        binding.rvFirmware.adapter = adapter

        binding.toolbar.setNavigationOnClickListener { navController.popBackStack() }

        // Does nothing while no target exists; on confirmation it marks the update, shows
        // progress, then sends the target to Core.
        binding.btnUpdate.setOnClickListener {
            if (target.isNotEmpty()) {
                DialogManager.instance.showMsgDialog(
                    ctx,
                    titleId = R.string.firmware_update,
                    messageId = R.string.update_tips,
                    pbId = R.string.ok,
                    pbCallback = {
                        isUpdating = true
                        DialogManager.instance.showProgress(ctx)
                        Core.instance.setFirmware(target)
                    },
                    nbId = R.string.cancel
                )
            }
        }
    }

    override fun initData() {
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            launch {
                model.escInfo.collect {
                    escInfo = it
                    if (escInfo.model.isNotEmpty()) {
                        DialogManager.instance.closeLoading()
                    }
                    refreshData()
                }
            }

            launch {
                model.firmwares.collect {
                    firmwareList = it
                    // Updates stay impossible until at least one version is offered.
                    binding.btnUpdate.isEnabled = firmwareList.isNotEmpty()
                    refreshData()
                }
            }

            launch {
                model.isConnected().collect {
                    isConnected = it
                    // Skips the info request while the status is Firmware, so a reconnect during
                    // that phase shows no loading dialog.
                    if (isConnected && model.comStatus != MyViewModel.ComStatus.Firmware) {
                        DialogManager.instance.showLoading(ctx)
                        Core.instance.getEscInfo()
                        // Close the loading dialog after 20 seconds at the latest
                        launch {
                            delay(20000)
                            DialogManager.instance.closeLoading()
                        }
                    }
                }
            }
        }
    }

    private fun refreshData() {
        var targetIndex = 0
        if (target.isEmpty()) {
            if (firmwareList.isNotEmpty()) {
                // The default target is the current firmware if offered, else the first entry.
                // With list [1.2, 1.3], firmware 1.3 gives index 1 and target 1.3, while firmware
                // 1.0 gives -1, then 0 and target 1.2.
                targetIndex = firmwareList.indexOf(escInfo.firmware)
                if (targetIndex == -1) {
                    targetIndex = 0
                }
                target = firmwareList[targetIndex]
            }
        } else {
            // Gives -1 if a newer list no longer contains the chosen target; the dialog then
            // preselects the first entry.
            targetIndex = firmwareList.indexOf(target)
        }
        val list = mutableListOf<ModelNormal>()
        list.add(ModelNormal(nameRes = R.string.model, value = escInfo.model))
        list.add(ModelNormal(nameRes = R.string.hardware, value = escInfo.hardware))
        list.add(ModelNormal(nameRes = R.string.firmware, value = escInfo.firmware))
        list.add(ModelNormal(nameRes = R.string.unique_code, value = escInfo.uniquecode))
        list.add(
            ModelNormal(
                isShowArrow = firmwareList.isNotEmpty(),
                nameRes = R.string.available_version,
                value = target,
                onclick = {
                    if (firmwareList.isNotEmpty()) {
                        // The selection listener stores the chosen version and rebuilds the rows
                        // so the row shows it; the index is captured from this refresh.
                        DialogManager.instance.showChoiceDialog(
                            ctx,
                            titleId = R.string.select_target,
                            items = firmwareList,
                            now = if (targetIndex == -1) 0 else targetIndex,
                            listener = { dialog, index, value ->
                                target = firmwareList[index]
                                refreshData()
                                dialog.dismiss()
                            }
                        )
                    }
                }
            )
        )
        adapter.setDiffNewData(list.toMutableList())
    }

    override fun onDestroy() {
        // Releases the keep-screen-on flag set in initView.
        activity?.window?.screenOff()
        super.onDestroy()
    }
}
