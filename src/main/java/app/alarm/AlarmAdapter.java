/*
 * Binds a list of Alarm objects to expandable card rows. Each row shows the time, label and repeat
 * days, and has an inner panel with day chips, label, volume bar, vibrate and one-time boxes,
 * ringtone and delete. onBindViewHolder fills the views and attaches new listener objects that
 * each receive this adapter and the row's holder. expand and collapse animate the inner panel and
 * keep expandedPosition, so a reused row shows open only at that position. The holder records the
 * panel's laid-out height once, and expand uses it to work out a list scroll that is posted to the
 * fragment; alarms must be assigned before any bind, and getItemCount reports 0 while it is null.
 */
package app.alarm;

import android.app.TimePickerDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.chip.Chip;
import com.alrevex.deezalarm.R;

import java.util.ArrayList;

import app.util.AlarmFormatter;

/**
 * Adapter for the list of alarms. This adapter shows the alarm's title as well as the expanded view
 * of the alarm with options like rename, set ringtone, etc.
 */
public class AlarmAdapter extends RecyclerView.Adapter
{
  
  /**
   * Assigned from outside, since the constructor leaves it null; binding, getAlarm and collapse
   * index it directly by position.
   */
  public ArrayList<Alarm> alarms;
  public Context context;
  /**
   * Inflated for every row, so it must contain every id that AlarmViewHolder looks up.
   */
  public int layoutRes;
  public AlarmViewHolder expandedHolder;
  /** Position of the alarm whose row the user opened, or -1. */
  public int expandedPosition = -1;
  
  /**
   * Supplies the list's bottom edge to expand and receives the delayed scroll request.
   */
  public AlarmListFragment listFragment;

