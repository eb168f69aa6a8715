/*
 * Records short microphone takes and lists, plays, renames and deletes the stored horn sounds
 * through the hosting MainActivity. Each take goes to one fixed scratch file and ends by a button
 * tap or by a runnable posted with a five-second delay. The take is then read back and saved under
 * the default horn name, numbered when that name is taken. Playback keeps one MediaPlayer at a
 * time, and a Timer polls it every 500 ms, posting slider updates to a main-thread handler. Rename
 * and delete keep three preference keys in step with the file names.
 */
package com.sybevo.trittbrett

import android.content.Context
import android.content.SharedPreferences
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.sybevo.trittbrett.adapter.HornInterface
import com.sybevo.trittbrett.adapter.HornListAdapter
import com.sybevo.trittbrett.databinding.RecorderFragmentBinding
import com.sybevo.trittbrett.model.Horn
import java.io.File
import java.util.Timer
import java.util.TimerTask

/**
 * Receives row callbacks for play, slider, rename and delete from HornListAdapter, each carrying a
 * position into horns.
 */
class RecorderFragment : Fragment(), HornInterface {

    private lateinit var ctx: Context
    private lateinit var sharedPref: SharedPreferences

    /**
     * The handler runs on the main looper, so timer ticks and view refreshes posted here reach the
     * views and the player on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var mediaRecorder: MediaRecorder? = null

    /**
     * Every take overwrites this same scratch file before it is copied under its final name.
     */
    private val dummyRecordingName = "recording"
    private val fileExtension = ".m4a"
    private var isRecording = false

    /** Ends a take after five seconds; taken off the handler when the take ends sooner. */
    private val autoStop = Runnable {
        if (isRecording && context != null) {
            stopRecording()
        }
    }

    /**
     * Positions passed in by the adapter index into this list, so it is replaced whenever the
     * horns are reloaded.
     */
    private var horns = mutableListOf<Horn>()
    private lateinit var adapter: HornListAdapter

    private var mediaPlayer: MediaPlayer? = null
    private var playTimer: Timer? = null
    /**
     * Holds the row of the horn last started; slider updates and the completion listener all
     * target this row.
     */
    private var playIndex = 0
    private var isPlaying = false

    private var _binding: RecorderFragmentBinding? = null

    /**
     * Throws if used before onCreateView or after onDestroyView, which clears the backing field.
     */
    private val binding get() = _binding!!
    private val mActivity: MainActivity?
        get() = activity as? MainActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This context is kept for the fragment's lifetime and is used by the recorder, the player
        // and the colour lookups.
        ctx = requireContext()
        sharedPref = ctx.getSharedPreferences(
            getString(R.string.preference_file_key),
            Context.MODE_PRIVATE
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = RecorderFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.hornRecordButton.setOnClickListener {
            if (isRecording)
                stopRecording()
            else
                startRecording()
        }

        adapter = HornListAdapter()
        adapter.setHornInterface(this)
        binding.hornList.layoutManager = LinearLayoutManager(ctx)
        binding.hornList.adapter = adapter

        // Loads the stored horns at once, so the list is filled when the view first shows.
        updateHornList()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // stop recording, if active
        mediaRecorder?.apply {
            // Inside this apply block, isRecording is the fragment's flag, because MediaRecorder
            // has no such member.
            if (isRecording)
                stop()
            release()
            mediaRecorder = null
        }
        isRecording = false
        // A pending auto stop would otherwise run stopRecording, whose posted updateView reads the
        // cleared binding.
        handler.removeCallbacks(autoStop)

        // stop playing, if active
        playTimer?.cancel()
        playTimer = null
        // Inside this apply block, isPlaying is the player's own state, so stop() runs only while
        // it still plays.
        mediaPlayer?.apply {
            if (isPlaying)
                stop()
            release()
            mediaPlayer = null
        }

        _binding = null
    }

