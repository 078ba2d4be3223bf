/*
 * Shows the error screen for the content container. newInstance stores one flag in the arguments,
 * and onViewCreated uses it to choose either the connection message with a visible retry button or
 * the server message with the button hidden. The retry click goes to a RetryListener that onAttach
 * looks up on the parent fragment first and then on the host context.
 */
package jp.co.weltalin.android.minp.main

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import jp.co.weltalin.android.minp.R

internal class MinpErrorFragment : Fragment() {

    /**
     * Read lazily; null arguments throw, while a bundle without the key gives false.
     */
    private val retry: Boolean by lazy { arguments?.getBoolean("arg_retry") ?: throw IllegalArgumentException() }
    lateinit var callback: RetryListener

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Fails with IllegalStateException when neither the parent fragment nor the host
        // implements RetryListener.
        callback = parentFragment as? RetryListener ?: context as? RetryListener
                ?: throw IllegalStateException()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.minp_fragment_error, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (retry) {
            requireView().findViewById<TextView>(R.id.textview_error_title).text = getString(R.string.minp_error_connection)
            requireView().findViewById<Button>(R.id.button_error_retry).isVisible = true
            requireView().findViewById<Button>(R.id.button_error_retry).setOnClickListener { callback.onRetry() }
        } else {
            requireView().findViewById<TextView>(R.id.textview_error_title).text = getString(R.string.minp_error_server)
            // isInvisible hides the button but keeps its layout space, unlike setting isVisible to
            // false.
            requireView().findViewById<Button>(R.id.button_error_retry).isInvisible = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    internal interface RetryListener {
        fun onRetry()
    }

    companion object {
        fun newInstance(retry: Boolean) = MinpErrorFragment().apply {
            arguments = Bundle().apply {
                putBoolean("arg_retry", retry)
            }
        }
    }

}
