/*
 * Binds BLE device entries (name, address and signal strength) into list rows, and supplies a
 * DiffUtil callback so the list can redraw only the fields that changed. Differ matches rows by
 * address. When name or rssi changes, Differ returns a Bundle whose keys name the changed fields,
 * and the payload overload of convert reads those keys to update just those views.
 */
package com.torveren.uniscooter.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import com.chad.library.adapter.base.binder.QuickViewBindingItemBinder
import com.torveren.library.bean.MyBleDevice
import com.torveren.uniscooter.databinding.ItemDeviceBinding

class BinderDevice : QuickViewBindingItemBinder<MyBleDevice, ItemDeviceBinding>() {

    override fun convert(holder: BinderVBHolder<ItemDeviceBinding>, data: MyBleDevice) {
        holder.viewBinding.tvName.text = data.name
        holder.viewBinding.tvAddress.text = data.address
        holder.viewBinding.tvRssi.text = "${data.rssi}dBm"
    }

    override fun convert(
        holder: BinderVBHolder<ItemDeviceBinding>,
        data: MyBleDevice,
        payloads: List<Any>
    ) {
        if (payloads.isEmpty()) {
            convert(holder, data)
        } else {
            // Only the first payload is read. Only the keys matter, because Differ stores empty
            // strings as their values. Address is never refreshed here because it is the identity
            // key, so a different address is a different row.
            val bundle = payloads[0] as Bundle
            for (key in bundle.keySet()) {
                if (key == "name") {
                    holder.viewBinding.tvName.text = data.name
                } else if (key == "rssi") {
                    holder.viewBinding.tvRssi.text = "${data.rssi}dBm"
                }
            }
        }
    }

    override fun onCreateViewBinding(
        layoutInflater: LayoutInflater,
        parent: ViewGroup,
        viewType: Int
    ): ItemDeviceBinding {
        return ItemDeviceBinding.inflate(layoutInflater, parent, false)
    }

    class Differ : DiffUtil.ItemCallback<MyBleDevice>() {
        override fun areItemsTheSame(oldItem: MyBleDevice, newItem: MyBleDevice): Boolean {
            return oldItem.address == newItem.address
        }

        override fun areContentsTheSame(oldItem: MyBleDevice, newItem: MyBleDevice): Boolean {
            return oldItem.name == newItem.name && oldItem.rssi == newItem.rssi
        }

        /**
         * This is reached only after areContentsTheSame returned false, so at least one of the two
         * keys is always set.
         */
        override fun getChangePayload(oldItem: MyBleDevice, newItem: MyBleDevice): Any? {
            val bundle = Bundle()
            if (oldItem.name != newItem.name) {
                bundle.putString("name", "")
            }
            if (oldItem.rssi != newItem.rssi) {
                bundle.putString("rssi", "")
            }
            return bundle
        }
    }
}
