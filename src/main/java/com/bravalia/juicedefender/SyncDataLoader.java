/*
 * Runnable that rebuilds the sync screen's model. It gathers device accounts, user-visible sync
 * adapters, authenticator labels and icons, content-provider write permissions and launchable
 * apps. From these it builds one group SyncEntry per authority, with one child entry per account,
 * and refills sync.entries and sync.childrenByAuthority, which SyncListAdapter reads. A child's
 * frequency comes from a stored SyncAccountEntry with a matching hash, or else from the system
 * auto-sync flag. It then either finishes the activity or hands the new adapter to the UI thread,
 * and on both paths it finally sets sync.loaded to true.
 */
package com.bravalia.juicedefender;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

final class SyncDataLoader implements Runnable {

	/**
	 * Activity whose entries, childrenByAuthority, listAdapter and loaded fields this loader
	 * fills.
	 */
	final Sync sync;
	
	/**
	 * Dismissed here on the finish path; on the other path it is passed on to AdapterUpdateTask.
	 */
	private final ProgressDialog dialog;


	SyncDataLoader(Sync s, ProgressDialog dialog) {
		this.sync = s;
		this.dialog = dialog;
	}

	@Override
	public final void run() {
    	
    	// clear data structures
    	this.sync.entries.clear();
    	// Both collections are rebuilt from scratch, so running the loader again does not
    	// duplicate rows.
    	this.sync.childrenByAuthority.clear();

    	// get stored values
    	List<SyncAccountEntry> storedSync = Database.getSyncAccounts();

    	// Stored entries are indexed by keyHash so each child can find its saved frequency with
    	// the same hash formula used further down. If two stored entries share a hash, the later
    	// one wins.
    	Map<Integer, SyncAccountEntry> storedSyncMap = new HashMap<Integer, SyncAccountEntry>();
    	for (SyncAccountEntry sae : storedSync) {
			storedSyncMap.put(Integer.valueOf(sae.keyHash), sae);
		}
    	PackageManager pm = this.sync.getPackageManager();
    	AccountManager am = AccountManager.get(this.sync);


    	// get accounts
    	/* sorted set of account names for each account type */
    	Map<String, Set<String>> accountMap = new HashMap<String, Set<String>>();

    	// Account names are grouped by type in a TreeSet, which sorts them and drops duplicates.
    	// For example, accounts b and a of one type give that type the set {a, b}.
    	for (Account account : am.getAccounts()) {
    		Set<String> s = accountMap.get(account.type);
    		if (s == null) {
    			s = new TreeSet<String>();
    			accountMap.put(account.type, s);
    		}
    		s.add(account.name);
    	}
    	
    	// struct to hold sync accounts
    	/* map of authority to set of account types */
    	Map<String, Set<String>> syncMap = new HashMap<String, Set<String>>();

    	// see if sync providers in use
    	Set<String> syncTypesInUse = new TreeSet<String>();
    	
    	/* used to link authorities to the package names using them */
    	Map<String, Set<String>> displaySyncMap = new HashMap<String, Set<String>>();
    	// Only user-visible adapters count. syncMap collects the account types for each authority.
    	// displaySyncMap.put replaces the package set whenever an authority repeats, but every set
    	// is still empty at this point.
    	for (SyncAdapterType s : ContentResolver.getSyncAdapterTypes()) {
    		if (s.isUserVisible()) {
    			syncTypesInUse.add(s.authority);
    			displaySyncMap.put(s.authority, new TreeSet<String>());
    			
    			Set<String> providers = syncMap.get(s.authority); 
    			if (providers == null) {
    				providers = new TreeSet<String>();
    				syncMap.put(s.authority, providers);
    			}
        		providers.add(s.accountType);	
    		}
       	}

    	
    	Map<String, String> syncProviderLabels = new HashMap<String, String>();
    	Map<String, Drawable> syncProviderIcons = new HashMap<String, Drawable>();

    	// An authenticator is used only if it has both a label id and an icon id, and its
    	// resources are read from its own package. On failure the error is reported and that type
    	// may be left without a label or icon; the child-building step later falls back to the raw
    	// type and a transparent icon.
    	for (AuthenticatorDescription i : am.getAuthenticatorTypes()) {
    		if (i.labelId != 0 && i.iconId != 0) {
    			try {
    				Resources r = pm.getResourcesForApplication(i.packageName);
    				String label = r.getString(i.labelId);
    				syncProviderLabels.put(i.type, label);
    				Drawable drawable = r.getDrawable(i.iconId);
    				syncProviderIcons.put(i.type, drawable);
    			} catch (Exception e) {
    				App.reportError(e);
    			}
    		}

    	}

    	// get permissions
    	Map<String, String> syncWildPermissions = new HashMap<String, String>();
    	Map<String, String> syncPackagePermissions = new HashMap<String, String>();
    	// Installed packages with their content providers, used to find the provider behind each
    	// sync authority that is in use.
    	List<PackageInfo> providers = pm.getInstalledPackages(PackageManager.GET_PROVIDERS);
    	Map<String, String> displaySyncLabels = new HashMap<String, String>();
    	Map<String, Drawable> displaySyncIcons = new HashMap<String, Drawable>();
    	
    	
    	for (PackageInfo pi : providers) {
    		if (pi.providers == null) continue;
    		for (ProviderInfo provider : pi.providers) {
    			if (provider.authority == null) continue;
    			// A provider can declare several authorities separated by ';', and each one is
    			// checked on its own.
    			for (String authority : provider.authority.split(";"))
    			
    			if (syncTypesInUse.contains(authority)) {
    				
    				// The write permission decides how apps are linked to the authority. The three
    				// listed system permissions are treated as none, so the provider's package is
    				// linked directly. Any other permission is recorded so that apps granted it
    				// can be matched later.
    				String permission = provider.writePermission;
    				if ("android.permission.GLOBAL_SEARCH".equals(permission)) permission = null;
    				if ("android.permission.WRITE_CALENDAR".equals(permission)) permission = null;
    				if ("android.permission.WRITE_CONTACTS".equals(permission)) permission = null;
    				if (permission != null) {
    					// Keyed by permission name: if two providers share a permission, the last
    					// authority seen wins.
    					syncWildPermissions.put(provider.writePermission, authority);
    				} else {
    					syncPackagePermissions.put(provider.packageName, authority);
    					syncPackagePermissions.put(provider.authority, provider.authority);
    				}
    				// The provider's label and icon become the group row's title and icon; a later
    				// provider for the same authority overwrites them.
    				String label = provider.loadLabel(pm).toString();
    				displaySyncLabels.put(authority, label);
    				Drawable drawable = provider.loadIcon(pm);
    				displaySyncIcons.put(authority, drawable);

    			}
    		}
    	}
 	
    	//  see which ones can be matched
    	Map<String, String> packageNameMap = new HashMap<String, String>();
    	// get list of applications
		List<ApplicationInfo> apps = pm.getInstalledApplications(0); 
		// Launcher activities from all apps. An app is kept only if one of the enabled launcher
		// activities belongs to its package.
		List<ResolveInfo> resolves = pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
		// Any exception for one app is printed and the loop moves on to the next app.
		for (ApplicationInfo app : apps) {
			try {
				PackageInfo info = pm.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES | PackageManager.GET_PERMISSIONS);
				
				String packageName = null;
				packageName = info.packageName;

				boolean activityFound = false;

		    	// Packages that report no activities are skipped before the launcher check.
		    	if (info.activities == null) continue;
		    	
	        	for (ResolveInfo i : resolves) {
	        		if (i.activityInfo.enabled) {
		        		if (i.activityInfo.packageName.equals(packageName)) {
		        			activityFound = true;
		        		}
	        		}
	        	}
	        	if (!activityFound) continue;
		        
		        boolean matchFound = false;
		        
		        String authority;
		        // Direct match when the package owns a provider with no custom write permission.
		        // Otherwise each requested permission is looked up, and it counts only if it is
		        // actually granted. This way one app can join several authorities.
		        authority = syncPackagePermissions.get(packageName);
		        if (authority != null) {
		        	matchFound = true;
		        	displaySyncMap.get(authority).add(packageName);
		        } else {
		        	if (info.requestedPermissions != null) {
			        	for (String p : info.requestedPermissions) {
			        		authority = syncWildPermissions.get(p);
			        		if (authority != null) {
			        			if (pm.checkPermission(p, packageName) == PackageManager.PERMISSION_GRANTED) {
			        				matchFound = true;
			        				displaySyncMap.get(authority).add(packageName);
			        			}
			        		}
			        	}
		        	}
		        }
		        if (matchFound) {
			        	// Matched apps get a display label, or the package name when info has no
			        	// ApplicationInfo.
			        	ApplicationInfo appInfo = info.applicationInfo;
			        	String appLabel;
			        	if (appInfo != null) {
			        		appLabel = appInfo.loadLabel(pm).toString();
			        	} else {
			        		appLabel = packageName;
			        	}
			        	packageNameMap.put(info.packageName, appLabel);
		        }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// put all this together
		for (String authority : displaySyncMap.keySet()) {
			// One collapsed group per visible authority. It is added to the list only if at least
			// one account child was built for it (modified).
			SyncEntry entry = new SyncEntry();
			entry.isGroup = true;
			entry.expanded = false;
			entry.authority = authority;
			entry.label = displaySyncLabels.get(authority);
			entry.icon = displaySyncIcons.get(authority);

			boolean modified = false;
			String packageList = "";
			Set<String> packageNames = displaySyncMap.get(authority);
			
			for (String packageName : packageNames) {
				packageList += packageName + ", ";
			}
			
			// get corresponding enabled accounts
			long frequency = -3;
			// syncMap has a key for every authority in displaySyncMap because both maps were
			// filled in the same loop. frequency starts at the sentinel -3, meaning no child has
			// been seen yet.
			Set<String> accountTypes = syncMap.get(authority);
			for (String accountType : accountTypes) {
				Set<String> accountNames = accountMap.get(accountType);
				if (accountNames != null) {
					for (String accountName : accountNames) {
						List<SyncEntry> childEntries = this.sync.childrenByAuthority.get(authority);
						if (childEntries == null) {
							childEntries = new ArrayList<SyncEntry>();
							this.sync.childrenByAuthority.put(authority, childEntries);
						}
						SyncEntry child = new SyncEntry();
						child.isGroup = false;
						child.expanded = false;
						child.authority = authority;
						child.accountName = accountName;
						child.accountType = accountType;
						
						
						// Account types without an authenticator label show the raw type string,
						// and those without an icon get a transparent drawable.
						child.accountTypeLabel = syncProviderLabels.get(accountType);
						if (child.accountTypeLabel == null) {
							child.accountTypeLabel = child.accountType;
						}
						child.accountIcon = syncProviderIcons.get(accountType);
						if (child.accountIcon == null) {
							child.accountIcon = this.sync.getResources().getDrawable(R.drawable.transparent);
						}
						
						modified = true;

						// Every child of an authority shares that authority's sorted package list.
						child.packageNames = packageNames.toArray(new String[0]);
						List<String> packageLabelList = new ArrayList<String>();
						for (String packageName : packageNames) {
							packageLabelList.add(packageNameMap.get(packageName));
						}
						packageLabelList.toArray(new String[0]);
						
						// The key is the String hash of authority, type and name joined together.
						// A stored value wins; otherwise the frequency is -1 if automatic sync is
						// off for this account and authority, or 0 if it is on.
						SyncAccountEntry prev = storedSyncMap.get(("" + authority + accountType + accountName).hashCode());
						if (prev != null) {
							child.frequency = prev.frequency;
						} else if (!ContentResolver.getSyncAutomatically(new Account(accountName, accountType), authority)) {
							child.frequency = -1;
						} else {
							child.frequency = 0;
						}
						// The group frequency is the common child value, or -2 once two children
						// differ. For example, children 0, 0, -1 give 0, then 0, then -2.
						if (frequency == -3) {
							frequency = child.frequency;
						} else if (child.frequency != frequency){
							frequency = -2;
						}
						
						childEntries.add(child);
					}
				}
			}
			entry.frequency = frequency;
			if (modified) {
				this.sync.entries.add(entry);
				// A group whose children disagree starts expanded, with its children listed right
				// after it, because one group setting cannot show mixed values.
				if (frequency == -2) {
					entry.expanded = true;
					List<SyncEntry> children = this.sync.childrenByAuthority.get(authority);
	            	for (SyncEntry child : children) {
	            		this.sync.entries.add(child);
	            	}
				}
			}
		}
		
		// finish right away when requested
		if (this.sync.getIntent().getBooleanExtra("finish", false)) {
			// With the boolean extra "finish", the activity returns RESULT_OK without ever showing
			// the list.
			this.sync.setResult(Sync.RESULT_OK);
			this.dialog.dismiss();
    		this.sync.finish();
		} else {
    		// populate list
        	this.sync.listAdapter = new SyncListAdapter(this.sync, this.sync, this.sync.entries);
        	// The adapter is built on this thread, and the rest of the update runs on the UI
        	// thread through AdapterUpdateTask.
        	this.sync.runOnUiThread(new AdapterUpdateTask(this, this.dialog));
		}
    	// loaded is set last, so SyncListAdapter leaves simple mode only after entries are
    	// complete.
    	synchronized (this.sync.loaded) {
    		this.sync.loaded = true;
    	}

	}
}
