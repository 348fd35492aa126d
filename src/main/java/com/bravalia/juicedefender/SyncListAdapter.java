/*
 * List adapter for the sync screen that draws group and account rows from owner.entries, each with
 * a radio group of sync frequencies. Until owner.loaded is true, or while there are fewer than two
 * entries, every row uses the plain group layout. Picking a radio button writes the chosen
 * frequency into the entry and keeps the group and its children in step. Clicking a group that is
 * not mixed inserts or removes its children in owner.entries and asks the owner to refresh.
 */
package com.bravalia.juicedefender;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.List;

final class SyncListAdapter extends ArrayAdapter implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{
	
	private final LayoutInflater inflater;
	
	private Sync owner;
	public SyncListAdapter(Sync owner, Activity context, List<SyncEntry> entries) {
		super(context, 0, entries);
		this.owner = owner;
		this.inflater = context.getLayoutInflater();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// In simple mode a fresh syncgroup row is inflated every time, with no holder, text or
		// listeners, and convertView is not reused.
		if (this.isSimpleList()) {
			v = this.inflater.inflate(R.layout.syncgroup, null);			
		} else {
			RadioViewHolder viewHolder = null;
	        // A recycled view is reused only if its tag is a RadioViewHolder. Otherwise a new row
	        // is inflated for the view type: 0 is a collapsed group, 1 an expanded group, 2 an
	        // account.
	        if (v != null) {
	            try {
	            	viewHolder = (RadioViewHolder) v.getTag();
	            } catch (ClassCastException e) {
	                viewHolder = null;
	            }
	        }
	        if (viewHolder == null) {
				int type = this.getItemViewType(position);
				int layout = R.layout.syncgroup;			
				if (type == 0) {
					layout = R.layout.syncgroup;
				} else if (type == 1) {
					layout = R.layout.syncgroupexpanded;
				} else if (type == 2) {
					layout = R.layout.syncentry;
				}
				v = this.inflater.inflate(layout, null);


				viewHolder = new RadioViewHolder();
				viewHolder.titleView = (TextView) v.findViewById(R.id.synclabel);
				viewHolder.iconView = (ImageView) v.findViewById(R.id.syncicon);
				viewHolder.radioGroup = (RadioGroup) v.findViewById(R.id.syncfrequency);
				// The radio group's tag points back to its holder, so onCheckedChanged can find
				// the row position.
				viewHolder.radioGroup.setTag(viewHolder);
				v.setOnClickListener(this);
				v.setTag(viewHolder);
	        
	        }
	        viewHolder.position = position;
	        try {
	            // The listener is removed while the model value is shown, so the programmatic
	            // check does not fire onCheckedChanged and write back into the entry.
	            viewHolder.radioGroup.setOnCheckedChangeListener(null);
	        
	    		SyncEntry syncEntry = this.owner.entries.get(viewHolder.position);
	    		if (syncEntry.isGroup) {
	    			viewHolder.titleView.setText(syncEntry.label);
	    			viewHolder.iconView.setImageDrawable(syncEntry.icon);
	    			
	    		} else {
	    			viewHolder.titleView.setText(new StringBuilder(String.valueOf(syncEntry.accountName)).append(" (").append(syncEntry.accountTypeLabel).append(")").toString());
	    			viewHolder.iconView.setImageDrawable(syncEntry.accountIcon);
	    		}      
	  
	                // Turns a frequency into a button index, where -2 means none. A value of 0 or
	                // more picks the first frequencyValues slot that is at least as large; for
	                // slots {0, 15, 60}, 20 selects index 2. A value above the last slot selects
	                // nothing, and -1 selects index 6.
	                int i = -2;
	                if (syncEntry.frequency >= 0) {
	                	for (i = 0; i < Sync.frequencyValues.length; i++) {
	                		if (syncEntry.frequency <= Sync.frequencyValues[i]) {
	                			break;
	                		}
	                	}
	                	// no matching frequency
	                	if (i == Sync.frequencyValues.length) {
	                		i = -2;
	                	}
	                } else if (syncEntry.frequency == -1) {
	                	i = 6;
	                }
	                if (i >= -1) {
	                	viewHolder.radioGroup.check(Sync.frequencyButtonIds[i]);
	                } else {
	                	viewHolder.radioGroup.clearCheck();
	                }
		            viewHolder.radioGroup.setOnCheckedChangeListener(this);
		           
	        } catch (NullPointerException npe) {
	        	App.reportError(npe);
	        }
		}
		return v;
	
	}
	
