/*
 * Shows the trend bottom sheet layout, which the constructor inflates, binds that view once it
 * exists, and gets its view model lazily from a factory.
 */
package jp.co.weltalin.android.yjtop.trend

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.autoCleared
import yh.FragmentTrendBottomSheetBinding

class TrendBottomSheetFragment : Fragment(R.layout.fragment_trend_bottom_sheet) {

    private var binding: FragmentTrendBottomSheetBinding by autoCleared()

    private var viewModelFactory = TrendViewModelFactory()

    // The view model is scoped to the parent fragment.
    private val viewModel: TrendViewModel by lazy {
        // The first access throws if this fragment has no parent fragment.
        viewModelFactory.create(requireParentFragment())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binds the view inflated from the layout passed to the constructor.
        binding = FragmentTrendBottomSheetBinding.bind(view)
    }
}
