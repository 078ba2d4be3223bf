/*
 * Runs the camera image search screen. onCreate checks for a camera, sets the layout, initializes
 * the view model, replays any image URL from the intent, and then collects view model events while
 * started. Each event becomes a fragment swap, a log call, a permission request, an image picker
 * launch or finishing the activity. Picked images pass through handleImageUri, which checks their
 * size and decodes them before the bitmap goes to the view model. The result launchers are field
 * initializers, so they are registered before the activity starts.
 */
package jp.co.weltalin.android.yjtop.search.camerasearch

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import jp.co.weltalin.android.yjtop.domain.analysis.ErrorLogger
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.BaseActivity
import jp.co.weltalin.android.yjtop.common.location.PermissionUtils
import jp.co.weltalin.android.yjtop.search.camerasearch.dialog.CameraSearchRuntimePermissionSuggestionDialogFragment
import jp.co.weltalin.android.yjtop.search.camerasearch.dialog.CameraSearchStatusApiErrorDialogFragment
import jp.co.weltalin.android.yjtop.search.camerasearch.dialog.NoCameraDialogFragment
import kotlinx.coroutines.launch
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.search.CameraSearchScreen

class CameraSearchActivity : BaseActivity(), ScreenProvider<CameraSearchScreen> {

    private val component: CameraSearchViewModelFactory = DefaultCameraSearchViewModelFactory()

    /**
     * The view model is created on first access, with this activity passed to the factory.
     */
    private val viewModel by lazy { component.createViewModel(this) }

    override fun getScreen(): CameraSearchScreen = screenDelegate.screen

    private val screenDelegate: ServiceLogger2<CameraSearchScreen> by lazy { component.serviceLogger() }

    private val displayHelper: ScreenSizeService by lazy { component.createScreenSizeService() }

    /**
     * The session is created on first access and released in onDestroy.
     */
    private val session: CameraSession by lazy { component.createCameraSession(this) }

    private val statusHelper = StatusHelper()

