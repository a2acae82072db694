package app.alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.alrevex.deezalarm.AlarmReceiver;
import com.alrevex.deezalarm.DeezerActivityCustom;
import com.alrevex.deezalarm.DeleteAlarmsActivity;
import com.alrevex.deezalarm.MainActivity;
import com.alrevex.deezalarm.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

@SuppressWarnings("deprecation")
public class AlarmListFragment extends Fragment {


	public AlarmAdapter adapter;

	/* List of alarms */
	public ArrayList<Alarm> alarmList;

	public TextView noAlarmText;
	public ImageView noAlarmImage;
	public RecyclerView recyclerView;

	public AlarmPrefs alarmPrefs;
	public PurchasePrefs overlayChecker;
	public FloatingActionButton fab;

	/* Alarmmanager */
	public AlarmManager alarmManager;

	/* AlarmUtils object */
	public AlarmUtils alarmStore;

	/**
	 * Set in onCreate to the latest created fragment, and cleared when that one is destroyed.
	 */
	public static AlarmListFragment instance;


    //Lorsqu'on revient à cette fenêtre
    public void onResume(){
        super.onResume();
        Log.d("DMA-DEBUG29 Reveiller","OnResume");
        // onCreate normally sets alarmStore, but it is fetched again here in case it is still
        // null.
        if (alarmStore==null) {
            alarmStore = AlarmUtils.getInstance(requireContext());
        }
        alarmStore.loadAlarms();
        // The adapter must share the same list object as the store, or its edits would not be
        // saved; the rows are bound again to the reloaded alarms.
        adapter.alarms = alarmStore.alarms;
        adapter.notifyDataSetChanged();
    }


    //lorsque l'on quitte la view onglet alarme
    public void onPause(){
        super.onPause();
        Log.d("DMA-DEBUG29 Reveiller","OnPause");
    }



    //Lorsque l'on sauvegarde la pagée
	public void onSaveInstanceState(Bundle outState) {
		Log.d("ReveillerFragment", "SavedInstance");
	}


    //Création de la View
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("ReveillerFragment", "OnCreateView");
		Log.d("DMA-DEBUG29 Createview", "CreateView");
		
		alarmManager = ((AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE));
		

		View view = inflater.inflate(R.layout.fragment_se_reveiller3, container, false);

        // Any failure leaves overlayChecker null, and the purchase check below then throws into
        // its empty catch, keeping the default button position.
        try {
            overlayChecker = new PurchasePrefs(getActivity());
        }
        catch (Exception e){
        }
		alarmPrefs = new AlarmPrefs(requireContext());

		// Set current date.
		TextView today = view.findViewById(R.id.today);
		Date now = Calendar.getInstance().getTime();
		today.setText(new SimpleDateFormat("EEEE dd MMM yyyy").format(now));

		// Add new alarms button.
		fab = view.findViewById(R.id.fab);
		// When purchased, the button is moved to the bottom centre instead of sitting above its
		// anchor view.
		try {
			if (overlayChecker.isPurchased()){
			    ViewGroup.LayoutParams params = fab.getLayoutParams();
	            RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(params);
	            relParams.removeRule(RelativeLayout.ABOVE);
	            relParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	            relParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	            relParams.bottomMargin=40;
	            fab.setLayoutParams(relParams);
	        }
		}
		catch (Exception e){
		}

