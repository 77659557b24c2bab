/*
 * Binds one on/off parameter row that also shows an info text: name and info from
 * ModelParamsSwDetails, plus a switch with its state, listeners and enabled flag. A full bind sets
 * all of these. The nested Differ's Bundle drives partial binds that change only the switch state
 * or the enabled flag. infoRes is neither compared nor refreshed there, so it is redrawn only on a
 * full bind.
 */
package com.torveren.uniscooter.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import com.chad.library.adapter.base.binder.QuickViewBindingItemBinder
import com.torveren.uniscooter.databinding.ItemParamsSwDetailsBinding
import com.torveren.uniscooter.model.ModelParamsSwDetails

class BinderParamsSwInfo : QuickViewBindingItemBinder<ModelParamsSwDetails, ItemParamsSwDetailsBinding>() {
    override fun convert(
        holder: BinderVBHolder<ItemParamsSwDetailsBinding>,
        data: ModelParamsSwDetails
    ) {
        holder.viewBinding.apply {
            swItemName.setText(data.nameRes)
            swItemInfo.setText(data.infoRes)
            swItemValue.isOpened = data.sw
            // Set even when null, so a recycled view drops the listeners of the row it showed before.
            swItemValue.setOnStateChangedListener(data.onCheck)
            swItemValue.setOnClickListener(data.onClick)
            // The switch and the whole row are both disabled while not connected.
            swItemValue.isEnabled = data.isConnected
            holder.itemView.isEnabled = data.isConnected
        }
    }

    override fun convert(
        holder: BinderVBHolder<ItemParamsSwDetailsBinding>,
        data: ModelParamsSwDetails,
        payloads: List<Any>
    ) {
        // An empty payload list means a full rebind, info text and listeners included.
        if (payloads.isEmpty()) {
            convert(holder,data)
        }else {
            // Only the first payload is read, and it must be Differ's Bundle; keys other than sw
            // and isConnected are skipped.
            val bundle = payloads[0] as Bundle
            // 有哪些值需要更新局部，就更新局部
            for (key in bundle.keySet()) {
                if (key == "sw") {
                    holder.viewBinding.swItemValue.isOpened = data.sw
                }else if (key == "isConnected") {
                    holder.viewBinding.swItemValue.isEnabled = data.isConnected
                    holder.itemView.isEnabled = data.isConnected
                }
            }
        }
    }

    class Differ : DiffUtil.ItemCallback<ModelParamsSwDetails>() {
        override fun areItemsTheSame(oldItem: ModelParamsSwDetails, newItem: ModelParamsSwDetails): Boolean =
            oldItem.nameRes == newItem.nameRes

        override fun areContentsTheSame(oldItem: ModelParamsSwDetails, newItem: ModelParamsSwDetails): Boolean =
            (oldItem.sw == newItem.sw) && (oldItem.isConnected == newItem.isConnected)


        override fun getChangePayload(oldItem: ModelParamsSwDetails, newItem: ModelParamsSwDetails): Any? {
            // Keys map to empty strings; the partial bind only checks which keys are present.
            val diffBundle = Bundle()
            if (oldItem.sw != newItem.sw) {
                diffBundle.putString("sw","")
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
    ): ItemParamsSwDetailsBinding {
        // attachToParent is false because the RecyclerView adds the item view itself.
        return ItemParamsSwDetailsBinding.inflate(layoutInflater, parent, false)
    }
}
