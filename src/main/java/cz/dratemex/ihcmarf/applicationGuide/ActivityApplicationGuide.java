/*
 * Runs a multi-page setup guide in a ViewFlipper, where the displayed child index is the page
 * number and decides both the button labels and what each button does. Paging goes through
 * showNextPage and showPreviousPage. They pop any fragment back stack and put the flipper back in
 * place of the fragment container. They skip page 6 when FirmwareConstants.guideShowsLoginPage is
 * false, and they call finishAfterDelay on any page outside 1 to 8. Editing steps either replace
 * the fragmentContent container with a fragment built from the extras Bundle or start another
 * activity with fromGuide set. onResume starts the UpdateChecker, registers five receivers and
 * rebuilds extras, and onPause stops the checker and unregisters the receivers.
 */
package cz.dratemex.ihcmarf.applicationGuide;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.activity.ActivityAppLoginForm;
import cz.dratemex.ihcmarf.activity.ActivityMain;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;
import cz.dratemex.ihcmarf.activity.ActivitySipPreferences;
import cz.dratemex.ihcmarf.camera.ActivityCamerasSettings;
import cz.dratemex.ihcmarf.cloud.CloudBackgroundUpdates;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.CloudWebSocketService;
import cz.dratemex.ihcmarf.scenes.ActivitySceneSettings;

import app.smarthome.core.ui.BaseActivity;
import app.base.DeviceEditorFragment;
import app.base.RoomEditorFragment;
import app.guide.ElementsFragment;
import app.guide.FinishRunnable;
import app.guide.InstallBeginReceiver;
import app.guide.InstallEndReceiver;
import app.guide.InstallErrorReceiver;
import app.guide.InstallSuccessReceiver;
import app.guide.OkClickListener;
import app.guide.RoomFragment;
import app.guide.SceneFragment;
import app.guide.UnauthorizedDeviceReceiver;
import app.prefs.FeatureFlags;
import app.prefs.FirmwareConstants;
import app.elan.ui.DetailFragment;
import app.elan.ui.EditorFragment;
import app.elan.ui.ModeFragment;
import app.model.Device2;
import app.model.Device3;
import app.model.Room;
import app.cloud.UpdateChecker;
import app.loader.CloudRoomContract;
import app.loader.CloudRoomDeviceContract;
import app.loader.CloudSceneContract;
import app.loader.CursorMapper;
import app.loader.DeviceTable;
import app.loader.ElanContract;
import app.loader.ChannelTable;
import app.loader.DeviceListAdapter;
import app.loader.PlaceTable;
import app.loader.ProductTypeTable;
import app.loader.RoomTypeTable;
import app.loader.ScheduleContract;
import app.loader.ScheduleLoader;
import app.loader.SceneTable;
import app.loader.TempScheduleTable;
import app.loader.TemperatureSourceTable;

import java.util.List;

public class ActivityApplicationGuide extends BaseActivity implements UpdateChecker.UpdateListener {

	/**
	 * Holds the guide pages; getDisplayedChild() serves throughout as the current page number,
	 * with 0 as the first page and getChildCount() - 1 as the last.
	 */
	public ViewFlipper viewFlipper;
	public TextView leftButtonText;
	public TextView rightButtonText;
	/**
	 * Shows the tag of the displayed page, or an empty string when that page has no tag.
	 */
	public TextView counterText;

	/**
	 * Null until the first onResume creates it, which is why onPause checks for null before
	 * stopping it.
	 */
	public UpdateChecker updateChecker;
	/**
	 * Both flags start false; showNextPage will not leave page 1 until at least one of them is
	 * true.
	 */
	public boolean dataReady = false;
	public boolean canProceed = false;

