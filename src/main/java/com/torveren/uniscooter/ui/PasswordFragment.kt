/*
 * Lets a connected user change a six-character password by typing the old one, a new one and a
 * confirmation. Three text watchers recheck the input after each change, set field errors and
 * enable the confirm button through checkPassword. A connection flow collected in initData enables
 * the inputs and sets the isConnected flag that checkPassword reads first. Confirming stores the
 * new value in Core.instance.blePwd and clears every field; destroying the view also clears them.
 */
package com.torveren.uniscooter.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.BarUtils
import com.torveren.library.Core
import com.torveren.uniscooter.R
import com.torveren.uniscooter.base.BaseFragment
import com.torveren.uniscooter.databinding.FragmentPasswordBinding
import kotlinx.coroutines.launch

class PasswordFragment : BaseFragment<FragmentPasswordBinding>() {

    private var pwd = ""

    override fun initView(view: View, savedInstanceState: Bundle?) {
        BarUtils.addMarginTopEqualStatusBarHeight(binding.barLayout)

        binding.toolbar.setNavigationOnClickListener {
            navController.popBackStack()
        }
        // Each watcher acts only when isFocus is false: it recomputes the button state, then
        // decides the error text for its own field or for the confirmation field.
        binding.oldPassword.setSimpleTextChangeWatcher { s, isFocus ->
            if (!isFocus) {
                binding.btnConfirm.isEnabled = checkPassword()
                if (s.length == 6) {
                    // An error shows only for a full six-character entry that differs from a
                    // stored non-empty password, e.g. stored "123456" with typed "123457"; a
                    // shorter entry such as "12345" clears it.
                    if (model.lastConnect.pwd.isNotEmpty() && s != model.lastConnect.pwd) {
                        binding.oldPassword.setError(getString(R.string.old_password_error), true)
                    } else {
                        binding.oldPassword.setError("", false)
                    }
                } else {
                    binding.oldPassword.setError("", false)
                }
            }
        }
        binding.newPassword.setSimpleTextChangeWatcher{ s, isFocus ->
            if (!isFocus) {
                binding.btnConfirm.isEnabled = checkPassword()
                binding.newPassword.setError("", false)
                // Editing the new password rechecks the confirmation, so "654321" against "654320"
                // flags the confirmation field, while an empty confirmation stays clear.
                val apw = binding.etConfirmPassword.text.toString()
                if (s.length != 6) {
                    binding.confirmPassword.setError("", false)
                } else if (s != apw && apw.isNotEmpty()) {
                    binding.confirmPassword.setError(getString(R.string.new_password_error), true)
                } else {
                    binding.confirmPassword.setError("", false)
                }
            }
        }
        binding.confirmPassword.setSimpleTextChangeWatcher { s, isFocus ->
            if (!isFocus) {
                binding.btnConfirm.isEnabled = checkPassword()
                val apw = binding.etNewPassword.text.toString()
                if (s.length != 6) {
                    binding.confirmPassword.setError("", false)
                } else if (s != apw) {
                    binding.confirmPassword.setError(getString(R.string.new_password_error), true)
                } else {
                    binding.confirmPassword.setError("", false)
                }
            }
        }

        binding.btnConfirm.setOnClickListener {
            pwd = binding.etNewPassword.text.toString()
            // The shared Core instance receives the new password before the fields are cleared.
            Core.instance.blePwd = pwd
            initEdit()
        }
    }

    private var isConnected = false
    override fun initData() {
        // Collection runs only while the view is resumed; isConnected is assigned before
        // checkPassword because that method returns false whenever the flag is false.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            launch {
                model.isConnected().collect {
                    isConnected = it
                    binding.oldPassword.isEnabled = it
                    binding.newPassword.isEnabled = it
                    binding.confirmPassword.isEnabled = it
                    binding.btnConfirm.isEnabled = checkPassword()
                }
            }
        }
    }

    override fun onDestroyView() {
        // Clears the three fields before the base class teardown runs.
        initEdit()
        super.onDestroyView()
    }

    private fun initEdit() {
        binding.etOldPassword.setText("")
        binding.etNewPassword.setText("")
        binding.etConfirmPassword.setText("")
    }

    private fun setBtn(isConnected: Boolean) {
        initEdit()
        binding.oldPassword.isEnabled = isConnected
        binding.newPassword.isEnabled = isConnected
        binding.confirmPassword.isEnabled = isConnected
    }

    private fun checkPassword(): Boolean {
        val oldPassword = binding.etOldPassword.text.toString()
        val password = binding.etNewPassword.text.toString()
        val confirmPassword = binding.etConfirmPassword.text.toString()
        // Example: connected, stored "123456", old "123456", new and confirmation "654321" gives
        // true; a five-character new password or a differing confirmation gives false.
        return if (!isConnected) {
            false
        } else {
            model.lastConnect.pwd == oldPassword
                && password.length == 6
                && password == confirmPassword
        }
    }

}
