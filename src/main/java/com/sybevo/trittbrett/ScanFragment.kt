/*
 * Runs a timed Bluetooth LE scan, lists nearby devices whose names match "Scooter" or the "zyd" or
 * "hw_" prefixes, and on a tap starts a connection and opens the dashboard. onResume and the scan
 * button both go through the Bluetooth, permission and location checks before scanBleDevice
 * toggles a scan. Results arrive in scanCallback, which updates the shared devices list and starts
 * the Core scan the first time a prefixed name appears. A main-looper handler runs the radar
 * animation ticks and the 12 second auto-stop. The isScanning, isScanningZYD, scanTimer and
 * counter fields must be reset together on every stop path.
 */
package com.sybevo.trittbrett

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.sybevo.trittbrett.adapter.DeviceListAdapter
import com.sybevo.trittbrett.databinding.ScanFragmentBinding
import com.sybevo.trittbrett.model.Device
import com.sybevo.trittbrett.network.BleManager
import com.torveren.library.Core
import com.torveren.library.bean.ConnectInfo
import java.util.Timer
import java.util.TimerTask

class ScanFragment : Fragment() {

    /**
     * Holds a value only between onCreateView and onDestroyView, and every access uses a safe
     * call, so view updates outside that window do nothing.
     */
    private var binding: ScanFragmentBinding? = null

    /**
     * Set in onCreate, so any use before onCreate throws.
     */
    private lateinit var ctx: Context
    private var bluetoothAdapter: BluetoothAdapter? = null
    private var bluetoothLeScanner: BluetoothLeScanner? = null
    /**
     * Timer ticks and the scan timeout are posted here so that views and the devices list are only
     * touched on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The same list instance is passed to the adapter by submitList and then changed in place, so
     * each change must be followed by a notify call.
     */
    private val devices = mutableListOf<Device>()
    private var scanTimer: Timer? = null
    /**
     * Radar step from 0 to 5, giving rotations of 0, 60, up to 300 degrees before it wraps back to
     * 0.
     */
    private var counter = 0

    private var isScanning = false

    /**
     * Null when the host is a different activity, and then the permission and location checks are
     * skipped.
     */
    private val mActivity: MainActivity?
        get() = activity as? MainActivity

    /**
     * Both running scans are stopped before connecting. Names with the "zyd" or "hw_" prefix,
     * matched case-insensitively, connect through Core and clear selectedDevice. Any other device
     * is handed to BleManager instead. Both paths set isConnecting before navigating.
     */
    private val adapter = DeviceListAdapter { device ->
        if (isScanning) {
            scanTimer?.cancel()
            counter = 0
            isScanning = false
            bluetoothLeScanner?.stopScan(scanCallback)
            updateView(false)
        }
        if (isScanningZYD) {
            Core.instance.stopScan()
            isScanningZYD = false
        }
        val deviceName = device.btDevice.name
        if (deviceName.startsWith("zyd", true) || deviceName.startsWith(
                "hw_",
                true
            )
        ) {
            Core.instance.connect(
                ConnectInfo(
                    device.btDevice.name,
                    device.btDevice.address,
                    "888888",
                    false
                ), false
            )
            BleManager.selectedDevice = null
        } else {
            BleManager.selectedDevice = device
        }
        BleManager.isConnecting = true
        val directions =
            ScanFragmentDirections.actionScanFragmentToDashboardFragment()

        findNavController().navigate(directions)
    }

    private val scanSettings: ScanSettings = ScanSettings.Builder()
        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
        .build()

    /**
     * Ensures initZYDCore runs at most once per fragment instance, on the first matching
     * non-"Scooter" device.
     */
    private var enableZYDSDK = false
    /**
     * Tracks the Core scan so stopScan is only called after startScan.
     */
    private var isScanningZYD = false
    private val scanCallback: ScanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            super.onScanResult(callbackType, result)