	/**
	 * Built with this activity at construction, but each receiver only listens between onResume,
	 * which registers it under the package name plus an action suffix, and onPause, which
	 * unregisters it.
	 */
	public BroadcastReceiver installBeginReceiver = new InstallBeginReceiver(ActivityApplicationGuide.this);
	public BroadcastReceiver installEndReceiver = new InstallEndReceiver(ActivityApplicationGuide.this);
	public BroadcastReceiver installErrorReceiver = new InstallErrorReceiver(ActivityApplicationGuide.this);
	public BroadcastReceiver installSuccessReceiver = new InstallSuccessReceiver(ActivityApplicationGuide.this);
	public BroadcastReceiver unauthorizedDeviceReceiver = new UnauthorizedDeviceReceiver(ActivityApplicationGuide.this);

	/**
	 * Argument Bundle for the guide's fragments; prepareExtras replaces it on every resume, and
	 * keys put in by openEditor, openRoomEditor and openDeviceEditor stay in it for later
	 * fragments until then.
	 */
	public Bundle extras;

	/**
	 * A null item is ignored; otherwise the selection state is changed and the item is passed on
	 * to ElanContract.updateSelected.
	 */
	@Override
	public void onItemSelected(Device3 item) {
		if (item == null)
			return;
		
		item.selected = true;

		ElanContract.updateSelected(item);
	}

	@Override
	public void onItemsLoaded(List<String> files) {
	}

	/**
	 * Mirror of onItemSelected: a null item is skipped, otherwise selected is cleared and the item
	 * goes to ElanContract.updateSelected.
	 */
	@Override
	public void onItemDeselected(Device3 item) {
		if (item == null)
			return;
		
		item.selected = false;

		ElanContract.updateSelected(item);
	}

	/**
	 * Resets extras to a fresh Bundle with isNew and fromGuide both true, dropping any id, room or
	 * device entries from earlier editor openings.
	 */
	public final void prepareExtras() {
		extras = new Bundle();
		extras.putBoolean("isNew", true);
		extras.putBoolean("fromGuide", true);
	}

	/**
	 * The no-argument Handler is bound to the calling thread's looper, so the FinishRunnable runs
	 * there 4000 ms later; the default branch of both page switches calls this.
	 */
	public final void finishAfterDelay() {
		Handler mHandler = new Handler();
		mHandler.postDelayed(new FinishRunnable(ActivityApplicationGuide.this), 4000);
	}

