/*
 * Binds one on/off parameter row: a name and a switch whose state, listeners and enabled flag come
 * from ModelParamsSw. A full bind sets all of these. When only sw or isConnected changes, the
 * nested Differ returns a Bundle naming those fields. The partial bind then updates just them and
 * leaves the listeners from the last full bind in place.
 */
package com.torveren.uniscooter.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import com.chad.library.adapter.base.binder.QuickViewBindingItemBinder
import com.torveren.uniscooter.databinding.ItemParamsSwBinding
import com.torveren.uniscooter.model.ModelParamsSw

class BinderParamsSw : QuickViewBindingItemBinder<ModelParamsSw, ItemParamsSwBinding>() {
    override fun convert(
        holder: BinderVBHolder<ItemParamsSwBinding>,
        data: ModelParamsSw
    ) {
        holder.viewBinding.apply {
            swItemName.setText(data.nameRes)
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
        holder: BinderVBHolder<ItemParamsSwBinding>,
        data: ModelParamsSw,
        payloads: List<Any>
    ) {
        // An empty payload list means a full rebind, listeners included.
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

    class Differ : DiffUtil.ItemCallback<ModelParamsSw>() {
        override fun areItemsTheSame(oldItem: ModelParamsSw, newItem: ModelParamsSw): Boolean =
            oldItem.nameRes == newItem.nameRes

        override fun areContentsTheSame(oldItem: ModelParamsSw, newItem: ModelParamsSw): Boolean =
            (oldItem.sw == newItem.sw) && (oldItem.isConnected == newItem.isConnected)


        override fun getChangePayload(oldItem: ModelParamsSw, newItem: ModelParamsSw): Any? {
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
    ): ItemParamsSwBinding {
        // attachToParent is false because the RecyclerView adds the item view itself.
        return ItemParamsSwBinding.inflate(layoutInflater, parent, false)
    }
}