	public AlarmAdapter(Context context, int resource, AlarmListFragment listFragment) {

		this.context = context;
		this.layoutRes = resource;
		this.listFragment = listFragment;
		
	}
	

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		Log.d("DMA-DEBUG19", "onCreateViewHolder position = " + viewType);
		View view = LayoutInflater.from(context).inflate(layoutRes, parent, false);
	  return new AlarmViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder recyclerHolder, int position) {

		AlarmViewHolder holder = (AlarmViewHolder) recyclerHolder;
		
		Alarm alarm = alarms.get(position);
	  // A new builder is made on each bind and handed only to the rename listener.
	  AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.AlertDialogCustom);


		Log.d("DMA-DEBUG19 bindview", "position = " + (position));

	  String time = alarms.get(position).formatTime();
	  String days = AlarmFormatter.format(alarms.get(position).repeatDays, context);
	  String label = alarms.get(position).label;
	  
	  // Icon ids are resolved by name on every bind; getIdentifier returns 0 for a name it cannot
	  // find.
	  int alarmPink = context.getResources().getIdentifier("@drawable/ic_alarm_pink_24dp", null, context.getPackageName());
	  int alarmGreen = context.getResources().getIdentifier("@drawable/ic_alarm_green_24dp", null, context.getPackageName());
	  int alarmRed = context.getResources().getIdentifier("@drawable/ic_alarm_red_24dp", null, context.getPackageName());
	  int alarmBlue = context.getResources().getIdentifier("@drawable/ic_alarm_blue_24dp", null, context.getPackageName());

	  int drawable = alarmGreen;

		// Icons cycle by position: pink, green, red, blue. For example, position 5 gives 5 % 4 =
		// 1, which is green. Positions are never negative, so one of the four cases always
		// replaces the green fallback.
		int colorselect = (position % 4);

		if (colorselect == 0)
			drawable = alarmPink;
		if (colorselect == 1)
			drawable = alarmGreen;
		if (colorselect == 2)
			drawable = alarmRed;
		if (colorselect == 3)
			drawable = alarmBlue;
	  
	  // A stored image URI replaces the coloured icon only when a song was picked (songId set)
	  // and has a non-empty sound; sound must not be null.
	  if (alarms.get(position).songId != 0  && !alarms.get(position).sound.isEmpty()) {
			Log.d("DMA-DEBUG16 getView", "Single Alarm : " + alarms.get(position).toString());
			Log.d("DMA-DEBUG19 getView", alarms.get(position).sound);
			Log.d("DMA-DEBUG19 getView", "position = " + (position));
			holder.alarmImage.setImageURI(Uri.parse(alarms.get(position).sound));
	  	
		}
	  else {
	  	holder.alarmImage.setImageResource(drawable);
		}

	  
		// Every bind installs fresh listener objects on this row's views, which replaces those
		// left by the alarm the reused row showed before.
		holder.alarmImage.setOnClickListener(new ListRemoveClickListener(this, holder));


		boolean enabled =  alarms.get(position).enabled;
		
		LinearLayout parentView = holder.parentView;
		parentView.setOnClickListener(new ListItemClickListener(this, holder));
		parentView.setOnLongClickListener(new ListItemLongClickListener(this, holder));
		
		holder.enabledSwitch.setOnClickListener(new AlarmSwitchListener(this, holder));

	  
		String nextAlarm = "";
	  
		if (!alarms.get(position).title.isEmpty())
			nextAlarm = alarms.get(position).title.split(" - ")[0] + ", ";
		
		// The newline is added only to a non-empty label, so "Work" yields "Work\n" followed by
		// the days, while an unlabeled alarm shows only the days.
		if (!"".equals(label))
			label = label + "\n";

	  String labelAndDays = label + days;
	  
	  holder.timeText.setText(time);
	  holder.labelAndDaysText.setText(labelAndDays);

	  holder.enabledSwitch.setChecked(enabled);

	  // The tag holds the position as of this bind and is not updated if items move without a
	  // rebind.
	  holder.parentView.setTag(position);
		holder.groupArrow.setOnClickListener(new ListDeleteClickListener(this, holder));
		
		//////////////////////////////////////////// EXPANDED VIEW ////////////////////////////////////////////////

		final boolean[] repeatDays = alarm.repeatDays;
		
		// Each chip's selection is taken from repeatDays at the index held in its tag.
		Chip c0 = holder.chip0;
    applyChipSelection(c0, repeatDays);
    Chip c1 = holder.chip1;
    applyChipSelection(c1, repeatDays);
    Chip c2 = holder.chip2;
    applyChipSelection(c2, repeatDays);
    Chip c3 = holder.chip3;
    applyChipSelection(c3, repeatDays);
    Chip c4 = holder.chip4;
    applyChipSelection(c4, repeatDays);
    Chip c5 = holder.chip5;
    applyChipSelection(c5, repeatDays);
    Chip c6 = holder.chip6;
    applyChipSelection(c6, repeatDays);
				
		// A single listener instance is shared by all seven chips and by this alarm.
		DayChipClickListener chipListener = new DayChipClickListener(this, alarm, holder);

		c0.setOnClickListener(chipListener);
		c1.setOnClickListener(chipListener);
		c2.setOnClickListener(chipListener);
		c3.setOnClickListener(chipListener);
		c4.setOnClickListener(chipListener);
		c5.setOnClickListener(chipListener);
		c6.setOnClickListener(chipListener);

		holder.childLabel.setOnClickListener(new RenameAlarmListener(this, alert, holder, alarm));

		holder.labelText.setText(alarm.label);

		SeekBar seekBar = holder.volumeSeekBar;

		seekBar.setProgress(alarm.volume);

		seekBar.setOnSeekBarChangeListener(new SnoozeSeekBarListener(this, alarm, holder, position));

		// setChecked fires whatever check listener is attached, so the previous alarm's listener
		// is removed first and cannot run for this alarm's state.
		holder.vibrateCheck.setOnCheckedChangeListener(null);
		holder.vibrateCheck.setChecked(alarm.vibrate);

		holder.vibrateCheck.setOnCheckedChangeListener(new AlarmToggleListener(this, alarm, holder));
		
		// As for vibrate, the previous alarm's listener comes off before the box shows this alarm's
		// state, so a reused row changes only its own alarm.
		holder.singleCheck.setOnCheckedChangeListener(null);
		// The box is checked only when no repeat day is set.
		boolean single = AlarmFormatter.noDays(repeatDays);
		holder.singleCheck.setChecked(single);
	
	
		holder.singleCheck.setOnCheckedChangeListener(new WeekdayResetListener(this, holder, alarm));
		// The box gets both a check-change and a click listener; the setChecked call above ran
		// while neither was attached.
		holder.singleCheck.setOnClickListener(new AlarmToggleListener2(this, alarm, holder));
		

		holder.childArrow.setOnClickListener(new EditClickListener(this, holder));
		
		holder.childDelete.setOnClickListener(new DeleteClickListener(this, position, holder));

		String title = alarm.title;
		// An alarm with no song title shows a prompt string instead.
		if (title.isEmpty()) title = context.getResources().getString(R.string.clic_recherche);
		holder.ringtoneText.setText(title);

		holder.childRingtone.setOnClickListener(new ListDeleteClickListener(this, holder));
		
	  TimePickerDialog.OnTimeSetListener setListener = new TimeSetListener(this, alarm, holder);
	  
		// The dialog style is resolved by name, and a new 24-hour picker starting at the alarm's
		// hour and minute is built on every bind.
		int alertdialog = context.getResources().getIdentifier("AlertDialogCustom", "style", context.getPackageName());
	  final TimePickerDialog tpd = new TimePickerDialog(context, alertdialog, setListener, alarm.hour, alarm.minute, true);
	
		holder.timeText.setOnClickListener(new TimePickerClickListener(this, tpd));

		// A reused view shows open only for the alarm the user opened. A view not laid out yet
		// closes itself once it is.
		if (holder.collapsedHeight > 0)
			showOpen(holder, position == expandedPosition);
		else if (position == expandedPosition)
			expandedPosition = -1;
	}

	/** Shows the row open or closed at once, as expand and collapse leave it. */
	public final void showOpen(AlarmViewHolder holder, boolean open) {
		// Any running expand or collapse animation is stopped so it cannot override the state set
		// here.
		holder.childView.clearAnimation();
		// expand leaves the height at 0 before animating, so it is put back to wrap content here.
		holder.childView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		holder.childView.setVisibility(open ? View.VISIBLE : View.GONE);
		holder.upLine.setVisibility(open ? View.INVISIBLE : View.VISIBLE);
		holder.groupArrow.setImageResource(context.getResources().getIdentifier(open ? "@drawable/ic_keyboard_arrow_up_black_24dp"
				: "@drawable/ic_keyboard_arrow_down_black_24dp", null, context.getPackageName()));
		// An open row blanks the summary text as expand does, while a closed row keeps the text
		// set earlier in the bind.
		if (open)
			holder.labelAndDaysText.setText("");
	}

	/**
	 * No bounds check is made; an out-of-range position throws from the list.
	 */
	public Alarm getAlarm(int position) {
		return alarms.get(position);
	}
	@Override
	public int getItemCount()
	{
		return (alarms == null)? 0 : alarms.size();
	}
	
	
	/**
	 * The chip's tag holds its day index as text, so a tag of "3" reads days[3]. A tag at or past
	 * the array length leaves the selection unchanged, and a non-numeric tag throws
	 * NumberFormatException.
	 */
	public final void applyChipSelection(Chip c, boolean[] days) {
		int k = Integer.valueOf(c.getTag().toString());

		if (k < days.length)
			c.setSelected(days[k]);
		
	
	}
	
	
	/**
	 * Toggles the panel: a hidden panel is opened with an animation and a possible list scroll,
	 * and a visible one is handed to collapse.
	 */
	public final void expand(final AlarmViewHolder holder) {

		int mCollapsedHeight = holder.collapsedHeight;
		
		if (holder.childView.getVisibility() == View.GONE) {


			int recyclerbottom = listFragment.getRecyclerBottom();

			Log.d("DMA-DEBUG50 EXPAND", "--------------------------------------------------------------");
			Log.d("DMA-DEBUG50 EXPAND","adresse view holder courant :" + holder);
			Log.d("DMA-DEBUG50 EXPAND","layout position view holder courant :" + holder.getLayoutPosition());
			Log.d("DMA-DEBUG50 EXPAND","adapter position view holder courant :" + holder.getAdapterPosition());

			
			int [] location = new int[2];
			holder.cardView.getLocationOnScreen(location);

			int top = location[1];
			// top becomes the card's bottom edge in screen coordinates.
			int cardHeight = holder.cardView.getMeasuredHeight();

			top += cardHeight;

			// Scroll by the part of the expanded child view that would fall below the list
			int diff = recyclerbottom - top;
			// Example with a list bottom of 1500 and collapsedHeight of 400: a card bottom at 1300
			// gives diff 200, so the list scrolls 200; a card bottom at 1000 gives 500, so there
			// is no scroll; a card bottom at 1600 gives -100, so the list scrolls 500.
			if (diff < mCollapsedHeight) {
				diff = mCollapsedHeight - diff;
			}
			else
				diff = 0;
			
      int id = context.getResources().getIdentifier(
      		"@drawable/ic_keyboard_arrow_up_black_24dp", null,
      		context.getPackageName());

      holder.groupArrow.setImageResource(id);
      
      holder.labelAndDaysText.setText("");
			holder.upLine.setVisibility(View.INVISIBLE);


			final View childView = holder.childView;
			
			// Measure before showing, at the row's width and free height, so the animation knows its
			// target height; height is then forced to 0 so the view starts closed when made visible.
			childView.measure(View.MeasureSpec.makeMeasureSpec(((View) childView.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			// This is the height the panel animates to.
			int mExpandedHeight = childView.getMeasuredHeight();

			final ViewGroup.LayoutParams layoutParams = childView.getLayoutParams();
			layoutParams.height = 0;
			
			childView.setVisibility(View.VISIBLE);

      Animation a = new ExpandAnimation(childView, mExpandedHeight);
			// The animation runs for 300 ms.
			a.setDuration(300);
			Log.d("DMA-DEBUG48 Animation", "Duration : " + (mExpandedHeight / childView.getContext().getResources().getDisplayMetrics().density));
      childView.startAnimation(a);

      Handler handler = new Handler(Looper.getMainLooper());
      // The scroll is posted on the main thread 170 ms later, partway through the 300 ms
      // animation, so it runs while the panel is still growing.
      handler.postDelayed(new ScrollTopRunnable(diff), 170);

      // Remembers the last expanded holder, which collapse only logs, and its alarm's position.
      expandedHolder = holder;
      expandedPosition = holder.getAdapterPosition();
		}
		else {

			collapse(holder);

		}
	}

  /**
   * Carries a pixel distance for scrollListBy; it does nothing when the
   * fragment callback is null.
   */
  public class ScrollTopRunnable implements Runnable {
    public final int distance;
    public ScrollTopRunnable(int distance) {
      this.distance = distance;
    }

    @Override
    public void run() {
      if (listFragment != null) {
        Log.d("DMA-DEBUG48 SETSCROLL", "TOP");
        listFragment.scrollListBy(distance);
      }
    }
  }
  
  /**
   * Acts only on a visible panel: it restores the collapsed summary and arrow, and animates the
   * panel closed from its current measured height.
   */
  public final void collapse(AlarmViewHolder holder) {

		if (holder.childView.getVisibility() == View.VISIBLE) {

			int position = holder.getAdapterPosition();
			// Clearing this keeps later binds from showing the row open again; it is left alone if
			// another row is the recorded one.
			if (position == expandedPosition)
				expandedPosition = -1;
			
			Log.d("DMA-DEBUG50 COLLAPSE", "adresse view holder courant :" + holder);
			Log.d("DMA-DEBUG50 COLLAPSE", "adresse view holder ancien :" + expandedHolder);

      int id = context.getResources().getIdentifier(
      		"@drawable/ic_keyboard_arrow_down_black_24dp", null,
      		context.getPackageName());
      // The summary is rebuilt the same way onBindViewHolder builds it, because expand blanked it.
      String days = AlarmFormatter.format(getAlarm(position).repeatDays, context);
      String label = getAlarm(position).label;
      
      if (!"".equals(label))
      	label = label + "\n";
      
      String labelAndDays = label + days;
      
      holder.labelAndDaysText.setText(labelAndDays);
			holder.upLine.setVisibility(View.VISIBLE);

      holder.groupArrow.setImageResource(id);
			
			View childView = holder.childView;

			// The height from the last measure or layout is used as the animation's starting
			// height.
			int mExpandedHeight = childView.getMeasuredHeight();
			Log.d("DMA-DEBUG48 Anim", "onCollapse, height : " + mExpandedHeight);

			Animation a = new CollapseAnimation(childView, mExpandedHeight);
			a.setDuration(300);
			childView.startAnimation(a);
		}

	}
  

  /**
   * Holds one row's view references, found once when the row is created, plus the height recorded
   * at the row's first layout.
   */
  public class AlarmViewHolder extends RecyclerView.ViewHolder
  {

  	public View upLine;
	  public CardView cardView;
  	public TextView timeText;
  	public TextView labelAndDaysText;
  	public Switch enabledSwitch;
  	public LinearLayout parentView;
  	public ImageView alarmImage;
  	public ImageView groupArrow;
  	
	  public LinearLayout childView;
	  public ImageView childArrow;
		public CheckBox singleCheck;
		public CheckBox vibrateCheck;
		public Chip chip0, chip1, chip2, chip3, chip4, chip5, chip6;
		public SeekBar volumeSeekBar;

		public View childLabel;
		public TextView labelText;

		public View childRingtone;
		public TextView ringtoneText;

		public View childDelete;
  	/**
  	 * Stays 0 until the row's first global layout; onBindViewHolder uses 0 to tell that the row
  	 * has not been laid out yet.
  	 */
  	public int collapsedHeight;
  	
  	public AlarmViewHolder(View view) {
  		super(view);
  		upLine = view.findViewById(R.id.up_line);
  		cardView = view.findViewById(R.id.cardview);
  		
  		timeText = view.findViewById(R.id.textView);
  		labelAndDaysText = view.findViewById(R.id.textView3);
  		enabledSwitch = view.findViewById(R.id.switch1);
  		parentView = view.findViewById(R.id.parent_view);
  		alarmImage = (SimpleDraweeView) view.findViewById(R.id.sdvImage);
  		groupArrow = view.findViewById(R.id.group_arrow);
  		
  		childLabel = view.findViewById(R.id.child_label);
  		childRingtone = view.findViewById(R.id.child_ringtone);
  		volumeSeekBar = view.findViewById(R.id.child_seekbar_volume);
  		childDelete = view.findViewById(R.id.child_delete);
  		singleCheck = view.findViewById(R.id.child_single);
  		vibrateCheck = view.findViewById(R.id.child_vibrate);
  		labelText = view.findViewById(R.id.child_label_text);
  		ringtoneText = view.findViewById(R.id.child_ringtone_text);
  		chip0 = view.findViewById(R.id.child_chip_0);
  		chip1 = view.findViewById(R.id.child_chip_1);
  		chip2 = view.findViewById(R.id.child_chip_2);
  		chip3 = view.findViewById(R.id.child_chip_3);
  		chip4 = view.findViewById(R.id.child_chip_4);
  		chip5 = view.findViewById(R.id.child_chip_5);
  		chip6 = view.findViewById(R.id.child_chip_6);
  		childArrow = view.findViewById(R.id.child_arrow);
  		childView = view.findViewById(R.id.child_view);
	  	
  		// Record the child view's laid-out height once, then hide it
  		childView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	      		
  			@Override
  			public void onGlobalLayout() {
  				// The height is read while the panel is still visible, then the listener removes
  				// itself so this runs once per holder, and the panel is hidden so the row starts
  				// closed.
  				collapsedHeight = childView.getHeight();
  				childView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
  				childView.setVisibility(View.GONE);
  			}

	    });
  		
  	}

  }
}
