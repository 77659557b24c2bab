/*
 * Base fragment that inflates its ViewBinding by reflection in onCreateView and runs initView
 * there. initData waits for the first onResume after a view is created. onDestroyView sets
 * isFirstLoad back to true, so a newly created view gets initData again. Subclasses also get a
 * context, a NavController refreshed on each resume, a MyViewModel taken from getInstance at
 * construction, and a main-looper Handler.
 */
package com.torveren.uniscooter.base

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.viewbinding.ViewBinding
import com.torveren.uniscooter.App
import com.torveren.uniscooter.model.MyViewModel
import java.lang.reflect.ParameterizedType

open class BaseFragment<VB : ViewBinding> : Fragment() {
    lateinit var binding: VB
    lateinit var ctx: Context
    lateinit var navController: NavController
    val model: MyViewModel = MyViewModel.getInstance()
    protected val handler = Handler(Looper.getMainLooper())

    private var isFirstLoad: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to App.instance when the fragment has no activity attached.
        ctx = activity ?: App.instance
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = doBinding(container)
        initView(binding.root, savedInstanceState)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isFirstLoad = true
    }

    override fun onResume() {
        super.onResume()
        // Looked up from the fragment's view on every resume, so it is already set when initData
        // runs below.
        navController = Navigation.findNavController(requireView())
        if (isFirstLoad) {
            initData()
            isFirstLoad = false
        }
    }

    protected open fun initView(view: View, savedInstanceState: Bundle?) {}
    protected open fun initData() {}

    // Inflates the ViewBinding class given as the first generic type argument
    private fun doBinding(container: ViewGroup?): VB {
        @Suppress("UNCHECKED_CAST")
        val vbClass =
            (javaClass.genericSuperclass as ParameterizedType?)?.actualTypeArguments
                ?.get(0) as Class<VB>
        // The three-argument inflate is called with attachToParent false, because the fragment
        // manager adds the returned root to the container itself.
        val inflateMethod = vbClass.getDeclaredMethod(
            "inflate",
            LayoutInflater::class.java,
            ViewGroup::class.java,
            Boolean::class.java
        )
        return inflateMethod.invoke(null, layoutInflater, container, false) as VB
    }
}
