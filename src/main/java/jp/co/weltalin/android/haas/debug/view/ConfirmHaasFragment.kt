package jp.co.weltalin.android.haas.debug.view

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import jp.co.weltalin.android.haas.R
import jp.co.weltalin.android.haas.databinding.FragmentConfirmHaasBinding
import jp.co.weltalin.android.haas.debug.util.HaasLogFilterType
import jp.co.weltalin.android.haas.debug.util.HaasLogManager
import jp.co.weltalin.android.haas.location.util.HaasSaveStatusType
import jp.co.weltalin.android.haas.location.util.HaasSendStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.SvSavePointStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.SvSendPointStatusType
import jp.co.weltalin.android.haas.storevisit.predict.logging.debug.view.ConfirmMyspotDialog
import jp.co.weltalin.android.haas.storevisit.predict.polygon.debug.ConfirmGpsPolygonDialog
import jp.co.weltalin.android.haas.util.getGuid
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ConfirmHaasFragment : Fragment() {

    /**
     * Loaded once on first access and then reused as a snapshot by the list, the counters and
     * every history or count dialog; later writes to the log store are not picked up until a new
     * fragment instance reads it again.
     */
    private val logs: List<String> by lazy { HaasLogManager.loadData() }
    /**
     * Created in onViewCreated and cancelled in onDestroyView, so background work started for one
     * view does not outlive it.
     */
    private lateinit var scope: CoroutineScope
    private var _binding: FragmentConfirmHaasBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; touching it outside that window throws
     * because the backing field is null.
     */
    private val binding: FragmentConfirmHaasBinding get() = _binding!!

    /**
     * Shared mutable calendar: the yesterday string below moves it back a day, and dateStr resets
     * it to the current time on every call, so that earlier change never carries over.
     */
    private val calendar = Calendar.getInstance()
    /**
     * The trailing space means a log only matches yesterday's date when that date is followed by a
     * space in its text.
     */
    private val dateFormat = SimpleDateFormat("yyyy/MM/dd ", Locale.JAPAN) // for filtering.
    /**
     * Truncated to the hour, so a log line containing this string falls into that hour's bucket in
     * the history dialogs.
     */
    private val dateTimeFormat = SimpleDateFormat("yyyy/MM/dd HH", Locale.JAPAN)
    /**
     * Computed once when the fragment is constructed, so a fragment kept open past midnight keeps
     * counting the previous "yesterday".
     */
    private val yesterdayStr: String = calendar.run {
        add(Calendar.DATE, -1)
        dateFormat.format(time)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is not called and the debug menu items never appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.debug, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_pending_work -> showWorkerFragment()
            R.id.action_pending_jobs -> showPendingJobsAlert()
            R.id.force_stop -> showForceStopAlert()
            R.id.action_myspot -> showMyspotAlert()
            R.id.action_gps_polygon -> showGpsPolygonAlert()
            R.id.action_count_logs -> showCountLogsAlert()
            R.id.action_clear_logs -> showClearLogsAlert()
            else -> return false
        }
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentConfirmHaasBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        scope.cancel()
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A fresh Job per view, so cancelling the previous view's scope does not prevent the new
        // view from launching work.
        scope = CoroutineScope(Dispatchers.IO + Job())

        // An empty filter list shows every log, so the screen starts unfiltered.
        updateList(listOf())
        updateGuid()
        updateEventCounts()

        binding.filterButton.setOnClickListener(
            // view width click event
            showHaasLogFilter {
                // call this when ok button is clicked in dialog.
                updateList(it)
            }
        ) // setOnClickListener
    }

    /**
     * The GUID lookup runs on the IO dispatcher, and the result is written to the view only after
     * switching to Main.
     */
    private fun updateGuid() = scope.launch {
        val guid = try {
            getGuid(requireContext())
        } catch (e: Throwable) {
            // On failure the exception message is shown in place of the GUID; a null message falls
            // through to the dashes below.
            e.message
        }
        withContext(Dispatchers.Main) {
            binding.guidText.apply {
                // Only the first 8 characters are shown, whether they come from the GUID or from
                // an error message.
                text = guid?.take(8) ?: "--------"
            }
        }
    }

    /**
     * Update imported log.
     * You can change what log to be shown by it's type. Filtering is voluntary, you can update the list without filter.
     * @param filterTypeList log is filtered by this automatically when you update list.
     * Set this if you want to filter. If this is empty, all logs will be shown.
     */
    private fun updateList(filterTypeList: List<String>) {
        // A new adapter is built and attached on each call, so a new filter replaces the old
        // contents instead of adding to them.
        HaasLogAdapter(requireContext()).also { adapter ->
            binding.listView.adapter = adapter
            logs.forEach { log ->
                if (filterTypeList.isEmpty() || filterTypeList.any {
                        // Matching is exact equality against the log's last line, so a filter
                        // pattern must equal the whole status-type line and not just a prefix.
                        getStatusTypeFromLog(log) == it
                    }) {
                    adapter.add(HaasLogAdapter.HaasLogData(log))
                }
            }
            // Scrolls to the newest entry, which is assumed to be last in the loaded order.
            binding.listView.setSelection(adapter.count - 1)
        }
    }

    /**
     * Counts are taken by substring search over yesterday's logs, so a single log containing
     * several event markers adds to each matching counter.
     */
    private fun updateEventCounts() = logs.filter {
        it.contains(yesterdayStr) // only yesterday's history.
    }.apply {
        val savedSvCount = count { it.contains(SvSavePointStatusType.EventSaved.value) }
        val savedHaasCount = count { it.contains(HaasSaveStatusType.EventSaved.value) }
        val sentSvCount = count { it.contains(SvSendPointStatusType.EventSent.value) }
        val sentHaasCount = count { it.contains(HaasSendStatusType.EventSent.value) }
        binding.recentSaveLogText.apply {
            text = getString(R.string.haas_sdk_saved_num_is, savedSvCount, savedHaasCount)
            // The counters also act as buttons that open the hourly history for the last 121
            // hours.
            setOnClickListener(showSaveAlert())
        }
        binding.recentSendLogText.apply {
            text = getString(R.string.haas_sdk_sent_num_is, sentSvCount, sentHaasCount)
            setOnClickListener(showSendAlert())
        }
    }

    /**
     * @return the last line of [log], which holds its status type.
     */
    private fun getStatusTypeFromLog(log: String): String = log.split("\n").last()

    private fun showSendAlert(): View.OnClickListener = View.OnClickListener {
        val svLogs = logs.filter { it.contains(SvSendPointStatusType.EventSent.value) }
        val haasLogs = logs.filter { it.contains(HaasSendStatusType.EventSent.value) }
        // Builds 121 hourly buckets, from the current hour (0) back to 120 hours ago; each line
        // reads "yyyy/MM/dd HH:00〜 : sv=n, haas=m", with one count per bucket taken by substring
        // match.
        val historyElements = (0..120).map {
            val dateStr = dateStr(it)
            val svCount = svLogs.count { it.contains(dateStr) }
            val haasCount = haasLogs.count { it.contains(dateStr) }
            "$dateStr:00〜 : sv=$svCount, haas=$haasCount"
        }.joinToString(separator = "\n")
        AlertDialog.Builder(requireActivity()).apply {
            setTitle(R.string.haas_sdk_history_sent_num)
            setMessage(historyElements)
            setPositiveButton(R.string.haas_sdk_close, null)
            show()
        }
    }

    /**
     * Same hourly layout as showSendAlert, but it counts saved-event markers instead of sent ones.
     */
    private fun showSaveAlert(): View.OnClickListener = View.OnClickListener {
        val svLogs = logs.filter { it.contains(SvSavePointStatusType.EventSaved.value) }
        val haasLogs = logs.filter { it.contains(HaasSaveStatusType.EventSaved.value) }
        val historyElements = (0..120).map {
            val dateStr = dateStr(it)
            val svCount = svLogs.count { it.contains(dateStr) }
            val haasCount = haasLogs.count { it.contains(dateStr) }
            "$dateStr:00〜 : sv=$svCount, haas=$haasCount"
        }.joinToString(separator = "\n")
        AlertDialog.Builder(requireActivity()).apply {
            setTitle(R.string.haas_sdk_history_saved_num)
            setMessage(historyElements)
            setPositiveButton(R.string.haas_sdk_close, null)
            show()
        }
    }

    /**
     * Resets the shared calendar to now before each subtraction; otherwise successive calls would
     * accumulate offsets. For example, calls with 0, 1 and 2 return the current hour and the two
     * hours before it.
     */
    internal fun dateStr(amount: Int) = calendar.run {
        timeInMillis = System.currentTimeMillis()
        add(Calendar.HOUR, -amount)
        dateTimeFormat.format(time)
    }

    private fun showWorkerFragment() {
        (requireActivity() as ConfirmHaasActivity).showConfirmWorkerFragment()
    }

    private fun showPendingJobsAlert() {
        // Dialogs go through the child fragment manager, so they are tied to this fragment's
        // lifecycle and are identified by these tags.
        ConfirmJobSchedulerDialog().show(childFragmentManager, "pending_jobs")
    }

    private fun showForceStopAlert() {
        ConfirmForceStopDialog().show(childFragmentManager, "force_stop")
    }

    private fun showMyspotAlert() {
        ConfirmMyspotDialog().show(childFragmentManager, "myspot")
    }

    private fun showGpsPolygonAlert() {
        ConfirmGpsPolygonDialog().show(childFragmentManager, "gps_polygon")
    }

    private fun showCountLogsAlert() {
        // source of info
        val details = logs
            .map { it.split("\n").last() } // statusType
            // remove sent results to count other information.
            .filterNot { it.startsWith("onSentSv") }
            .filterNot { it.startsWith("onSentHaas") }
            .groupingBy { it } // convert into map.
            .eachCount().toSortedMap()
            .run { // to string
                val resultBuilder = StringBuilder()
                forEach { (k, v) ->
                    resultBuilder.append("$k: $v\n")
                }
                resultBuilder.toString()
            } // to string
        AlertDialog.Builder(requireActivity()).apply {
            setTitle(R.string.haas_sdk_count_logs)
            setMessage(details)
            setPositiveButton(R.string.haas_sdk_close, null)
            show()
        } // AlertDialog
    } // showCountLogsAlert

    private fun showClearLogsAlert() {
        AlertDialog.Builder(requireActivity()).apply {
            setTitle(R.string.haas_sdk_delete_log)
            setMessage(R.string.haas_sdk_delete_log_msg)
            setPositiveButton(R.string.haas_sdk_ok) { _, _ ->
                HaasLogManager.clearData()
                requireActivity().onBackPressed()
            }
            setNegativeButton(R.string.haas_sdk_cancel, null)
            show()
        } // AlertDialog
    } // showClearLogsAlert()

    /**
     * Show dialog to filter log shown on list. You can choose more than one type.
     * call argument with empty list if you want to show all logs.
     */
    private fun showHaasLogFilter(updateList: (types: List<String>) -> Unit) =
        View.OnClickListener {
            // A fresh checked array is built on each click, so earlier selections are not
            // remembered between dialogs.
            val logFilterTypes = HaasLogFilterType.values()
            val filterValues = logFilterTypes.map { it.value }
            val filterValuesArray = filterValues.toTypedArray<CharSequence>()
            val itemsChecked = BooleanArray(filterValues.size) { false }

            AlertDialog.Builder(requireActivity()).apply {
                setTitle(R.string.haas_sdk_log_filter)
                setMultiChoiceItems(filterValuesArray, itemsChecked) { _, which, isChecked ->
                    itemsChecked[which] = isChecked
                }
                setPositiveButton(R.string.haas_sdk_ok) { _, _ ->
                    itemsChecked.indices.map {
                        // Each checked type contributes its pattern, which is itself a list of
                        // status strings that are merged into one flat list. If nothing is
                        // checked, the list is empty and every log is shown.
                        if (itemsChecked[it]) logFilterTypes[it].pattern else null
                    }.filterNotNull().flatten().let { filterTypeList ->
                        updateList(filterTypeList)
                    }
                }
                show()
            } // AlertDialog
        } // OnClickListener
} // Fragment
