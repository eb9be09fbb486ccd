/*
 * Searches over Bluetooth for the dial device named by the caller's "deviceName" extra, bonds with
 * it and returns its address to the caller as an activity result. Classic discovery starts one
 * second after creation and a 30-second timer ends the search with result 2. If nothing matches
 * within 10 seconds, an LE scan replaces discovery. The broadcast receiver and the LE callback
 * share the match state: the first match starts a 3-second wait in nomoreDevice before OnBond, and
 * a second distinct match ends the activity with result 3. OnBond stores the device in
 * InterfaceSettings and sets the result, and then the bond-state broadcast or ActFinish closes the
 * activity.
 */
package jalveno.base.bluetoothdial.basebluetooth;

import jalveno.base.R;
import jalveno.base.bluetoothdial.interfacebasesettings.InterfaceSettings;
import jalveno.base.common.CommonFc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

public class ClsNonBLEDeviceList extends Activity {
	private static final String TAG = "ClsNonBLEDeviceList";
	private static final boolean D = true;

	// Return Intent extra
	public static String EXTRA_DEVICE_ADDRESS = "device_address";

	/**
	 * Set in onCreate from the "deviceName" extra; it picks the dialog text, the name filter and
	 * the OnBond branch.
	 */
	private String DEVICE_NAME = "";
	private ProgressDialog g_pd;

	private BluetoothAdapter mBtAdapter;

	/**
	 * Static, so every instance of this activity shares it; OnBond sets it, and it then stops the
	 * 3-second bond runnable and the discovery-finished handling from acting again.
	 */
	private static boolean pairing;
	private Handler handler;
	private Handler scanhandler;
	/**
	 * Cancelled on each match, exit and bond, so the 30-second timeout cannot fire after the
	 * search has an outcome.
	 */
	private TimerTask scanTimeout;
	private Timer timer;

	/**
	 * Snapshot of btCount taken in nomoreDevice, so that a further match within 3 seconds can be
	 * detected.
	 */
	private int btCountBack = 0;
	/**
	 * Number of distinct matching devices seen: 1 leads to bonding, 0 ends with result 2, and more
	 * than 1 ends with result 3.
	 */
	private int btCount = 0;
	/**
	 * Address of the first match; a repeated report from that address is dropped so the same
	 * device is not counted twice.
	 */
	private String macAddress = "";
	private BluetoothDevice BT;
	/**
	 * Set when the 10-second fallback switches to LE scanning; while it is true,
	 * ACTION_DISCOVERY_FINISHED is ignored by both checks in the receiver.
	 */
	private boolean m_bIsStartLEScan = false;

