/*
 * Binds an editable list of ColorMix rows. Each row has a color field and a tone field that
 * autocomplete from ColorRepository, plus a ratio field, and the adapter edits the caller's list
 * in place. Field edits are copied into the row's ColorMix only when a field loses focus, so text
 * still being typed is not yet in the list. When removable is false the remove button is hidden
 * and the fields are disabled, which makes the list read-only.
 */
package au.com.alrirex.activity.service;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.db.entity.ColorMix;

import app.db.mgr.ColorRepository;
import app.util.LogUtil;
import app.util.FormatUtil;

import java.util.List;

import net.alrirex.tapbiz.R;

public class HairColorAdapter extends BaseAdapter{
	/**
	 * Shared with the caller, because add and the remove button change this list directly rather
	 * than a copy.
	 */
	List<ColorMix> items;
	
	LayoutInflater inflater;
	Context context;
	boolean removable;
	
	String[] colors;
	String[] tones;
	
	/**
	 * When removable is false, context must be a BaseActivity, since getView casts it to disable
	 * the fields. Colors and tones are read once here, so an adapter that already exists does not
	 * see later repository changes.
	 */
	public HairColorAdapter(Context context, List<ColorMix> items, boolean removable) {
		// inflater used for each row
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.removable = removable;
		this.context = context;
		// get color from color repository
		colors = ColorRepository.getColors();
		tones = ColorRepository.getTones();
	}
	
	public void add(ColorMix item) {
		items.add(item);
		notifyDataSetChanged();
	}

	/**
	 * Returns false if any row has no color but still has a tone or a ratio. For example, empty
	 * color with empty tone and ratio null passes, but empty color with ratio 0.0 fails, because
	 * only null counts as no ratio. A field that still has focus has not been saved into its item
	 * yet.
	 */
	boolean isComplete() {
		// a row with an empty color field must not have a tone or ratio
		for (ColorMix item : items) {
			if(FormatUtil.isEmpty(item.getColor())) {
				if(!FormatUtil.isEmpty(item.getTone()) || item.getRatio() != null) 
					return false;
			}
		}
		return true;
	}
	
	@Override
	public long getItemId(int position) {
		Integer id = ((ColorMix) getItem(position)).getId();
		// Rows not yet saved have a null id and report 0, so new rows can share the same id.
		return id == null ? 0 : id;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * Which ColorMix property gets the text is chosen by the view's id. On gaining focus, the
	 * cursor moves to the end of the existing text.
	 */
	void onFieldFocusChanged(View v, boolean hasFocus, ColorMix item) {
		EditText field = (EditText) v;
		if(!hasFocus) {
			if(v.getId() == R.id.color) {
				item.setColor(field.getText().toString());
			}
			else if(v.getId() == R.id.tone) {
				item.setTone(field.getText().toString());
			}
			else if(v.getId() == R.id.ratio) {
				item.setRatio(FormatUtil.readDouble(field));
			}
		}
		else {
			if(field.getText() != null) field.setSelection(field.getText().length());
		}		
	}
	
	@Override
	public View getView(final int row, View v, ViewGroup parent) {	
		// layout for each row
		v = inflater.inflate(R.layout.hair_color_record, parent, false);
		
		// field
		final AutoCompleteTextView color = (AutoCompleteTextView) v.findViewById(R.id.color);
		final AutoCompleteTextView tone = (AutoCompleteTextView) v.findViewById(R.id.tone);
		final EditText ratio = (EditText) v.findViewById(R.id.ratio);
		// set next focus 
		color.setNextFocusDownId(R.id.tone);
		tone.setNextFocusDownId(R.id.ratio);

		// color mix record for this row		
		final ColorMix colorMix = items.get(row);
		
		// set value
		color.setText(colorMix.getColor());
		tone.setText(colorMix.getTone());
		LogUtil.logDebugFormat("HairColorListAdapter", "ratio %f", colorMix.getRatio());
		// The ratio is displayed with the money formatter, and FormatUtil.readDouble parses it
		// back when the field loses focus.
		ratio.setText(FormatUtil.formatMoney(colorMix.getRatio()));
						
		// set auto completion for color and tone field
		color.setAdapter(new ArrayAdapter<String>(context,android.R.layout.simple_dropdown_item_1line, colors));
		// A threshold of 1 shows suggestions as soon as one character is typed.
		color.setThreshold(1);
		tone.setAdapter(new ArrayAdapter<String>(context,android.R.layout.simple_dropdown_item_1line, tones));
		tone.setThreshold(1);
		
		// remove button
		ImageButton removeButton = (ImageButton) v.findViewById(R.id.button_remove);
		if(!removable) {
			removeButton.setVisibility(View.GONE);
			((BaseActivity) context).setViewsEnabled(false, color, tone, ratio);
		}
		
		// events
		color.setOnFocusChangeListener(new View.OnFocusChangeListener() {		
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				onFieldFocusChanged(v, hasFocus, colorMix);
			}
		});
		tone.setOnFocusChangeListener(new View.OnFocusChangeListener() {		
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				onFieldFocusChanged(v, hasFocus, colorMix);
			}
		});
		ratio.setOnFocusChangeListener(new View.OnFocusChangeListener() {		
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				onFieldFocusChanged(v, hasFocus, colorMix);
			}
		});
		removeButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Removes by the position captured when this row was bound. notifyDataSetChanged
				// then rebinds every row, so the rows after it pick up their shifted positions.
				items.remove(row);
				notifyDataSetChanged();
			}
		});
		
		return v;			
	}
}
