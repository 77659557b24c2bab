/*
 * Shows the scooter's advanced settings as a list of two seek-bar rows (throttle and brake
 * response) and one speed-limit row that opens a wheel picker. initData collects connection state
 * and parameter flows from the shared view model; each emission updates the three value fields and
 * calls refreshData, which rebuilds the rows through a diffing adapter. User changes never touch
 * the fields directly: they go to Core as AdvParams with position 5, 6 or 10, and the screen only
 * changes when the model emits those same positions back.
 */
package com.torveren.uniscooter.ui

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.afollestad.materialdialogs.MaterialDialog
import com.aigestudio.wheelpicker.WheelPicker
import com.blankj.utilcode.util.BarUtils
import com.chad.library.adapter.base.BaseBinderAdapter
import com.torveren.library.Core
import com.torveren.library.bean.AdvParams
import com.torveren.uniscooter.App
import com.torveren.uniscooter.R
import com.torveren.uniscooter.adapter.BinderParamsNormal
import com.torveren.uniscooter.adapter.BinderParamsSb
import com.torveren.uniscooter.base.BaseFragment
import com.torveren.uniscooter.base.SeekListener
import com.torveren.uniscooter.databinding.FragmentAdvSettingsBinding
import com.torveren.uniscooter.model.ModelParamsNormal
import com.torveren.uniscooter.model.ModelParamsSb
import com.torveren.uniscooter.model.MyViewModel
import com.torveren.uniscooter.widget.DialogManager
import kotlinx.coroutines.launch

class AdvSettingsFragment : BaseFragment<FragmentAdvSettingsBinding>() {

