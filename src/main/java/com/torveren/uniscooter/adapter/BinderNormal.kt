/*
 * Binds generic name/value rows, each with an optional arrow and a click listener, where every
 * text comes either from a string resource id or from a plain string. A value of -1 in nameRes or
 * valueRes selects the plain-string field instead. Differ treats the name pair as a row's identity
 * and the value pair plus the arrow flag as its contents. It passes a Bundle of changed-field
 * keys, which the payload convert uses to refresh only the value or the arrow.
 */
package com.torveren.uniscooter.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import com.chad.library.adapter.base.binder.QuickViewBindingItemBinder
import com.torveren.uniscooter.databinding.ItemNormalBinding
import com.torveren.uniscooter.model.ModelNormal

class BinderNormal : QuickViewBindingItemBinder<ModelNormal, ItemNormalBinding>() {

    override fun convert(holder: BinderVBHolder<ItemNormalBinding>, data: ModelNormal) {
        // name and value
        if (data.nameRes != -1) {
            holder.viewBinding.mtvItem.setName(data.nameRes)
        } else {
            holder.viewBinding.mtvItem.setName(data.name)
        }
        if (data.valueRes != -1) {
            holder.viewBinding.mtvItem.setValue(data.valueRes)
        } else {
            holder.viewBinding.mtvItem.setValue(data.value)
        }

        // arrow
        holder.viewBinding.mtvItem.showArrow(data.isShowArrow)
        // click
        holder.itemView.setOnClickListener(data.onclick)
    }

    override fun convert(
        holder: BinderVBHolder<ItemNormalBinding>,
        data: ModelNormal,
        payloads: List<Any>
    ) {
        if (payloads.isEmpty()) {
            convert(holder, data)
        } else {
            // A partial rebind touches only the value and the arrow. The name and the click
            // listener keep what the last full bind set, and Differ never compares onclick, so a
            // changed listener alone triggers no rebind.
            val bundle = payloads[0] as Bundle
            for (key in bundle.keySet()) {
                if (key == "value") {
                    if (data.valueRes != -1) {
                        holder.viewBinding.mtvItem.setValue(data.valueRes)
                    } else {
                        holder.viewBinding.mtvItem.setValue(data.value)
                    }
                } else if (key == "arrow") {
                    // arrow
                    holder.viewBinding.mtvItem.showArrow(data.isShowArrow)
                }
            }
        }
    }

    override fun onCreateViewBinding(
        layoutInflater: LayoutInflater,
        parent: ViewGroup,
        viewType: Int
    ): ItemNormalBinding {
        return ItemNormalBinding.inflate(layoutInflater, parent, false)
    }

    class Differ : DiffUtil.ItemCallback<ModelNormal>() {
        override fun areItemsTheSame(oldItem: ModelNormal, newItem: ModelNormal): Boolean {
            // Rows with equal name and equal nameRes count as one row, so two rows that share a
            // resource id are matched against each other even if their values differ.
            return oldItem.name == newItem.name
                    && oldItem.nameRes == newItem.nameRes
        }

        override fun areContentsTheSame(oldItem: ModelNormal, newItem: ModelNormal): Boolean {
            return oldItem.value == newItem.value
                    && oldItem.valueRes == newItem.valueRes
                    && oldItem.isShowArrow == newItem.isShowArrow
        }

        override fun getChangePayload(oldItem: ModelNormal, newItem: ModelNormal): Any? {
            return Bundle().apply {
                // Either half of the value pair counts: a switch from a resource id to -1 with new
                // text sets the value key alone.
                if (oldItem.value != newItem.value || oldItem.valueRes != newItem.valueRes) {
                    putString("value", "")
                }
                if (oldItem.isShowArrow != newItem.isShowArrow) {
                    putString("arrow", "")
                }
            }
        }
    }
}