    /**
     * If the permission is granted, the view model continues. If it is denied, the suggestion
     * dialog opens, which offers the app settings page.
     */
    private val permissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission(), registryOf(this)) {
            if (it) {
                viewModel.onCameraPermissionGranted()
            } else {
                showPermissionSuggestion()
            }
        }

    /**
     * The result code is ignored. Only the CAMERA permission is checked again on return, and the
     * suggestion is shown again only if the permission is still missing.
     */
    private val settingsLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (!PermissionUtils.hasPermissions(this, arrayOf(Manifest.permission.CAMERA))) {
                showPermissionSuggestion()
            }
        }

    private val bitmapLoader = BitmapLoader()

    /**
     * This is the fallback picker for devices without the photo picker. Both pickers deliver a
     * nullable Uri to handleImageUri, with null meaning nothing was picked.
     */
    private val galleryLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.OpenDocument(),
        registryOf(this)
    ) {
        handleImageUri(it)
    }

    private val captureLauncher: ActivityResultLauncher<PickVisualMediaRequest> = registerForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
        registryOf(this)
    ) {
        handleImageUri(it)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Only tablets forward configuration changes to the view model as a screen size change.
        if (displayHelper.isTablet()) {
            viewModel.onScreenSizeChanged()

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        screenDelegate.bind(this)

        // Without a camera, only the dialog is shown. The layout, view model setup and event
        // collection are all skipped.
        if (!statusHelper.isCameraAvailable(this)) {
            NoCameraDialogFragment().show(supportFragmentManager, NoCameraDialogFragment::class.java.canonicalName)
            return
        }

        setContentView(R.layout.camera_search_activity)

        viewModel.initialize()

        // This runs after initialize, so any URL search starts on a view model that has already
        // been initialized.
        readUrlExtra()

        // The value defaults to "other" when the extra is absent. startFromUrl always sets it to
        // "cxt_menu".
        val fr = intent.getStringExtra("fr") ?: "other"

        val uiEvent = viewModel.events
        lifecycleScope.launch {
            // Collection is cancelled below STARTED and restarted on return, so fragment
            // transactions and launches happen only while the activity is started.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                uiEvent.collect {
                    when (it) {
                        is CameraSearchEvent.ShowPermissionModal -> {
                            getScreen().viewLogs().modal(fr).also(screenDelegate::logView)
                            supportFragmentManager.beginTransaction()
                                .replace(R.id.tge_search_actvity_content, CameraSearchModalFragment()).commit()
                        }

                        is CameraSearchEvent.AcceptButton -> {
                            // AcceptButton logs a result click before showing the camera.
                            // PermissionAccepted shows the same fragment without logging.
                            getScreen().clickLogs().result(fr).also(screenDelegate::logClick)
                            showCameraFragment()
                        }

                        is CameraSearchEvent.PermissionAccepted -> {
                            showCameraFragment()
                        }

                        is CameraSearchEvent.SelectImage -> {
                            if (ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(this@CameraSearchActivity)) {
                                captureLauncher.launch(
                                    PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                                )
                            } else {
                                galleryLauncher.launch(arrayOf("image/*"))
                            }
                        }

                        is CameraSearchEvent.RequestPermission -> {
                            requestCameraPermission()
                        }

                        is CameraSearchEvent.CloseModal -> {
                            getScreen().clickLogs().close(fr).also(screenDelegate::logClick)
                            finish()
                        }

                        is CameraSearchEvent.StatusApiError -> {
                            // This only registers a listener, and the activity finishes when that
                            // listener is invoked.
                            CameraSearchStatusApiErrorDialogFragment.registerCloseListener(
                                supportFragmentManager,
                                this@CameraSearchActivity,
                                object : () -> Unit {
                                    override fun invoke() {
                                        finish()
                                    }
                                }
                            )
                        }

                        is CameraSearchEvent.ResetResult -> {
                            // The logger goes through pause and then resume back to back, with no
                            // lifecycle change.
                            screenDelegate.pause()
                            screenDelegate.resume()
                        }

                        else -> Unit
                    }
                }
            }
        }
    }

    private fun handleImageUri(imageUri: Uri?) {
        imageUri ?: return

        // If the size cannot be resolved, it becomes Long.MAX_VALUE, the largest possible value,
        // so the size check sees the worst case instead of being skipped.
        val size = MediaSizeResolver(contentResolver).getSize(imageUri) ?: Long.MAX_VALUE

        if (viewModel.isFileSizeTooLarge(size)) {
            viewModel.onFileSizeTooLargeError()
            return
        }

        // Loading happens only after the size check passes. A null result means the decode failed
        // and is reported to the view model.
        val bitmap = bitmapLoader.load(contentResolver, imageUri)
        if (bitmap == null) {
            viewModel.onImageLoadFailed()
            return
        }
        // Any earlier search subscription is disposed before the new bitmap is handed over.
        viewModel.disposeSearchSubscription()
        viewModel.onBitmapSelected(bitmap)
    }

    override fun onResume() {
        super.onResume()

        screenDelegate.resume()
    }

    override fun onPause() {
        super.onPause()

        screenDelegate.pause()
    }

    override fun onDestroy() {
        super.onDestroy()

        session.release()
    }

    private fun readUrlExtra() {
        val url = intent.getStringExtra("url") ?: return
        // 多重で処理しないようにクリアする
        intent.removeExtra("url")
        viewModel.searchImageUrl(url)
    }

    private fun requestCameraPermission() {
        permissionLauncher.launch(Manifest.permission.CAMERA)
    }

    private fun showPermissionSuggestion() {
        // The listener is registered before the dialog is shown and removes itself on the first
        // result, so each showing handles one answer.
        supportFragmentManager.setFragmentResultListener("runtime_permission_camera", this) { s, bundle ->
            supportFragmentManager.clearFragmentResultListener("runtime_permission_camera")
            if (s == "runtime_permission_camera") {
                if (CameraSearchRuntimePermissionSuggestionDialogFragment.isLaunchSettingRequested(bundle)) {
                    Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    ).apply {
                        // The package URI points the settings screen at this app's own details
                        // page.
                        data = Uri.fromParts("package", packageName, null)
                    }.also {
                        try {
                            settingsLauncher.launch(it)
                        } catch (e: ActivityNotFoundException) {
                            // If no activity can handle the intent, the failure is only logged. No
                            // dialog is shown again and the activity does not finish.
                            ErrorLogger.log(e)
                        }
                    }
                    // The stored result is cleared so it is not delivered again to a later
                    // listener under the same key.
                    supportFragmentManager.clearFragmentResult("runtime_permission_camera")
                } else {
                    // Declining the settings option retries the camera if it was already ready;
                    // otherwise the screen closes.
                    if (viewModel.uiState.value.isCameraReady) {
                        viewModel.startCamera(isRetry = true)
                    } else {
                        finish()
                    }
                }
            } else {
                supportFragmentManager.clearFragmentResult("runtime_permission_camera")
            }
        }
        CameraSearchRuntimePermissionSuggestionDialogFragment()
            .show(
                supportFragmentManager,
                CameraSearchRuntimePermissionSuggestionDialogFragment::class.java.canonicalName
            )
    }

    private fun showCameraFragment() {
        // If a camera fragment is already in the container, the replace and the view model
        // notification are both skipped.
        if (supportFragmentManager.findFragmentById(R.id.tge_search_actvity_content) is CameraSearchFragment) {
            return
        }

        viewModel.onShowCameraFragment()
        val fragment = CameraSearchFragment()
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.tge_search_actvity_content, fragment)
            .commit()
    }

    companion object {

        /**
         * Returns the owner's own registry. It is passed explicitly to three of the four
         * launchers.
         */
        fun registryOf(activity: ActivityResultRegistryOwner): ActivityResultRegistry {
            return activity.activityResultRegistry
        }

        private fun createIntent(context: Context): Intent {
            return Intent(context, CameraSearchActivity::class.java)
        }

        @JvmStatic
        fun start(context: Context?, fr: String) {
            // A null context makes this return silently without starting anything.
            context ?: return
            val intent = createIntent(context).apply {
                putExtra("fr", fr)
            }
            context.startActivity(intent)
        }

        @JvmStatic
        fun startFromUrl(context: Context?, url: String) {
            context ?: return
            // The URL is read and then removed from the intent by readUrlExtra during onCreate.
            val intent = createIntent(context).apply {
                putExtra("url", url)
                putExtra("fr", "cxt_menu")
            }
            context.startActivity(intent)
        }
    }
}
