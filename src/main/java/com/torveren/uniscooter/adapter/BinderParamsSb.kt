/*
 * Binds one numeric parameter row: a name, a value label and a seek bar whose range, step and
 * progress come from ModelParamsSb. A full bind sets everything, rebuilds the bar's configuration
 * and wires the touch and progress callbacks. When only some fields change, the nested Differ
 * returns a Bundle, and the partial bind refreshes just the value or the enabled state. The binder
 * keeps listener and isWrite as state shared by every row it binds, so a value is sent to the
 * listener only after a user presses the bar and then releases it.
 */
package com.torveren.uniscooter.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import com.chad.library.adapter.base.binder.QuickViewBindingItemBinder
import com.xw.repo.BubbleSeekBar
import com.torveren.uniscooter.base.SeekListener
import com.torveren.uniscooter.databinding.ItemParamsSbBinding
import com.torveren.uniscooter.model.ModelParamsSb

class BinderParamsSb : QuickViewBindingItemBinder<ModelParamsSb, ItemParamsSbBinding>() {
    /**
     * Replaced with the row's onSeek on every full bind, so it holds the callback of the row bound
     * last.
     */
    var listener: SeekListener? = null
    /**
     * Set when a finger goes down on any bar and cleared once the release is reported, so only
     * releases that follow a touch reach the listener.
     */
    var isWrite = false
    override fun convert(
        holder: BinderVBHolder<ItemParamsSbBinding>,
        data: ModelParamsSb
    ) {
        listener = data.onSeek
        holder.viewBinding.apply {
            sbItemName.setText(data.nameRes)
            sbItemValue.text = "${data.now}"
            mySeekbar.setProgress(data.now.toFloat())
            mySeekbar.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    isWrite = true
                }
                // Returning false leaves the touch to the seek bar itself, so dragging and its
                // callbacks still work.
                false
            }
            mySeekbar.onProgressChangedListener = object : BubbleSeekBar.OnProgressChangedListener{
                override fun onProgressChanged(
                    bubbleSeekBar: BubbleSeekBar?,
                    progress: Int,
                    progressFloat: Float,
                    fromUser: Boolean
                ) {
                    // Only the label follows the thumb while dragging; nothing is sent until
                    // release.
                    holder.viewBinding.sbItemValue.text = "$progress"
                }

                override fun getProgressOnActionUp(
                    bubbleSeekBar: BubbleSeekBar?,
                    progress: Int,
                    progressFloat: Float
                ) {
                    if (isWrite) {
                        listener?.onChanged(data, progress)
                        isWrite = false
                    }
                }

                override fun getProgressOnFinally(
                    bubbleSeekBar: BubbleSeekBar?,
                    progress: Int,
                    progressFloat: Float,
                    fromUser: Boolean
                ) {

                }
            }
            mySeekbar.apply {
                val min = data.min.toFloat()
                val max = data.max.toFloat()
                val now = data.now.toFloat()
                configBuilder
                    .min(min)
                    .max(max)
                    .sectionCount(if (data.max - data.min > 0) data.max - data.min else 1)
                    .seekStepSection()
                    .build()
                // Applied after build so the value fits the new range: with min 0 and max 20, a
                // now of 25 shows as 20 and a now of -3 shows as 0.
                setProgress(when {
                    now < min -> {
                        min
                    }
                    now > max -> {
                        max
                    }
                    else -> {
                        now
                    }
                })
            }

            // Both the bar and the whole row are disabled while not connected.
            mySeekbar.isEnabled = data.isConnected
            holder.itemView.isEnabled = data.isConnected
        }
    }

    override fun convert(
        holder: BinderVBHolder<ItemParamsSbBinding>,
        data: ModelParamsSb,
        payloads: List<Any>
    ) {
        // An empty payload list means a full rebind, including range and listeners.
        if (payloads.isEmpty()) {
            convert(holder,data)
        }else {
            // Only the first payload is read, and it must be the Bundle made by Differ; keys other
            // than now and isConnected are ignored.
            val bundle = payloads[0] as Bundle
            // 有哪些值需要更新局部，就更新局部
            for (key in bundle.keySet()) {
                if (key == "now") {
                    holder.viewBinding.sbItemValue.text = "${data.now}"
                    // Progress is set against the range from the last full bind, without the
                    // clamping done there.
                    holder.viewBinding.mySeekbar.setProgress(data.now.toFloat())
                }else if (key == "isConnected") {
                    holder.viewBinding.mySeekbar.isEnabled = data.isConnected
                    holder.itemView.isEnabled = data.isConnected
                }
            }
        }
    }

    class Differ : DiffUtil.ItemCallback<ModelParamsSb>() {
        override fun areItemsTheSame(oldItem: ModelParamsSb, newItem: ModelParamsSb): Boolean =
            oldItem.nameRes == newItem.nameRes

        override fun areContentsTheSame(oldItem: ModelParamsSb, newItem: ModelParamsSb): Boolean =
            (oldItem.now == newItem.now) && (oldItem.isConnected == newItem.isConnected)


        override fun getChangePayload(oldItem: ModelParamsSb, newItem: ModelParamsSb): Any? {
            // Keys map to empty strings; the partial bind only checks which keys are present.
            val diffBundle = Bundle()
            if (oldItem.now != newItem.now) {
                diffBundle.putString("now","")
            }
            if (oldItem.isConnected != newItem.isConnected) {
                diffBundle.putString("isConnected","")
            }
            return diffBundle
        }
    }

    override fun onCreateViewBinding(
        layoutInflater: LayoutInflater,
        parent: ViewGroup,
        viewType: Int
    ): ItemParamsSbBinding {
        // attachToParent is false because the RecyclerView adds the item view itself.
        return ItemParamsSbBinding.inflate(layoutInflater, parent, false)
    }
}
