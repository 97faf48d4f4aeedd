/*
 * Drives the add-bike wizard page where the user confirms shop, model, purchase date, an optional
 * bike serial and, when the add_bike_fragment_page flag is on, an uploaded receipt picture, while
 * the page reads battery, firmware and registration data from the bike. On resume it picks one of
 * three data paths: a BCP exchange when bikeHasTracker2 is true, a queue of BLE commands, or a
 * CommandChain over the non-BLE connection whose Handlers advance it. All three paths write into
 * the shared bluetoothResults map. Each path ends by enabling the next button or by asking the
 * tracker to register. The next button validates the form, completes registration if needed and
 * hands every collected value to the wizard's next page, while receipt pictures go to S3 after a
 * token request.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike;

import app.text.AppHelpers;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.amazonaws.AmazonClientException;
import com.cocosw.bottomsheet.BottomSheet;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bluetooth.BleCommandSendManager;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.AddonBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.ControllerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.TrackerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadBarcodeMapBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadBatteryManufacturerBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadBatteryModelBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadBatterySerialBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadDesignCapacityBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadDesignVoltageBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadDeviceChemistryBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadFirmwareVersionBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.ReadManufacturerDateBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker.GetSetRegistrationCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2.BmsStaticCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2.RemoteUserRegistrationCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker2.TrkEventsCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.BcpManager;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.ESB_BLE_APP_ACTION_RESPONSE;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.ESB_BLE_APP_BMS_STATIC;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.ESB_BLE_APP_TRK_EVENTS;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib.TYPE_BLE_ESB;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.CHAR_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleServiceFactory;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleServiceListener;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.AddonBleService;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.Tracker2BleService;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.TrackerBleService;
import com.talnoria.esocialbike.mobileapp.interfaces.CrashStatus;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.Command;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.DataConversionHelper;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.CommandChain;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.RouteDetailLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.FindByBTNameDto;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.services.rest.response.PicS3TokenResponse;
import com.talnoria.esocialbike.mobileapp.util.FileUtils;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.talnoria.esocialbike.mobileapp.util.manager.CameraManager;
import com.talnoria.esocialbike.mobileapp.util.upload.S3UploadAsyncTask;
import com.talnoria.esocialbike.mobileapp.util.upload.UploadFacade;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SelectBikeModelActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.AddBikeWizardActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.AddBikeSelectShopDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.DatePickerFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelTextDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class AddBikeFragmentPage4 extends Fragment implements DatePickerDialog.OnDateSetListener, AddBikeSelectShopDialog.OnShopSelectedListener, BleServiceListener, S3UploadAsyncTask.S3UploadListener, VolleyResponseListener {

	public static final String TAG = AddBikeFragmentPage4.class.getSimpleName();
	/**
	 * Bundle keys shared with the wizard's next page and with saved instance state; goToNextStep
	 * and onSaveInstanceState write them, and onCreateView reads three of them back.
	 */
	public static final String SELECTED_PURCHASE_DATE = "SELECTED_PURCHASE_DATE";
	public static final String SELECTED_SHOP = "SELECTED_SHOP";
	public static final String SELECTED_BIKE_MODEL = "SELECTED_BIKE_MODEL";
	public static final String SELECTED_BIKE_IMAGE = "SELECTED_BIKE_IMAGE";
	public static final String BLUETOOTH_RESULT_MAP = "BLUETOOTH_RESULT_MAP";
	public static final String BOARD_HAS_BMS = "BOARD_HAS_BMS";
	public static final String BOARD_HAS_CONTROLLER = "BOARD_HAS_CONTROLLER";
	public static final String BOARD_HAS_TRACKER = "BOARD_HAS_TRACKER";
	public static final String BOARD_HAS_MAT = "BOARD_HAS_MAT";
	public static final String INSERTED_SERIAL_NUMBER = "INSERTED_SERIAL_NUMBER";
	/**
	 * Keys of bluetoothResults; each handler, BLE command or BMS static packet stores its value
	 * under one of these, always as a String.
	 */
	public static final String BARCODE_MAP = "barcodeMap";
	public static final String BATTERY_MANUFACTURER = "batteryManufacturer";
	public static final String BATTERY_MODEL = "batteryModel";
	public static final String BATTERY_SERIAL = "batterySerial";
	public static final String DESIGN_CAPACITY = "designCapacity";
	public static final String DESIGN_VOLTAGE = "designVoltage";
	public static final String DEVICE_CHEMISTRY = "deviceChemistry";
	public static final String FIRMWARE_VERSION = "firmwareVersion";
	public static final String MANUFACTURER_DATE = "manufacturerDate";


	private LinearLayout shopLayout;
	private TextView shopView;
	private ImageView bikeImage;
	private FloatingActionButton nextButton;

	private View modelLayout;
	private TextView modelView;
	private LinearLayout purchaseDateLayout;
	private TextView purchaseDateView;
	private LinearLayout receiptLayout;
	private TextView receiptView;

	/**
	 * Set only by onDateSet; the next button and isFormComplete test the text of purchaseDateView
	 * instead.
	 */
	private String purchaseDate;
	/**
	 * Set by onShopSelected, or preselected from the first network shop in onCreateView;
	 * goToNextStep passes it on.
	 */
	private String selectedShop;
	/**
	 * Serial entered by the user, checked against isBikeSerialRequired before moving on;
	 * package-private, so code elsewhere in the package can reach it.
	 */
	String serialNumber;
	private String modelName;
	private String modelImage;
	/**
	 * Brand of the chosen model; stays 0 until a model is chosen.
	 */
	private int brandId;

	private FindByBTNameDto bikeData;
	private AppCompatActivity activity;
	/**
	 * Collected device data, keyed by the constants above plus GET_REGISTRATION; declared as Map
	 * but created as HashMap, which the cast in goToNextStep relies on.
	 */
	private Map<String, String> bluetoothResults = new HashMap<>();
	/**
	 * These four flags are set in onResume from the GATT services the board exposes, and only on a
	 * BLE connection; otherwise they stay false.
	 */
	private boolean hasBms;
	private boolean hasController;
	private boolean hasTracker;
	private boolean hasMat;
	/**
	 * Base URL for model pictures: server path plus the bikeGetImage path plus ?image=, to which
	 * the model's image name is appended. It is evaluated when the fragment object is created, so
	 * ApplicationSingleton must already be set up by then.
	 */
	private String imageUrlPrefix = ApplicationSingleton.getApplication().getServerPath() + ApplicationSingleton.getApplication().getPath("bikeGetImage") +
			"?image=";
	/**
	 * Becomes true only in onS3UploadCompleted and false again in onS3UploadError; with the
	 * add_bike_fragment_page flag on, the next button will not advance while it is false.
	 */
	private boolean uploadDone = false;
	private CameraManager cameraManager;
	/**
	 * Used only on the non-BLE path; each Handler below pulls the next command from it through
	 * runNextChainCommand.
	 */
	private CommandChain commandChain;
	private LinearLayout serialNumberLayout;
	TextView serialNumberView;
	/**
	 * Command whose reply is awaited; on the non-tracker2 BLE path onDataAvailable collects data
	 * into it and ignores data while it is null.
	 */
	private BleCommand currentCommand;
	/**
	 * Pending BLE commands, consumed one at a time by readNextBleCommand and set to null once
	 * drained.
	 */
	private Queue<BleCommand> commandQueue;
	/**
	 * Number of notifications received for currentCommand so far.
	 */
	private int responseCount;

	/**
	 * These Handlers use the no-argument constructor, so they run on the looper of the thread that
	 * creates the fragment. In each one, code 1 carries a value that is stored. Codes 3 and 4
	 * report a connection problem to DataLoggerLogic without advancing the chain. The other listed
	 * codes move to the next command without storing anything.
	 */
	private Handler batterySerialHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case 1:
					Object obj = msg.obj; // I get the byte array
					byte[] dataByte = (byte[]) obj;
					// Keeps only the first four bytes, zero-padded if the array is shorter; for
					// {10, 20, 30, 40, 50} the stored text is "[10, 20, 30, 40]", the same
					// Arrays.toString form the BMS static path stores.
					byte[] tmpByte = Arrays.copyOf(dataByte, 4);
					bluetoothResults.put(BATTERY_SERIAL, Arrays.toString(tmpByte));
					runNextChainCommand(AddBikeFragmentPage4.this);
					break;

				//connection problem
				case 3:
				case 4:
					DataLoggerLogic.get().onConnectionProblem();
					break;

				case 5:
				case 6:
					runNextChainCommand(AddBikeFragmentPage4.this);
					break;

			}
		}
	};

	/**
	 * Unlike the serial handler, this one and the model handler also advance the chain on code 9.
	 */
	private Handler batteryManufacturerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case 1:
					String result = (String) msg.obj;
					bluetoothResults.put(BATTERY_MANUFACTURER, result);
					runNextChainCommand(AddBikeFragmentPage4.this);
					break;

				//connection problem
				case 3:
				case 4:
					DataLoggerLogic.get().onConnectionProblem();
					break;

				case 5:
				case 6:
				case 9:
					runNextChainCommand(AddBikeFragmentPage4.this);
					break;


			}
		}
	};

	/**
	 * Same pattern as the manufacturer handler, storing the battery model text.
	 */
	private Handler batteryModelHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case 1:
					String result = (String) msg.obj;
					bluetoothResults.put(BATTERY_MODEL, result);
					runNextChainCommand(AddBikeFragmentPage4.this);
					break;

				//connection problem
				case 3:
				case 4:
					DataLoggerLogic.get().onConnectionProblem();
					break;

				case 5:
				case 6:
				case 9:
					runNextChainCommand(AddBikeFragmentPage4.this);
					break;


			}
		}
	};

	/**
	 * Stores the date text exactly as the chain delivers it, while the BLE path formats its Date
	 * as yyyy-MM-dd.
	 */
	private Handler manufacturerDateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case 1:
					String result = (String) msg.obj;
					bluetoothResults.put(MANUFACTURER_DATE, result);
					runNextChainCommand(AddBikeFragmentPage4.this);
					break;

				//connection problem
				case 3:
				case 4:
					DataLoggerLogic.get().onConnectionProblem();
					break;

				case 5:
				case 6:
					runNextChainCommand(AddBikeFragmentPage4.this);
					break;


			}
		}
	};

	/**
	 * Same pattern, storing the chemistry text under DEVICE_CHEMISTRY.
	 */
	private Handler deviceChemistryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case 1:
					String result = (String) msg.obj;
					bluetoothResults.put(DEVICE_CHEMISTRY, result);
					runNextChainCommand(AddBikeFragmentPage4.this);
					break;

				//connection problem
				case 3:
				case 4:
					DataLoggerLogic.get().onConnectionProblem();
					break;

				case 5:
				case 6:
					runNextChainCommand(AddBikeFragmentPage4.this);
					break;


			}
		}
	};

	/**
	 * The capacity arrives boxed as a Float and is stored with String.valueOf, so 10.5f becomes
	 * "10.5".
	 */
	private Handler designCapacityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case 1:
					float result = (Float) msg.obj;
					bluetoothResults.put(DESIGN_CAPACITY, String.valueOf(result));
					runNextChainCommand(AddBikeFragmentPage4.this);
					break;

				//connection problem
				case 3:
				case 4:
					DataLoggerLogic.get().onConnectionProblem();
					break;

				case 5:
				case 6:
					runNextChainCommand(AddBikeFragmentPage4.this);
					break;


			}
		}
	};

	/**
	 * Same Float-to-text conversion as the capacity handler.
	 */
	private Handler designVoltageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case 1:
					float result = (Float) msg.obj;
					bluetoothResults.put(DESIGN_VOLTAGE, String.valueOf(result));
					runNextChainCommand(AddBikeFragmentPage4.this);
					break;

				//connection problem
				case 3:
				case 4:
					DataLoggerLogic.get().onConnectionProblem();
					break;

				case 5:
				case 6:
					runNextChainCommand(AddBikeFragmentPage4.this);
					break;


			}
		}
	};

	/**
	 * Code 8 advances the chain in the same way as codes 5 and 6.
	 */
	private Handler firmwareVersionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case 1:
					String result = (String) msg.obj;
					bluetoothResults.put(FIRMWARE_VERSION, result);
					runNextChainCommand(AddBikeFragmentPage4.this);
					break;

				case 8:
					runNextChainCommand(AddBikeFragmentPage4.this);
					break;

				//connection problem
				case 3:
				case 4:
					DataLoggerLogic.get().onConnectionProblem();
					break;

				case 5:
				case 6:
					runNextChainCommand(AddBikeFragmentPage4.this);
					break;

			}
		}
	};

	/**
	 * The barcode list is serialised to JSON with Gson; codes 5 and 6 store an empty list, written
	 * as "[]", while code 9 advances without setting the key.
	 */
	private Handler barcodeMapHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Gson gson = new Gson();
			switch (msg.what) {
				case 1:
					List<String> barcodeList = (List<String>) msg.obj;
					bluetoothResults.put(BARCODE_MAP, gson.toJson(barcodeList, List.class));
					runNextChainCommand(AddBikeFragmentPage4.this);
					break;

				// no barcode map available: store an empty list
				case 5:
				case 6:
					bluetoothResults.put(BARCODE_MAP, gson.toJson(new ArrayList<String>(), List.class));
					runNextChainCommand(AddBikeFragmentPage4.this);
					break;

				case 9:
					runNextChainCommand(AddBikeFragmentPage4.this);
					break;

				//connection problem
				case 3:
				case 4:
					DataLoggerLogic.get().onConnectionProblem();
					break;

			}
		}
	};

	//********************************
	// Override Lifecycle Methods
	//********************************

	@Override
	public Animator onCreateAnimator(int transit, boolean enter,
																	 int nextAnim) {
		// Slides the page horizontally across the full display width in 400 ms: on enter
		// translationX goes from the width to 0, on exit from 0 to the width, so on a
		// 1080-pixel-wide display an entering page starts at 1080.
		Display display;
		Point point;
		display = getActivity().getWindowManager().getDefaultDisplay();
		point = new Point();
		display.getSize(point);
		Animator anim;
		if (enter) {
			anim = ObjectAnimator.ofFloat(this, "translationX", point.x, 0);
		} else {
			anim = ObjectAnimator.ofFloat(this, "translationX", 0, point.x);
		}

		anim.setDuration(400L);
		return anim;
	}

	/**
	 * Keeps the host as an AppCompatActivity for its support fragment manager; the cast throws for
	 * any other host type.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (AppCompatActivity) activity;
	}

	/**
	 * Reads the bike lookup result from the arguments, so the fragment needs arguments carrying
	 * FIND_BIKE_BY_BT_NAME_RESPONSE, as newInstance provides; several later calls use bikeData
	 * without a null check.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Support toolbar menu events
		setHasOptionsMenu(true);

		// Obtain bikeData
		bikeData = (FindByBTNameDto) getArguments().getSerializable("FIND_BIKE_BY_BT_NAME_RESPONSE");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
													 Bundle savedInstanceState) {
		// Wires the views and click listeners, applies the add_bike_fragment_page flag, restores
		// view texts and preselects a model when only one exists. The next button starts disabled;
		// a finished data read, a chosen model with the flag on, or a single available model
		// enables it.
		View root = inflater.inflate(R.layout.add_bike_confirm_data, container, false);
		// Bound to this fragment; the receipt sheet drives it, and onActivityResult and
		// onResponseParsed read its picture.
		cameraManager = new CameraManager(AddBikeFragmentPage4.this);
		nextButton = (FloatingActionButton) root.findViewById(R.id.nextPage);
		shopLayout = (LinearLayout) root.findViewById(R.id.selectShopLayout);
		shopView = (TextView) root.findViewById(R.id.shop);

		// Only one shop available: preselect it and hide the selector
		if (getActivity().getResources().getBoolean(R.bool.add_bike_fragment_page) && bikeData.getNetworkInfo() != null) {
			shopLayout.setVisibility(View.GONE);
			// Precondition: getShops() has at least one entry, since get(0) throws on an empty
			// list.
			selectedShop = bikeData.getNetworkInfo().getShops().get(0);
			shopView.setText(selectedShop);
		}

		modelLayout = root.findViewById(R.id.selectModelLayout);
		purchaseDateView = (TextView) root.findViewById(R.id.purchaseDate);
		purchaseDateLayout = (LinearLayout) root.findViewById(R.id.selectPurchaseDateLayout);
		modelView = (TextView) root.findViewById(R.id.model);
		serialNumberLayout = (LinearLayout) root.findViewById(R.id.insertSerialNUmberLayout);
		serialNumberView = (TextView) root.findViewById(R.id.bike_serial_number);
		receiptLayout = (LinearLayout) root.findViewById(R.id.selectReceiptLayout);
		receiptView = (TextView) root.findViewById(R.id.selectReceipt);
		bikeImage = (ImageView) root.findViewById(R.id.bike_image);

		receiptLayout.setOnClickListener(receiptClickListener);

		// Shows the round placeholder until a model is chosen; the model picture later replaces it
		// with centerCrop.
		AppHelpers.applyCircleTransform(Picasso.with(root.getContext())
				.load(R.drawable.esb_addbike_placeholder)
				.placeholder(R.drawable.esb_addbike_placeholder)
				.error(R.drawable.esb_addbike_placeholder)
				.resizeDimen(R.dimen.oneeighty_dp, R.dimen.oneeighty_dp)
				.centerInside())
				.into(bikeImage);

		// The serial row appears only when the network requires a serial; tapping it opens a text
		// dialog prefilled with the current serial text, and its result goes to
		// NameDialogListener.
		if (bikeData != null && bikeData.getNetworkInfo() != null && bikeData.getNetworkInfo().isBikeSerialRequired()) {
			serialNumberLayout.setVisibility(View.VISIBLE);
			serialNumberLayout.setOnClickListener(
				entryView -> OkCancelTextDialog.newInstance(new NameDialogListener(this), 0,
						getString(R.string.insert_bike_serial), serialNumberView.getText().toString()).show(((BaseActivity) getActivity()).getSupportFragmentManager(), OkCancelTextDialog.TAG)
			);
		}

		// Setup FAB
		nextButton.setEnabled(false);


		// Restores the texts of the shop, purchase date and serial views from keys written by
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			if (savedInstanceState.get(SELECTED_SHOP) != null) {
				shopView.setText(savedInstanceState.getString(SELECTED_SHOP));
			}

			if (savedInstanceState.get(SELECTED_PURCHASE_DATE) != null) {
				purchaseDateView.setText(savedInstanceState.getString(SELECTED_PURCHASE_DATE));

			}

			if (savedInstanceState.get(INSERTED_SERIAL_NUMBER) != null) {
				serialNumberView.setText(savedInstanceState.getString(INSERTED_SERIAL_NUMBER));

			}

		}

		/*
		 * OnClick listeners for data request dialogs
		 */
		nextButton.setOnClickListener(entryView -> {

			// True when no serial is required or a non-empty serial was entered; with the serial
			// required and serialNumber set to "", it is false.
			boolean serialRequiredAndEntered = !(bikeData != null && bikeData.getNetworkInfo() != null && bikeData.getNetworkInfo()
					.isBikeSerialRequired()) || (serialNumber != null && !serialNumber.isEmpty());

			// Checks run in this order: receipt uploaded (only with the flag on), purchase date
			// set, then shop and serial. The first check that fails shows its own toast.
			if (getActivity().getResources().getBoolean(R.bool.add_bike_fragment_page) && !uploadDone) {
				Toast.makeText(getActivity(), getString(R.string.error_upload_bill), Toast.LENGTH_SHORT).show();
			} else if (purchaseDateView.getText() != null && !"".equals(purchaseDateView.getText().toString())) {

				if (shopView.getText() != null && !"".equals(shopView.getText().toString()) && serialRequiredAndEntered) {
					// When bikeHasTracker2 is true, the bike must first have reported registration
					// as "1". If it is registered but any of the six battery keys is missing, the
					// tap only sends a BMS static request; its reply fills the map in
					// onDataAvailable, and a later tap moves on. If it is not registered, the tap
					// sends the registration command instead.
					if (DataLoggerLogic.get().bikeHasTracker2()) {
						if (bluetoothResults.containsKey("GET_REGISTRATION") && bluetoothResults.get("GET_REGISTRATION") != null &&
								bluetoothResults.get("GET_REGISTRATION").equals("1")) {
							if (!hasAllBatteryData()) {
								requestBmsStatic();
							} else {
								goToNextStep();
							}
						} else {
							sendUserRegistration();
						}
					} else {
						goToNextStep();
					}
				} else {
					Toast.makeText(getActivity(), getString(R.string.register_error_empty_fields), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getActivity(), getString(R.string.error_purchase_date), Toast.LENGTH_SHORT).show();
			}


		});
		// Opens the picker on the date currently shown, parsed back from the view text by
		// FormatUtils; the choice comes back through onDateSet.
		purchaseDateLayout.setOnClickListener(entryView -> {

			Date date = FormatUtils.deserializeDate(purchaseDateView.getText().toString(), getActivity());

			DatePickerFragment.newInstance(this, getString(R.string.add_bike_purchase_date_title), date).show(activity.getSupportFragmentManager(),
					DatePickerFragment.TAG);
		});
		// Opens the model list only when models are known; the chosen index comes back through
		// onActivityResult with request code 3.
		modelLayout.setOnClickListener(entryView -> {

			if (bikeData.getNetworkInfo() != null && bikeData.getNetworkInfo().getBikeModels() != null) {

				Intent modelsIntent = new Intent(getActivity(), SelectBikeModelActivity.class);

				Object obj = bikeData.getNetworkInfo().getBikeModels();
				modelsIntent.putExtra("EXTRA_MODELS", (Serializable) obj);

				obj = bikeData.getNetworkInfo().getBrands();
				modelsIntent.putExtra("EXTRA_BRANDS", (Serializable) obj);

				startActivityForResult(modelsIntent, 3);
			}
		});
		// The shop dialog gets the current shop text and the network's shops, and reports back
		// through onShopSelected.
		shopLayout.setOnClickListener(entryView -> {
			if (bikeData != null && bikeData.getNetworkInfo() != null) {
				AddBikeSelectShopDialog addBikeSelectShopDialog = AddBikeSelectShopDialog.newInstance(getString(R.string.add_bike_select_shop),
						shopView.getText().toString(),
						bikeData.getNetworkInfo().getShops(),
						this);
				addBikeSelectShopDialog.show(activity.getSupportFragmentManager(), "TAG_ADD_BIKE_SELECT_SHOP_DIALOG");
			}
		});

		// With the flag on, the receipt row is shown and the next button requires a completed
		// upload.
		if (getActivity().getResources().getBoolean(R.bool.add_bike_fragment_page)) {
			receiptLayout.setVisibility(View.VISIBLE);
		}

		// With exactly one model there is nothing to choose, so it is taken as selected, shown
		// with its picture, and the next button is enabled.
		if (bikeData.getNetworkInfo() != null && bikeData.getNetworkInfo().getBikeModels() != null && bikeData.getNetworkInfo().getBikeModels().size() == 1) {
			nextButton.setEnabled(true);
			modelName = bikeData.getNetworkInfo().getBikeModels().get(0).getModelName();
			modelImage = bikeData.getNetworkInfo().getBikeModels().get(0).getModelImage();
			brandId = bikeData.getNetworkInfo().getBikeModels().get(0).getBrandId();
			modelView.setText(modelName);

			AppHelpers.applyCircleTransform(Picasso.with(getActivity())
					.load(Uri.parse(imageUrlPrefix + modelImage))
					.placeholder(R.drawable.esb_addbike_placeholder)
					.error(R.drawable.esb_addbike_placeholder)
					.resizeDimen(R.dimen.oneeighty_dp, R.dimen.oneeighty_dp)
					.centerCrop())
					.into(bikeImage);

		}

		return root;
	}

	/**
	 * Handles three request codes: 3 for the model list, and 100 and 101 for receipt pictures.
	 * Both picture paths start the dots animation and ask for an S3 token; onResponseParsed then
	 * uploads cameraManager's picture.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (resultCode == Activity.RESULT_OK && requestCode == 3) {

			// With the flag off, choosing a model does not enable the next button; the end of the
			// data reads does that.
			if (getActivity().getResources().getBoolean(R.bool.add_bike_fragment_page)) {
				nextButton.setEnabled(true);
			}
			// EXTRA_SELECTED_ITEM is an index into the same model list sent to the picker, and it
			// defaults to 0.
			modelName = bikeData.getNetworkInfo().getBikeModels().get(intent.getIntExtra("EXTRA_SELECTED_ITEM", 0)).getModelName();
			modelImage = bikeData.getNetworkInfo().getBikeModels().get(intent.getIntExtra("EXTRA_SELECTED_ITEM", 0)).getModelImage();
			brandId = bikeData.getNetworkInfo().getBikeModels().get(intent.getIntExtra("EXTRA_SELECTED_ITEM", 0)).getBrandId();
			modelView.setText(modelName);

			AppHelpers.applyCircleTransform(Picasso.with(getActivity())
					.load(Uri.parse(imageUrlPrefix + modelImage))
					.placeholder(R.drawable.esb_addbike_placeholder)
					.error(R.drawable.esb_addbike_placeholder)
					.resizeDimen(R.dimen.oneeighty_dp, R.dimen.oneeighty_dp)
					.centerCrop())
					.into(bikeImage);
		}

		// picture taken with the camera
		if (resultCode == Activity.RESULT_OK && requestCode == 100) {
			startUploadProgress();
			RouteDetailLogic.picS3Token(1, this);
		}

		// picture chosen from the gallery
		if (resultCode == Activity.RESULT_OK && requestCode == 101) {
			startUploadProgress();
			// A gallery result arrives as a content URI, so the file is resolved and given to
			// cameraManager before the token request.
			cameraManager.setPicture(FileUtils.getFile(getActivity(), intent.getData()));
			RouteDetailLogic.picS3Token(1, this);
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Runs on every resume, so the data reads start again from the first command each time and
	 * overwrite earlier values in bluetoothResults.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (BikeConnectionLogic.getInstance().isBleConnection()) {

			// Check which BLE services the connected board offers
			hasTracker = AppHelpers.hasGattService("7ed35413-9069-4904-9578-2f76fd916a4d") || AppHelpers.hasGattService("60a1c57c-de86-294c-b32a-0e7d8109a177");
			// One service id appears in the tracker, controller and BMS tests alike, so a board
			// exposing it counts as all three.
			hasController = AppHelpers.hasGattService("981c2a71-3fe3-4e36-b261-835c1fc314db") ||
					AppHelpers.hasGattService("0000ffb0-0000-1000-8000-00805f9b34fb") || AppHelpers.hasGattService("60a1c57c-de86-294c-b32a-0e7d8109a177");
			hasMat = AppHelpers.hasGattService("5a636553-6147-46eb-af7a-2d4e7b49dd94");
			hasBms = AppHelpers.hasGattService("60a1c57c-de86-294c-b32a-0e7d8109a177") || AppHelpers.hasGattService("d5eeeaaf-9c0e-4368-97b5-3745650ed347") ||
					AppHelpers.hasGattService("0000ffa0-0000-1000-8000-00805f9b34fb");

			// Routes BLE callbacks such as onDataAvailable, onRequestNotSupported and the write
			// results to this fragment.
			BikeConnectionLogic.getInstance().getBleService().setServiceListener(this);

			if (DataLoggerLogic.get().bikeHasTracker2()) {
				// Each queue capacity equals the number of commands added to it: 3 here, 10 with
				// the registration command and 9 without. ArrayBlockingQueue.add throws once a
				// queue is full, so adding a command means raising its capacity.
				commandQueue = new ArrayBlockingQueue<>(3);
				commandQueue.add(new TrkEventsCommand());
				commandQueue.add(new RemoteUserRegistrationCommand());
				commandQueue.add(new BmsStaticCommand());

			} else {
				// The registration command is queued first only when the tracker exposes the
				// registration characteristic; the nine reads follow in a fixed order.
				if (BikeConnectionLogic.getInstance()
						.getBleService()
						.checkGattCharacteristic("7ed35413-9069-4904-9578-2f76fd916a4d",
								"1f4a7916-6ca1-4143-a791-828c9d590464")) {

					commandQueue = new ArrayBlockingQueue<>(10);
					commandQueue.add(new GetSetRegistrationCommand());
				} else {

					commandQueue = new ArrayBlockingQueue<>(9);
				}

				commandQueue.add(new ReadBarcodeMapBleCommand());
				commandQueue.add(new ReadBatterySerialBleCommand());
				commandQueue.add(new ReadBatteryManufacturerBleCommand());
				commandQueue.add(new ReadBatteryModelBleCommand());
				commandQueue.add(new ReadManufacturerDateBleCommand());
				commandQueue.add(new ReadDeviceChemistryBleCommand());
				commandQueue.add(new ReadDesignCapacityBleCommand());
				commandQueue.add(new ReadDesignVoltageBleCommand());
				commandQueue.add(new ReadFirmwareVersionBleCommand());
			}

			// Sends the first command; each reply or not-supported callback then pulls the next
			// one.
			readNextBleCommand();
		} else {
			// We send the messages
			HashMap<String, Object> parameters = new HashMap<>();
			DataLoggerLogic dataLoggerlogic = DataLoggerLogic.get();
			// Maps chain command keys to the Handlers above. Only the first command runs here;
			// each Handler stores its value and then calls runNextChainCommand to run the next.
			HashMap<String, Handler> commands = new HashMap<>();
			commands.put("1c", batterySerialHandler);
			commands.put("20", batteryManufacturerHandler);
			commands.put("21", batteryModelHandler);
			commands.put("1b", manufacturerDateHandler);
			commands.put("22", deviceChemistryHandler);
			commands.put("18", designCapacityHandler);
			commands.put("19", designVoltageHandler);
			commands.put("f8", firmwareVersionHandler);
			commands.put("f9", barcodeMapHandler);

			this.commandChain = new CommandChain(dataLoggerlogic.getCmdManager(), commands, 0, parameters, true);
			Command cmd = this.commandChain.getCommandQueue().poll();
			cmd.execute();
		}
	}

	/**
	 * Sends the next queued command over its BLE route, or finishes the sequence when the queue is
	 * empty. Replies arrive in onDataAvailable, which calls back here, so commands go out one at a
	 * time.
	 */
	private void readNextBleCommand() {
		// Reset before each command so that reply counting in onDataAvailable starts from 0.
		responseCount = 0;
		if (commandQueue != null && !commandQueue.isEmpty()) {
			AddonBleService addonBleService = (AddonBleService) BleServiceFactory.getService("ADDON_SERVICE");
			currentCommand = commandQueue.poll();
			TalnoriaLogger.logDebug(TAG, "Get service data Command: " + currentCommand.getName() + " "  + DataConversionHelper.getRawDataAsString(currentCommand.getData()));
			// Addon commands are written to the BMS data characteristic only if a BMS service was
			// found; otherwise the command is skipped through onRequestNotSupported.
			if (currentCommand instanceof AddonBleCommand) {
				if(hasBms) {
					BikeConnectionLogic.getInstance()
							.getBleService()
							.writeServiceData(addonBleService, addonBleService.getWriteBmsDataUUID(), currentCommand.getData());
				} else {
					onRequestNotSupported(true);
				}

			} else if (currentCommand instanceof ControllerBleCommand) {
				// Controller commands are read from their characteristic only when DataLoggerLogic
				// reports a controller.
				if (DataLoggerLogic.get().bikeHasController()) {
					ControllerBleService controllerBleService =
							(ControllerBleService) BleServiceFactory.getService("CONTROLLER_SERVICE");
					BikeConnectionLogic.getInstance()
							.getBleService()
							.readCharacteristicData(controllerBleService,
									((ControllerBleCommand) currentCommand).getCharacteristicUUID(controllerBleService));
				}
			} else if (currentCommand instanceof TrackerBleCommand) {
				// Tracker commands are read only if the tracker service has the command's
				// characteristic; otherwise the command is skipped.
				TrackerBleService trackerBleService = (TrackerBleService) BleServiceFactory.getService("TRACKER_SERVICE");
				if (BikeConnectionLogic.getInstance()
						.getBleService()
						.checkGattCharacteristic(trackerBleService.getServiceUUID(),
								((TrackerBleCommand) currentCommand).getCharacteristicUUID(trackerBleService))) {
					BikeConnectionLogic.getInstance()
							.getBleService()
							.readCharacteristicData(trackerBleService,
									((TrackerBleCommand) currentCommand).getCharacteristicUUID(trackerBleService));
				} else {
					onRequestNotSupported(true);
				}
			} else if(currentCommand instanceof BmsStaticCommand) {
				// Tracker2 commands go through BcpManager, and their replies come back as BCP
				// packets in onDataAvailable.
				requestBmsStatic();
			} else if(currentCommand instanceof TrkEventsCommand) {
				Tracker2BleService tracker2BleService = (Tracker2BleService) BleServiceFactory.getService("TRACKER2_SERVICE");
				BcpManager.INSTANCE.requestTrkEvents(BikeConnectionLogic.getInstance().getBleService(), tracker2BleService);
			} else if(currentCommand instanceof RemoteUserRegistrationCommand) {
				// Registration is skipped when the TRK events reply already reported the user as
				// registered.
				if(bluetoothResults.containsKey("GET_REGISTRATION") && bluetoothResults.get("GET_REGISTRATION").equals("1")){ //already registered
					readNextBleCommand();
				} else
					sendUserRegistration();
			}
		} else {
			// With the queue drained, null marks the sequence as over. If the registration
			// characteristic exists and the board has not reported "1", the page writes 0x01 to
			// it, and onRequestWriteSuccess then enables the button. Otherwise the button is
			// enabled here.
			commandQueue = null;
			if(BikeConnectionLogic.getInstance().getBleService().checkGattCharacteristic("7ed35413-9069-4904-9578-2f76fd916a4d", "1f4a7916-6ca1-4143-a791-828c9d590464")) {
				// Integer.valueOf parses the stored text, so "1" counts as registered and "0" does
				// not.
				boolean isRegistered = (bluetoothResults.containsKey("GET_REGISTRATION")
						&& Integer.valueOf(bluetoothResults.get("GET_REGISTRATION")) == 1);
				if (isRegistered) { //already registered
					nextButton.setEnabled(true);

				} else {
					// The write result comes back through onRequestWriteSuccess or
					// onRequestWriteGenericError.
					currentCommand = new GetSetRegistrationCommand();
					TrackerBleService trackerBleService = (TrackerBleService) BleServiceFactory.getService("TRACKER_SERVICE");
					BikeConnectionLogic.getInstance().getBleService().writeServiceData(trackerBleService, "1f4a7916-6ca1-4143-a791-828c9d590464",
							new byte[]{(byte) 0x01});
				}
			} else {
				nextButton.setEnabled(true);
			}
		}
	}

	/**
	 * Skips an unsupported command; when the barcode map is the one skipped, an empty JSON list is
	 * still recorded, so BARCODE_MAP is set whether or not the board answers.
	 */
	@Override
	public void onRequestNotSupported(boolean cancelError) {
		TalnoriaLogger.logDebug(TAG, "Command " + currentCommand.getName() + " not supported");
		if ("GET_BARCODE_MAP".equals(currentCommand.getName())) {
			Gson gson = new Gson();
			bluetoothResults.put(BARCODE_MAP, gson.toJson(new ArrayList<String>(), List.class));
		}
		readNextBleCommand();
	}

	/**
	 * Two formats arrive here. When bikeHasTracker2 is true, BcpManager reassembles the raw data
	 * into a BCP payload, whose packet type picks the parser; a null payload means no complete
	 * packet yet. Otherwise the data belongs to currentCommand and is collected until the expected
	 * number of notifications has arrived, then parsed into bluetoothResults.
	 */
	@Override
	public void onDataAvailable(String serviceUuid, String characteristicUuid, String uuidPeriodical, byte[] data) {
		if (DataLoggerLogic.get().bikeHasTracker2()) {
			Tracker2BleService tracker2Service = (Tracker2BleService) BleServiceFactory.getService("TRACKER2_SERVICE");
			byte[] payload = BcpManager.INSTANCE.retrieveBcpData(data, BikeConnectionLogic.getInstance().getBleService(), tracker2Service);
			if(payload != null) {
				TalnoriaLogger.logInfo(TAG, "BcpData: " + FormatUtils.bytesToHex(payload) + " - " + Arrays.toString(payload));
				byte[] bcpPayload = BcpManager.INSTANCE.retrievePayload(payload);
				// The switch uses the enum ordinal, so its case numbers must follow the order of
				// that enum's constants.
				int packetType = BcpManager.INSTANCE.getEsbAppPacketType(bcpPayload).ordinal();
				switch(packetType) {
					// BMS static data packet
					case 2 :
						TalnoriaLogger.logInfo(TAG, "ESB_BLE_APP_BMS_STATIC - Payload: " + FormatUtils.bytesToHex(bcpPayload)
										+ " - " + Arrays.toString(bcpPayload));
						ESB_BLE_APP_BMS_STATIC bmsStatic = BmsStaticCommand.deserialize(bcpPayload);
						if(bmsStatic != null) {
							TalnoriaLogger.logInfo("BMS_DATA", "UINT16_DesignVoltage: " + bmsStatic.UINT16_DesignVoltage.getValue());
							// Voltage and capacity are stored as integer text from the packet
							// fields, unlike the float text that the chain handlers store.
							bluetoothResults.put(DESIGN_VOLTAGE, String.valueOf(bmsStatic.UINT16_DesignVoltage.getValue()));

							TalnoriaLogger.logInfo("BMS_DATA", "UINT16_DesignCapacity: " + bmsStatic.UINT16_DesignCapacity.getValue());
							bluetoothResults.put(DESIGN_CAPACITY, String.valueOf(bmsStatic.UINT16_DesignCapacity.getValue()));

							TalnoriaLogger.logInfo("BMS_DATA", "UINT32_BmsDataValidity: " + bmsStatic.UINT32_BmsDataValidity.getValue());

							// The serial is stored as raw character bytes in Arrays.toString form;
							// the cleaned text built next is only logged.
							byte[] tmp = new byte[bmsStatic.vCHAR_BatterySerialNumber.length];
							for (int i = 0; i < bmsStatic.vCHAR_BatterySerialNumber.length; i++) {
								tmp[i] = bmsStatic.vCHAR_BatterySerialNumber[i].getValue();
							}
							StringBuilder serial = new StringBuilder();
							for (CHAR_T letter : bmsStatic.vCHAR_BatterySerialNumber) {
								serial.append(FormatUtils.cleanShitFromFW(letter.toString()));
							}
							TalnoriaLogger.logInfo("BMS_DATA", "vCHAR_BatterySerialNumber: " + serial);
							bluetoothResults.put(BATTERY_SERIAL, Arrays.toString(tmp));

							// Manufacturer, model and BMS version are stored as text, with each
							// character passed through the FormatUtils cleanup helper.
							StringBuilder manufacturer = new StringBuilder();
							for (CHAR_T letter : bmsStatic.vCHAR_BatteryManufacturerName) {
								manufacturer.append(FormatUtils.cleanShitFromFW(letter.toString()));
							}
							TalnoriaLogger.logInfo("BMS_DATA", "vCHAR_BatteryManufacturerName: " + manufacturer);
							bluetoothResults.put(BATTERY_MANUFACTURER, manufacturer.toString());

							StringBuilder model = new StringBuilder();
							for (CHAR_T letter : bmsStatic.vCHAR_BatteryModel) {
								model.append(FormatUtils.cleanShitFromFW(letter.toString()));
							}
							TalnoriaLogger.logInfo("BMS_DATA", "vCHAR_BatteryModel: " + model);
							bluetoothResults.put(BATTERY_MODEL, model.toString());

							StringBuilder fw = new StringBuilder();
							for (CHAR_T letterfw : bmsStatic.vCHAR_BmsVersion) {
								fw.append(FormatUtils.cleanShitFromFW(letterfw.toString()));
							}
							TalnoriaLogger.logInfo("BMS_DATA", "vCHAR_BmsVersion: " + fw);
							bluetoothResults.put(FIRMWARE_VERSION, fw.toString());
						}
						// Each handled packet type ends by moving on to the next queued command.
						readNextBleCommand();
						break;
					// tracker events packet
					case 13 :
						TalnoriaLogger.logInfo(TAG, "ESB_BLE_APP_TRK_EVENTS - Payload: " + FormatUtils.bytesToHex(bcpPayload)
										+ " - " + Arrays.toString(bcpPayload));
						ESB_BLE_APP_TRK_EVENTS trkEvents = TrkEventsCommand.deserialize(bcpPayload);
						if(trkEvents != null) {
							TalnoriaLogger.logInfo(TAG, "Tracker2 TRK_EVENTS_USER_REGISTERED: " + trkEvents.BOOL_IsUserRegistered.getValue());
							// Only a true flag writes "1"; a false one leaves GET_REGISTRATION
							// unset, so the queued registration command is sent next.
							if(trkEvents.BOOL_IsUserRegistered.toBoolean()) {
								bluetoothResults.put("GET_REGISTRATION", "1");
							}
						}
						readNextBleCommand();
						break;
					// action response packet
					case 17 :
						TalnoriaLogger.logInfo(TAG, "ESB_BLE_APP_ACTION_RESPONSE - Payload: " + FormatUtils.bytesToHex(bcpPayload)
										+ " - " + Arrays.toString(bcpPayload));
						ESB_BLE_APP_ACTION_RESPONSE actionResponse = RemoteUserRegistrationCommand.deserialize(bcpPayload);
						// Only an ESB_BLE_ACT_REQ_RECEIVED answer marks the user as registered and
						// enables the next button.
						if(actionResponse != null && actionResponse.ENUM_ActionResponse.getValue() ==
								TYPE_BLE_ESB.ESB_BLE_ACTION_RESPONSE_TE.ESB_BLE_ACT_REQ_RECEIVED.getValue()) {
							bluetoothResults.put("GET_REGISTRATION", "1");
							nextButton.setEnabled(true);
						}
						readNextBleCommand();
						break;
				}
			}
		} else if (currentCommand != null) {
			TalnoriaLogger.logDebug(TAG, "Command ble: " + currentCommand.getName() + " " + Arrays.toString(data));
			// A command that does not wait for a response is parsed right after its first
			// notification.
			if (!currentCommand.isWaitResponse()) {
				currentCommand.addResponse(data);
			} else {
				currentCommand.addResponse(data);
				responseCount++;
				// The barcode map's expected notification count is ceil((1 + first byte) / 20),
				// with the first byte read unsigned; for a first byte of 45 that is ceil(46 / 20)
				// = 3. Every other waiting command needs exactly 2.
				if (currentCommand instanceof ReadBarcodeMapBleCommand) {
					byte[] response = currentCommand.getResponse();
					// wait until all 20 byte chunks have arrived
					if (responseCount != Math.ceil((1.0 + (response[0] & 0xFF)) / 20.0)) {
						return;
					}
				} else if (responseCount != 2) {
					return;
				}
			}

			// Manufacturer dates are stored as yyyy-MM-dd text, and a null parse stores an empty
			// string.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Gson gson = new Gson();
			// Mapping between current command and its result handler
			switch (currentCommand.getName()) {
				case "READ_BATTERY_MANUFACTURER":
					String parsedBatteryData = ((ReadBatteryManufacturerBleCommand) currentCommand).parse();
					bluetoothResults.put(BATTERY_MANUFACTURER, parsedBatteryData);
					break;
				case "READ_BATTERY_MODEL":
					String parsedBatteryModel = ((ReadBatteryModelBleCommand) currentCommand).parse();
					bluetoothResults.put(BATTERY_MODEL, parsedBatteryModel);
					break;
				case "READ_BATTERY_SERIAL":
					String parsedBatterySerial = ((ReadBatterySerialBleCommand) currentCommand).parse();
					bluetoothResults.put(BATTERY_SERIAL, parsedBatterySerial);
					break;
				case "READ_DESIGN_CAPACITY":
					bluetoothResults.put(DESIGN_CAPACITY, String.valueOf(((ReadDesignCapacityBleCommand) currentCommand).parse()));
					break;
				case "READ_DESIGN_VOLTAGE":
					bluetoothResults.put(DESIGN_VOLTAGE, String.valueOf(((ReadDesignVoltageBleCommand) currentCommand).parse()));
					break;
				case "READ_CHEMISTRY":
					String parsedChemistry = ((ReadDeviceChemistryBleCommand) currentCommand).parse();
					bluetoothResults.put(DEVICE_CHEMISTRY, parsedChemistry);
					break;
				case "READ_FIRMWARE_VERSION":
					String parsedFirmware = ((ReadFirmwareVersionBleCommand) currentCommand).parse();
					bluetoothResults.put(FIRMWARE_VERSION, parsedFirmware);
					break;
				case "READ_MANUFACTURER_DATE":
					Date parsedDate = ((ReadManufacturerDateBleCommand) currentCommand).parse();
					if (parsedDate != null) {
						String formattedDate = format.format(parsedDate);
						bluetoothResults.put(MANUFACTURER_DATE, formattedDate);
					} else {
						bluetoothResults.put(MANUFACTURER_DATE, "");
					}
					break;
				case "GET_BARCODE_MAP":
					bluetoothResults.put(BARCODE_MAP, gson.toJson(((ReadBarcodeMapBleCommand) currentCommand).parse(), List.class));
					break;
				// Stores the first parsed value as text; readNextBleCommand compares it with "1"
				// to decide whether registration is still needed.
				case "GET_SET_REGISTRATION":
					bluetoothResults.put("GET_REGISTRATION", String.valueOf(((GetSetRegistrationCommand) currentCommand).parse()[0]));
					break;
			}
			// Names not listed above store nothing but still advance the queue.
			readNextBleCommand();
		}
	}

	@Override
	public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
		// initialize a calendar with the user's selected date
		Calendar selectedDate = Calendar.getInstance();
		// Calendar months are zero-based, and monthOfYear is passed unchanged to both Calendar and
		// FormatUtils.serializeDate.
		selectedDate.set(year, monthOfYear, dayOfMonth);

		// Clamp the selected date to the picker's maximum date
		if (selectedDate.getTimeInMillis() > datePicker.getMaxDate()) {
			// A later date is replaced field by field with the picker's maximum; if the maximum is
			// today, any future day becomes today.
			selectedDate = Calendar.getInstance();
			selectedDate.setTimeInMillis(datePicker.getMaxDate());
			year = selectedDate.get(Calendar.YEAR);
			monthOfYear = selectedDate.get(Calendar.MONTH);
			dayOfMonth = selectedDate.get(Calendar.DAY_OF_MONTH);
		}

		// Make changes only if the fragment is somewhat attached to the
		// activity context.
		if (getActivity() != null) {

			// Show the selected date to the user
			String serializedDate = FormatUtils.serializeDate(year, monthOfYear, dayOfMonth, getActivity());
			purchaseDateView.setText(serializedDate);

			// Save internally the picked date
			purchaseDate = serializedDate;

			isFormComplete();
		}
	}

	/**
	 * Stops only the dots animation; the upload keeps running, and its callbacks check isResumed
	 * before touching the view.
	 */
	@Override
	public void onPause() {
		super.onPause();
		uploadHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Stops S3 upload callbacks through UploadFacade once the fragment leaves its activity.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		UploadFacade.getInstance().stopS3UpdateCallbackExecution();
	}

	/**
	 * The toolbar's up arrow takes the wizard back to its first page and drops the bike
	 * connection.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				goBackAndDisconnect();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onShopSelected(String shop) {
		// Show and save to the internal variable the picked shop
		shopView.setText(shop);
		selectedShop = shop;
		isFormComplete();
	}

	/**
	 * Connection callbacks of BleServiceListener that this page does not use are left empty.
	 */
	@Override
	public void onConnected(String characteristicsUuid) {

	}

	@Override
	public void onConnected() {
	}

	@Override
	public void onConnectionFailed() {
	}

	@Override
	public void onDisconnected(String characteristicsUuid, int reason) {

	}

	@Override
	public void onDisconnected(String characteristicsUuid) {
	}

	@Override
	public void onServiceDiscovered() {
	}

	/**
	 * A failed write to the registration characteristic shows an error dialog if the fragment is
	 * still attached; the queue is then advanced either way.
	 */
	@Override
	public void onRequestWriteGenericError(int status, String characteristicUuid) {
		if (characteristicUuid.equals("1f4a7916-6ca1-4143-a791-828c9d590464") && getActivity() != null) {
			OkCancelDialog.newInstance(new ConfirmDialogListener(this), R.string.registration_error_body, getString(R.string.registration_error_title))
					.show(((AppCompatActivity) getActivity()).getSupportFragmentManager(), OkCancelDialog.TAG);
		}
		readNextBleCommand();
	}

	/**
	 * A successful registration write marks the user as registered and clears currentCommand, so
	 * data on the non-tracker2 path is ignored after it.
	 */
	@Override
	public void onRequestWriteSuccess(String characteristicUuid) {
		if (characteristicUuid.equals("1f4a7916-6ca1-4143-a791-828c9d590464")) {
			nextButton.setEnabled(true);
			bluetoothResults.put("GET_REGISTRATION", "1");
			currentCommand = null;
		}
	}

	/**
	 * The command-writing methods of the listener interface do nothing on this page.
	 */
	@Override
	public void writeAssistLevel(int assistLevel, BleCommandSendManager.SetAssistLevelListener listener) {

	}

	@Override
	public void writeSetStatusAntitheft(String antithefStatus) {

	}

	@Override
	public void writeCrashStatus(CrashStatus status, BleCommandSendManager.CrashStatusListener listener) {
	}

	@Override
	public void writeLockStatus(boolean isLock) {

	}

	@Override
	public void writeThrustFactors(int[] thrust, BleCommandSendManager.ThrustFactorListener listener) {
	}

	//********************************
	// End of Override Lifecycle Methods
	//********************************

	//*****************************
	// Local Methods
	//*****************************
	final boolean isFormComplete() {
		// Same serial rule as the next button, plus non-empty shop and purchase date texts; it
		// does not look at the receipt upload or registration, and here bikeData must be non-null.
		boolean serialRequiredAndEntered = !(bikeData.getNetworkInfo() != null && bikeData.getNetworkInfo().isBikeSerialRequired())
				|| (serialNumber != null && !serialNumber.isEmpty());
		boolean formComplete = shopView.getText() != null && !"".equals(shopView.getText().toString())
				&& purchaseDateView.getText() != null && !"".equals(purchaseDateView.getText().toString()) && serialRequiredAndEntered;

		return formComplete;
	}

	/**
	 * Sends the wizard back to its first page; only when a bike is connected does it drop the link
	 * and mark the disconnection as user-forced on the activity.
	 */
	final void goBackAndDisconnect() {
		if (getActivity() != null) {
			((AddBikeWizardActivity) getActivity()).getWizard().returnToFirst();

			if (BTConnectionManager.isBikeConnected()) {
				BikeConnectionLogic.getInstance().dropConnection();
				((AddBikeWizardActivity) getActivity()).setUserForcedDisconnection(true);
			}
		}
	}

	/**
	 * Static and given the fragment explicitly, so the anonymous Handlers can call it with
	 * AddBikeFragmentPage4.this. It polls and runs the next chain command; when the chain is
	 * missing or empty, collection is over and the next button is enabled.
	 */
	static void runNextChainCommand(AddBikeFragmentPage4 fragment) {
		if (fragment.commandChain != null && !fragment.commandChain.getCommandQueue().isEmpty()) {
			Command customCommand = fragment.commandChain.getCommandQueue().poll();
			customCommand.execute();
		} else {
			fragment.nextButton.setEnabled(true);
		}

	}

	/**
	 * Checks exactly the six keys that a BMS static packet writes; chemistry and manufacturing
	 * date are not required.
	 */
	private boolean hasAllBatteryData() {
		return bluetoothResults.containsKey(DESIGN_VOLTAGE) && bluetoothResults.containsKey(DESIGN_CAPACITY) &&
				bluetoothResults.containsKey(BATTERY_SERIAL) && bluetoothResults.containsKey(BATTERY_MANUFACTURER) &&
				bluetoothResults.containsKey(BATTERY_MODEL) && bluetoothResults.containsKey(FIRMWARE_VERSION);
	}

	/**
	 * Callers must put FIND_BIKE_BY_BT_NAME_RESPONSE in the bundle, since onCreate reads it;
	 * goToNextStep also reads BT_NAME_TO_CONNECT and BIKE_IS_PLUS from it.
	 */
	public static AddBikeFragmentPage4 newInstance(Bundle bundle) {
		AddBikeFragmentPage4 fragment = new AddBikeFragmentPage4();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Bundles every collected value for the wizard's next page, then navigates there.
	 */
	private void goToNextStep() {
		Bundle extras = new Bundle();
		extras.putSerializable("FIND_BIKE_BY_BT_NAME_RESPONSE", bikeData);
		// The cast works because bluetoothResults is created as a HashMap, which is Serializable.
		extras.putSerializable(BLUETOOTH_RESULT_MAP, (HashMap<String, String>) bluetoothResults);
		extras.putString(SELECTED_SHOP, selectedShop);
		extras.putBoolean(BOARD_HAS_BMS, hasBms);
		extras.putBoolean(BOARD_HAS_CONTROLLER, hasController);
		extras.putBoolean(BOARD_HAS_TRACKER, hasTracker);
		extras.putBoolean(BOARD_HAS_MAT, hasMat);
		// Takes the date from the view text, so a date restored into the view is passed on as
		// well.
		extras.putString(AddBikeFragmentPage4.SELECTED_PURCHASE_DATE, purchaseDateView.getText().toString());
		extras.putString(AddBikeFragmentPage4.SELECTED_BIKE_MODEL, modelName);
		extras.putString(AddBikeFragmentPage4.SELECTED_BIKE_IMAGE, modelImage);
		extras.putInt("SELECTED_BRAND_ID", brandId);
		extras.putString(AddBikeFragmentPage4.INSERTED_SERIAL_NUMBER, serialNumber);
		extras.putString("BT_NAME_TO_CONNECT", getArguments().getString("BT_NAME_TO_CONNECT"));
		extras.putBoolean("BIKE_IS_PLUS", getArguments().getBoolean("BIKE_IS_PLUS"));
		// putAll runs last, so any argument with the same key overrides the value set above, and
		// the UPLOADED_BILL URL stored by onS3UploadCompleted is carried along.
		if (getArguments() != null) {
			extras.putAll(getArguments());
		}
		((AddBikeWizardActivity) getActivity()).getWizard()
				.navigateNext(extras);
	}

	/**
	 * Asks the board for BMS static data over BCP; the reply is handled as packet type 2 in
	 * onDataAvailable.
	 */
	private void requestBmsStatic() {
		Tracker2BleService tracker2BleService = (Tracker2BleService) BleServiceFactory.getService("TRACKER2_SERVICE");
		BcpManager.INSTANCE.requestBmsStatic(BikeConnectionLogic.getInstance().getBleService(), tracker2BleService);
	}

	/**
	 * Sends the remote user registration request; an ESB_BLE_ACT_REQ_RECEIVED action response,
	 * packet type 17 in onDataAvailable, marks it done.
	 */
	private void sendUserRegistration() {
		Tracker2BleService tracker2BleService = (Tracker2BleService) BleServiceFactory.getService("TRACKER2_SERVICE");
		BcpManager.INSTANCE.sendUserRegistrationCommand(true, BikeConnectionLogic.getInstance().getBleService(), tracker2BleService);
	}

	//*****************************
	// End of Local Methods
	//*****************************

	//*****************************
	// Callbacks
	//*****************************

	View.OnClickListener receiptClickListener = new View.OnClickListener() {
		// Offers choosing or taking a receipt picture through cameraManager; onActivityResult
		// handles the gallery and camera results.
		@Override
		public void onClick(View view) {
			new BottomSheet.Builder(getActivity()).title(R.string.title_bottom_sheet_select_receipt)
					.sheet(R.menu.menu_profile_sheet_bottom_no_picture)
					.listener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
								case R.id.choose_picture:
									if (cameraManager != null) {
										cameraManager.choosePicture(false);
									}
									break;
								case R.id.take_picture:
									if (cameraManager != null) {
										cameraManager.takePicture();
									}
									break;
							}
						}
					})
					.show();
		}
	};

	/**
	 * Keeps the dots animation running; the upload callbacks clear it.
	 */
	boolean uploading = false;

	/**
	 * Only schedules the dots runnable, so clearing it in onPause and in the upload callbacks
	 * stops the animation.
	 */
	private final Handler uploadHandler = new Handler();

	private final Runnable uploadDotsRunnable = new Runnable() {

		// Dot count shown on the current tick, cycling 1, 2, 3 and back.
		int dotCount = 0;

		@Override
		public void run() {
			// When uploading is false the runnable does not repost itself, so the loop ends on its
			// next tick.
			if (uploading) {
				dotCount++;
				String text = getString(R.string.uploading);
				switch (dotCount) {
					case 1:
						text += ".";
						break;
					case 2:
						text += "..";
						break;
					case 3:
						text += "...";
						break;
				}
				final String dots = text;
				new Handler(Looper.getMainLooper()).post(() -> receiptView.setText(dots));
				// After three dots the count drops to 0, so the ticks read one, two, three dots,
				// then one again, 500 ms apart.
				dotCount = dotCount == 3 ? 0 : dotCount;
				uploadHandler.postDelayed(this, 500);
			}
		}
	};

	/**
	 * Sets uploading before posting, because the runnable stops as soon as it sees false.
	 */
	private void startUploadProgress() {
		uploading = true;
		uploadHandler.post(uploadDotsRunnable);
	}

	/**
	 * Applies the result only while the fragment is added and resumed with a user and bike data
	 * present; the URL goes into the arguments, where goToNextStep picks it up.
	 */
	@Override
	public void onS3UploadCompleted(File billFile, String bikeReceiptUrl) {
		if (isAdded() && isResumed() && UserSingleton.get().getUser() != null && bikeData != null) {
			new Handler(Looper.getMainLooper()).post(() -> receiptView.setText(getString(R.string.upload_done)));
			getArguments().putString("UPLOADED_BILL", bikeReceiptUrl);
			uploadDone = true;
			uploading = false;
			uploadHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Logs the exception to Crashlytics when one is given, shows the failure text and keeps
	 * uploadDone false, so the receipt must be uploaded again.
	 */
	@Override
	public void onS3UploadError(File billFile, @Nullable AmazonClientException e) {
		if (isAdded() && isResumed()) {
			if (e != null) {
				FirebaseCrashlytics.getInstance().log("Upload error: " + billFile.getName() + " " + e.getMessage());
			}
			new Handler(Looper.getMainLooper()).post(() -> receiptView.setText(getString(R.string.upload_failed)));
			uploadDone = false;
			uploading = false;
			uploadHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * On the picS3Token reply, uploads cameraManager's picture under the first returned id plus
	 * .jpeg, so id abc gives key abc.jpeg, using the temporary credentials and bucket from the
	 * response. Other tags are ignored.
	 */
	@Override
	public void onResponseParsed(String tag, Object parsedResponse) {

		if (tag.equals("picS3Token")) {
			PicS3TokenResponse picS3TokenResponse = (PicS3TokenResponse) parsedResponse;
			final ArrayList<File> files = new ArrayList<>();
			files.add(cameraManager.getPicture());
			final String key = picS3TokenResponse.getIds()[0].concat(".jpeg");
			ArrayList<String> keys = new ArrayList<>();
			keys.add(key);
			UploadFacade.getInstance().uploadS3(files,
					keys,
					picS3TokenResponse.getAccessKeyId(),
					picS3TokenResponse.getSecretAccessKey(),
					picS3TokenResponse.getSessionToken(),
					picS3TokenResponse.getBucketName(),
					picS3TokenResponse.getBaseUploadFolder(),
					this);

			// The dots restart only while the fragment is on screen.
			if (isAdded() && isResumed()) {
				startUploadProgress();
			}
		}
	}

	/**
	 * Any request error shows the failure text on the receipt row, then a toast chosen by HTTP
	 * status: 503, 412 or anything else.
	 */
	@Override
	public void onResponseError(String tag, int error) {
		new Handler(Looper.getMainLooper()).post(() -> receiptView.setText(getString(R.string.upload_failed)));

		switch (error) {
			case 503:
				Toast.makeText(getActivity(), getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
				break;
			case 412:
				Toast.makeText(getActivity(), getString(R.string.bikeserial_precondition_failed_error), Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(getActivity(), getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
				break;
		}
	}

	@Override
	public void onResponseSuccess(String tag, String jsonResponse) {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Writes the form fields and board flags; onCreateView restores only the shop, purchase
		// date and serial from them.
		outState.putString(SELECTED_PURCHASE_DATE, purchaseDate);
		outState.putString(SELECTED_SHOP, selectedShop);
		outState.putString(SELECTED_BIKE_MODEL, modelName);
		outState.putString(SELECTED_BIKE_IMAGE, modelImage);
		outState.putInt("SELECTED_BRAND_ID", brandId);
		outState.putBoolean(BOARD_HAS_BMS, hasBms);
		outState.putBoolean(BOARD_HAS_CONTROLLER, hasController);
		outState.putBoolean(BOARD_HAS_TRACKER, hasTracker);
		outState.putBoolean(BOARD_HAS_MAT, hasMat);
		outState.putString(INSERTED_SERIAL_NUMBER, serialNumber);
		super.onSaveInstanceState(outState);
	}

	//*****************************
	// End of Callbacks
	//*****************************
}