	@Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any change sets the activity result to OK, even when the entry is left unchanged.
        this.owner.setResult(Sync.RESULT_OK);
        RadioViewHolder vh = (RadioViewHolder) group.getTag();
        int position = vh.position;
        SyncEntry syncEntry = this.owner.entries.get(position);
        // The radio of an expanded group is ignored because its children are edited one by one.
        if (syncEntry.isGroup && syncEntry.expanded) {
        	// ignore
        } else {
        	// checkedId is matched to a button index to get the frequency. A cleared group (id -1)
        	// or an unknown id keeps -2, and nothing changes.
        	long frequency = -2L;
        	if (checkedId > 0) {
        		for (int i = 0; i < Sync.frequencyButtonIds.length; i++) {
        			if (Sync.frequencyButtonIds[i] == checkedId) {
	        			frequency = Sync.frequencyValues[i];
	        			break;
        			}
        		}
        	}
        	if (frequency >= -1L) {
        		syncEntry.frequency = frequency;
        		// For a child, the group value is recomputed as the common child frequency, or -2
        		// if the children differ. It is written to every group entry with the same
        		// authority.
        		if (!syncEntry.isGroup) {
        			long parentFrequency = -3L;
    	        	for (SyncEntry se : this.owner.childrenByAuthority.get(syncEntry.authority)) {
    	        		if (parentFrequency == -3L) {
    	        			parentFrequency = se.frequency;
    	        		} else if (se.frequency != parentFrequency){
    	        			parentFrequency = -2L;
    	        		}
    	        	}
    	        	for (SyncEntry se : this.owner.entries) {
    	        		if (se.isGroup && se.authority.equals(syncEntry.authority)) {
    	        			se.frequency = parentFrequency;
    	        		}
    	        	}
	        	} else {
	        		// if parent, update all entries
	        		for (SyncEntry se : this.owner.childrenByAuthority.get(syncEntry.authority)) {
	        			se.frequency = frequency;
	        		}
	        	}
        	}
        }                    		
    }

	/**
	 * True while the owner is not loaded or has fewer than two entries. getView and
	 * getItemViewType both use it, so rows switch layout as soon as loading finishes.
	 */
	private boolean isSimpleList() {
		boolean simple = true;
		synchronized (this.owner.loaded) {
			if (!this.owner.loaded) {
				return simple;
			}
			
		}
		
		simple = (this.owner.entries.size() < 2);
		return simple;
	}
	
	@Override
	public final int getItemViewType(int position) {
		int type = 0;
		if (this.isSimpleList()) {
			type = 0;
		} else {
			SyncEntry syncEntry = this.owner.entries.get(position);
			if (syncEntry.isGroup) {
				if (syncEntry.expanded) {
					type = 1;
				} else {
					type = 0;
				}
			} else {
				type = 2;
			}
		}
		return type;
	      
	}
	
	@Override
	public final int getViewTypeCount() {
		// Three row layouts: collapsed group, expanded group and account row.
		return 3;
	}

    @Override
    public final void onClick(View v) {
    	// A group with mixed children (-2) cannot be collapsed. Clicking an account row only
    	// triggers a refresh.
    	RadioViewHolder vh = (RadioViewHolder) v.getTag();
        int position = vh.position;
        SyncEntry se = this.owner.entries.get(position);
        if (se.isGroup) {
        	if (se.frequency == -2) {
        		return;
        	} else {
        		se.expanded = !se.expanded;
        		
        		List<SyncEntry> list = this.owner.childrenByAuthority.get(se.authority);
        		if (list != null) {
        			if (se.expanded) {
        				// Children are inserted in childrenByAuthority order right after the
        				// group; for example, a group at 3 with two children puts them at 4 and 5.
        				int childPosition = position + 1;
        		    	for (SyncEntry child : list) {
        					this.owner.entries.add(childPosition++, child);
        		    	}
        			} else {        			
        				for (SyncEntry child : list) {
        					this.owner.entries.remove(child);
        		    	}
        			}
        		}
        	}
        } 
        this.owner.refreshList();
    }
}