	/**
	 * Back first pops one back-stack entry if there is one. It then maps the fragment in
	 * fragmentContent to the screen it returns to, steps the flipper back, and only on page 0
	 * passes the press to the default behaviour. The checks run one after another on the current
	 * state, not as else-if branches, so one press can trigger more than one of them.
	 */
	@Override
	public void onBackPressed() {
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStackImmediate();
		}
		if (findViewById(R.id.fragmentContent).getVisibility() == View.VISIBLE) {
			// An EditorFragment or a ModeFragment, both reached from page 1, returns to the
			// DetailFragment.
			if (getSupportFragmentManager().findFragmentById(R.id.fragmentContent) instanceof EditorFragment
					|| getSupportFragmentManager().findFragmentById(R.id.fragmentContent) instanceof ModeFragment) {
				openDetailFragment();
			}
			// A RoomEditorFragment returns to the RoomFragment list.
			if (getSupportFragmentManager().findFragmentById(R.id.fragmentContent) instanceof RoomEditorFragment) {
				openRoomFragment();
			}
			// RoomFragment, ElementsFragment and SceneFragment leave the container through
			// showNextPage, which also makes the flipper visible again for the check further down.
			if (getSupportFragmentManager().findFragmentById(R.id.fragmentContent) instanceof RoomFragment) {
				showNextPage();
			}
			// A DeviceEditorFragment returns to the ElementsFragment list.
			if (getSupportFragmentManager().findFragmentById(R.id.fragmentContent) instanceof DeviceEditorFragment) {
				openElementsFragment();
			}
			if (getSupportFragmentManager().findFragmentById(R.id.fragmentContent) instanceof ElementsFragment) {
				showNextPage();
			}
			if (getSupportFragmentManager().findFragmentById(R.id.fragmentContent) instanceof SceneFragment) {
				showNextPage();
			}
		}
		// Steps back only from page 3 up to the page before the last, and only while the flipper
		// is showing. Example: if showNextPage above moved from page 2 to page 3 and page 3 is not
		// the last, this condition holds and showPreviousPage returns the flipper to page 2.
		if (viewFlipper.getDisplayedChild() > 2 && viewFlipper.getDisplayedChild() != viewFlipper.getChildCount() - 1
				&& viewFlipper.getVisibility() == View.VISIBLE) {
			showPreviousPage();
		}
		// Only page 0 reaches super.onBackPressed, so this method never leaves the guide from a
		// later page.
		if (viewFlipper.getDisplayedChild() == 0) {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			// Pages 0 to 8 each have a left-button action and higher pages have none. Page 1 opens
			// the EditorFragment with id -1, so it counts as new. Pages 4, 6, 7 and 8 start
			// separate activities with fromGuide set.
			if (viewFlipper.getDisplayedChild() < 9) {
				switch (viewFlipper.getDisplayedChild()) {
				case 0:
					showNextPage();
					break;
				case 1:
					openEditor(-1);
					break;
				case 2:
					openRoomEditor(new Room());
					break;
				case 3:
					openDeviceEditor(new Device2());
					break;
				case 4:
					openSceneSettings();
					break;
				case 5:
					openSceneFragment();
					break;
				case 6:
					openLoginForm();
					break;
				case 7:
					openCameraSettings();
					break;
				case 8:
					openSipPreferences();
					break;
				default:
					break;
				}
			}
			break;

		case R.id.rightButton:
				// On page 0 or the last page, the right button leaves the guide for the main
				// screen, tablet or phone layout depending on Application.isTablet().
				if (viewFlipper.getDisplayedChild() <=0 || viewFlipper.getDisplayedChild() == viewFlipper.getChildCount() - 1) {
					// When ElanContract.getSelectedElans() returns any entries, the cloud room, device and scene
					// data and the schedules are processed before leaving. This step is skipped
					// when the list is empty.
					if (ElanContract.getSelectedElans().size() > 0) {
						// The calls run in this order before the main activity starts;
						// deleteByCloud and deleteByCloudFlag receive true here, while the promo
						// branch in onResume passes false to the same two methods.
						CloudRoomContract.deleteAll();
						CloudRoomDeviceContract.deleteAll();
						SceneTable.deleteByCloud(true);
						CloudSceneContract.deleteAll();
						ScheduleContract.deleteByCloudFlag(true);
					}
					if (Application.isTablet()) {
						startActivity(new Intent(this, ActivityMainTablet.class));
					} else {
						startActivity(new Intent(this, ActivityMain.class));
					}
				} else {
					// Page 1 opens ModeFragment instead; on that page showNextPage would not
					// advance anyway until dataReady or canProceed is true.
					if (viewFlipper.getDisplayedChild() != 1) {
						showNextPage();
					} else {
						openModeFragment();
					}
				}			
			break;

		case R.id.controlBoxLeft:
			// Uses the same lower bound as onBackPressed: pages 0 to 2 have no back step from this
			// control, and it does nothing while a fragment covers the flipper.
			if (viewFlipper.getDisplayedChild() > 2 && viewFlipper.getVisibility()==View.VISIBLE) {
				showPreviousPage();
			}
			break;
		}

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Application.setupActivity(this);

		// The enableWhite flag picks one of two layouts; each must define every view id looked up
		// below, or the casts and calls on those views fail.
		if (FeatureFlags.INSTANCE.isEnabled(getString(R.string.enableWhite))) {
			setContentView(R.layout.white_activity_application_guide);
		} else {
			setContentView(R.layout.activity_application_guide);
		}

		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		leftButtonText = (TextView) findViewById(R.id.leftButtonText);
		rightButtonText = (TextView) findViewById(R.id.rightButtonText);
		counterText = (TextView) findViewById(R.id.counterText);

		findViewById(R.id.leftButton).setOnClickListener(this);
		findViewById(R.id.rightButton).setOnClickListener(this);