		fab.setOnClickListener(new View.OnClickListener() {
			//Add a new alarm
			@Override
			public void onClick(View v) {

				
				// A new alarm starts at 9:00 and inactive, so addAlarm saves it without scheduling
				// anything.
				Alarm a = new Alarm(9,0);
				a.enabled=false;
				addAlarm(a);
				
				int PopupStyle = getResources().getIdentifier("AlertDialogCustom", "style", requireContext().getPackageName());

				AlertDialog.Builder dialog1 = new AlertDialog.Builder(requireContext(),PopupStyle);
				dialog1.setTitle(getString(R.string.autoriser_ap_desc));

				dialog1.setMessage(getString(R.string.autoriser_ap_overlay));

				dialog1.setPositiveButton((R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						requestOverlayPermission();
					}
				});
				dialog1.setNegativeButton ("cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

				updateNoAlarmViews();
				
				int itemCount = adapter.getItemCount();
				// The count after the add: the new item is the last one.
				adapter.notifyItemInserted(itemCount - 1);

				// The overlay dialog only shows on Android 6+ when the permission is still
				// missing.
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M
						&& !Settings.canDrawOverlays(requireContext())){
					AlertDialog dialog = dialog1.create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}

			}
		});

        // Set up the list.
        recyclerView = view.findViewById(R.id.listView);
		noAlarmImage = view.findViewById(R.id.no_alarm);
		noAlarmText = view.findViewById(R.id.no_alarm_txt);
		final FragmentActivity activity = getActivity();
		adapter = new AlarmAdapter(activity, R.layout.single_alarm4, this);
		try {
			// Errors are swallowed, so the adapter is bound to whatever list the store already
			// holds.
			alarmStore.loadAlarms(); // Loads the list into AlarmUtils.alarms
		}
		catch (Exception e){
		}
		adapter.alarms = alarmStore.alarms;
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity,RecyclerView.VERTICAL,false));


		updateNoAlarmViews();
		
		return view;
	}

	/**
	 * Recharge les alarmes et rafraîchit la liste.
	 */
	public void reloadAlarms(){
		alarmStore.loadAlarms();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	//BOuton supprimer dialog
	/**
	 * Supprime l'alarme à la position indiquée.
	 * @param position
	 */
	public void deleteAlarm(int position){
		// Toasts from AlarmUtils are turned off while every alarm is cancelled and rescheduled,
		// then turned back on.
		AlarmUtils.toastsEnabled=false;
		//clear les settings des alarmes dans le Manager, notifications etc...
		for (int i=0;i<adapter.getItemCount();i++) {
			clearAlarmSettings(i);
		}
		removeAlarmAt(position);
		// Rescheduling after the removal registers each active alarm again under its new position.
		rescheduleAlarms();

		/* Save in shared preferences */
		alarmStore.saveAlarms();

		//Update NoAlarm Views
		Log.d("DMA-DEBUG50 noAlarm","------------------------------------------------------");
		Log.d("DMA-DEBUG50 noAlarm","DeleteAlarm");
		Log.d("DMA-DEBUG50 noAlarm", "list : " +adapter.alarms.toString());
		updateNoAlarmViews();

		//Active les toasts à nouveau.
		AlarmUtils.toastsEnabled=true;
	}
	
	
	
	/* Dialogue de confirmation de la suppression, appelle DeleteAlarm() si confirmé. */
	public void confirmDelete(final int position){

		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				switch (which){
					case DialogInterface.BUTTON_POSITIVE:
						Log.d("DMA-DEBUG50 noAlarm","bouton positif");
						deleteAlarm(position);
						break;
			
					case DialogInterface.BUTTON_NEGATIVE:
						break;
				}
			}
		};

        int PopupStyle = getResources().getIdentifier("AlertDialogCustom", "style", getActivity().getPackageName());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),PopupStyle);
		String message = getResources().getString(R.string.suppr_1_alarme);
		builder.setMessage(message)
			.setPositiveButton(getResources().getString(R.string.oui), dialogClickListener)
			.setNegativeButton(getResources().getString(R.string.non), dialogClickListener).show();
		
	}
	
	
	public void saveAlarms(){
		
		Log.d("[SaveAlarms]","called");
		try {
			alarmStore.saveAlarms();
		} catch(RuntimeException e){
			// Only RuntimeException is caught, and it is reported with a toast on
			// MainActivity.context.
			Toast.makeText(MainActivity.context,"Sauvegard impossible.",Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * Active ou désactive l'alarme à la position indiquée.
	 * @param position
	 * @param isChecked
	 */
	public void toggleAlarm(final int position, boolean isChecked){
		// The alarm is changed in place in the shared list before scheduling, so later saves see
		// the new state.
		adapter.alarms.get(position).enabled=isChecked;
		Alarm singleAlarm = adapter.alarms.get(position);
		Log.d("DMA-DEBUG46 childView","singleAlarm adress : " +singleAlarm);
		if (isChecked) {
			// Cancelling first keeps an alarm from being registered twice under the same request
			// codes.
			cancelAlarmsAt(position);
			updateAlarmAt(position,singleAlarm);
		} else {
			clearAlarmSettings(position);
		}
		saveAlarms();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView(); //
		Log.d("DMA-DEBUG29 Reveiller","View destroyed");
		// Saves on every view teardown so edits are kept even without an explicit save.
		alarmStore.saveAlarms();
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		prefs.edit().putBoolean("allowRefresh", false).apply();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		alarmList = new ArrayList<>();
		alarmStore = AlarmUtils.getInstance(requireContext());
		Log.d("DMA-DEBUG29 OnCreate","Fragment Create");
		instance=this;
		
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        Log.d("DMA-DEBUG29 OnCreate","Fragment Create");
        String packageName = requireContext().getPackageName();
        PowerManager pwman = (PowerManager) requireContext().getSystemService(Context.POWER_SERVICE);
        // The battery optimisation prompt only appears once AppFlags.launchCount is over 2 and only
        // on Android 9 or later; the inner M check is always true there.
        if(AppFlags.launchCount>2){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !pwman.isIgnoringBatteryOptimizations(packageName)) {
                        int PopupStyle = getResources().getIdentifier("AlertDialogCustom", "style", requireContext().getPackageName());

                        AlertDialog.Builder dialog1 = new AlertDialog.Builder(requireContext(),PopupStyle);

                        dialog1.setTitle(getString(R.string.autoriser_ap_desc));

                        dialog1.setMessage(getString(R.string.autoriser_ap));

                        dialog1.setPositiveButton((R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();

                                intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);

                                // The settings screen is only opened if some activity can handle
                                // the intent, so nothing throws on devices that lack it.
                                if (getActivity().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)!= null) {
                                    startActivity(intent);
                                }

                            }
                        });
                        dialog1.setNegativeButton ("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        AlertDialog dialog = dialog1.create();
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();

                    }
                }
            }

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d("DMA-DEBUG29 Activity","Activity Created");

	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.d("DMA-DEBUG29 Reveiller ","OnStart");
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.d("DMA-DEBUG29 Reveiller ","OnStop");

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("DMA-DEBUG29 Reveiller ","OnDestroy");
		if (instance == this) instance = null;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode){
			// 123 is the request code passed to the overlay settings screen in
			// requestOverlayPermission.
			case 123:
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
					if (Settings.canDrawOverlays(requireContext())) {
						//Permission accepted
						Log.d("DMA-DEBUG16", "PermissionGranted");
					}
				}
				break;

			// 44 is the delete screen result; data holds "deleteTab" with the positions to remove.
			case 44:
				if (resultCode == Activity.RESULT_OK){

					AlarmUtils.toastsEnabled=false;
					// Get list of int ids to delete
					Log.d("ReveillerFragment","Deletings alarms");
					// Throws if data is null or has no "deleteTab" extra; the sender here always
					// sets it.
					int[] ids = data.getIntArrayExtra("deleteTab");
					Log.d("ReveillerFragment","Longueur du tableau "+ids.length);
					ArrayList positions = new ArrayList();

					for (int i=0;i<ids.length;i++){
						positions.add(new Integer(ids[i]));
					}
					// Trier pour tout supprimer, ligne par ligne, en partant par la fin.
					if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
						positions.sort(Collections.reverseOrder());
					}
					else{
						Collections.sort(positions, new Comparator() {
							@Override
							public int compare(Object o1, Object o2) {
								Integer i1 = (Integer) o1;
								Integer i2 = (Integer) o2;
								return i2.compareTo(i1);
							}
						});
					}
					Log.d("DeleteAlarms",positions.toString());

					//clear les settings des alarmes dans le Manager, notifications etc...
					for (int i=0;i<adapter.getItemCount();i++) {
						clearAlarmSettings(i);
					}
					Iterator iterator = positions.iterator();
					while (iterator.hasNext()){
						// Removing by int calls remove(int index), not remove(Object).
						int current = (int) iterator.next();
						removeAlarmAt(current);
					}
					rescheduleAlarms();
					alarmStore.saveAlarms();
					updateNoAlarmViews();
					AlarmUtils.toastsEnabled=true;
				}

			break;

			// 1 is the song picker result started in launchDeezerSelect, which saved the edited
			// row in "last_position".
			case 1:
			
				if (resultCode == Activity.RESULT_OK) {
					
					// Defaults to 0 if no position was saved, which would update the first alarm.
					int last_position = alarmPrefs.prefs.getInt("last_position", 0);

					int trackCount = data.getIntExtra("nbTracks", 1);
					String type =data.getStringExtra("type");
					String title = data.getStringExtra(getString(R.string.song));
					long songId =data.getLongExtra(getString(R.string.songId),0);
					String imageUrl = data.getStringExtra(getString(R.string.urlImage));
					String smallImageUrl = data.getStringExtra("smallUrl");
					
					Alarm singleAlarm = adapter.getAlarm(last_position);
					
					singleAlarm.setTitle(title);
					singleAlarm.setImageUrl(imageUrl);
					singleAlarm.setSongId(songId);
					singleAlarm.setSmallImageUrl(smallImageUrl);
					singleAlarm.setType(type);
					singleAlarm.setTrackCount(trackCount);

					/* Save Alarms*/
					alarmStore.saveAlarms();
					// An enabled alarm is scheduled again, so that the new music is what rings.
					if (singleAlarm.isEnabled()) updateAlarmAt(last_position, singleAlarm);

					/* Update View */
					// Refreshes just the edited row.
					adapter.notifyItemRangeChanged(last_position,1,null);
				}
		}
	}


	/**
	 * Mets à jour l'affichage en fonction de la presence d'alarmes ou non.
	 */
	public void updateNoAlarmViews(){
		//Update NoAlarm Views
		if (adapter.getItemCount()>0){
			noAlarmText.setVisibility(View.GONE);
			noAlarmImage.setVisibility(View.GONE);
			Log.d("DMA-DEBUG50 noAlarm","noAlarmViews count = " +adapter.getItemCount());
		}
		else{
			noAlarmText.setVisibility(View.VISIBLE);
			noAlarmImage.setVisibility(View.VISIBLE);
			Log.d("DMA-DEBUG50 noAlarm","noAlarmViews count = " +adapter.getItemCount());
		}
	}
	
	
	/**
	 * 
	 * @param day
	 *            Lundi = 0, Mardi = 1,...
	 * @return l'Id de la requête associé au jour
	 */
	public static int dayRequestCode(int day) {
		switch (day) {
		case 0:
			return Calendar.MONDAY;
		case 1:
			return Calendar.TUESDAY;
		case 2:
			return Calendar.WEDNESDAY;
		case 3:
			return Calendar.THURSDAY;
		case 4:
			return Calendar.FRIDAY;
		case 5:
			return Calendar.SATURDAY;
		case 6:
			return Calendar.SUNDAY;
		default:
			return -1;
		}

	}
	
	public void onAttach (Context context) {
		super.onAttach(context);
		Log.d("DMA-DEBUG29 Reveiller","OnAttach");
	}

	
	@Override
	public void onDetach() {
		super.onDetach(); //
		Log.d("DMA-DEBUG29 Reveiller","OnDetach");
	}

	
	public final void requestOverlayPermission(){
		// only works on Android 6 and higher
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse("package:" + requireContext().getPackageName()));
			// The settings screen only opens while the overlay permission is still missing; its
			// result arrives as request code 123.
			if (!Settings.canDrawOverlays(requireContext())) {
			    startActivityForResult(intent, 123);
			}
		}
	}


	/* Renvoie la position basse du recycle view à l'écran
	*/
	public int getRecyclerBottom(){
	    int location[]=new int[2];
        recyclerView.getLocationOnScreen(location);
        // Screen Y of the list's bottom edge: top Y plus height, for example 200 + 800 = 1000.
        int Yposition_bottom = location[1]+recyclerView.getHeight();
        Log.d("DMA-DEBUG48 GETBOTTOM","Botom recycle : " +(Yposition_bottom));
        return Yposition_bottom;
    }

    /**
     * Est appelé lorsque setUserVisibleHint reçoit true.
     * Donc lorsque l'onglet Réveil est visible. Mais pas lorsque l'app est visible comme lorsqu'il y a un switch
     * d'activité.
     * @param isVisibleToUser
     */
	public void setUserVisibleHint(boolean isVisibleToUser){
		super.setUserVisibleHint(isVisibleToUser);
		
		if(isVisibleToUser){
			Log.d("SetUserVisibleHint","Fragment visible");
		}
	}


	/**
	 * Scroll the list by the given offset.
	 * @param offset
	 */
	public void scrollListBy(int offset){
		recyclerView.smoothScrollBy(0,offset);
		Log.d("DMA-DEBUG48 scroll","offset = " +offset);
	}


    public void onAlarmUpdated(int position){
        Log.d("DMA-DEBUG48 Update List", "UpdateAlarm : position -> " + position);
        Log.d("DMA-DEBUG48 Update List","list -> " +alarmList);
        //Save in shared preferences
        alarmStore.saveAlarms();
    }


	/**
	 * Met à jour l'Alarme à la position indiqué.
	 * @param position
	 * @param singleAlarm
	 */
	public void updateAlarmAt(int position,Alarm singleAlarm){
		alarmStore.setAlarm(position,singleAlarm);
		updateNoAlarmViews();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Met à jour l'Alarme à la position indiqué avec celle de la liste.
	 * @param position
	 */
	public void refreshAlarmAt(int position){
		updateAlarmAt(position, adapter.alarms.get(position));
	}

	/**
	 * Ajoute simplement une alarme, ne fait que l'ajouter sur la liste et l'écrire dans les SharedPrefs.
	 * Faites appel à setAlarm pour setter une alarme à jouer, ou à updateAlarmAt pour l'éditer.
	 * Il faut revalider pour mettre à jour l'interface de l'app.
	 * @param alarm
	 */
	public void addAlarm(Alarm alarm){
        AlarmUtils alarmUtils=alarmStore;
		alarmUtils.alarms.add(alarm);
		Log.d("setAlarm","Called");
		alarmUtils.saveAlarms();
		int position = alarmUtils.alarms.size()-1;
		if (alarm.isEnabled()) {
            alarmUtils.setUpAlarm(position, alarm);
		}
		updateNoAlarmViews();
	}
	
	
	/**
	 * Cancel all Alarms set in the specified position. (Notifications and Alarms...)
	 * @param position position of the alarms to cancel.
	 */
	public void clearAlarmSettings(int position){
		Log.d("ReveillerFragment", "DeleteAlarmSettings "+position);
		Log.d("DMA-DEBUG14","deleteAlarmsSettings " +position);
		cancelAlarmsAt(position);
	}

	/**
	 * Cancel all alarms set for the specified position. (Notifications & PendingIntents of Alarms))
	 * @param positionAlarm
	 */
	public void cancelAlarmsAt(int positionAlarm){
		//Cancel notifications
		NotificationManager notificationManager = (NotificationManager)
				getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

		// The notification id is the alarm position itself.
		notificationManager.cancel(positionAlarm);
		Log.d("DMA-DEBUG14","cancel alarms - alarm " +positionAlarm);

		//cancel alarms
		int positionFirstAlarm =positionAlarm*10;
		cancelPendingAlarm(positionFirstAlarm);
		cancelPendingAlarm(positionFirstAlarm+8);

		Log.d("TestCancel","Single Alarm : " + positionFirstAlarm);
		for (int i=0;i<7;i++){
			int requestCode = dayRequestCode(i) + positionFirstAlarm;
			Log.d("TestCancel","Request Code : "+ requestCode);
			cancelPendingAlarm(requestCode);
		}

	}

	public void cancelPendingAlarm(int requestCode){
		// The Intent and request code must match the ones used at scheduling time, or the cancel
		// misses.
		Intent intent =new Intent(getActivity(),AlarmReceiver.class);
		PendingIntent  intentA = PendingIntent.getBroadcast(getActivity(), requestCode,intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(intentA);
		// Cancelling the PendingIntent as well stops a later getBroadcast with the same code from
		// returning the old one.
		intentA.cancel();
		Log.d("Receive","CancelAlarm requestCode = "+requestCode+" position "+(requestCode/10));
		Log.d("DMA-DEBUG14","cancel alarm - alarm " + requestCode);
	}


	/* Intent to Deezer */
	public void launchDeezerSelect(int position){
		
		// The position is stored before the picker opens so onActivityResult can find the edited
		// alarm.
		SharedPreferences.Editor editor = alarmPrefs.prefs.edit();
		editor.putInt("last_position", position);
		// Save the position of the pressed button.
		editor.apply();

		Intent intent = new Intent(getActivity(), DeezerActivityCustom.class);
		startActivityForResult(intent, 1);
	}


	/**
	 * Lance l'Activity de suppression des alarmes.
	 * Cette activité permet de les supprimer en les sélectionnat par des checkbox.
	 * Elle prend en paramètre en bundle la position vertical de LongClick.
	 */
	public void launchDeleteAlarms(int position) {
		Log.d("ReveillerFragment", "Launch Delete Alarms Activity");
		Intent intent = new Intent(getActivity(), DeleteAlarmsActivity.class);

		// Add extras
		Bundle args = new Bundle();
		// The long-pressed position is passed under the key from R.string.position.
		args.putInt(getString(R.string.position),position);
		intent.putExtras(args);


		startActivityForResult(intent, 44);
	}


	public void rescheduleAlarms(){

		//Reschedule every alarm in the list...
		Log.d("DMA-DEBUG22","Reschedule list state : "+adapter.alarms.toString());
		// alarmList is only created in onCreate and is never filled here.
		Log.d("DMA-DEBUG22","Reschedule list state : "+alarmList.toString());
		for (int i=0;i<adapter.getItemCount();i++){

			Alarm singleAlarm = adapter.getAlarm(i);
			// Only active alarms are registered again; inactive ones stay cancelled.
			if(singleAlarm.isEnabled()) {
				// Save and upate the alarm in the recyclerview and the sharedPreferences
				updateAlarmAt(i,singleAlarm);
			}
		}
	}
	

	/**
	 * Supprime l'alarme à la position position.
	 * @param position
	 */
	public void removeAlarmAt(int position){
		Log.d("ReveillerFragment", "DeleteAlarmView position " + position);
		Log.d("ReveillerFragment", "DeleteAlarmView count " + adapter.getItemCount());

		// The list entry is only removed when the position exists, yet the adapter is told about
		// the removal in any case.
		if (adapter.getItemCount() > position) {
			Log.d("ReveillerFragment", "DeleteAlarmView Remove  " + position);
			if (adapter.alarms != null) {
				adapter.alarms.remove(position);
			}
		}
		// An open row closes with its alarm, or moves up with it.
		if (position == adapter.expandedPosition) {
			adapter.expandedPosition = -1;
		} else if (position < adapter.expandedPosition) {
			adapter.expandedPosition--;
		}
		adapter.notifyItemRemoved(position);
		Log.d("DMA-DEBUG50","Delete View : " +adapter.alarms.toString());

	}

    /**
     * Update de recycle view position displayed.
     * @param position Position on the screen to update.
     */
    public void notifyItemChanged(int position){
        if (adapter!= null) {
            // A non-null payload asks for a partial rebind of that row.
            Object payload = new Object();
            adapter.notifyItemRangeChanged(position, 1,payload);
            Log.d("DMA-DEBUG40","Reveiller, UpdateView");
        }
    }

}