    private fun setupMediaRecorder() {

        // Without a MainActivity there is no audio directory, so no recorder is created and
        // mediaRecorder stays null.
        val audioDir = mActivity?.audioDir ?: return
        val dummyFile = File(audioDir, dummyRecordingName + fileExtension)

        if (!dummyFile.exists())
            dummyFile.createNewFile()

        mediaRecorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            MediaRecorder(ctx)
        else
            MediaRecorder()

        mediaRecorder!!.apply {
            // MediaRecorder needs this order: first the source, then the format, then the output
            // file and encoder settings, and prepare before start.
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)

            // The File overload of setOutputFile exists only from API 26; earlier levels take the path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                setOutputFile(dummyFile)
            else
                setOutputFile(dummyFile.path)

            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            // The take is mono AAC at 44100 Hz in an MPEG-4 container, matching the .m4a
            // extension.
            setAudioSamplingRate(44100)
            setAudioChannels(1)

            prepare()
        }
    }

    private fun startRecording() {

        isRecording = true
        // isPlaying in apply below is the player's own, so a playing player is stopped first.
        isPlaying = false

        // Posted so the button turns pink and the rows show the recording state.
        handler.post {
            updateView()
            adapter.update(horns, isRecording, isPlaying, playIndex)
        }

        // Any playback is ended before the microphone take begins.
        playTimer?.cancel()
        mediaPlayer?.apply {
            if (isPlaying)
                stop()
            release()
            mediaPlayer = null
        }

        // record new horn
        if (mediaRecorder == null) {
            // A fresh recorder is built for each take, since every recorder is released when its
            // take ends.
            setupMediaRecorder()

            mediaRecorder?.start()

            // after five seconds, stop the recording
            handler.postDelayed(autoStop, 5000)

        } else {
            // A leftover recorder is stopped and released here instead of starting a take;
            // isRecording is already true at this point, so stop() is called.
            mediaRecorder!!.apply {
                if (isRecording)
                    stop()

                release()
                mediaRecorder = null
            }
        }
    }

    private fun stopRecording() {
        // Cancelling the delayed runnable first keeps a stop by button from being followed by a
        // second stop five seconds later.
        handler.removeCallbacks(autoStop)
        mediaRecorder?.apply {
            if (isRecording)
                stop()
            release()
        }
        mediaRecorder = null
        isRecording = false

        mActivity?.apply {
            // read newly recorded file
            val data = loadData(audioDir, dummyRecordingName+fileExtension)
            // When loadData yields null, nothing is saved and neither the view nor the list is
            // refreshed.
            data?.let {

                var fileName = getString(R.string.default_horn_name)
                // Counts names containing the default name: with "Horn" and "Horn-2" present, the
                // new file is "Horn-3"; with none, it is plain "Horn". A number still taken is
                // skipped, so no existing horn is overwritten.
                val existingDefaultNames = horns.map { h -> h.fileName }.filter { n -> n.contains(fileName) }

                if (existingDefaultNames.isNotEmpty()) {
                    var number = existingDefaultNames.size + 1
                    while (existingDefaultNames.contains("$fileName-$number"))
                        number++
                    fileName += "-" + number.toString()
                }

                // save data under the default horn name, numbered if already taken
                saveData(audioDir, fileName+fileExtension, data)

                // Reloading on the main thread makes the new file appear as a row and turns the
                // button back to cyan.
                handler.post {
                    updateView()
                    updateHornList()
                }
            }
        }
    }

    private fun updateView() {

        // Pink while recording and cyan when idle; the same colour goes to the button background
        // and to the label text.
        val color = if (isRecording)
            ContextCompat.getColor(ctx, R.color.tbPink)
        else
            ContextCompat.getColor(ctx, R.color.tbCyan)

        binding.hornRecordButton.setBackgroundColor(color)
        binding.recordTextView.text = if (isRecording)
            getString(R.string.stop_recording)
        else
            getString(R.string.start_recording)
        binding.recordTextView.setTextColor(color)
    }

    private fun updateHornList() {
        // Without a MainActivity the previous list is kept and only pushed to the adapter again.
        mActivity?.run {
            horns = loadHorns()
        }
        adapter.update(horns, isRecording, isPlaying, playIndex)
    }

    // Playing
    // ----------------------------------------

    override fun playTapped(position: Int) {
        // Play taps are ignored while the microphone records.
        if (isRecording)
            return

        // Tapping the row that is playing stops it; the player is stopped but not released until
        // the next start or onDestroyView.
        if (isPlaying && position == playIndex) {
            isPlaying = false
            playTimer?.cancel()
            mediaPlayer?.apply {
                stop()
            }
            handler.post {
                adapter.update(horns, isRecording, isPlaying, playIndex)
            }
        }
        else {
            // isPlaying in run below is the player's own, so a playing player is stopped first.
            isPlaying = true
            playIndex = position

            // stop any previous playing
            playTimer?.cancel()
            mediaPlayer?.run {
                if (isPlaying)
                    stop()
                release()
                mediaPlayer = null
            }

            handler.post {
                adapter.update(horns, isRecording, isPlaying, playIndex)
            }

            // play from beginning
            val horn = horns[position]
            // If getHornUri yields null, no player and no timer are created.
            mActivity?.getHornUri(horn.fileName, horn.fileExtension)?.run {
                mediaPlayer = MediaPlayer.create(ctx, this).apply {
                    isLooping = false

                    setOnPreparedListener {
                        // Sets this row's slider to zero.
                        adapter.updateSlider(playIndex, 0f, 0)
                    }

                    setOnCompletionListener { mp ->
                        this@RecorderFragment.isPlaying = false
                        // this@RecorderFragment selects the fragment's flag, since isPlaying alone
                        // would read the player's; the slider is then set with fraction 0 and the
                        // full duration.
                        playTimer?.cancel()
                        adapter.updateSlider(playIndex, 0f, mp.duration)
                        adapter.update(horns, isRecording, this@RecorderFragment.isPlaying, playIndex)
                    }

                    setVolume(1f, 1f)

                    start()
                }
                // The timer starts after start(), so its first tick already reads a running
                // player.
                scheduleTimer()
            }
        }
    }

    override fun sliderValueChanged(position: Int, value: Float) {
        // Any slider move acts as a play tap on that row: it stops the row if it is playing and
        // otherwise restarts it from the beginning; the value is not used.
        playTapped(position)
    }

    /**
     * TimerTask runs on a background thread every 500 ms, starting at once; the player is read
     * on the main thread. At 1500 ms of 6000 ms the slider gets 0.25.
     */
    private fun scheduleTimer() {
        // Callers cancel the previous timer before this replaces it, so only one ticks at a time.
        playTimer = Timer()
        playTimer!!.scheduleAtFixedRate(
            object : TimerTask() {
                override fun run() {
                    // update the slider with the current player on the main thread, where the
                    // player is also released
                    handler.post {
                        mediaPlayer?.run {
                            // The duration > 0 test guards the division, and the fragment's flag
                            // drops ticks still queued after a stop or completion.
                            if (duration > 0 && this@RecorderFragment.isPlaying) {
                                adapter.updateSlider(playIndex,
                                    currentPosition.toFloat() / duration,
                                    currentPosition
                                )
                            }
                        }
                    }
                }
            }, 0, 500
        )
    }

    // Horn Manipulation
    // ----------------------------------------

    override fun renameTapped(position: Int, fileName: String, newFileName: String) {
        // Guards against a stale position: if that row no longer holds the given name, nothing is
        // renamed.
        if (horns[position].fileName != fileName)
            return

        mActivity?.renameHorn(fileName, newFileName, fileExtension)

        // overwrite new name in preferences for same-named horns
        if (sharedPref.getString("leftHornFileName", null) == fileName)
            sharedPref.edit().putString("leftHornFileName", newFileName).apply()
        if (sharedPref.getString("centerHornFileName", null) == fileName)
            sharedPref.edit().putString("centerHornFileName", newFileName).apply()
        if (sharedPref.getString("rightHornFileName", null) == fileName)
            sharedPref.edit().putString("rightHornFileName", newFileName).apply()

        // The list is reloaded here but not pushed to the adapter, unlike after a delete.
        mActivity?.run {
            horns = loadHorns()
        }
    }

    override fun deleteTapped(position: Int) {
        val horn = horns[position]
        mActivity?.deleteHorn(horn.fileName, horn.fileExtension)

        // reset preferences for same-named horns
        if (sharedPref.getString("leftHornFileName", null) == horn.fileName)
            // Putting null removes the key, so only the slots that pointed at the deleted horn are
            // cleared.
            sharedPref.edit().putString("leftHornFileName", null).apply()
        if (sharedPref.getString("centerHornFileName", null) == horn.fileName)
            sharedPref.edit().putString("centerHornFileName", null).apply()
        if (sharedPref.getString("rightHornFileName", null) == horn.fileName)
            sharedPref.edit().putString("rightHornFileName", null).apply()

        // Reloads and pushes the list, so positions match the remaining files.
        updateHornList()
    }
}