		// toPageNo names the page before the one to show, because showNextPage then advances by
		// one. Example: toPageNo 4 shows page 5, and toPageNo 5 shows page 7 when the login page
		// is skipped. toPageNo 1 stays on page 1, since both flags are still false here.
		if (getIntent().hasExtra("toPageNo")) {
			viewFlipper.setDisplayedChild(getIntent().getIntExtra("toPageNo", 0));
			showNextPage();
		}

		// Controls are hidden only on page 0; showNextPage and showPreviousPage make controlBox
		// visible again.
		if (viewFlipper.getDisplayedChild() < 1) {
			findViewById(R.id.controlBox).setVisibility(View.GONE);
		}

		setLeftControlText(R.string.back);

		// Application.applyTabletLayout is applied to the root layout only when Application.isTablet() is true, the same
		// check that picks ActivityMainTablet.
		if (Application.isTablet()) {
			// The first child of android.R.id.content is the root view of the layout set above.
			ViewGroup parentLayout = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
			Application.applyTabletLayout(parentLayout, R.id.mainLayout);
		}
	}

	@Override
	public void onPause() {
		// Undoes the resume work: the update search stops, the five receivers are unregistered,
		// and isInConfigurationMenu goes back to false.
		super.onPause();
		try {
			if (updateChecker != null) {
				updateChecker.stopSearch();
			}
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; the catch logs it instead of letting it end the pause.
			unregisterReceiver(installEndReceiver);
			unregisterReceiver(installBeginReceiver);
			unregisterReceiver(installSuccessReceiver);
			unregisterReceiver(installErrorReceiver);
			unregisterReceiver(unauthorizedDeviceReceiver);
		} catch (IllegalArgumentException exception) {
			Log.e(ActivityApplicationGuide.class.toString(), exception.getMessage(), exception);
		}
		// Sits after the try block, so the flag is reset even when an unregister throws.
		FeatureFlags.INSTANCE.put(getString(R.string.isInConfigurationMenu), Boolean.valueOf(false));
	};

	@Override
	public void onResume() {
		super.onResume();

		Application.setupDecorView(getWindow().getDecorView());

		// When isPromo is "true", local tables and every feature flag are wiped before the guide
		// does anything else on resume.
		if (FeatureFlags.INSTANCE.getString("isPromo").equalsIgnoreCase("true")) {
			ScheduleLoader.deleteAll();
			PlaceTable.deleteAll();
			CursorMapper.deleteAll();
			DeviceTable.deleteAll();
			// Passes false here, the counterpart of the true passed when leaving the guide with
			// selected elans.
			SceneTable.deleteByCloud(false);
			ChannelTable.deleteAll();
			RoomTypeTable.deleteAll();
			DeviceListAdapter.deleteAll();
			ProductTypeTable.deleteAll();
			TemperatureSourceTable.deleteAll();
			TempScheduleTable.deleteAll();
			ScheduleContract.deleteByCloudFlag(false);
			FeatureFlags.INSTANCE.clearAll();
			// clearAll has just removed every flag, so isPromo is written back as false at once.
			FeatureFlags.INSTANCE.put("isPromo", "false");
			ElanContract.deleteAll();
		}

		// The checker is created and given this listener only once; after that, each resume just
		// restarts it with startSearch(), and onPause calls stopSearch().
		if (updateChecker == null) {
			updateChecker = new UpdateChecker();
			updateChecker.setListener(this);
		}
		updateChecker.startSearch();
		// Each action string is the package name with a suffix appended directly, with no
		// separator; a sender's intent action must equal that exact string for the filter to
		// match.
		registerReceiver(installBeginReceiver,
				new IntentFilter(ActivityApplicationGuide.this.getPackageName() + "INSTALLATION_BEGIN"));
		registerReceiver(installEndReceiver,
				new IntentFilter(ActivityApplicationGuide.this.getPackageName() + "INSTALLATION_END"));
		registerReceiver(installSuccessReceiver,
				new IntentFilter(ActivityApplicationGuide.this.getPackageName() + "INSTALLATION_SUCCESFULL"));
		registerReceiver(installErrorReceiver,
				new IntentFilter(ActivityApplicationGuide.this.getPackageName() + "INSTALLATION_ERROR"));
		registerReceiver(unauthorizedDeviceReceiver,
				new IntentFilter(ActivityApplicationGuide.this.getPackageName() + "UNAUTHORIZED_DEVICE"));
		// Rebuilding extras here means a fragment opened after coming back from an editor activity
		// starts again with only isNew and fromGuide.
		prepareExtras();
		// isPromo is set false on every resume, even when the wipe above did not run.
		FeatureFlags.INSTANCE.put("isPromo", "false");
		// True while the guide is in the foreground; onPause sets it back to false.
		FeatureFlags.INSTANCE.put(getString(R.string.isInConfigurationMenu), Boolean.valueOf(true));
	};

	public void showMessageDialog(String message) {
		// The dialog is titled downloadingNewData, shows the given message, and its single button
		// uses an OkClickListener bound to this activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(ActivityApplicationGuide.this, R.style.MaterialDialog);
		builder.setTitle(getString(R.string.downloadingNewData));
		builder.setMessage(message);
		builder.setPositiveButton("Ok", new OkClickListener(ActivityApplicationGuide.this));
		builder.create().show();
	};

	/**
	 * Steps back one page and has no page-1 guard. On reaching page 2 it also drops the cloud
	 * connection when CLOUD_CONNECTED is on.
	 */
	public void showPreviousPage() {
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStackImmediate();
		}
		
		// Hides the fragment container and shows the flipper and controls, so this also serves as
		// the way out of a fragment screen.
		findViewById(R.id.fragmentContent).setVisibility(View.GONE);
		viewFlipper.setVisibility(View.VISIBLE);		
		findViewById(R.id.controlBox).setVisibility(View.VISIBLE);
		viewFlipper.showPrevious();
		
		// Skips page 6 on the way back when FirmwareConstants.guideShowsLoginPage is false, matching the forward
		// skip in showNextPage.
		if (!FirmwareConstants.guideShowsLoginPage && viewFlipper.getDisplayedChild() == 6) {
			viewFlipper.showPrevious();
		}
		
		// The left back control is VISIBLE on pages 3 to count - 2 and INVISIBLE elsewhere, so it
		// keeps its space in the layout. Example with nine pages: page 8 is last, so it shows only
		// on pages 3 to 7.
		if (viewFlipper.getDisplayedChild() >= 3
				&& viewFlipper.getDisplayedChild() != viewFlipper.getChildCount() - 1) {
			findViewById(R.id.controlBoxLeft).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.controlBoxLeft).setVisibility(View.INVISIBLE);
		}
		switch (viewFlipper.getDisplayedChild()) {
		case 1:
			leftButtonText.setText(getString(R.string.manually));
			rightButtonText.setText(getString(R.string.auto));
			break;
		case 2:
			leftButtonText.setText(getString(R.string.addRoom));
			rightButtonText.setText(getString(R.string.next));
			// Only this backward move onto page 2 does this. Both cloud services are stopped, the
			// auth key is emptied, CLOUD_CONNECTED is set false and the application's cloud data
			// is deleted; showNextPage has no such step.
			if (FeatureFlags.INSTANCE.isEnabled("CLOUD_CONNECTED")) {
				stopService(new Intent(this, CloudWebSocketService.class));
				stopService(new Intent(this, CloudBackgroundUpdates.class));

				FeatureFlags.INSTANCE.put("CLOUD_AUTHKEY", "");
				FeatureFlags.INSTANCE.put("CLOUD_CONNECTED", Boolean.valueOf(false));
				Application.getInstance().deleteCloudData();
			}
			break;
		case 3:
			leftButtonText.setText(getString(R.string.addElements));
			rightButtonText.setText(getString(R.string.next));
			break;
		case 4:
			leftButtonText.setText(getString(R.string.addScenes));
			rightButtonText.setText(getString(R.string.next));
			break;
		case 5:
			leftButtonText.setText(getString(R.string.addWidgets));
			rightButtonText.setText(getString(R.string.next));
			break;
		case 6:
			leftButtonText.setText(getString(R.string.login));
			rightButtonText.setText(getString(R.string.next));
			break;
		case 7:
			leftButtonText.setText(getString(R.string.addCameras));
			rightButtonText.setText(getString(R.string.next));
			break;
		case 8:
			leftButtonText.setText(getString(R.string.addContact));
			rightButtonText.setText(getString(R.string.complete));
			break;
		// Any page outside 1 to 8, page 0 included, hides the bottom controls and schedules the
		// finish.
		default:
			findViewById(R.id.bottomControll).setVisibility(View.INVISIBLE);
			findViewById(R.id.controlBox).setVisibility(View.GONE);
			finishAfterDelay();
		}
		// When the page's view tag is set, its text becomes the counter; a page without a tag
		// clears the counter.
		if (viewFlipper.getChildAt(viewFlipper.getDisplayedChild()).getTag() != null) {
			counterText.setText(viewFlipper.getChildAt(viewFlipper.getDisplayedChild()).getTag().toString());
		} else {
			counterText.setText("");
		}
	};

	/**
	 * Advances one page unless the guide is on page 1 with neither dataReady nor canProceed set.
	 * In that case only the back-stack pop happens and the screen stays as it is.
	 */
	public void showNextPage() {
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStackImmediate();
		}
		// Example: on page 1 with dataReady false and canProceed false, the whole block is
		// skipped; with either flag true, the flipper moves to page 2.
		if (!(viewFlipper.getDisplayedChild() == 1 && !(dataReady || canProceed))) {
			findViewById(R.id.fragmentContent).setVisibility(View.GONE);
			viewFlipper.setVisibility(View.VISIBLE);
			findViewById(R.id.controlBox).setVisibility(View.VISIBLE);
			viewFlipper.showNext();
			// When FirmwareConstants.guideShowsLoginPage is false, page 6 (the login page) is skipped going forward,
			// so the wizard jumps from 5 to 7. showPreviousPage skips it in the same way going
			// back, and both must agree.
			if (!FirmwareConstants.guideShowsLoginPage && viewFlipper.getDisplayedChild() == 6) {
				viewFlipper.showNext();
			}
			// Uses the same controlBoxLeft visibility rule as showPreviousPage.
			if (viewFlipper.getDisplayedChild() >= 3
					&& viewFlipper.getDisplayedChild() != viewFlipper.getChildCount() - 1) {
				findViewById(R.id.controlBoxLeft).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.controlBoxLeft).setVisibility(View.INVISIBLE);
			}
			switch (viewFlipper.getDisplayedChild()) {
			case 1:
				leftButtonText.setText(getString(R.string.manually));
				rightButtonText.setText(getString(R.string.auto));
				break;
			case 2:
				leftButtonText.setText(getString(R.string.addRoom));
				rightButtonText.setText(getString(R.string.next));
				break;
			case 3:
				leftButtonText.setText(getString(R.string.addElements));
				rightButtonText.setText(getString(R.string.next));
				break;
			case 4:
				leftButtonText.setText(getString(R.string.addScenes));
				rightButtonText.setText(getString(R.string.next));
				break;
			case 5:
				leftButtonText.setText(getString(R.string.addWidgets));
				rightButtonText.setText(getString(R.string.next));
				break;
			case 6:
				leftButtonText.setText(getString(R.string.login));
				rightButtonText.setText(getString(R.string.next));
				break;
			case 7:
				leftButtonText.setText(getString(R.string.addCameras));
				rightButtonText.setText(getString(R.string.next));
				break;
			case 8:
				leftButtonText.setText(getString(R.string.addIntercom));
				rightButtonText.setText(getString(R.string.complete));
				break;
			default:
				findViewById(R.id.bottomControll).setVisibility(View.INVISIBLE);
				findViewById(R.id.controlBox).setVisibility(View.GONE);
				finishAfterDelay();
			}
			if (viewFlipper.getChildAt(viewFlipper.getDisplayedChild()).getTag() != null) {
				counterText.setText(viewFlipper.getChildAt(viewFlipper.getDisplayedChild()).getTag().toString());
			} else {
				counterText.setText("");
			}
		}
	}

	public void openCameraSettings() {
		// Started activities receive only fromGuide, not the extras Bundle.
		startActivity(new Intent(this, ActivityCamerasSettings.class).putExtra("fromGuide", true));
	}

	public void openElementsFragment() {
		// ElementsFragment is created without arguments, unlike the Detail, Mode, Scene and editor
		// fragments.
		showFragmentContainer();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.fragmentContent,
				Fragment.instantiate(this, ElementsFragment.class.getName()));
		// replace without addToBackStack adds no back-stack entry, and commit is asynchronous, so
		// findFragmentById still returns the old fragment later in the same onBackPressed call.
		fragmentTransaction.commit();
	}

	public void openDetailFragment() {
		showFragmentContainer();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.fragmentContent,
				Fragment.instantiate(this, DetailFragment.class.getName(), extras));
		fragmentTransaction.commit();
	}

	public void openModeFragment() {
		showFragmentContainer();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.fragmentContent,
				Fragment.instantiate(this, ModeFragment.class.getName(), extras));
		fragmentTransaction.commit();
	}

	public void showFragmentContainer() {
		// Reverses the visibility steps of the paging methods: the container shows and the flipper
		// and controls are GONE, while the flipper keeps its displayed page.
		findViewById(R.id.fragmentContent).setVisibility(View.VISIBLE);
		viewFlipper.setVisibility(View.GONE);
		findViewById(R.id.controlBox).setVisibility(View.GONE);
	}

	public void openSipPreferences() {
		startActivity(new Intent(this, ActivitySipPreferences.class).putExtra("fromGuide", true));
	}

	public void openLoginForm() {
		startActivity(new Intent(this, ActivityAppLoginForm.class).putExtra("fromGuide", true));
	}

	public void openRoomFragment() {
		showFragmentContainer();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.fragmentContent,
				Fragment.instantiate(this, RoomFragment.class.getName()));
		fragmentTransaction.commit();
	}

	public void openSceneSettings() {
		startActivity(new Intent(this, ActivitySceneSettings.class).putExtra("fromGuide", true));
	}

	public void openSceneFragment() {
		showFragmentContainer();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.fragmentContent,
				Fragment.instantiate(this, SceneFragment.class.getName(), extras));
		fragmentTransaction.commit();
	}

	public void openEditor(long deviceId) {
		showFragmentContainer();
		// A negative id marks a new item and sets isNew true; any other id sets it false. Example:
		// page 1 passes -1, giving isNew true and id -1.
		if (deviceId < 0) {
			extras.putBoolean("isNew", true);
		} else {
			extras.putBoolean("isNew", false);
		}
		extras.putLong("id", deviceId);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.fragmentContent,
				Fragment.instantiate(this, EditorFragment.class.getName(), extras));
		fragmentTransaction.commit();
	}

	public void openRoomEditor(Room home) {
		showFragmentContainer();
		// The room stays in extras under room for later fragments until prepareExtras runs again;
		// page 2 passes a new Room.
		extras.putSerializable("room", home);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.fragmentContent,
				Fragment.instantiate(this, RoomEditorFragment.class.getName(), extras));
		fragmentTransaction.commit();
	}

	public void openDeviceEditor(Device2 device) {
		showFragmentContainer();
		// The device stays in extras under device in the same way; page 3 passes a new Device2.
		extras.putSerializable("device", device);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.fragmentContent,
				Fragment.instantiate(this, DeviceEditorFragment.class.getName(), extras));
		fragmentTransaction.commit();
	}

}
