/*
 * Drives the app's dialogs from one shared instance: a scan-and-pick device list, connecting,
 * loading and firmware progress dialogs, password entry, and generic message, choice and input
 * dialogs built on MaterialDialog. The device list shows rows from a BaseBinderAdapter. Those rows
 * come from addDevice, and from pull-to-refresh, which clears them and starts a scan through Core.
 * Tapping a row stops the scan and picks a pwd by name prefix, then either connects at once or
 * flags that a password is needed; the device dialog's dismiss hook then opens the password
 * dialog. Cached dialogs are built once, re-shown on later calls and dropped by the close methods
 * so the next call rebuilds them.
 */
package com.torveren.uniscooter.widget

import android.content.Context
import android.text.InputType
import androidx.annotation.ArrayRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import cn.com.heaton.blelibrary.ble.model.BleDevice
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.actions.setActionButtonEnabled
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.input.getInputField
import com.afollestad.materialdialogs.input.input
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.afollestad.materialdialogs.WhichButton
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RegexUtils
import com.chad.library.adapter.base.BaseBinderAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.torveren.library.Core
import com.torveren.library.bean.ConnectInfo
import com.torveren.library.bean.MyBleDevice
import com.torveren.uniscooter.R
import com.torveren.uniscooter.adapter.BinderDevice
import com.torveren.uniscooter.model.MyViewModel
import me.itangqi.waveloadingview.WaveLoadingView

class DialogManager {
    companion object {
        /**
         * Single lazily built instance, created under a lock on first access, so every caller
         * shares the cached dialogs, the adapter and the connection flags below.
         */
        val instance: DialogManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            DialogManager()
        }