    private lateinit var adapter: BaseBinderAdapter
    /**
     * Gates every write to Core and is passed into each row, so rows built before the connection
     * flow emits show the disconnected state.
     */
    private var isConnected = false
    private var shownLimitedSpeed = 0.0
    /**
     * Index of the shown speed in limits, shared by the list row and the picker dialog built in
     * the same refresh.
     */
    private var now = 0
    var acceleratedThrottleResponse = 1
    var acceleratorBrakeResponse = 1
    var limitedSpeedValue = 20
    private val limits = mutableListOf<String>()
    /**
     * Fires for both seek rows; any row other than throttle response is sent as position 6
     * (brake). Nothing is sent while disconnected, and the local fields stay unchanged until the
     * model reports back.
     */
    private val seekListener: SeekListener = object : SeekListener {
        override fun onChanged(data: ModelParamsSb, progress: Int) {
            if (isConnected) {
                when (data.nameRes) {
                    R.string.accelerated_throttle_response -> {
                        Core.instance.setAdvParams(AdvParams(5, progress))
                    }
                    else -> {
                        Core.instance.setAdvParams(AdvParams(6, progress))
                    }
                }
            }

        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        BarUtils.addMarginTopEqualStatusBarHeight(binding.barLayout)
        adapter = BaseBinderAdapter()
        adapter.addItemBinder(ModelParamsSb::class.java, BinderParamsSb(), BinderParamsSb.Differ())
        adapter.addItemBinder(ModelParamsNormal::class.java, BinderParamsNormal(), BinderParamsNormal.Differ())
        adapter.setList(ArrayList())
        binding.rvAdvSettings.adapter = adapter
        binding.toolbar.setNavigationOnClickListener { navController.popBackStack() }
        // Fills 101 labels from 0KPH to 100KPH, so a label's index equals its number and indexOf
        // in refreshData yields the speed itself.
        for (i in 0..100) {
            limits.add("${i}KPH")
        }
    }


    override fun initData() {
        // The three collectors start only once the view reaches the resumed state, while the
        // request below is sent at once.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            launch {
                model.isConnected().collect {
                    isConnected = it
                    // On each connect, a fresh read is requested unless the model's status is
                    // already Params.
                    if (isConnected && model.comStatus != MyViewModel.ComStatus.Params) {
                        Core.instance.startGetAdvParams()
                    }
                }
            }
            launch {
                model.advParams.collect {
                    // Positions match those sent by seekListener and the OK button.
                    if (it != null) {

                        when (it.pos) {
                            5 -> acceleratedThrottleResponse = it.data as Int
                            6 -> acceleratorBrakeResponse = it.data as Int
                            10 -> limitedSpeedValue = it.data as Int
                        }
                        refreshData()
                    } else {
                        // A null single parameter resets both responses to 1 but keeps the last
                        // speed limit.
                        initDataAndRv()
                    }
                }
            }
            launch {
                model.fullAdvParams.collect {
                    if (it != null) {
                        // A full parameter set replaces all three values in one refresh instead of
                        // one per emission.
                        acceleratedThrottleResponse = it.acceleratedThrottleResponse
                        acceleratorBrakeResponse = it.acceleratorBrakeResponse
                        limitedSpeedValue = it.limitedSpeedValue
                        refreshData()
                    } else {
                        initDataAndRv()
                    }
                }
            }
        }
        Core.instance.startGetAdvParams()
    }


    /**
     * Resets to 1 and leaves limitedSpeedValue as it was.
     */
    private fun initDataAndRv() {
        acceleratedThrottleResponse = 1
        acceleratorBrakeResponse = 1
        refreshData()
    }

    private fun refreshData() {

        // Without the conversion below, the device value is used as the shown value unchanged.
        shownLimitedSpeed = limitedSpeedValue.toDouble()
        if (App.instance.isMetricValue) {
            // Scales the device value by 0.6214 (kilometres to miles) and truncates, so 20 becomes
            // 12. limitedSpeedValue keeps the device's value, so a later refresh scales it once.
            shownLimitedSpeed = limitedSpeedValue * 0.6214
        }

        // indexOf returns -1 when the value is outside 0..100, and the row and the picker fall
        // back to index 0 in that case.
        now = limits.indexOf("${shownLimitedSpeed.toInt()}KPH")

        // The Differ passed for each binder lets setDiffNewData rebind only rows whose model
        // changed.
        adapter.setDiffNewData(mutableListOf<Any>().apply {
            add(ModelParamsSb(R.string.accelerated_throttle_response, acceleratedThrottleResponse, 1, 10, 1, isConnected, seekListener))
            add(ModelParamsSb(R.string.accelerator_brake_response, acceleratorBrakeResponse, 1, 10, 1, isConnected, seekListener))
            add(ModelParamsNormal(nameRes = R.string.speed_limit, now = if (now == -1) 0 else now, values = limits,
                    isConnected = isConnected, onClick = {
                if (isConnected) {
                    // The picker lists the same 101 labels and opens on the row's current index.
                    val dialog =
                            DialogManager.instance.showDialog(ctx, custom = R.layout.dialog_wheelpicker)
                    val wp = dialog.findViewById<WheelPicker>(R.id.wheel_picker)
                    wp?.data = limits
                    wp?.setSelectedItemPosition(if (now == -1) 0 else now, false)
                    val tv = dialog.findViewById<TextView>(R.id.wp_item_name)
                    val btnCancel = dialog.findViewById<TextView>(R.id.btn_cancel)
                    val btnOk = dialog.findViewById<TextView>(R.id.btn_ok)
                    tv?.setText(R.string.speed_limit)

                    btnCancel?.setOnClickListener { dialog.cancel() }
                    btnOk?.setOnClickListener {

                        wp?.let { wp ->
                            var currentItem = wp.currentItemPosition
                            Log.d("限速值    ", "$currentItem")

                            // If metric value, pass translated value using ratio
                            if (App.instance.isMetricValue) {
                                // Turns the chosen shown value back into a device value; picking
                                // 12 gives 12 / 0.6214 = 19.31, plus 0.8 is 20.11, so 20 is sent,
                                // and refreshData later shows 20 * 0.6214 = 12.43 as 12. Picking 5
                                // gives 8.85, which truncates to 8 before the bump below.
                                currentItem = ((currentItem / 0.6214) + 0.8).toInt()
                                // Each bumped value would truncate one index low when refreshData
                                // converts it back (8 * 0.6214 = 4.97 becomes 4), so it is raised
                                // by one (9 * 0.6214 = 5.59 becomes 5), and the picker then shows
                                // the same index the user chose.
                                when (currentItem) {
                                    8, 16, 24, 32, 37, 45, 53, 61, 69 -> currentItem += 1
                                }
                            }

                            // Only sends the value; limitedSpeedValue and the row change when the
                            // model emits position 10.
                            Core.instance.setAdvParams(AdvParams(10, currentItem))

                        }

                        dialog.cancel() // 关闭弹出框
                    }

                }
            }))
        }.toMutableList())
    }
}