	InterfaceSettings m_settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(Color.parseColor("#000000"));
		}

		DEVICE_NAME = getIntent().getStringExtra("deviceName");

		m_settings = InterfaceSettings.getInstance(ClsNonBLEDeviceList.this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The default result, kept if the user backs out or the activity finishes before any other
		// result is set.
		setResult(Activity.RESULT_CANCELED);

		// One receiver handles all three actions by dispatching on the action string; onDestroy
		// unregisters it.
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		ClsNonBLEDeviceList.this.registerReceiver(mReceiver, filter);
		filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		ClsNonBLEDeviceList.this.registerReceiver(mReceiver, filter);
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		ClsNonBLEDeviceList.this.registerReceiver(mReceiver, filter);
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();

		if ("InBodyH20".equals(DEVICE_NAME)) {
			g_pd = ProgressDialog.show(this, "", getResources().getString(R.string.pairingmsg));
		} else {
			g_pd = ProgressDialog.show(this, "", getResources().getString(R.string.pairingmsginlabMainMentMessage));
		}

		// Runs after show() so that the dialog's message view already exists for findViewById.
		SetProgress(g_pd);

		m_bIsStartLEScan = false;

		handler = new Handler();
		scanhandler = new Handler();
		// On the main-thread handler, starts the 30-second timeout and the first search one second
		// after creation.
		handler.postDelayed(new Runnable() {
			public void run() {
				CheckStart();
				StartScan();
			}
		}, 1000);
	}

	private void CheckStart() {
		// Runs on the Timer's own thread; result 2 is RESULT_FIRST_USER + 1, the same code
		// ActFinish uses when no device is found.
		scanTimeout = new TimerTask() {
			public void run() {
				addBluetoothLog("CheckStart", "scan time out 30000ms");

				if (scanTimeout != null)
					scanTimeout.cancel();

				setResult(2);

				if (g_pd != null)
					g_pd.dismiss();

				finish();
			}
		};
		timer = new Timer();
		timer.schedule(scanTimeout, 30000L);
	}

	private void SetProgress(ProgressDialog PD) {
		((TextView) PD.findViewById(android.R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		((TextView) PD.findViewById(android.R.id.message)).setGravity(Gravity.CENTER_HORIZONTAL);
		((TextView) PD.findViewById(android.R.id.message)).setLineSpacing(4, 1);
	}

	private void StartScan() {
		addBluetoothLog("StartScan", "");
		macAddress = "";
		btCount = 0;
		pairing = false;
		doDiscovery();
	}

	private void Exit() {
		addBluetoothLog("Exit", "Activity.RESULT_FIRST_USER, 장비를 찾지 못함");
		if (scanTimeout != null)
			scanTimeout.cancel();
		// Result 1 is RESULT_FIRST_USER, used when classic discovery finishes and no bond has
		// started.
		setResult(1);
		if (g_pd != null)
			g_pd.dismiss();
		finish();
	}

	/**
	 * With more than one match the result is 3 and with none it is 2; with exactly one, the result
	 * already set is kept, for example RESULT_OK from OnBond or RESULT_CANCELED after a failed
	 * bond.
	 */
	protected void ActFinish() {
		if (scanTimeout != null)
			scanTimeout.cancel();

		if (btCount > 1) {
			addBluetoothLog("ActFinish", "Activity.RESULT_FIRST_USER + 2, 여러대의 인바디 다이얼 검색됨");
			setResult(3);
		} else if (btCount < 1) {
			addBluetoothLog("ActFinish", "Activity.RESULT_FIRST_USER + 1, 인바디 다이얼 검색 못함");
			setResult(2);
		}

		if (g_pd != null)
			g_pd.dismiss();

		finish();
	}

	protected void onDestroy() {
		super.onDestroy();

		// Drops the pending 3-second bond runnable and the 10-second LE fallback, so neither
		// touches the adapter after destroy.
		handler.removeCallbacksAndMessages(null);
		scanhandler.removeCallbacksAndMessages(null);
		if (timer != null)
			timer.cancel();

		if (mBtAdapter != null) {
			mBtAdapter.cancelDiscovery();
			mBtAdapter.stopLeScan(mLeScanCallback);
			m_bIsStartLEScan = false;
		}

		// unregisterReceiver throws if the receiver is not registered; the exception is only
		// printed.
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void doDiscovery() {
		addBluetoothLog("doDiscovery", "");

		// An ongoing discovery is cancelled first so that startDiscovery begins a fresh run.
		if (mBtAdapter.isDiscovering()) {
			addBluetoothLog("doDiscovery", "mBtAdapter.isDiscovering() == true");
			mBtAdapter.cancelDiscovery();
			mBtAdapter.stopLeScan(mLeScanCallback);
			m_bIsStartLEScan = false;
		}
		mBtAdapter.startDiscovery();

		// Fall back to an LE scan if classic discovery found nothing within 10 seconds
		scanhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (btCount < 1) {
					if (mBtAdapter != null) {
						// The flag is set before cancelDiscovery, so the resulting
						// ACTION_DISCOVERY_FINISHED is ignored instead of ending the activity
						// through Exit.
						m_bIsStartLEScan = true;
						mBtAdapter.cancelDiscovery();
					}
					mBtAdapter.startLeScan(mLeScanCallback);
				}
			}
		}, 10000);
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				addBluetoothLog("mReceiver", "BluetoothDevice.ACTION_FOUND.equals(action), Found Device Name : " + device.getName());
				if (device != null) {
					// Classic discovery skips devices that are already bonded; the LE callback has
					// no such check.
					if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
						// Matches the requested name, either of two fixed alternate names or, when
						// one particular name is requested, any name containing "+SR".
						if (device.getName() != null && (DEVICE_NAME.equals(device.getName()) || "InBodyH".equals(device.getName()) || "InBodyH20New".equals(device.getName()) || ("InLabActive".equals(DEVICE_NAME) && device.getName().indexOf("+SR") >= 0))) {
							if ("".equals(macAddress)) {
								macAddress = device.getAddress();
							} else {
								if (macAddress.equals(device.getAddress())) // duplicate device
									return;
							}

							if (scanTimeout != null)
								scanTimeout.cancel();

							BT = device;
							btCount++;

							// Example: the first match gives btCount 1 and starts the 3-second
							// wait; a report from a different address then gives btCount 2, and
							// ActFinish ends with result 3.
							if (btCount == 1)
								nomoreDevice();

							if (btCount > 1)
								ActFinish();
						}
					}
				}
			} else if (!pairing && BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action) && !m_bIsStartLEScan) {
				addBluetoothLog("mReceiver", "(!pairing && BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))");
				// With exactly one match, bonding starts at once. OnBond sets pairing, so the
				// runnable still pending from nomoreDevice returns without bonding again.
				if (btCount == 1) {
					if (BT.getBondState() != BluetoothDevice.BOND_BONDED) {
						if (DEVICE_NAME.equals(BT.getName()) || "InBodyH".equals(BT.getName()) || "InBodyH20New".equals(BT.getName()) || ("InLabActive".equals(DEVICE_NAME) && BT.getName().indexOf("+SR") >= 0)) {
							OnBond(BT);
						}
					}
				} else {
					ActFinish();
				}
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				addBluetoothLog("mReceiver", "(BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)), BondState : " + String.valueOf(device.getBondState()));
				// Only the end states close the activity; BOND_BONDING is ignored. With btCount ==
				// 1, ActFinish() leaves the result set in OnBond() in place after BOND_BONDED;
				// BOND_NONE means the bond failed and the result becomes RESULT_CANCELED.
				if (device.getBondState() == BluetoothDevice.BOND_BONDED || device.getBondState() == BluetoothDevice.BOND_NONE) {
					if (device.getBondState() == BluetoothDevice.BOND_NONE)
						ClsNonBLEDeviceList.this.setResult(Activity.RESULT_CANCELED);
					ActFinish();
				}
			}

			// pairing is read again here, so after OnBond has set it this block is skipped. When
			// btCount was 1 but OnBond was not called (device already bonded or name not
			// matching), Exit sets result 1. The block also runs after the ActFinish call above.
			if (!pairing && BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action) && !m_bIsStartLEScan) {
				addBluetoothLog("mReceiver", "(!pairing && BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))");
				Exit();
			}
		}
	};

	private LeScanCallback mLeScanCallback =
			new LeScanCallback() {
				@Override
				public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
					try {
						addBluetoothLog("mLeScanCallback", "Found Device Name : " + device.getName());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Uses the same name filter as the receiver but without the bond-state check;
					// the "+SR" test guards against a null name.
					if (DEVICE_NAME.equals(device.getName()) || "InBodyH".equals(device.getName()) || "InBodyH20New".equals(device.getName()) || ("InLabActive".equals(DEVICE_NAME) && device.getName() != null && device.getName().indexOf("+SR") >= 0)) {
						if ("".equals(macAddress)) {
							macAddress = device.getAddress();
						} else {
							if (macAddress.equals(device.getAddress()))
								return;
						}

						if (scanTimeout != null)
							scanTimeout.cancel();

						BT = device;
						btCount++;

						if (btCount == 1)
							nomoreDevice();

						if (btCount > 1)
							ActFinish();
					}
				}
			};

	/**
	 * For one fixed alternate name it returns true without bonding. Otherwise it calls the hidden
	 * setPin(byte[]) with the PIN's UTF-8 bytes, then createBond(), and returns createBond's
	 * Boolean. Any reflection or invocation failure is rethrown unchecked and propagates out of
	 * OnBond.
	 */
	public Boolean ensurePaired(String strPin, BluetoothDevice device) {
		if ("InBodyH20New".equals(device.getName())) return true;

		try {
			// Set the PIN and start bonding through hidden BluetoothDevice methods
			if (strPin != null) {
				Method autoPairMethod = device.getClass().getMethod("setPin", byte[].class);
				autoPairMethod.invoke(device, strPin.getBytes("UTF-8"));
			}

			Method createBondMethod = device.getClass().getMethod("createBond");
			return (Boolean) createBondMethod.invoke(device);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sets pairing and stops both scans first, so no later match or discovery-finished broadcast
	 * can start a second bond.
	 */
	private void OnBond(BluetoothDevice device) {
		if (scanTimeout != null)
			scanTimeout.cancel();

		pairing = true;
		mBtAdapter.cancelDiscovery();
		mBtAdapter.stopLeScan(mLeScanCallback);
		m_bIsStartLEScan = false;

		String address = device.getAddress();
		Intent intent = new Intent();
		intent.putExtra(EXTRA_DEVICE_ADDRESS, address);

		// ensurePaired is evaluated before the device-name checks. For the alternate name it
		// skips, it returns true without bonding and the second branch takes over; for the other
		// alternate name it starts bonding and this branch fails, so the third branch sets the
		// result.
		if ("InBodyH20".equals(DEVICE_NAME) && ensurePaired("1234", device) && !"InBodyH20New".equals(device.getName()) && !"InBodyH".equals(device.getName())) {
			m_settings.InBodyDialBluetoothAddress = address;
			m_settings.putStringItem("INBODY_DIAL_BLUETOOTH_ADDRESS", m_settings.InBodyDialBluetoothAddress);
			m_settings.InBodyDialType = DEVICE_NAME;
			m_settings.putStringItem("INBODY_DIAL_TYPE", m_settings.InBodyDialType);
			addBluetoothLog("OnBond", "검색된 장비가 InBodyH20New,InBodyH가 아니고 InBodyH20으로 페어링 성공");
			// The result is set, but the activity stays open until the bond-state broadcast calls
			// ActFinish.
			setResult(Activity.RESULT_OK, intent);
		} else if ("InBodyH20".equals(DEVICE_NAME) && "InBodyH20New".equals(device.getName())) {
			m_settings.InBodyDialBluetoothAddress = address;
			m_settings.putStringItem("INBODY_DIAL_BLUETOOTH_ADDRESS", m_settings.InBodyDialBluetoothAddress);
			m_settings.InBodyDialType = device.getName();
			m_settings.putStringItem("INBODY_DIAL_TYPE", m_settings.InBodyDialType);
			addBluetoothLog("OnBond", "검색된 장비가 InBodyH20New이고 페어링 성공");
			setResult(Activity.RESULT_OK, intent);
			// No bond was started for this device, so no bond-state broadcast will arrive.
			// ActFinish closes the activity now and keeps RESULT_OK because btCount is 1.
			ActFinish();
		} else if ("InBodyH20".equals(DEVICE_NAME) && "InBodyH".equals(device.getName())) {
			m_settings.InBodyDialBluetoothAddress = address;
			m_settings.putStringItem("INBODY_DIAL_BLUETOOTH_ADDRESS", m_settings.InBodyDialBluetoothAddress);
			m_settings.InBodyDialType = device.getName();
			m_settings.putStringItem("INBODY_DIAL_TYPE", m_settings.InBodyDialType);
			addBluetoothLog("OnBond", "검색된 장비가 InBodyH이고 페어링 성공");
			setResult(Activity.RESULT_OK, intent);
		} else if ("InLabActive".equals(DEVICE_NAME) && ensurePaired("0000", device)) {
			// Only the type is stored here; the saved address is left unchanged.
			m_settings.InBodyDialType = DEVICE_NAME;
			m_settings.putStringItem("INBODY_DIAL_TYPE", m_settings.InBodyDialType);
			addBluetoothLog("OnBond", "검색된 장비가 InLab이고 페어링 성공");
			setResult(Activity.RESULT_OK, intent);
		} else {
			addBluetoothLog("OnBond", "Activity.RESULT_CANCELED, 검색된 장비와 페어링 실패 deviceName : " + device.getName() + " , Address : " + address);
			m_settings.InBodyDialType = "";
			m_settings.putStringItem("INBODY_DIAL_TYPE", m_settings.InBodyDialType);

			if (scanTimeout != null)
				scanTimeout.cancel();

			setResult(Activity.RESULT_CANCELED, intent);

			if (g_pd != null)
				g_pd.dismiss();

			finish();
		}
	}

	/**
	 * Example: the first match gives btCountBack = 1. If a second device arrives two seconds
	 * later, btCount becomes 2 and ActFinish has already run, so the runnable only logs.
	 */
	public void nomoreDevice() {
		Toast.makeText(ClsNonBLEDeviceList.this, DEVICE_NAME + " found.", Toast.LENGTH_SHORT).show();
		btCountBack = btCount;
		// Bond only if no further device turned up within 3 seconds
		handler.postDelayed(new Runnable() {
			public void run() {
				// pairing is already true if a discovery-finished broadcast called OnBond first.
				if (pairing)
					return;
				if (btCountBack == btCount) {
					addBluetoothLog("nomoreDevice", "btCountBack == btCount 한 대의 인바디 다이얼 검색됨");
					OnBond(BT);
				} else {
					addBluetoothLog("nomoreDevice", "btCountBack != btCount 여러대의 인바디 다이얼 존재");
				}
			}
		}, 3000);
	}

	private void addBluetoothLog(String methodName, String message) {
		// Prefixes each entry with the class's simple name and the method name given by the
		// caller.
		CommonFc.log("[" + getClass().getSimpleName() + "] " + methodName + "() " + message);
	}
}
