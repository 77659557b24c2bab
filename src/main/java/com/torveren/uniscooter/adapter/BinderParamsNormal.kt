/*
 * Binds parameter rows that show one choice out of a list, picked by the index now, from either a
 * string-array resource or an in-memory values list. The row is disabled while isConnected is
 * false. Differ matches rows by their name pair and watches now, isConnected and isShowArrow. It
 * hands a Bundle of the changed keys to the payload convert, which redraws only those parts.
 */
package com.torveren.uniscooter.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import com.chad.library.adapter.base.binder.QuickViewBindingItemBinder
import com.torveren.library.ext.stringArray
import com.torveren.uniscooter.databinding.ItemParamsNormalBinding
import com.torveren.uniscooter.model.ModelParamsNormal

class BinderParamsNormal : QuickViewBindingItemBinder<ModelParamsNormal, ItemParamsNormalBinding>() {

    override fun convert(
        holder: BinderVBHolder<ItemParamsNormalBinding>,
        data: ModelParamsNormal
    ) {
        val context = holder.itemView.context
        // name
        if (data.nameRes != -1) {
            holder.viewBinding.mtvItem.setName(context.getString(data.nameRes))
        } else {
            holder.viewBinding.mtvItem.setName(data.name)
        }
        // value
        if (data.valueRes != -1) {
            // An index past the end falls back to entry 0. For example, with a three-entry array,
            // now = 5 shows entry 0 and now = 2 shows entry 2.
            val valueArray = context.stringArray(data.valueRes)
            holder.viewBinding.mtvItem.setValue(
                valueArray[if (data.now < valueArray.size) data.now else 0]
            )
        } else {
            // With no resource and an empty values list, the value view keeps whatever it last
            // showed, which for a recycled holder is another row's text.
            if (data.values.isNotEmpty()) {
                holder.viewBinding.mtvItem.setValue(
                    data.values[if (data.now < data.values.size) data.now else 0]
                )
            }
        }

        // arrow
        holder.viewBinding.mtvItem.showArrow(data.isShowArrow)
        // click
        holder.itemView.setOnClickListener(data.onClick)
        // disable item
        holder.itemView.isEnabled = data.isConnected
    }

    override fun convert(
        holder: BinderVBHolder<ItemParamsNormalBinding>,
        data: ModelParamsNormal,
        payloads: List<Any>
    ) {
        if (payloads.isEmpty()) {
            convert(holder, data)
        } else {
            val context = holder.itemView.context
            // Each key is a field name set by Differ. The now branch repeats the full bind's index
            // fallback and its empty-list skip.
            val bundle = payloads[0] as Bundle
            for (key in bundle.keySet()) {
                when (key) {
                    "now" -> {
                        if (data.valueRes != -1) {
                            val valueArray = context.stringArray(data.valueRes)
                            holder.viewBinding.mtvItem.setValue(valueArray[if (data.now < valueArray.size) data.now else 0])
                        } else if (data.values.isNotEmpty()) {
                            holder.viewBinding.mtvItem.setValue(data.values[if (data.now < data.values.size) data.now else 0])
                        }
                    }
                    "isShowArrow" -> {
                        holder.viewBinding.mtvItem.showArrow(data.isShowArrow)
                    }
                    "isConnected" -> {
                        // disable item
                        holder.itemView.setOnClickListener(data.onClick)
                        // The listener is set again together with isEnabled when the connection
                        // changes, so onClick is refreshed only on this path or by a full bind.
                        holder.itemView.isEnabled = data.isConnected
                    }
                }
            }
        }
    }

    override fun onCreateViewBinding(
        layoutInflater: LayoutInflater,
        parent: ViewGroup,
        viewType: Int
    ): ItemParamsNormalBinding = ItemParamsNormalBinding.inflate(layoutInflater, parent, false)

    class Differ : DiffUtil.ItemCallback<ModelParamsNormal>() {
        override fun areItemsTheSame(oldItem: ModelParamsNormal, newItem: ModelParamsNormal): Boolean {
            return oldItem.name == newItem.name
                    && oldItem.nameRes == newItem.nameRes
        }

        override fun areContentsTheSame(oldItem: ModelParamsNormal, newItem: ModelParamsNormal): Boolean {
            return oldItem.now == newItem.now
                    && oldItem.isConnected == newItem.isConnected
                    && oldItem.isShowArrow == newItem.isShowArrow
        }

        // This runs only when areContentsTheSame is false. For example, now going from 1 to 2
        // while also connecting gives both the now and isConnected keys. A change to values or
        // onClick alone produces no rebind at all.
        override fun getChangePayload(oldItem: ModelParamsNormal, newItem: ModelParamsNormal): Any? {
            return Bundle().apply {
                if (oldItem.now != newItem.now) {
                    putString("now", "")
                }
                if (oldItem.isConnected != newItem.isConnected) {
                    putString("isConnected", "")
                }
                if (oldItem.isShowArrow != newItem.isShowArrow) {
                    putString("isShowArrow", "")
                }
            }
        }
    }
}
