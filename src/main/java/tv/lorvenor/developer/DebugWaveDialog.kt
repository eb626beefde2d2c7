/*
 * Debug dialog that analyzes a recording's accompaniment and vocal files and shows the estimated
 * delay between them. newInstance stores the RecordInfo in the arguments, and onViewCreated reads
 * it back, pre-fills the filter value and show count, and runs the analysis once. The button
 * reruns it with the edited values. The analysis runs in a TaskExecutor task, and the results are
 * written to the views in onResult.
 */
package tv.lorvenor.developer

import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import tv.athena.util.taskexecutor.TaskExecutor
import tv.lorvenor.main.R
import tv.lorvenor.main.ScoreOverlay
import tv.lorvenor.main.audio.SampleRateRange
import tv.lorvenor.main.bean.RecordInfo

class DebugWaveDialog : DialogFragment() {
    private var recordInfo: RecordInfo? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.debug_wave_layout, container, true)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Stretches the dialog window to full width and sizes its height to the content.
        dialog.window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a "record" argument, recordInfo stays null and loadDelayResults does nothing.
        arguments?.let { arg->
            val getInfo = arg.getParcelable<RecordInfo?>("record")
            getInfo?.let { info->
                recordInfo = info
            }
        }

        this.view?.findViewById<EditText?>(R.id.filter_value)?.let { editText ->
            editText.setText(10000.toString())
        }
        this.view?.findViewById<EditText?>(R.id.show_count)?.let { editText ->
            editText.setText(80000.toString())
        }

        loadDelayResults()

        this.view?.findViewById<Button?>(R.id.show_result)?.let { button ->
            button.setOnClickListener { v ->
                loadDelayResults()
            }
        }
    }

    private fun loadDelayResults() {
        recordInfo?.let { info->
            val filterValue = view?.findViewById<EditText?>(R.id.filter_value)?.text.toString().toIntOrNull() ?: 10000
            val showCount = view?.findViewById<EditText?>(R.id.show_count)?.text.toString().toIntOrNull() ?: 80000

            // The task lambda assigns these captured locals, and the onResult lambda reads them.
            var bgmInfo: SampleRateRange? = null
            var recordingInfo: SampleRateRange? = null

            TaskExecutor.createTask {
                bgmInfo = ScoreOverlay.analyzeSong(info.instrumentalFilePath, filterValue, showCount)
                recordingInfo = ScoreOverlay.analyzeSong(info.recordFilePath, filterValue, showCount)
            }.onResult {
                bgmInfo?.let { bgminfo ->
                    view?.findViewById<TextView?>(R.id.accompaniment)?.text = " 伴奏信息：\n$bgminfo\n\n"
                }

                recordingInfo?.let { record ->
                    view?.findViewById<TextView?>(R.id.record)?.text = " 录制信息：\n$record\n"
                }

                view?.findViewById<TextView?>(R.id.delay)?.let { textView ->
                    if(bgmInfo!!.firstFilterIndex > 0 && recordingInfo!!.firstFilterIndex > 0 && bgmInfo!!.rate > 0 && recordingInfo!!.rate > 0) {
                        // Index difference is converted to milliseconds using the recording's rate
                        // with integer division, e.g. indices 48000 and 44100 at rate 48000 give
                        // 3900000 / 48000 = 81 ms.
                        textView.text = String.format("Delay %d MS", ((recordingInfo!!.firstFilterIndex - bgmInfo!!.firstFilterIndex) * 1000).toLong() / recordingInfo!!.rate)
                    }
                }
            }.execute()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * The "record" key must match the one onViewCreated reads.
         */
        fun newInstance(recordInfo: RecordInfo): DebugWaveDialog {
            val fragment = DebugWaveDialog()
            val bundle = Bundle()
            bundle.putParcelable("record", recordInfo)
            fragment.arguments = bundle
            return fragment
        }
    }
}