        //扩展函数
        fun MaterialDialog.after(go: () -> Unit): MaterialDialog {
            onDismiss { go.invoke() }
            return this
        }
    }

    /**
     * Shared view model whose lastConnect holds the name, address and pwd of the latest connection
     * attempt; both the row click and the password dialog read and overwrite it.
     */
    private val model: MyViewModel = MyViewModel.getInstance()

    /**
     * Set by a row click when the chosen device needs a password, and read in the device dialog's
     * dismiss hook, which runs after the click dismisses that dialog.
     */
    private var isNeedPwd: Boolean = false
    /**
     * Consulted only on a row click, to disconnect the current device before connecting to the
     * tapped one; kept current by setIsConnected.
     */
    private var isConnected: Boolean = false

    /**
     * One adapter reused by every device dialog instance, so rows persist between openings until
     * showDeviceList clears them.
     */
    private var adapter: BaseBinderAdapter = BaseBinderAdapter()

    /** The rows last handed to setDiffNewData; adapter.data lags behind until their diff lands. */
    private var devices: List<Any> = emptyList()

    //Device Dialog
    private var deviceDialog: MaterialDialog? = null

    //Connecting Dialog
    private var connectingDialog: MaterialDialog? = null

    //Loading Dialog
    private var loadingDialog: MaterialDialog? = null

    //Progress Dialog
    private var mProgressDialog: MaterialDialog? = null
    /**
     * Wave view found inside the progress dialog's custom layout; setProgress writes to it.
     */
    private var mProgress: WaveLoadingView? = null

    //Password Dialog
    private var pwdDialog: MaterialDialog? = null

    /**
     * Name and address of a device waiting for a password, handed to showPwdDialog from the
     * dismiss hook.
     */
    private var bleName = ""
    private var bleAddress = ""

    /**
     * Registers BinderDevice with its Differ for MyBleDevice rows, so setDiffNewData can match and
     * compare them; rows of other types have no binder.
     */
    init {
        val binder: BinderDevice = BinderDevice()
        adapter.addItemBinder(MyBleDevice::class.java, binder, BinderDevice.Differ())
        adapter.setList(ArrayList())
    }

    fun setIsConnected(isConnected: Boolean) {
        this.isConnected = isConnected
    }

    fun showDeviceList(ctx: Context) {
        // Resets the pending-password flag and both row lists so the picker starts empty. devices
        // must be cleared along with adapter.data, or the next addDevice would bring the old rows
        // back.
        isNeedPwd = false
        adapter.data.clear()
        devices = emptyList()
        // Replaces any listener from an earlier call. The position indexes adapter.data, which
        // holds the rows currently displayed.
        adapter.setOnItemClickListener { _, _, position ->
            Core.instance.stopScan()
            val device = adapter.data[position] as MyBleDevice
            // Cleared first so that a device needing no password leaves no earlier name or address
            // for the dismiss hook.
            bleName = ""
            bleAddress = ""
            if (isConnected) {
                Core.instance.disconnect()
            }
            // The prefix check ignores case, so "HW_UG…" also matches. A saved pwd is reused only
            // for the same address. Saved address A with a non-empty pwd and tap on A: connect at
            // once. Tap on B, or no saved pwd: set isNeedPwd and remember B for the password
            // dialog.
            if (device.name.startsWith("hw_ug", true)) {
                if (model.lastConnect.pwd.isNotEmpty()) {
                    if (model.lastConnect.address == device.address) {
                        model.lastConnect.name = device.name
                        model.lastConnect.address = device.address
                        // The connecting dialog is put up before connect is issued.
                        showConnecting(ctx)
                        Core.instance.connect(
                            ConnectInfo(
                                model.lastConnect.name,
                                model.lastConnect.address,
                                model.lastConnect.pwd
                            )
                        )
                    } else {
                        // The connection is deferred; the password dialog opens only once this
                        // dialog's dismiss hook runs.
                        isNeedPwd = true
                        bleName = device.name
                        bleAddress = device.address
                    }
                } else {
                    isNeedPwd = true
                    bleName = device.name
                    bleAddress = device.address
                }
            } else if (device.name.startsWith("hw_z", true) || device.name.startsWith(
                    "zyd",
                    true
                )
            ) {
                // Names starting with hw_z or zyd, in any case, connect at once with the fixed pwd
                // literal and pass false as the fourth ConnectInfo argument, which the last branch
                // leaves at its default.
                showConnecting(ctx)
                model.lastConnect.name = device.name
                model.lastConnect.address = device.address
                model.lastConnect.pwd = "888888"
                Core.instance.connect(
                    ConnectInfo(
                        model.lastConnect.name,
                        model.lastConnect.address,
                        model.lastConnect.pwd, false
                    )
                )
            } else {
                // Every other name also connects at once with the fixed pwd literal, using
                // ConnectInfo's default fourth argument.
                showConnecting(ctx)
                model.lastConnect.name = device.name
                model.lastConnect.address = device.address
                model.lastConnect.pwd = "888888"
                Core.instance.connect(
                    ConnectInfo(
                        model.lastConnect.name,
                        model.lastConnect.address,
                        model.lastConnect.pwd
                    )
                )
            }
            // Dismissing fires the after hook below, and that hook opens the password dialog when
            // isNeedPwd was set above.
            deviceDialog?.dismiss()
        }
        // At most one device dialog is kept; the after hook nulls the field on dismiss, so a
        // dismissed dialog is rebuilt on the next call.
        if (deviceDialog == null) {
            deviceDialog =
                showDialog(
                    ctx,
                    titleId = R.string.available_devices,
                    nbId = R.string.cancel,
                    custom = R.layout.dialog_device_list
                ).after {
                    deviceDialog = null
                    LogUtils.d("Device Dialog dismiss")
                    if (isNeedPwd) {
                        showPwdDialog(ctx, bleName, bleAddress)
                    }
                }
            // Wires the list inside the freshly built dialog's custom layout.
            deviceDialog?.findViewById<RecyclerView>(R.id.recycler_view_devices)?.run {
                setHasFixedSize(true)
                // Guard so only one spacing decoration is attached; the spacing is the
                // mtrl_slider_thumb_radius dimension.
                if (itemDecorationCount == 0) {
                    addItemDecoration(
                        SpaceItemDecoration(
                            ctx.resources.getDimensionPixelSize(R.dimen.mtrl_slider_thumb_radius),
                            false
                        )
                    )
                }
                // The qualified this@DialogManager is needed because inside run a bare adapter
                // resolves to the RecyclerView's own property.
                adapter = this@DialogManager.adapter
                // Each pull-to-refresh empties the rows and starts a new scan; results arrive
                // through addDevice, and finishRefresh ends the spinner.
                deviceDialog?.findViewById<SmartRefreshLayout>(R.id.srl)?.setOnRefreshListener {
                    notifyDeviceDialog(ArrayList())
                    Core.instance.startScan()
                }
                // autoRefresh plays the refresh animation and fires the listener above, so opening
                // the dialog starts a scan without a pull.
                deviceDialog?.findViewById<SmartRefreshLayout>(R.id.srl)?.autoRefresh()
            }
        } else {
            LogUtils.d("DeviceDialog已存在")
            // A dialog still held here is shown again and rescans the same way.
            deviceDialog?.show()
            deviceDialog?.findViewById<SmartRefreshLayout>(R.id.srl)?.autoRefresh()
        }
    }

    /**
     * Stops the refresh animation; does nothing when no device dialog exists.
     */
    fun finishRefresh() {
        deviceDialog?.findViewById<SmartRefreshLayout>(R.id.srl)?.finishRefresh()
    }

    /**
     * Merges one scan result keyed by address: a new address is appended, a known one is replaced
     * in place and keeps its position. Example: rows [A, B] and result B' with B's address give
     * [A, B']; result C gives [A, B, C].
     */
    fun addDevice(result: MyBleDevice) {
        // Starts from devices rather than adapter.data, so results arriving before the previous
        // diff lands are not lost. A separate copy goes to the adapter, so the next merge never
        // mutates the list it received.
        val list = ArrayList<Any>().apply { addAll(devices) }
        devices = list
        val device =
            list.find { it is MyBleDevice && it.address == result.address }
        if (device == null) {
            list.add(result)
            adapter.setDiffNewData(list.toMutableList())
        } else {
            list[list.indexOf(device)] = result
            adapter.setDiffNewData(list.toMutableList())
        }
    }

    /**
     * Replaces all rows with the given list and keeps devices in step; the refresh listener passes
     * an empty list to clear the picker before scanning.
     */
    private fun notifyDeviceDialog(devices: MutableList<BleDevice>) {
        val deviceArray = ArrayList<Any>()
        devices.forEach {
            deviceArray.add(it)
        }
        this.devices = deviceArray
        adapter.setDiffNewData(deviceArray.toMutableList())
    }

    /**
     * Shows the non-cancelable connecting dialog, creating it on first use. showDialog already
     * shows a new dialog, so the check below only re-shows a cached one that is hidden.
     */
    fun showConnecting(ctx: Context) {
        if (connectingDialog == null) {
            connectingDialog =
                showDialog(
                    ctx,
                    titleId = R.string.connecting_the_bluetooth,
                    custom = R.layout.dialog_connecting,
                    cancel = false
                )
        }
        if (connectingDialog?.isShowing != true) {
            // If show throws, the cached dialog is dropped and the method calls itself to build a
            // fresh one from ctx.
            try {
                connectingDialog?.show()
            } catch (e: Exception) {
                e.printStackTrace()
                connectingDialog = null
                showConnecting(ctx)
            }
        }
    }

    /**
     * Same create-once, re-show and rebuild-on-failure pattern as showConnecting; closeLoading
     * ends it.
     */
    fun showLoading(ctx: Context) {
        if (loadingDialog == null) {
            loadingDialog =
                showDialog(
                    ctx,
                    titleId = R.string.loading,
                    custom = R.layout.dialog_loading,
                    cancel = false
                )
        }
        if (loadingDialog?.isShowing != true) {
            try {
                loadingDialog?.show()
            } catch (e: Exception) {
                e.printStackTrace()
                loadingDialog = null
                showLoading(ctx)
            }
        }
    }

    /**
     * Firmware update dialog, built directly rather than through showDialog. Back and outside
     * touch cannot cancel it, and noAutoDismiss keeps it open on button presses, so only
     * closeProgress removes it.
     */
    fun showProgress(ctx: Context) {
        if (mProgressDialog == null) {
            mProgressDialog = MaterialDialog(ctx)
                .title(R.string.firmware_update)
                .message(R.string.update_tips)
                .customView(R.layout.dialog_updating)
                .cornerRadius(10F)
                .cancelOnTouchOutside(false)
                .cancelable(false)
                .noAutoDismiss()
        }
        // Looked up on every call so mProgress points at the view of the current dialog, including
        // one rebuilt after a failed show.
        mProgress = mProgressDialog?.findViewById(R.id.wlv_progress)

        if (mProgressDialog?.isShowing != true) {
            try {
                mProgressDialog?.show()
            } catch (e: Exception) {
                e.printStackTrace()
                mProgressDialog = null
                showProgress(ctx)
            }
        }
    }

    /**
     * Forwards to the wave view; does nothing until showProgress has found it.
     */
    fun setProgress(progress: Int) {
        mProgress?.setProgressValue(progress)
    }

    /**
     * Public entry that passes every argument unchanged to showDialog.
     */
    fun showMsgDialog(
        ctx: Context,
        @StringRes titleId: Int = -1,
        title: String = "",
        @StringRes messageId: Int = -1,
        message: String = "",
        @StringRes pbId: Int = -1,
        pb: String = "",
        pbCallback: ((MaterialDialog) -> Unit)? = null,
        @StringRes nbId: Int = -1,
        nb: String = "",
        nbCallback: ((MaterialDialog) -> Unit)? = null,
        @LayoutRes custom: Int = -1,
        dismissCallback: ((MaterialDialog) -> Unit)? = null,
        cancel: Boolean = true,
        autoDismiss: Boolean = true,
        isBottom: Boolean = false
    ): MaterialDialog {
        return showDialog(
            ctx,
            titleId,
            title,
            messageId,
            message,
            pbId,
            pb,
            pbCallback,
            nbId,
            nb,
            nbCallback,
            custom,
            dismissCallback,
            cancel,
            autoDismiss,
            isBottom
        )
    }

    /**
     * Keeps a single password dialog: any existing one is dismissed and discarded before a new one
     * is built for the given device.
     */
    fun showPwdDialog(ctx: Context, name: String, address: String): MaterialDialog {
        if (pwdDialog != null) {
            if (pwdDialog?.isShowing == true) {
                pwdDialog?.dismiss()
            }
            pwdDialog = null
        }
        // OK replaces lastConnect with the typed pwd, connects, and shows the connecting dialog.
        // The input callback runs on every edit because showInput passes wait as false. It flags
        // non-digits or more than six characters, and enables OK only for exactly six digits:
        // "12345" shows no error but OK stays disabled; "123456" enables OK; "1234567" shows the
        // error and disables OK.
        pwdDialog =
            showInput(
                ctx,
                titleId = R.string.input_pwd,
                pbId = R.string.ok,
                pbCallback = { dialog ->
                    val pwd = dialog.getInputField().text.toString()
                    model.lastConnect = ConnectInfo(name, address, pwd)
                    Core.instance.connect(model.lastConnect)
                    showConnecting(ctx)
                },
                inputCallback = { dialog, text ->
                    val input = dialog.getInputField()
                    val pwdSize = text.length == 6
                    val pwdMax = text.length > 6
                    val pwdCheck = RegexUtils.isMatch("^[0-9]*\$", text)
                    input.error = if (pwdMax || !pwdCheck) {
                        ctx.getString(R.string.ble_pwd_tips)
                    } else {
                        null
                    }
                    dialog.setActionButtonEnabled(WhichButton.POSITIVE, pwdSize && pwdCheck)
                },
                hintId = R.string.default_pwd,
                type = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD,
                max = 6,
                cancel = true,
            )
        // Non-null here because it was assigned just above.
        return pwdDialog!!
    }

    /**
     * Builds, configures and immediately shows a dialog, then returns it for chaining. Resource
     * ids use -1 as not set, and when both an id and text are given the id wins. An id of -1 with
     * empty text leaves that part out.
     */
    fun showDialog(
        ctx: Context,
        @StringRes titleId: Int = -1,
        title: String = "",
        @StringRes messageId: Int = -1,
        message: String = "",
        @StringRes pbId: Int = -1,
        pb: String = "",
        pbCallback: ((MaterialDialog) -> Unit)? = null,
        @StringRes nbId: Int = -1,
        nb: String = "",
        nbCallback: ((MaterialDialog) -> Unit)? = null,
        @LayoutRes custom: Int = -1,
        dismissCallback: ((MaterialDialog) -> Unit)? = null,
        cancel: Boolean = true,
        autoDismiss: Boolean = true,
        isBottom: Boolean = false
    ): MaterialDialog {
        // isBottom selects a wrap-content bottom sheet instead of a centred dialog.
        val dialog: MaterialDialog = if (isBottom) {
            MaterialDialog(ctx, BottomSheet(LayoutMode.WRAP_CONTENT))
        } else {
            MaterialDialog(ctx)
        }
        dialog.cornerRadius(literalDp = 10F)
        // One flag governs both back-press and outside-touch cancellation.
        dialog.cancelable(cancel)
        dialog.cancelOnTouchOutside(cancel)
        when {
            titleId != -1 -> dialog.title(titleId)
            title.isNotEmpty() -> dialog.title(text = title)
        }
        when {
            messageId != -1 -> dialog.message(messageId)
            message.isNotEmpty() -> dialog.message(text = message)
        }
        when {
            // A button given no callback is still shown, and clicking it only auto-dismisses.
            pbId != -1 -> dialog.positiveButton(pbId, click = pbCallback)
            pb.isNotEmpty() -> dialog.positiveButton(text = pb, click = pbCallback)
        }
        when {
            nbId != -1 -> dialog.negativeButton(nbId, click = nbCallback)
            nb.isNotEmpty() -> dialog.negativeButton(text = nb, click = nbCallback)
        }
        if (custom != -1) {
            // Positional flags to customView: scrollable true, noVerticalPadding true,
            // horizontalPadding false, dialogWrapContent true.
            dialog.customView(custom, null, true, true, false, true)
        }
        // Registered alongside any hooks added later through after.
        dismissCallback?.let { dialog.onDismiss(dismissCallback) }
        if (!autoDismiss) {
            // With noAutoDismiss, button clicks leave the dialog open, so callbacks must dismiss
            // it themselves.
            dialog.noAutoDismiss()
        }
        dialog.show()

        return dialog
    }

    /**
     * Like showDialog but adds a single-choice list and defaults to a bottom sheet. itemsId wins
     * over items, and now is the index checked at first. With wait true the listener gets the
     * index and text only on the positive button; otherwise it fires on each tap.
     */
    fun showChoiceDialog(
        ctx: Context,
        @StringRes titleId: Int = -1,
        title: String = "",
        @StringRes messageId: Int = -1,
        message: String = "",
        @StringRes pbId: Int = -1,
        pb: String = "",
        pbCallback: ((MaterialDialog) -> Unit)? = null,
        @StringRes nbId: Int = -1,
        nb: String = "",
        nbCallback: ((MaterialDialog) -> Unit)? = null,
        @LayoutRes custom: Int = -1,
        @ArrayRes itemsId: Int = -1,
        items: List<CharSequence> = emptyList(),
        listener: ((MaterialDialog, Int, CharSequence) -> Unit)? = null,
        wait: Boolean = true,
        now: Int = 0,
        dismissCallback: ((MaterialDialog) -> Unit)? = null,
        cancel: Boolean = true,
        autoDismiss: Boolean = true,
        isBottom: Boolean = true
    ): MaterialDialog {
        val dialog: MaterialDialog = if (isBottom) {
            MaterialDialog(ctx, BottomSheet(LayoutMode.WRAP_CONTENT))
        } else {
            MaterialDialog(ctx)
        }
        dialog.cornerRadius(literalDp = 10F)
        dialog.cancelable(cancel)
        dialog.cancelOnTouchOutside(cancel)
        when {
            titleId != -1 -> dialog.title(titleId)
            title.isNotEmpty() -> dialog.title(text = title)
        }
        when {
            messageId != -1 -> dialog.message(messageId)
            message.isNotEmpty() -> dialog.message(text = message)
        }
        when {
            pbId != -1 -> dialog.positiveButton(pbId, click = pbCallback)
            pb.isNotEmpty() -> dialog.positiveButton(text = pb, click = pbCallback)
        }
        when {
            nbId != -1 -> dialog.negativeButton(nbId, click = nbCallback)
            nb.isNotEmpty() -> dialog.negativeButton(text = nb, click = nbCallback)
        }
        if (custom != -1) {
            dialog.customView(custom, null, true, true, false, true)
        }
        when {
            itemsId != -1 -> dialog.listItemsSingleChoice(
                itemsId,
                waitForPositiveButton = wait,
                initialSelection = now,
                selection = listener
            )
            items.isNotEmpty() -> dialog.listItemsSingleChoice(
                items = items,
                waitForPositiveButton = wait,
                initialSelection = now,
                selection = listener
            )
        }
        dismissCallback?.let { dialog.onDismiss(dismissCallback) }
        if (!autoDismiss) {
            dialog.noAutoDismiss()
        }
        dialog.show()
        return dialog
    }

    /**
     * Text input dialog; unlike the other builders it marks unset resource ids with null instead
     * of -1, and it defaults to not cancelable.
     */
    fun showInput(
        ctx: Context,
        @StringRes titleId: Int? = null,
        title: String = "",
        @StringRes pbId: Int? = null,
        pb: String = "",
        pbCallback: ((MaterialDialog) -> Unit)? = null,
        @StringRes nbId: Int? = null,
        nb: String = "",
        nbCallback: ((MaterialDialog) -> Unit)? = null,
        inputCallback: ((MaterialDialog, CharSequence) -> Unit)? = null,
        dismissCallback: ((MaterialDialog) -> Unit)? = null,
        @StringRes hintId: Int? = null,
        hint: String? = null,
        @StringRes prefId: Int? = null,
        pref: String? = null,
        type: Int = InputType.TYPE_CLASS_TEXT,
        max: Int? = null,
        autoDismiss: Boolean = true,
        cancel: Boolean = false,
        empty: Boolean = false,
        wait: Boolean = false
    ): MaterialDialog {
        val dialog: MaterialDialog = MaterialDialog(ctx)
        dialog.cornerRadius(literalDp = 10F)
        dialog.cancelable(cancel)
        dialog.cancelOnTouchOutside(cancel)
        when {
            titleId != null -> dialog.title(titleId)
            title.isNotEmpty() -> dialog.title(text = title)
        }
        // Positional arguments map to hint, hintRes, prefill, prefillRes, inputType, maxLength,
        // waitForPositiveButton, allowEmpty and callback. With wait false the callback fires on
        // each text change, and with empty false the positive button stays disabled while the
        // field is empty.
        dialog.input(hint, hintId, pref, prefId, type, max, wait, empty, inputCallback)
        when {
            pbId != null -> dialog.positiveButton(pbId, click = pbCallback)
            pb.isNotEmpty() -> dialog.positiveButton(text = pb, click = pbCallback)
        }
        when {
            nbId != null -> dialog.negativeButton(nbId, click = nbCallback)
            nb.isNotEmpty() -> dialog.negativeButton(text = nb, click = nbCallback)
        }
        dismissCallback?.let { dialog.onDismiss(dismissCallback) }
        if (!autoDismiss) {
            dialog.noAutoDismiss()
        }
        dialog.show()
        return dialog
    }

    /**
     * Dismisses and forgets the connecting dialog so the next showConnecting builds a new one;
     * does nothing if none exists.
     */
    fun closeConnecting() {
        connectingDialog?.dismiss()
        connectingDialog = null
    }

    /**
     * Same for the loading dialog.
     */
    fun closeLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    /**
     * Same for the progress dialog; mProgress keeps its last view until showProgress looks it up
     * again.
     */
    fun closeProgress() {
        mProgressDialog?.dismiss()
        mProgressDialog = null
    }
}
