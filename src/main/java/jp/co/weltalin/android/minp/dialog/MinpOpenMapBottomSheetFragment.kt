/*
 * Shows a bottom sheet that, when tapped anywhere, passes its OpenMapRequest back to the host and
 * closes itself. The request travels in the fragment arguments set by newInstance and is read
 * lazily on the first tap. The Callback is looked up on the parent fragment first, then on the
 * hosting context. showInFragment adds the sheet to a fragment's child manager under a fixed tag,
 * so a second call while one is showing does nothing.
 */
package jp.co.weltalin.android.minp.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import jp.co.weltalin.android.minp.R
import jp.co.weltalin.android.minp.bridge.model.request.OpenMapRequest

class MinpOpenMapBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * Evaluated on first tap; throws IllegalArgumentException if the arguments lack an
     * OpenMapRequest under the key, e.g. when created without newInstance.
     */
    private val request: OpenMapRequest by lazy {
        val argsRequest = arguments?.getSerializable(ARG_OPEN_MAP_REQUEST) as? OpenMapRequest
        argsRequest ?: throw IllegalArgumentException()
    }
    /**
     * A parent fragment implementing Callback wins over the activity; if neither does, the first
     * tap throws IllegalStateException.
     */
    private val callback: Callback by lazy {
        (parentFragment as? Callback) ?: (context as? Callback) ?: throw IllegalStateException()
    }

    interface Callback {
        fun onOpenMap(request: OpenMapRequest)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.minp_fragment_open_map_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The listener sits on the root view, so a tap anywhere in the sheet opens the map; the
        // callback runs before dismiss.
        view.setOnClickListener {
            callback.onOpenMap(request)
            dismiss()
        }
    }

    /**
     * Using the fragment's child manager makes that fragment the sheet's parentFragment, which is
     * the first place callback looks.
     */
    fun showInFragment(fragment: Fragment) {
        val fm = fragment.childFragmentManager
        val fragmentTag = "open_map_bottom_sheet"

        // 既にbottomsheetが表示されている場合は何もしない
        fm.findFragmentByTag(fragmentTag) ?: show(fm, fragmentTag)
    }

    companion object {

        fun newInstance(request: OpenMapRequest) = MinpOpenMapBottomSheetFragment().apply {
            arguments = Bundle().apply {
                putSerializable(ARG_OPEN_MAP_REQUEST, request)
            }
        }

        private const val ARG_OPEN_MAP_REQUEST = "arg_open_map_request"
    }
}