            // Results are keyed by address, so a repeat advertisement replaces its entry and
            // refreshes the RSSI instead of adding a duplicate.
            val vehicle = Device(result.device, result.rssi)
            var pos = -1
            for (i in devices.indices) {
                if (devices[i].btDevice.address == result.device.address) {
                    pos = i
                    break
                }
            }
            // Only entries that passed the name filter were ever added, so a replacement needs no
            // second check.
            if (pos != -1) {
                devices[pos] = vehicle
                adapter.notifyItemChanged(pos)
            } else {
                val name = vehicle.btDevice.name

                if (name != null && (name == "Scooter"
                            || name.startsWith(prefix = "zyd", ignoreCase = true)
                            || name.startsWith(prefix = "hw_", ignoreCase = true))
                ) {
                    // New devices go to the top. A full refresh is used because every later
                    // position shifts by one.
                    devices.add(0, vehicle)
                    adapter.notifyDataSetChanged()
                    // A "Scooter" device stays with the platform scanner. Only the prefixed names
                    // also start the Core scan.
                    if (name != "Scooter") {
                        if (!enableZYDSDK) {
                            mActivity?.initZYDCore()
                            enableZYDSDK = true
                        }
                        if (!isScanningZYD) {
                            Core.instance.startScan()
                            isScanningZYD = true
                        }
                    }
                }
            }
        }

        // A failed scan is shown as stopped, so the button starts a new one.
        override fun onScanFailed(errorCode: Int) {
            scanTimer?.cancel()
            isScanning = false
            updateView(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ctx = requireContext()
        // The adapter is null on hardware without Bluetooth. In that case a toast is shown and
        // scanBleDevice returns at once.
        val btManager = ctx.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothAdapter = btManager.adapter
        if (bluetoothAdapter == null) {
            Toast.makeText(ctx, R.string.bluetooth_unavailable, Toast.LENGTH_LONG).show()
        } else {
            bluetoothLeScanner = bluetoothAdapter!!.bluetoothLeScanner
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ScanFragmentBinding.inflate(inflater, container, false)

        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.deviceList?.layoutManager = LinearLayoutManager(ctx)
        binding?.deviceList?.adapter = adapter
        // Later changes reach the list only through the notify calls made on this same instance.
        adapter.submitList(devices)

        binding?.scanButton?.setOnClickListener {
            scanBleDevice()
        }
    }

    override fun onResume() {
        super.onResume()

        // Retries the lookup in case onCreate found no adapter.
        if (bluetoothAdapter == null) {
            val btManager = ctx.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            bluetoothAdapter = btManager.adapter
            bluetoothLeScanner = bluetoothAdapter?.bluetoothLeScanner
        }

        // Checks run in a fixed order: Bluetooth on, then fine location permission, then location
        // services. Scanning starts only when all three pass and no scan is running yet, and the
        // two location checks are skipped while no MainActivity is attached.
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter!!.isEnabled){
                mActivity?.requestEnableBluetooth()
            } else if (mActivity != null && !mActivity!!.isFineLocationGranted()) {
                mActivity?.requestLocationPermission()
            } else if (mActivity != null && !mActivity!!.isLocationEnabled()) {
                showLocationAlert()
            } else if (!isScanning) {
                scanBleDevice()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // A pending timeout in handler may still run later. Its view updates then do nothing
        // because binding is null.
        scanTimer?.cancel()

        binding = null
    }

    private val scanPeriod: Long = 12000

    /**
     * True means a scan is running, so the button shows "stop" in pink. False shows "scan" in
     * white. The background is cyan in both states.
     */
    private fun updateView(enableScan: Boolean) {
        binding?.scanButton?.text = getString(
            if (enableScan) {
                R.string.stop
            } else {
                R.string.scan
            }
        )

        binding?.scanButton?.setTextColor(
            if (enableScan) {
                ContextCompat.getColor(ctx, R.color.tbPink)
            } else {
                ContextCompat.getColor(ctx, R.color.white)
            }
        )

        binding?.scanButton?.setBackgroundColor(
            ContextCompat.getColor(
                ctx,
                R.color.tbCyan
            )
        )
    }

    /**
     * Acts as a toggle once the same three checks as onResume pass. A running scan is stopped,
     * otherwise a new 12 second scan starts.
     */
    private fun scanBleDevice() {
        if (bluetoothAdapter == null) {
            return
        }

        if (!bluetoothAdapter!!.isEnabled){
            mActivity?.requestEnableBluetooth()
        } else if (mActivity != null && !mActivity!!.isFineLocationGranted()) {
            mActivity?.requestLocationPermission()
        } else if (mActivity != null && !mActivity!!.isLocationEnabled()) {
            showLocationAlert()
        }else {
            // Fetched lazily because the scanner may have been unavailable while Bluetooth was
            // off.
            if (bluetoothLeScanner == null) {
                bluetoothLeScanner = bluetoothAdapter!!.bluetoothLeScanner
            }
            if (isScanning) {
                // Mirrors the stop steps of the tap handler and the timeout, and also stops the
                // Core scan.
                scanTimer?.cancel()
                counter = 0
                isScanning = false
                bluetoothLeScanner?.stopScan(scanCallback)
                if (isScanningZYD) {
                    Core.instance.stopScan()
                    isScanningZYD = false
                }
                updateView(false)
            } else {
                // An earlier scan's timeout must not end this one.
                handler.removeCallbacksAndMessages(null)
                counter = 0
                scanTimer?.cancel()
                scanTimer = Timer()
                // Rotates the radar sector image one step per second while scanning.
                scanTimer?.scheduleAtFixedRate(object : TimerTask() {
                    override fun run() {
                        handler.post {
                            binding?.sectorImageView?.rotation = counter.toFloat() * 60
                            if (counter == 5) {
                                counter = 0
                            } else {
                                counter++
                            }
                        }
                    }
                }, 0, 1000)

                // Clear our existing device list so we don't have any old or duplicate devices.
                devices.clear()

                // Don't forget to notify the adapter that the data set has changed.
                adapter.notifyDataSetChanged()
                isScanning = true

                // With no filters, every advertisement reaches scanCallback, and the name
                // filtering happens there.
                bluetoothLeScanner?.startScan(null, scanSettings, scanCallback)
                updateView(true)

                // Stop scanning after a set period of time.
                handler.postDelayed({
                    // Skips a scan that was already stopped by hand. For example, a scan stopped
                    // at 5 s leaves this 12 s callback with nothing to do.
                    if (isScanning) {
                        scanTimer?.cancel()
                        counter = 0
                        isScanning = false
                        bluetoothLeScanner?.stopScan(scanCallback)
                        if (isScanningZYD) {
                            Core.instance.stopScan()
                            isScanningZYD = false
                        }
                        // getString in updateView needs an attached fragment, so the update is
                        // skipped after detach.
                        if (context != null) {
                            updateView(false)
                        }
                    }
                }, scanPeriod)
            }
        }

    }

    private fun showLocationAlert() {
        // Without a view there is nothing to anchor the pop-up, so no alert is shown.
        val view = view ?: return
        val popUp = AlertPopUp()
        popUp.callback = {
            handler.post{
                mActivity?.requestEnableLocation()
            }
        }
        val message = getString(R.string.location_request)
        // A hidden or detached view drops the alert, and the next onResume runs the checks again.
        if (view.visibility == View.VISIBLE && view.isAttachedToWindow) {
            popUp.show(view, message)
        }
    }

}
